/*
 * Plain data holder for a platform user's profile, token and login type.
 */
package com.calvilio.user.sdk.bean;

/**
 * 平台用户信息.
 */
public class CalviLioUser {
    public int userID;
    public String userName;
    public String avatar;
    public String token;
    public String lastLoginTime;
    public int loginType;
}
