package cn.elreza.android.volley;

/**
 * Error indicating that the request's headers, params or body could not be supplied, e.g. for
 * want of credentials.
 */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {
}
