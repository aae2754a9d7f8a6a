package cn.elreza.android.volley;

import java.util.Map;

/**
 * Data and headers returned from the server for one request.
 */
public class NetworkResponse {

    /** The HTTP status code. */
    public final int statusCode;

    /** Raw data of the reply body, never null (empty when the reply had no body). */
    public final byte[] data;

    /** Response headers; names are matched without regard to case. */
    public final Map<String, String> headers;

    /**
     * Keeps the array and map as given. Header lookups ignore case only because RequestQueue
     * builds a case-insensitive map.
     */
    public NetworkResponse(int pStatusCode, byte[] pData, Map<String, String> pHeaders) {
        statusCode = pStatusCode;
        data = pData;
        headers = pHeaders;
    }
}
