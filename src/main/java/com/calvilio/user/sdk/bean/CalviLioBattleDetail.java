/*
 * Gson maps the lowercase JSON keys userid, scorea, scoreb and scorec onto these camel-case
 * fields.
 */
package com.calvilio.user.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 用户对战信息.
 */
public class CalviLioBattleDetail {
    @SerializedName("userid")
    public int userID;
    @SerializedName("scorea")
    public int scoreA;
    @SerializedName("scoreb")
    public int scoreB;
    @SerializedName("scorec")
    public int scoreC;
}
