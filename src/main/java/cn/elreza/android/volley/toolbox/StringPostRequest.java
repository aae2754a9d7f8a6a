package cn.elreza.android.volley.toolbox;

import cn.elreza.android.volley.Response;

/**
 * A String request whose POST body may be given as raw text instead of params.
 */
public class StringPostRequest extends StringRequest {

    public StringPostRequest(int pMethod, String pUrl, Response.Listener<String> pListener,
                             Response.ErrorListener pErrorListener) {
        // getParams is not overridden here, so unless a subclass overrides it, a POST from this
        // class has no body.
        super(pMethod, pUrl, pListener, pErrorListener);
    }

    /**
     * Hands on the raw body text. A subclass keeps it and sends it from getBody; this class
     * sends its params.
     *
     * @param pPars the body text
     */
    public void putPostPars(String pPars) {
    }
}
