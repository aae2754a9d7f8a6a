package cn.elreza.android.volley;

/**
 * Exception style class encapsulating Volley errors.
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {

    /**
     * The server's reply when the error came from an HTTP error status, otherwise null.
     */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    /**
     * Only this constructor sets networkResponse. AjaxCallBack treats a non-null one as an HTTP
     * error status and reports its code.
     */
    public VolleyError(NetworkResponse pResponse) {
        networkResponse = pResponse;
    }

    public VolleyError(Throwable pCause) {
        super(pCause);
        networkResponse = null;
    }

    public VolleyError(String pMessage) {
        super(pMessage);
        networkResponse = null;
    }
}
