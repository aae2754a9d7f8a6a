/*
 * Adapts KOResponseCallback so subclasses need implement only onResponseSucceed: every other
 * callback has an empty body, so start, end, failures and errors are ignored unless overridden.
 * The two protected handle helpers only write an error line through a Logger shared by all
 * instances; nothing here calls them, so a subclass calls them from its own overrides.
 */
package com.calvilio.http;

import android.content.Context;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KOResponseCallback;
import cn.elreza.ko.net.Response;

/**
 * 只需实现 onResponseSucceed 的请求回调，其余回调默认不处理.
 */
public abstract class SimpleRequestCallback<T> implements KOResponseCallback<Response<T>> {

    private static final Logger LOG = Logger.getLogger(SimpleRequestCallback.class);

    @Override
    public void beforeRequestStart() {
    }

    @Override
    public void afterResponseEnd() {
    }

    @Override
    public void onResponseFailure(Response<T> pResult) {
    }

    @Override
    public void onRequestError(int pErrorCode, String pErrMsg) {
    }

    public void onRequestCancelled() {
    }

    /**
     * 记录服务器返回的失败结果.
     */
    protected void handleResponseError(Context pCtx, Response<?> pResult) {
        LOG.ee("Response error: status=%s, code=%s, message=%s", pResult.status, pResult.code, pResult.message);
    }

    /**
     * 记录请求过程中的错误.
     */
    protected void handleRequestError(Context pCtx, int pErrorCode, String pErrMsg) {
        LOG.ee("Request error: code=%s, message=%s", pErrorCode, pErrMsg);
    }
}
