/*
 * Holds one user's profile as parsed by Gson from the names given in SerializedName, plus
 * local-only flags. Identity rests on userID alone: equals and hashCode both use it, so two
 * entries with the same id match whatever their other fields hold. toString renders a JSON string
 * with its own key names rather than the Gson ones.
 */
package com.calvilio.user.sdk.bean;

import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEntry implements Serializable {
    private static final long serialVersionUID = -6209002991432362527L;
    /**
     * Values for type; a new entry starts as TYPE_GUEST.
     */
    public static final int TYPE_GUEST = 0;
    public static final int TYPE_WEIXIN = 1;
    public static final int TYPE_BAIDU = 2;

    @SerializedName("userid")
    public KOInteger userID;
    @SerializedName("nickname")
    public String nickName;
    @SerializedName("sex")
    public String sex;
    @SerializedName("headimgurl")
    public String headUrl;

    /**
     * transient keeps isMe out of Java serialization and, by default, out of Gson, so it is set
     * locally after parsing.
     */
    public transient boolean isMe;
    public int type = TYPE_GUEST;

    @SerializedName("lastlogintime")
    public String lastLoginTime;
    @SerializedName("continuous")
    public int continuous;
    @SerializedName("active")
    public int active;
    @SerializedName("location")
    public String location;
    @SerializedName("token")
    public String token;
    /**
     * openId has no SerializedName, so Gson matches it by the field name; it defaults to empty.
     */
    public String openId = "";

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof UserInfoEntry) {
            UserInfoEntry other = (UserInfoEntry) o;
            // With a null userID, equals returns false for any argument and hashCode returns 0.
            if (userID != null) {
                return userID.equals(other.userID);
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return userID != null ? userID.hashCode() : 0;
    }

    @Override
    public String toString() {//JSON Format
        JSONObject jo = new JSONObject();
        try {
            // uid is written only when userID exists; lastLoginTime and location are never
            // included.
            if (userID != null) {
                jo.put("uid", userID.getValue());
            }
            jo.put("nickName", nickName);
            jo.put("sex", sex);
            jo.put("headurl", headUrl);
            jo.put("isMe", isMe);
            jo.put("type", type);
            jo.put("active",active);
            jo.put("continuous",continuous);
            jo.put("token",token);
            jo.put("openId",openId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
