package com.calvilio.http;

import cn.elreza.ko.net.KORequest;

/**
 * 平台请求：按功能分流的 host 加上接口版本前缀.
 */
public class CalviLioRequest extends KORequest {

    /**
     * @param pHostID      Api.HOSTID_* 之一
     * @param pVersionID   Api.VERSION_3 或 Api.VERSION_4
     * @param pRelativeUrl 接口相对地址
     */
    public CalviLioRequest(int pHostID, int pVersionID, String pRelativeUrl) {
        // Resolves the host ID to a host string, then defers to the other constructor for the
        // version mapping.
        this(Api.getHost(pHostID), pVersionID, pRelativeUrl);
    }

    public CalviLioRequest(String pHost, int pVersionID, String pRelativeUrl) {
        // The version ID is turned into its prefix string before the superclass sees it.
        super(pHost, Api.getVersion(pVersionID), pRelativeUrl);
    }
}
