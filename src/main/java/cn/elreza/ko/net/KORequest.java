/*
 * Describes one HTTP request: its target, either built from host, port, prefix and relative path
 * or given as a full URL, and the parameters it carries. Body parameters live in the inherited
 * urlParams and urlParamsWithArray maps. Query-only parameters live in mParamsAsGET, which
 * getFullUrl appends to the URL. Every constructor copies the static config values into the
 * parameters, so config must run before requests are created to affect them. generateJson4Params
 * then packs all body parameters into one JSON string, encrypted unless turned off, under the key
 * "data".
 */
package cn.elreza.ko.net;

import android.text.TextUtils;

import cn.elreza.android.volley.StringUtil;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.EncryptUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KORequest extends RequestParams {
    private static final Logger LOG = Logger.getLogger(KORequest.class);

    public static final String HOST_DEFAULT = "www.gamehub.example";
    /**
     * getFullUrl leaves the port out of the URL only when it equals this value.
     */
    public static final int PORT_DEFAULT = 80;
    public static final String ENCODING = "UTF-8";
    public static final String SCHEME = "http://";
    /**
     * 每个请求的url
     **/
    public String host = HOST_DEFAULT;
    public int port = PORT_DEFAULT;
    public String prefix = "";
    /**
     * Set only by the five- and seven-argument config overloads, and not added to the parameters
     * by initBuiltInParams.
     */
    public static String userAgent;
    /**
     * 公用请求参数(必要)
     */
    public static int pid;
    public static int versionCode;
    public static String versionName;
    public static String channel;
    public static String deviceName;
    public static String osVersion;

    /**
     * Both start at -1; within this class they are only carried over by clone.
     */
    public int retryTimeoutMs = -1;
    public int retryCount = -1;

    /**
     * 请求参数是否要加密.
     * <p/>
     * 如果此参数为 false, 那么即使 ${@link #buildRequestParams2Json} 为 true, 那么也不会生成加密参数.
     * <p/>
     * 默认为 true.
     */
    public boolean isParamRequireEncrypt = true;

    /**
     * 是否要将参数进行收集加密后, 组装成一个大的 json 字符串(key="data"), 放到 params 中.
     */
    public boolean buildRequestParams2Json = true;

    /**
     * Either given to a constructor or built and cached by the first getFullUrl call. Once it is
     * non-empty, later changes to host, port, prefix or mRelativeUrl no longer alter it.
     */
    protected String mFullUrl;
    protected String mRelativeUrl;
    /**
     * 作为 Get 请求的 params
     */
    protected ConcurrentHashMap<String, String> mParamsAsGET;
    /**
     * Holds the unencrypted JSON from the last generateJson4Params call.
     */
    private String mRawParams;


    /**
     * The relative path stays null, so getFullUrl builds only host, port and prefix.
     */
    public KORequest(String pHost, int pPort) {
        host = pHost;
        port = pPort;
        initBuiltInParams();
    }

    public KORequest(String pHost, int pPort, String pPrefix) {
        host = pHost;
        port = pPort;
        prefix = pPrefix;
        initBuiltInParams();
    }

    public KORequest(String pHost, int pPort, String pPrefix, String pRelativeUrl) {
        host = pHost;
        port = pPort;
        prefix = pPrefix;
        mRelativeUrl = pRelativeUrl;
        initBuiltInParams();
    }

    /**
     * Port keeps its default of 80, so the built URL carries no port.
     */
    public KORequest(String pHost, String pPrefix, String pRelativeUrl) {
        host = pHost;
        prefix = pPrefix;
        mRelativeUrl = pRelativeUrl;
        initBuiltInParams();
    }

    /**
     * @param pUrl           当 pUrlIsRelative 为 true 时, 表示相对地址
     * @param pUrlIsRelative
     */
    public KORequest(String pUrl, boolean pUrlIsRelative) {
        // Only one of the two URL fields is set. A full URL is used by getFullUrl as it stands,
        // without host, port or prefix.
        if (pUrlIsRelative) {
            mRelativeUrl = pUrl;
        } else {
            mFullUrl = pUrl;
        }
        initBuiltInParams();
    }

    public KORequest(String pRelativeUrl) {
        this(pRelativeUrl, true);
    }

    @Override
    protected void init() {
        // mParamsAsGET is created here rather than at its declaration; putAsGET, clearAsGETParams,
        // getFullUrl and clone all rely on it existing.
        super.init();
        mParamsAsGET = new ConcurrentHashMap<String, String>();
    }

    @Override
    public String toString() {
        String result = "ReqUrl: " + getFullUrl();
        result += "\r\n" + super.toString();
        return result;
    }

    /**
     * Returns the inherited map itself, not a copy, so changes made through it change this
     * request.
     */
    protected Map<String, String> getParams() {
        return urlParams;
    }


    public void putArray(String pKey, String... pValues) {
        // Arrays.asList wraps the varargs array as a fixed-size list instead of copying it.
        List<String> tempList = Arrays.asList(pValues);
        put(pKey, tempList);
    }

    public void put(String pKey, int pValue) {
        // Each overload stores the number as its decimal text. For example, put("n", 1.5) stores
        // "1.5", which generateJson4Params later writes as a JSON string, not a number.
        put(pKey, String.valueOf(pValue));
    }

    public void put(String pKey, long pValue) {
        put(pKey, String.valueOf(pValue));
    }

    public void put(String pKey, boolean pValue) {
        put(pKey, String.valueOf(pValue));
    }

    public void put(String pKey, float pValue) {
        put(pKey, String.valueOf(pValue));
    }

    public void put(String pKey, short pValue) {
        put(pKey, String.valueOf(pValue));
    }

    public void put(String pKey, double pValue) {
        put(pKey, String.valueOf(pValue));
    }

    public void putAsGET(String pKey, int pValue) {
        // Goes to mParamsAsGET, so the value is appended to the URL and never packed into the
        // "data" entry.
        mParamsAsGET.put(pKey, String.valueOf(pValue));
    }

    public void putAsGET(String pKey, String pValue) {
        // ConcurrentHashMap throws NullPointerException on a null key or value.
        mParamsAsGET.put(pKey, pValue);
    }

    public void putAsGET(String pKey, long pValue) {
        mParamsAsGET.put(pKey, String.valueOf(pValue));
    }

    public void putAsGET(String pKey, boolean pValue) {
        mParamsAsGET.put(pKey, String.valueOf(pValue));
    }

    public void clearAsGETParams() {
        // Drops only the query parameters; body parameters stay.
        mParamsAsGET.clear();
    }

    /**
     * Reads the static fields at the moment of the call. Before any config call, version and pid
     * go in as "0" and the string fields are passed to put as null. Calling this again overwrites
     * these keys with the current config.
     */
    public void initBuiltInParams() {
        put("version", String.valueOf(versionCode));
        put("versionName", versionName);
        put("pid", String.valueOf(pid));
        put("channel", channel);
        put("deviceName", deviceName);
        put("osVersion", osVersion);
    }

    /**
     * The four-argument form leaves userAgent, deviceName and osVersion at whatever an earlier
     * call set.
     */
    public static void config(int pPid, int pAppVersionCode, String pVersionName, String pChannel) {
        pid = pPid;
        versionCode = pAppVersionCode;
        versionName = pVersionName;
        channel = pChannel;
    }

    public static void config(int pPid, int pAppVersionCode, String pVersionName, String pChannel, String pUserAgent) {
        pid = pPid;
        versionCode = pAppVersionCode;
        versionName = pVersionName;
        channel = pChannel;
        userAgent = pUserAgent;
    }

    public static void config(int pPid, int pAppVersionCode, String pVersionName, String pChannel, String pUserAgent, String pDeviceName, String pOSVersion) {
        pid = pPid;
        versionCode = pAppVersionCode;
        versionName = pVersionName;
        channel = pChannel;
        userAgent = pUserAgent;
        deviceName = pDeviceName;
        osVersion = pOSVersion;
    }

    public String getUrlWithQueryString() {
        // getFullUrl may already carry GET parameters after a "?". In that case the body
        // parameters are joined with "&", as in "h/a?x=1&" followed by the parameter string.
        String tempFullUrl = getFullUrl();
        String tempParamString = getParamString();
        if (tempFullUrl.indexOf("?") == -1) {
            tempFullUrl = tempFullUrl + "?" + tempParamString;
        } else {
            tempFullUrl = tempFullUrl + "&" + tempParamString;
        }
        return tempFullUrl;
    }

    /**
     * Builds and caches the base URL once, then appends the GET parameters on every call without
     * caching them, so repeated calls never duplicate them. For host "h", port 8080, prefix "api"
     * and relative path "list", the base is "h:8080/api/list" before StringUtil.preUrl; with port
     * 80 it is "h/api/list".
     */
    public String getFullUrl() {
        if (TextUtils.isEmpty(mFullUrl)) {
            String tempPrefix = prefix;
            // Adds a leading slash only to a non-empty prefix that lacks one; an empty prefix adds
            // nothing.
            if (!TextUtils.isEmpty(tempPrefix) && !prefix.startsWith("/")) {
                tempPrefix = "/" + prefix;
            }
            String tempHost = port == PORT_DEFAULT ? host : host + ":" + port;
            // Without a relative path the URL is just host plus prefix. A relative path gets one
            // slash added in front unless it already starts with one.
            if (mRelativeUrl != null) {
                if (mRelativeUrl.startsWith("/"))
                    mFullUrl = tempHost + tempPrefix + mRelativeUrl;
                else
                    mFullUrl = tempHost + tempPrefix + "/" + mRelativeUrl;
            } else {
                mFullUrl = tempHost + tempPrefix;
            }

            // The cached value is whatever preUrl returns, so later calls skip the building above.
            mFullUrl = StringUtil.preUrl(mFullUrl);
        }
        if (mParamsAsGET != null && !mParamsAsGET.isEmpty()) {
            return KORequest.getUrlWithGETQueryString(mFullUrl, mParamsAsGET);
        }
        return mFullUrl;
    }

    //每次生成就是新的:)
    public String generateJson4Params() {
        JSONObject tempObj = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                tempObj.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, List<String>> entry : urlParamsWithArray.entrySet()) {
                List<String> tempList = entry.getValue();
                if (tempList != null) {
                    JSONArray tempArr = new JSONArray();
                    for (String str : tempList) {
                        tempArr.put(str);
                    }
                    tempObj.put(entry.getKey(), tempArr);
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the filling, but the members added so far still go on to be
            // encrypted.
            e.printStackTrace();
            LOG.e("Failed to put params to JSONObject.", e);
        }
        mRawParams = tempObj.toString();
        String tempResult = "";
        if (!TextUtils.isEmpty(mRawParams)) {
            if (isParamRequireEncrypt) {
                try {
                    tempResult = EncryptUtils.encrypt(mRawParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.e("Failed to encrypt params in Json.", e);
                }
            } else {
                // With encryption off, the plain JSON text becomes the "data" value.
                tempResult = mRawParams;
            }
        }
        // If encryption threw or produced an empty string, the parameters are left as they were.
        if (!TextUtils.isEmpty(tempResult)) {
            urlParams.clear();
            urlParamsWithArray.clear();
            urlParams.put("data", tempResult);
        }
        return tempResult;
    }

    /**
     * Builds the copy through the four-argument constructor, so the built-in parameters are filled
     * from the current static config and then overwritten by this request's values. A full URL
     * and the retry settings are copied too. The array lists are shared with the copy, not copied.
     */
    @Override
    protected KORequest clone() {
        KORequest tempReq = new KORequest(host, port, prefix, mRelativeUrl);
        // Copying mFullUrl keeps a URL that was already cached or given directly, so the copy does
        // not rebuild it.
        tempReq.mFullUrl = mFullUrl;
        tempReq.retryTimeoutMs = retryTimeoutMs;
        tempReq.retryCount = retryCount;
        tempReq.buildRequestParams2Json = buildRequestParams2Json;
        tempReq.isParamRequireEncrypt = isParamRequireEncrypt;//继承加密设置
        // The copy gets its own GET map, filled entry by entry, so later putAsGET calls on either
        // request do not affect the other.
        for (Map.Entry<String, String> entry : mParamsAsGET.entrySet()) {
            tempReq.mParamsAsGET.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            tempReq.urlParams.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, List<String>> entry : urlParamsWithArray.entrySet()) {
            List<String> tempList = entry.getValue();
            if (tempList != null) {
                tempReq.urlParamsWithArray.put(entry.getKey(), tempList);
            }
        }
        return tempReq;
    }

    /**
     * Form-encodes the pairs as UTF-8 with URLEncodedUtils, so {q: "a b"} becomes "q=a+b". The
     * result is joined with "?", or with "&" if the URL already has a query. A null map or an
     * empty URL returns the URL unchanged, and an empty map leaves a trailing "?" or "&". Pair
     * order follows the map's iteration order.
     */
    public static String getUrlWithGETQueryString(String url, Map<String, String> params) {
        List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            String paramString = URLEncodedUtils.format(nameValuePairs, "UTF-8");
            if (!TextUtils.isEmpty(url)) {
                if (url.indexOf("?") == -1)
                    url += "?" + paramString;
                else {
                    url += "&" + paramString;
                }
            }
        }
        return url;
    }
}
