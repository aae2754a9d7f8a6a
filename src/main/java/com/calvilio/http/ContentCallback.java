/*
 * Subclasses receive either raw JSON plus parsed data or a failure code and message;
 * unFormatContent passes its input through unless overridden.
 */
package com.calvilio.http;

/**
 * 平台接口结果回调.
 */
public abstract class ContentCallback<T> {

    public abstract void onSuccess(String rawJson, T data);

    public abstract void onFail(int code, String msg);

    /**
     * 还原返回内容，默认原样返回.
     */
    protected String unFormatContent(String result) throws Exception {
        return result;
    }
}
