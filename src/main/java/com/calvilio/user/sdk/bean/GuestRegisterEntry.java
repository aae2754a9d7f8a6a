/*
 * Gson fills the user ID, kept as a String, and the token.
 */
package com.calvilio.user.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 游客注册结果.
 */
public class GuestRegisterEntry {
    @SerializedName("userid")
    public String userId;
    @SerializedName("token")
    public String token;
}
