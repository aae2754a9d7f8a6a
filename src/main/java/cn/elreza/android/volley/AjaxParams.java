package cn.elreza.android.volley;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数的封装类 (the params of a request, kept in the order they were put).
 */
public class AjaxParams {

    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    /**
     * Adds a param, replacing any value already put under the same key.
     *
     * @param pKey   param name
     * @param pValue param value
     */
    public void put(String pKey, String pValue) {
        // Replacing a key keeps its first position, so iteration follows the order in which keys
        // were first put.
        mParams.put(pKey, pValue);
    }

    /**
     * Returns the params as a map (the map itself, not a copy).
     */
    public Map<String, String> getParamMap() {
        return mParams;
    }
}
