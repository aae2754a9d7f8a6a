/*
 * Serializable share description. Gson maps each public field to the JSON key named in
 * @SerializedName, and a field stays null when its key is absent.
 */
package cn.elreza.game.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnityShareEntry implements Serializable {
    private static final long serialVersionUID = -912235215602690424L;
    @SerializedName("platform")
    public String platform;
    @SerializedName("from")
    public String from;
    @SerializedName("type")
    public String type;
    @SerializedName("text")
    public String text;
    @SerializedName("imagePath")
    public String imagePath;
}
