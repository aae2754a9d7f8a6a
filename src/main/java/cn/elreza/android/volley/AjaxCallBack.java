package cn.elreza.android.volley;

import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;

/**
 * 请求回调接口 (one callback object serving as both listener and error listener of a request).
 * All its methods are called on the main thread.
 */
public abstract class AjaxCallBack implements Response.Listener<String>, Response.ErrorListener {

    /** The message handed to onFailure when the host name could not be resolved. */
    private static final String CAN_T_RESOLVE_HOST = "can't resolve host";

    /**
     * Called when the queue starts to work on the request; does nothing by default.
     */
    public void onStart() {
    }

    /**
     * Called with the reply text of a successful request.
     *
     * @param pContent the reply text
     */
    public abstract void onSuccess(String pContent);

    /**
     * Called when the request failed.
     *
     * @param pError   an {@link HttpResponseException} for an HTTP error status, else the cause of
     *                 the failure (e.g. a SocketTimeoutException or an UnknownHostException)
     * @param pErrorNo the HTTP status, or 0 when there was none
     * @param pStrMsg  a short description of the failure
     */
    public abstract void onFailure(Throwable pError, int pErrorNo, String pStrMsg);

    @Override
    public void onResponse(String pResponse) {
        onSuccess(pResponse);
    }

    @Override
    public void onErrorResponse(VolleyError pError) {
        // Only an HTTP error status carries a reply. For example, status 404 gives an
        // HttpResponseException(404, "HTTP 404"), 404 and "HTTP 404".
        if (pError.networkResponse != null) {
            int status = pError.networkResponse.statusCode;
            String message = "HTTP " + status;
            onFailure(new HttpResponseException(status, message), status, message);
            return;
        }
        // Other errors wrap their cause. An error made without a cause is reported itself, and its
        // message may be null.
        Throwable cause = (pError.getCause() != null) ? pError.getCause() : pError;
        // An UnknownHostException arrives as the cause of a NoConnectionError.
        String message = (cause instanceof UnknownHostException) ? CAN_T_RESOLVE_HOST : cause.getMessage();
        onFailure(cause, 0, message);
    }
}
