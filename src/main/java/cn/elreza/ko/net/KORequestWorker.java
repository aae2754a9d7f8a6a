/*
 * Sends a KORequest through a Volley queue and turns the JSON reply into a Response whose data
 * Gson parses into the caller's result class. doRequest stores the callback, result class, method
 * and body string, and may first deliver a cached reply. resolveViaNetwork then builds a POST
 * (JSON body or form) or GET request that reports to the inner ResponseHandler. The handler
 * decodes, decrypts or quote-escapes the text, calls buildResultData, reports through the
 * KOResponseCallback and saves to the cache; on a first 400 it resends through doRequestDelay. The
 * callback, result class and request are worker fields, so a later doRequest replaces them; a
 * finished request nulls the callback, sets isFinished and leaves the context's watch list.
 */
package cn.elreza.ko.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.elreza.android.volley.AjaxCallBack;
import cn.elreza.android.volley.AuthFailureError;
import cn.elreza.android.volley.Request;
import cn.elreza.android.volley.StringUtil;
import cn.elreza.android.volley.VolleyUtil;
import cn.elreza.android.volley.toolbox.StringPostRequest;
import cn.elreza.android.volley.toolbox.StringRequest;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KODouble;
import cn.elreza.ko.net.type.KOFloat;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.net.type.KOLong;
import cn.elreza.ko.util.EncryptUtils;

import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RESULT is the type Gson builds from the reply's data field.
 */
public class KORequestWorker<RESULT> {

  /**
   * Negative codes are the worker's own and reach onRequestError; the HTTP status values below are
   * positive.
   */
  public final static int UNKNOW_ERROR = -16777215; // 未知错误
  public final static int NO_NETWORK = -1; // 网络不可用
  public final static int CONNECTION_SERVER_ERROR = -2; // 连接请求服务器错误
  public final static int PARAMETER_ERROR = -3; // 参数错误
  public final static int PARSE_JSON_ERROR = -4; // 解析Json异常
  public final static int RESPONSE_ERROR = -5; // 响应错误
  public final static int HOST_ERROR = -6; // 主机错误。比如域名无法解析等
  public final static int PARSE_STREAM_ERROR = -7; // 解析流异常。
  public final static int URL_NOT_FOUND = -8; // url地址404。
  public final static int REQ_TIME_OUT = -9; // 请求超时。
  public final static int RESP_DECODE_ERROR = -10; // Response字符串解码错误。

  public final static int RESP_STATUS_CODE_400 = 400;
  public final static int RESP_STATUS_CODE_404 = 404;

  /**
   * Compared with the failure message in onFailure; an exact match is reported as HOST_ERROR, the
   * same as an UnknownHostException.
   */
  public final static String CAN_T_RESOLVE_HOST = "can't resolve host";

  public final static Logger LOG = Logger.getLogger(KORequestWorker.class);

  /**
   * mMethod holds one of these; resolveViaNetwork sends any value other than REQ_METHOD_POST as a
   * GET.
   */
  public final static int REQ_METHOD_POST = 0;
  public final static int REQ_METHOD_GET = 1;

  private boolean isCancelled = false;
  /**
   * Starts true, so a new worker reports not running until doRequest clears it.
   */
  private boolean isFinished = true;
  private WeakReference<Context> mContextRef;
  /**
   * A clone taken in doRequest before signing or JSON building change the request; it is what gets
   * resent after a 400.
   */
  private KORequest mOriginalRequest;
  /**
   * The copy last sent again after a 400; a 400 for this copy is reported, not sent again.
   */
  private KORequest mResentRequest;
  /**
   * Method and body string of the last doRequest; doRequestDelay reuses them.
   */
  private int mMethod = REQ_METHOD_POST;
  private String mPars;
  protected KORequest mRequest;
  protected GsonBuilder mGsonBuilder;
  protected Class<RESULT> mResultClazz;
  private KOResponseCallback<Response<RESULT>> mResponseCallback;

  public final static int RESP_DATA_FORMAT_JSON = 0x01;
  public final static int RESP_DATA_FORMAT_XML = 0x02;
  public final static int RESP_DATA_FORMAT_TEXT = 0x03;

  /**
   * One handler serves every request this worker sends, as both its success and its error
   * listener.
   */
  private AjaxCallBack mResponseHandler = new ResponseHandler();

  /**
   * When true, both the network reply and the cached text pass through EncryptUtils.decrypt before
   * parsing.
   */
  public boolean isResponseEncrypted = true;
  public boolean isResponseNeedDecoded = true;

  public static int appVersionCode;

  /**
   * CACHE_POLICY_NONE also turns off saving successful replies in onSuccess; every other policy
   * saves them.
   */
  private int mCachePolicy = NetRequestCacheManager.CACHE_POLICY_NONE;
  private long mCacheExpiredTime;

  /**
   * JSON keys read by buildResultData; they are static, so a change applies to every worker.
   */
  public static String mRespJsonFieldNameResult = "status";
  public static String mRespJsonFieldNameData = "data";
  public static String mRespJsonFieldNameMsg = "message";
  public static String mRespJsonFieldNameCode = "code";

  public KORequestWorker(boolean pIsResponsedEncrypted) {
    this.isResponseEncrypted = pIsResponsedEncrypted;
    init();
  }

  /**
   * Keeps reply decryption on through the field default; the expiry of 0 reaches the cache manager
   * only under CACHE_POLICY_BY_TIME.
   */
  public KORequestWorker(int pCachePolicy) {
    mCachePolicy = pCachePolicy;
    mCacheExpiredTime = 0;
    init();
  }

  public KORequestWorker(int pCachePolicy, long pExpiredTime) {
    mCachePolicy = pCachePolicy;
    mCacheExpiredTime = pExpiredTime;
    init();
  }

  @Override
  public String toString() {

    if (mRequest != null) {
      return String.format("req: %s, isRunning: %s", mRequest.getFullUrl(), isRequestRunning());
    } else {
      return super.toString();
    }
  }



  /**
   * Encrypted replies and no caching.
   */
  public KORequestWorker() {
    this(true);
  }

  /**
   * Registers deserializers for the KO number wrapper types; buildResultData creates a Gson from
   * this builder for each reply.
   */
  private void init() {

    mGsonBuilder = new GsonBuilder();
    mGsonBuilder.registerTypeAdapter(KOInteger.class, new JsonIntegerDeserializer());
    mGsonBuilder.registerTypeAdapter(KOLong.class, new JsonLongDeserializer());
    mGsonBuilder.registerTypeAdapter(KOFloat.class, new JsonFloatDeserializer());
    mGsonBuilder.registerTypeAdapter(KODouble.class, new JsonDoubleDeserializer());
  }

  /**
   * Be Instead By {@link #doPostRequest(Context, KORequest, Class, KOResponseCallback)}
   * 
   * @param pCtx
   * @param pReq
   * @param pResponseClazz
   * @param pCallback
   */
  @Deprecated
  public void doRequest(Context pCtx, KORequest pReq, Class<RESULT> pResponseClazz,
      KOResponseCallback<Response<RESULT>> pCallback) {

    this.doRequest(pCtx, pReq, pResponseClazz, REQ_METHOD_POST, pCallback);
  }

  /**
   * 以Http Post方式提交请求.
   * 
   * @param pCtx
   * @param pReq
   * @param pResponseClazz
   * @param pCallback
   */
  public void doPostRequest(Context pCtx, KORequest pReq, Class<RESULT> pResponseClazz,
      KOResponseCallback<Response<RESULT>> pCallback) {

    this.doRequest(pCtx, pReq, pResponseClazz, REQ_METHOD_POST, pCallback);
  }

  /**
   * 以Http POST方式提交请求体
   * 
   * @param pCtx
   * @param pReq
   * @param pResponseClazz
   * @param pPars
   * @param pCallback
   */
  public void doPostRequest(Context pCtx, KORequest pReq, Class<RESULT> pResponseClazz,
      String pPars, KOResponseCallback<Response<RESULT>> pCallback) {
    this.doRequest(pCtx, pReq, pResponseClazz, REQ_METHOD_POST, pPars, pCallback);
  }


  /**
   * 以Http Get方式提交请求
   * 
   * @param pCtx
   * @param pReq
   * @param pResponseClazz
   * @param pCallback
   */
  public void doGetRequest(Context pCtx, KORequest pReq, Class<RESULT> pResponseClazz,
      KOResponseCallback<Response<RESULT>> pCallback) {

    this.doRequest(pCtx, pReq, pResponseClazz, REQ_METHOD_GET, pCallback);
  }
  
  /**
   * 延迟发送请求, with the method and body string of this worker's last request (a POST for a
   * new worker).
   * @param ctx
   * @param req
   * @param pResponseClazz
   * @param callback
   * @param delayMillis 延迟的毫秒数
   */
  public void doRequestDelay(final Context ctx, final KORequest req,
	final Class<RESULT> pResponseClazz, final KOResponseCallback<Response<RESULT>> callback, final long delayMillis) {
	  
	  // Read now rather than when the delay ends, so a 400 resend keeps the method and body of the
	  // request that failed even if another doRequest runs first.
	  final int tempMethod = mMethod;
	  final String tempPars = mPars;
	  // On the main thread, a Handler created there runs the request on the main looper after the
	  // delay. Elsewhere a new thread sleeps and then calls doRequest on that thread; an interrupt
	  // drops the request after printing the trace.
	  if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
		  Handler handler = new Handler();
		  Runnable r = new Runnable() {
			@Override
			public void run() {
				doRequest(ctx, req, pResponseClazz, tempMethod, tempPars, callback);
			}
		  };
		  handler.postDelayed(r, delayMillis);
	  } else {
		  Thread thread = new Thread(){
			  @Override
			public void run() {
				try {
					Thread.sleep(delayMillis);
					doRequest(ctx, req, pResponseClazz, tempMethod, tempPars, callback);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		  };
		  thread.start();
	  }
  }
  
  
  /**
   * 处理请求
   * 
   * @param pCtx
   * @param pReq
   * @param pResponseClazz
   * @param pMethod
   * @param pCallback
   */
  public void doRequest(Context pCtx, KORequest pReq, Class<RESULT> pResponseClazz, int pMethod,
      KOResponseCallback<Response<RESULT>> pCallback) {
    doRequest(pCtx, pReq, pResponseClazz, pMethod, null, pCallback);
  }

  public void doRequest(Context pCtx, KORequest pReq, Class<RESULT> pResponseClazz, int pMethod,
      String pPars, KOResponseCallback<Response<RESULT>> pCallback) {
    // A null request is ignored: no callback runs and no state changes.
    if (pReq != null) {
      mResponseCallback = pCallback;
      mResultClazz = pResponseClazz;
      isCancelled = false;
      isFinished = false;
      mRequest = pReq;
      mMethod = pMethod;
      mPars = pPars;
      // Cloned before the signing and JSON building below change pReq.
      mOriginalRequest = pReq.clone();


      if (pReq instanceof KOSecureRequest) {
        ((KOSecureRequest) pReq).generateSecureSign();
      }

      if (pReq.buildRequestParams2Json) {
        pReq.generateJson4Params();
      }

      LOG.dd("doRequest: %s", pReq);
      // The context is held weakly; a KORequestWorkerAttachable context keeps this worker in its
      // watch list until the request ends.
      mContextRef = new WeakReference<Context>(pCtx);
      attachToActivity();

      // Only CACHE_POLICY_BY_TIME sets the cache expiry time, and it does so on the static cache
      // manager, which may affect other requests.
      if (mCachePolicy == NetRequestCacheManager.CACHE_POLICY_BY_TIME) {
        NetRequestCacheManager.configCacheExpireTime(mCacheExpiredTime);
      }

      // CACHE_POLICY_NONE and CACHE_POLICY_FORCE_REFRESH never read from the local cache
      Response<RESULT> result =
          (mCachePolicy == NetRequestCacheManager.CACHE_POLICY_NONE
              || mCachePolicy == NetRequestCacheManager.CACHE_POLICY_FORCE_REFRESH) ? null
              : resolveViaCache(pReq);
      // Example: CACHE_POLICY_NONE with no network gets NO_NETWORK at once. A cache hit with no
      // network delivers the cached result and continues below, where an expired entry still calls
      // resolveViaNetwork and then gets its NO_NETWORK error.
      if (result == null && !NetWorkManager.getInstance().hasNetwork()) {
        if (pCallback != null) {
          pCallback.onRequestError(NO_NETWORK, "No network and nothing found in the cached.");
          pCallback.afterResponseEnd();
        }
        mResponseCallback = null;
        mResultClazz = null;
        isFinished = true;
        detachFromActivity();
      } else {

        // CACHE_POLICY_NONE and CACHE_POLICY_FORCE_REFRESH always go to the network. Any other
        // policy goes to the network only when its cache entry is expired; otherwise the cached
        // result already delivered stands and the request ends.
        if (mCachePolicy == NetRequestCacheManager.CACHE_POLICY_NONE
            || mCachePolicy == NetRequestCacheManager.CACHE_POLICY_FORCE_REFRESH
            || NetRequestCacheManager.isCacheExpired(pReq, mCachePolicy)) {
          resolveViaNetwork(pCtx, pReq, pMethod, pPars);
        } else {
          if (pCallback != null) {
            pCallback.afterResponseEnd();
          }
          mResponseCallback = null;
          mResultClazz = null;
          isFinished = true;
          detachFromActivity();
        }
      }

    }
  }

  /**
   * Only a context that implements KORequestWorkerAttachable is told about the worker; other
   * contexts are left alone.
   */
  private void attachToActivity() {

    if (mContextRef != null && mContextRef.get() != null
        && mContextRef.get() instanceof KORequestWorkerAttachable) {
      KORequestWorkerAttachable attachable =
          (KORequestWorkerAttachable) mContextRef.get();
      if (attachable != null) {
        attachable.addRequestWorker2WatchList(this);
      }
    }

  }

  private void detachFromActivity() {
    if (mContextRef != null && mContextRef.get() != null
        && mContextRef.get() instanceof KORequestWorkerAttachable) {

      KORequestWorkerAttachable attachable =
          (KORequestWorkerAttachable) mContextRef.get();
      if (attachable != null) {
        attachable.removeRequestWorkerFromWatchList(this);
      }
      // Once the worker is detached from an attachable context, the weak reference is cleared, so
      // later reads of it return null.
      mContextRef.clear();
    }

  }

  /**
   * A non-empty body string sends a JSON body; otherwise the params are form-encoded for POST or
   * put in the query string for GET.
   */
  private void resolveViaNetwork(Context pCtx, final KORequest pReq, int pMethod, final String pPars) {
    // Checked again because doRequest checks the network only when the cache gave nothing, so a
    // cached but expired entry arrives here without that check.
    if (NetWorkManager.getInstance().hasNetwork()) {
      final String fullUrl = pReq.getFullUrl();
      LOG.i("method:" + pMethod + ";fullUrl:" + fullUrl + ";userAgent:"
          + KORequest.userAgent);
      if (pMethod == REQ_METHOD_POST) {

        StringRequest req;
        if (!TextUtils.isEmpty(pPars)) {
          req = new StringPostRequest(Request.Method.POST, StringUtil.preUrl(fullUrl), mResponseHandler,
              mResponseHandler) {

            // Empty until putPostPars runs just after construction; until then getBody and
            // getBodyContentType fall back to form encoding.
            private String bodyPars = "";

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
              Map<String, String> map = pReq.getParams();
              for (String key : map.keySet()) {
                LOG.i(key + " " + map.get(key));
              }
              return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
              // Appends KORequest.userAgent to the default User-Agent; the returned map holds only
              // that header, replacing any others from super.
              String userAgent = super.getHeaders().get("User-Agent");
              Map<String, String> map = new HashMap<String, String>();
              map.put("User-Agent", userAgent + "/" + KORequest.userAgent);
              return map;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
              if (!TextUtils.isEmpty(bodyPars)) {
                try {
                  // Encoded in the params encoding, which getBodyContentType also names as the
                  // charset; an unsupported encoding falls back to super.getBody.
                  return bodyPars.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {
                  uee.printStackTrace();
                }
              }
              return super.getBody();
            }

            @Override
            public String getBodyContentType() {
              if (!TextUtils.isEmpty(bodyPars)) {
                return "application/json; charset=" + getParamsEncoding();
              }
              return super.getBodyContentType();
            }

            @Override
            public void putPostPars(String pars) {
              super.putPostPars(pars);
              bodyPars = pars;
            }
          };
          ((StringPostRequest) req).putPostPars(pPars);
        } else {
          // Key-Value Request
          req = new StringRequest(Request.Method.POST, StringUtil.preUrl(fullUrl), mResponseHandler,
              mResponseHandler) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
              Map<String, String> map = pReq.getParams();
              for (String key : map.keySet()) {
                LOG.i(key + " " + map.get(key));
              }
              return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
              String userAgent = super.getHeaders().get("User-Agent");
              Map<String, String> map = new HashMap<String, String>();
              map.put("User-Agent", userAgent + "/" + KORequest.userAgent);
              return map;
            }
          };
        }
        // The queue's own response cache is off; NetRequestCacheManager does the caching instead.
        req.setShouldCache(false);
        // Tagged with the KORequest so that cancelRequest can cancel it through mRequest.
        req.setTag(pReq);
        // A negative value keeps the queue default. Example: retryCount -1 with retryTimeoutMs
        // 5000 copies the default retry count and sets only the timeout, to 5000.
        if (pReq.retryCount >= 0 || pReq.retryTimeoutMs >= 0) {
          KORetryPolicy policy = new KORetryPolicy(req.getRetryPolicy());
          if (pReq.retryCount >= 0) {
            policy.setCurrentRetryCount(pReq.retryCount);
          }
          if (pReq.retryTimeoutMs >= 0) {
            policy.setCurrentTimeout(pReq.retryTimeoutMs);
          }
          req.setRetryPolicy(policy);
        }
        VolleyUtil.getQueue(pCtx, KORequest.userAgent).add(req);
      } else {
        // GET sends the params in the query string with no body, and the same User-Agent header as
        // POST.
        StringRequest req = new StringRequest(Request.Method.GET,
            KORequest.getUrlWithGETQueryString(fullUrl, pReq.getParams()), mResponseHandler,
            mResponseHandler) {
          @Override
          public Map<String, String> getHeaders() throws AuthFailureError {
            String userAgent = super.getHeaders().get("User-Agent");
            Map<String, String> map = new HashMap<String, String>();
            map.put("User-Agent", userAgent + "/" + KORequest.userAgent);
            return map;
          }
        };
        req.setTag(pReq);
        req.setShouldCache(false);
        if (pReq.retryCount >= 0 || pReq.retryTimeoutMs >= 0) {
          KORetryPolicy policy = new KORetryPolicy(req.getRetryPolicy());
          if (pReq.retryCount >= 0) {
            policy.setCurrentRetryCount(pReq.retryCount);
          }
          if (pReq.retryTimeoutMs >= 0) {
            policy.setCurrentTimeout(pReq.retryTimeoutMs);
          }
          req.setRetryPolicy(policy);
        }
        VolleyUtil.getQueue(pCtx, KORequest.userAgent).add(req);
      }
    } else {
      // The request ends here, with or without a callback.
      if (mResponseCallback != null) {
        mResponseCallback.onRequestError(NO_NETWORK, "No network connected.");
        mResponseCallback.afterResponseEnd();
        mResponseCallback = null;
      }
      isFinished = true;
      detachFromActivity();
    }
  }

  /**
   * Returns null for an empty reply and throws JSONException for text that is not a JSON object.
   * Missing keys read as 0 or an empty string, so a reply without the status key counts as success
   * (status 0), and an empty data value leaves data unset.
   */
  protected Response<RESULT> buildResultData(String pResult) throws JSONException {
    Response<RESULT> abstractResult = null;

    if (!TextUtils.isEmpty(pResult)) {
      JSONObject resultObj = new JSONObject(pResult);
      String data = resultObj.optString(mRespJsonFieldNameData);
      abstractResult =
          new Response<RESULT>(resultObj.optInt(mRespJsonFieldNameResult),
              resultObj.optString(mRespJsonFieldNameMsg), data);
      abstractResult.rawJson = pResult;
      abstractResult.code = resultObj.optInt(mRespJsonFieldNameCode);

      LOG.dd("Response Raw json:(%s)\r\n%s", mRequest.mRelativeUrl, pResult);
      if (!TextUtils.isEmpty(data) && mGsonBuilder != null) {
        abstractResult.data = mGsonBuilder.create().fromJson(data, mResultClazz);
      }
    }
    return abstractResult;
  }

  /**
   * Its methods use the worker's current callback, request and result class, so they act on
   * whichever request doRequest set last.
   */
  private class ResponseHandler extends AjaxCallBack {

    @Override
    public void onStart() {
      if (mResponseCallback != null) {
        mResponseCallback.beforeRequestStart();
      }
    }

    /**
     * Replaces a double quote inside a string value with the typographic ” so the JSON parser does
     * not end the value early. A quote ends the value only when a comma, brace or line break
     * follows it, and a quote after a backslash is kept. Example: {"a":"6" screen"} becomes
     * {"a":"6” screen"}.
     */
    private String escapeJsonQuotes(String pResponseContent) {

      char[] datas = pResponseContent.toCharArray();
      int len = datas.length;

      for (int i = 0; i < len; i++) {
        if (datas[i] == ':' && datas[i + 1] == '"') {

          for (int j = i + 2; j < len; j++) {
            if (datas[j] == '"' && datas[j - 1] != '\\') {
              if (datas[j + 1] == ',' || datas[j + 1] == '}' || datas[j + 1] == '\n'
                  || datas[j + 1] == '\r') {
                break;
              } else {
                datas[j] = '”';
              }
            } else if (datas[j] == ',' || datas[j + 1] == '}' || datas[j + 1] == '\n'
                || datas[j + 1] == '\r') {
              break;
            }
          }
        } else if (datas[i] == ':' && datas[i + 1] == ' ' && i + 2 < len && datas[i + 2] == '"') {
          for (int j = i + 3; j < len; j++) {
            if (datas[j] == '"' && datas[j - 1] != '\\') {
              if (datas[j + 1] == ',' || datas[j + 1] == '}' || datas[j + 1] == '\n'
                  || datas[j + 1] == '\r') {
                break;
              } else {
                datas[j] = '”';
              }
            } else if (datas[j] == ',' || datas[j + 1] == '}' || datas[j + 1] == '\n'
                || datas[j + 1] == '\r') {
              break;
            }
          }
        }

      }

      return new String(datas);
    }

    @Override
    public void onSuccess(String pContent) {

      Response<RESULT> abstractResult = null;
      String _contents = pContent;
      try {
        // A % not followed by two hex digits becomes %25, so URLDecoder decodes it back to %
        // instead of throwing. Example: "50%" becomes "50%25" and decodes to "50%".
        String _escaped = pContent.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
        if (needUrlDecodeResponse()) {
          _contents = URLDecoder.decode(_escaped, "UTF-8");
        }

        String _quoted = escapeJsonQuotes(_contents);
        // encrypted content is decrypted as received; plain content is parsed with its inner quotes escaped
        abstractResult = buildResultData(isResponseEncrypted ? EncryptUtils.decrypt(_contents) : _quoted);
      } catch (Exception ex) {
        LOG.e("KOResponseHandler.onSuccess.error ", ex);
        if (mResponseCallback != null) {
          mResponseCallback.onRequestError(RESP_DECODE_ERROR, ex.getMessage());
          mResponseCallback.afterResponseEnd();
          mResponseCallback = null;
        }
        // A decode error goes on below, which reports nothing more and ends the request.
      }

      if (mResponseCallback != null) {
        if (abstractResult != null) {
          // Status 0 is success; any other value goes to onResponseFailure with the parsed
          // Response.
          if (abstractResult.status == 0) {
            mResponseCallback.onResponseSucceed(abstractResult);
            if (mCachePolicy != NetRequestCacheManager.CACHE_POLICY_NONE) {
              try {
                // Stores the text before decryption and quote escaping, which is the form
                // resolveViaCache expects to read.
                NetRequestCacheManager.save(mRequest, _contents);
              } catch (Exception e) {
                e.printStackTrace();
                LOG.ee("Failed to save cache: %s", e.getMessage());
              }
            }
          } else {
            mResponseCallback.onResponseFailure(abstractResult);
          }
        } else {
          mResponseCallback.onRequestError(PARSE_JSON_ERROR, "Invalid json format, failed to convert!");
        }
        // Checked again because code run from the callbacks above, such as cancelRequest, can set
        // the field to null.
        if (mResponseCallback != null) {
          mResponseCallback.afterResponseEnd();
        }
        mResponseCallback = null;
      }
      isFinished = true;
      detachFromActivity();
    }

    @Override
    public void onFailure(Throwable pError, int pErrCode, String pErrMsg) {
      LOG.e(pErrMsg, pError);
      LOG.e(mRequest.toString());
      // Maps the failure to a worker code: REQ_TIME_OUT, HOST_ERROR, or UNKNOW_ERROR for
      // everything else, including HTTP errors other than a first 400.
      int code = UNKNOW_ERROR;
      if (pError instanceof SocketTimeoutException) {
        code = REQ_TIME_OUT;
      } else if (pError instanceof UnknownHostException || CAN_T_RESOLVE_HOST.equals(pErrMsg)) {
        code = HOST_ERROR;
      } else if (pError instanceof HttpResponseException) {

        HttpResponseException ex = (HttpResponseException) pError;

        // A 400 reply is sent again once, after 200 ms, as the unsigned copy with the same
        // method, body string and callback, and skips the error callback; a 400 for that copy is
        // reported. It reads mContextRef without a null check.
        if (ex.getStatusCode() == RESP_STATUS_CODE_400 && mContextRef.get() != null && mRequest != mResentRequest) {
          LOG.w("Encouter 400 error, retry 200 ms later.");
          mResentRequest = mOriginalRequest;
          KORequestWorker.this.doRequestDelay(mContextRef.get(), mOriginalRequest, mResultClazz, mResponseCallback, 200);
          return;
        }
      }

      if (mResponseCallback != null) {
        mResponseCallback.onRequestError(code, pErrMsg);
        mResponseCallback.afterResponseEnd();
        mResponseCallback = null;
      }
      isFinished = true;
      detachFromActivity();
    }

  }

  /**
   * Clears the callback so a reply that arrives late reports nothing, then cancels the queued
   * request, which is tagged with this worker's KORequest.
   */
  public void cancelRequest(Context pCtx) {
    isCancelled = true;
    mResponseCallback = null;
    VolleyUtil.getQueue(pCtx).cancelAll(mRequest);
  }

  /**
   * False before the first doRequest, after a request ends, and after cancelRequest.
   */
  public boolean isRequestRunning() {
    return !isCancelled && !isFinished;
  }

  /**
   * Can be overridden; returning false skips URL decoding in onSuccess and parses the reply text
   * as received.
   */
  public boolean needUrlDecodeResponse() {
    return true;
  }

  /**
   * Reads the stored text, decrypting it when isResponseEncrypted, and delivers it through the
   * callback with fromLocalCache set. It returns null when nothing usable is stored, for example
   * after a failed decryption, which makes doRequest check for a network.
   */
  private Response<RESULT> resolveViaCache(KORequest pReq) {
    Response<RESULT> abstractResult = null;

    if (pReq != null) {
      String _contents = NetRequestCacheManager.getCache(pReq);
      if (isResponseEncrypted) {
        try {
          _contents = EncryptUtils.decrypt(_contents);
        } catch (Exception e) {
          e.printStackTrace();
          LOG.e("Failed to decrypt from cache for " + pReq.getFullUrl(), e);
          _contents = null;
        }
      }
      if (!TextUtils.isEmpty(_contents)) {
        try {
          // A JSONException leaves the result null, which is reported below as PARSE_JSON_ERROR.
          abstractResult = buildResultData(_contents);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        if (mResponseCallback != null) {
          if (abstractResult != null) {
            abstractResult.fromLocalCache = true;
            if (abstractResult.status == 0) {
              mResponseCallback.onResponseSucceed(abstractResult);
            } else {
              mResponseCallback.onResponseFailure(abstractResult);
            }
          } else {
            mResponseCallback.onRequestError(PARSE_JSON_ERROR, "Invalid json format, failed to convert!");
          }
        }
        // doRequest detaches when the entry is fresh; an expired one goes on to the network,
        // which still needs the context.
      }

    }

    return abstractResult;
  }

}
