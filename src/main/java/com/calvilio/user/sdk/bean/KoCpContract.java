/*
 * Plain data holder for launch settings; UnityPlayerActivity passes its pid to KORequest.config.
 */
package com.calvilio.user.sdk.bean;

/**
 * 启动方传入的合作配置.
 */
public class KoCpContract {
    public int pid;
    public int accountType;
    public int userID;
    public String koChannel;
    public String pluginHostPkgName;
    public String pluginPkgName;
    public String userToken;
}
