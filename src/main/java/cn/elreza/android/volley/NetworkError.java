package cn.elreza.android.volley;

/**
 * Indicates that there was a network error when performing a Volley request.
 */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError {

    public NetworkError() {
        super();
    }

    /**
     * The cause is what AjaxCallBack reports in place of this error.
     */
    public NetworkError(Throwable pCause) {
        super(pCause);
    }
}
