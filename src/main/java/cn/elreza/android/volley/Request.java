package cn.elreza.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all network requests.
 *
 * @param <T> The type of parsed response this request expects.
 */
public abstract class Request<T> {

    /**
     * Supported request methods.
     */
    public interface Method {
        /**
         * open sends POST only for POST; any other value is sent as GET.
         */
        int GET = 0;
        int POST = 1;
    }

    /** Default encoding for POST or PUT parameters. */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Object mTag;
    /**
     * Volatile because cancel may be called on any thread while the worker and main threads read
     * it.
     */
    private volatile boolean mCanceled = false;
    /**
     * Each request gets its own policy, since retry uses up the policy's count.
     */
    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy();

    /**
     * Creates a new request.
     *
     * @param pMethod        the request method, one of {@link Method}
     * @param pUrl           URL to fetch
     * @param pErrorListener error listener, or null to ignore errors
     */
    public Request(int pMethod, String pUrl, Response.ErrorListener pErrorListener) {
        mMethod = pMethod;
        mUrl = pUrl;
        mErrorListener = pErrorListener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Sets a tag, by which {@link RequestQueue#cancelAll(Object)} finds this request.
     */
    public void setTag(Object pTag) {
        mTag = pTag;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * Sets whether the reply may be cached. Nothing caches replies here, so this does nothing.
     */
    public void setShouldCache(boolean pShouldCache) {
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public void setRetryPolicy(RetryPolicy pRetryPolicy) {
        mRetryPolicy = pRetryPolicy;
    }

    /**
     * Marks this request as canceled; no callback will be delivered.
     */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Returns the headers to send: a new map holding only "User-Agent", the default user agent.
     *
     * @throws AuthFailureError in the event of auth failure
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map on each call, so a subclass may add its own headers to the one it gets from
        // here.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", RequestQueue.defaultUserAgent());
        return headers;
    }

    /**
     * Returns the params to send in a POST body; null (the default) for none.
     *
     * @throws AuthFailureError in the event of auth failure
     */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    /**
     * Returns the charset the params are encoded in.
     */
    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /**
     * Returns the body to POST: the params form-encoded (k=v&amp;k=v), or null when there are none.
     *
     * @throws AuthFailureError in the event of auth failure
     */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // With no body, open sends neither a body nor a Content-Type header.
        if (params == null || params.isEmpty()) {
            return null;
        }
        String encoding = getParamsEncoding();
        StringBuilder encoded = new StringBuilder();
        try {
            // Pairs go in the map's iteration order and are URL-encoded. For example, a=1 and b="x
            // y" give "a=1&b=x+y".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(entry.getKey(), encoding));
                encoded.append('=');
                encoded.append(URLEncoder.encode(entry.getValue(), encoding));
            }
            return encoded.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + encoding, e);
        }
    }

    /**
     * Returns the success listener, so the queue can tell an {@link AjaxCallBack} that its request
     * starts; null by default.
     */
    protected Response.Listener<T> getListener() {
        return null;
    }

    /**
     * Parses the raw reply into the type to deliver; called on a worker thread.
     *
     * @param pResponse the reply of a 2xx status
     * @return the parsed result, or an error
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse pResponse);

    /**
     * Delivers the parsed result to the listener; called on the main thread.
     */
    protected abstract void deliverResponse(T pResponse);

    /**
     * Delivers the error to the error listener, if there is one; called on the main thread.
     */
    public void deliverError(VolleyError pError) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(pError);
        }
    }
}
