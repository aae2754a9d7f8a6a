package cn.elreza.android.volley.toolbox;

import cn.elreza.android.volley.NetworkResponse;
import cn.elreza.android.volley.Request;
import cn.elreza.android.volley.Response;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A request whose reply is handed on as a String.
 */
public class StringRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    /**
     * Creates a new request with the given method.
     *
     * @param pMethod        the request method, one of {@link Request.Method}
     * @param pUrl           URL to fetch
     * @param pListener      listener to receive the reply text
     * @param pErrorListener error listener, or null to ignore errors
     */
    public StringRequest(int pMethod, String pUrl, Response.Listener<String> pListener,
                         Response.ErrorListener pErrorListener) {
        super(pMethod, pUrl, pErrorListener);
        mListener = pListener;
    }

    @Override
    protected Response.Listener<String> getListener() {
        return mListener;
    }

    @Override
    protected void deliverResponse(String pResponse) {
        if (mListener != null) {
            mListener.onResponse(pResponse);
        }
    }

    /**
     * Decodes the body with the charset of the Content-Type header, UTF-8 where it names none or
     * one that is not supported.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse pResponse) {
        // Parsing never fails: a body in the wrong charset still decodes, with replacement
        // characters.
        return Response.success(new String(pResponse.data, charsetOf(pResponse)), null);
    }

    private static Charset charsetOf(NetworkResponse pResponse) {
        // This lookup relies on the case-insensitive header map that RequestQueue builds.
        String contentType = (pResponse.headers != null) ? pResponse.headers.get("Content-Type") : null;
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                // The limit of 2 keeps any "=" inside the value. For example, text/html;
                // charset="GBK" yields GBK once the quotes are stripped.
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    try {
                        return Charset.forName(pair[1].trim().replace("\"", ""));
                    } catch (IllegalArgumentException e) {
                        // Unknown and malformed names both throw IllegalArgumentException. The
                        // first charset param decides, so later ones are never tried.
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}
