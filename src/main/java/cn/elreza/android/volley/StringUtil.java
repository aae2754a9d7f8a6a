package cn.elreza.android.volley;

import java.util.regex.Pattern;

/**
 * String helpers for requests.
 */
public class StringUtil {

    /** A URL that starts with a scheme, e.g. "http://" or "https://". */
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*", Pattern.DOTALL);

    /**
     * Returns the URL ready to open: "http://" is put in front of a URL that has no scheme, e.g.
     * "127.0.0.1:8080/a" becomes "http://127.0.0.1:8080/a"; other URLs are returned as they are.
     *
     * @param pUrl the URL
     * @return the URL with a scheme
     */
    public static String preUrl(String pUrl) {
        if (pUrl == null || SCHEME.matcher(pUrl).matches()) {
            return pUrl;
        }
        return "http://" + pUrl;
    }
}
