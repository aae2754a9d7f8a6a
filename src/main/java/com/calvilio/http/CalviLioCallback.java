/*
 * Unwraps the server's JSON envelope for ContentCallback subclasses: a status of 0 returns the
 * data string, and any other status throws.
 */
package com.calvilio.http;

import org.json.JSONObject;

public abstract class CalviLioCallback<T>  extends ContentCallback<T> {
    //解析通用异常
    @Override
    protected String unFormatContent(String result) throws Exception {
        JSONObject json = new JSONObject(result);
        // optInt gives 0 when status is missing, so such a reply counts as success; optString
        // gives "" when data is absent.
        int status = json.optInt("status");
        if (status != 0) {
            throw new Exception("status!=0:" + result);
        } else {
            return json.optString("data");
        }
    }

}
