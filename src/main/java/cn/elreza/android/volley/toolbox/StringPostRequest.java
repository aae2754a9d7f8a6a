package cn.elreza.android.volley.toolbox;

import cn.elreza.android.volley.AuthFailureError;
import cn.elreza.android.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * A String request whose POST body may be given as raw text instead of params.
 */
public class StringPostRequest extends StringRequest {

    /** The raw body text, or null to send the params. */
    private String mPostPars;

    public StringPostRequest(int pMethod, String pUrl, Response.Listener<String> pListener,
                             Response.ErrorListener pErrorListener) {
        super(pMethod, pUrl, pListener, pErrorListener);
    }

    /**
     * Keeps the raw body text, sent in place of the form-encoded params.
     *
     * @param pPars the body text
     */
    public void putPostPars(String pPars) {
        mPostPars = pPars;
    }

    /**
     * Returns the raw body text in the params encoding when one was put, else the params.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mPostPars == null) {
            return super.getBody();
        }
        try {
            return mPostPars.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), e);
        }
    }
}
