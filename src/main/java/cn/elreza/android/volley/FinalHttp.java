package cn.elreza.android.volley;

import android.content.Context;

import cn.elreza.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * 网络请求的对外封装
 */
public class FinalHttp {

    /**
     * 网络请求的对外提交POST接口
     *
     * @param dstURL   请求提交的目标地址
     * @param pars     请求的参数封装类
     * @param callBack 请求回调接口，包含对成功与失败的处理
     */
    public void post(String dstURL, AjaxParams pars, AjaxCallBack callBack) {
        post(null, dstURL, pars, callBack);
    }

    /**
     * 网络请求的对外提交POST接口
     *
     * @param context Context
     * @param dstURL  请求提交的目标地址
     * @param pars    请求的参数封装类
     * @param callBack 请求回调接口，包含对成功与失败的处理
     */
    public void post(Context context, String dstURL, final AjaxParams pars, AjaxCallBack callBack) {
        // The URL is trimmed before preUrl is applied, and a null dstURL throws here before any
        // request is queued.
        StringRequest request = new StringRequest(Request.Method.POST, StringUtil.preUrl(dstURL.trim()), callBack, callBack) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return pars.getParamMap();
            }
        };
        // Without a context the URL string becomes the tag, so requests can be cancelled by URL or
        // by the owning context.
        request.setTag((null == context) ? dstURL : context);
        // Queued asynchronously; success and failure both reach the same callBack object, which
        // acts as listener and error listener.
        VolleyUtil.getQueue().add(request);
    }

    /**
     * 网络请求的对外提交GET接口
     *
     * @param dstURL   请求提交的目标地址
     * @param callBack 请求回调接口，包含对成功与失败的处理
     */
    public void get(String dstURL, AjaxCallBack callBack) {
        get(null, dstURL, callBack);
    }


    /**
     * 网络请求的对外提交GET接口
     *
     * @param context  Context
     * @param dstURL   请求提交的目标地址
     * @param callBack 请求回调接口，包含对成功与失败的处理
     */
    public void get(Context context, String dstURL, AjaxCallBack callBack) {
        StringRequest request = new StringRequest(Request.Method.GET, StringUtil.preUrl(dstURL.trim()), callBack, callBack);
        request.setTag((null == context) ? dstURL : context);
        VolleyUtil.getQueue().add(request);
    }

}
