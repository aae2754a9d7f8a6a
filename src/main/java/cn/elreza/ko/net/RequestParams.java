package cn.elreza.ko.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds request parameters, single values and value lists.
 */
public class RequestParams {
    /**
     * Hash maps have no fixed order, so the parameter string need not follow insertion order.
     */
    protected ConcurrentHashMap<String, String> urlParams;
    protected ConcurrentHashMap<String, List<String>> urlParamsWithArray;

    public RequestParams() {
        // init() runs from the constructor, so an override runs before the subclass's own field
        // initializers.
        init();
    }

    /**
     * Creates the parameter maps; subclasses may override and call super.
     */
    protected void init() {
        urlParams = new ConcurrentHashMap<String, String>();
        urlParamsWithArray = new ConcurrentHashMap<String, List<String>>();
    }

    /**
     * Puts a single value; a null key or value is skipped.
     */
    public void put(String pKey, String pValue) {
        // ConcurrentHashMap refuses null keys and values, hence the check.
        if (pKey != null && pValue != null) {
            urlParams.put(pKey, pValue);
        }
    }

    /**
     * Puts a list of values; a null key or list is skipped.
     */
    public void put(String pKey, List<String> pValues) {
        if (pKey != null && pValues != null) {
            // The list is stored as given, so later changes by the caller show up in
            // getParamString.
            urlParamsWithArray.put(pKey, pValues);
        }
    }

    /**
     * Returns the parameters URL-encoded as k=v&amp;k=v; list values repeat the key.
     */
    public String getParamString() {
        StringBuilder tempBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            appendPair(tempBuilder, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, List<String>> entry : urlParamsWithArray.entrySet()) {
            for (String value : entry.getValue()) {
                // Null entries are skipped. An empty list adds nothing.
                if (value != null) {
                    appendPair(tempBuilder, entry.getKey(), value);
                }
            }
        }
        return tempBuilder.toString();
    }

    private static void appendPair(StringBuilder pBuilder, String pKey, String pValue) {
        // '&' goes only between pairs: a="1" and b="x y" give a=1&b=x+y.
        if (pBuilder.length() > 0) {
            pBuilder.append('&');
        }
        pBuilder.append(encode(pKey)).append('=').append(encode(pValue));
    }

    private static String encode(String pText) {
        try {
            return URLEncoder.encode(pText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms always support UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Params: " + getParamString();
    }
}
