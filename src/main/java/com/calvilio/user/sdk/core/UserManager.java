/*
 * Manages one shared account session. It keeps the device and server settings passed to init,
 * stores accounts as encrypted JSON both in files under the app's SD-card root and in
 * SharedPreferences, and drives login against the server. A login runs through doLogin, whose
 * LoginCallback stores the returned token and calls requestUserInfo. UserInfoCallback then fills
 * loginUserInfo, notifies the OnUserInfoChangeListener list and reports the outcome through
 * notifyOperateFailure, which carries success (LOGIN_SUCCESS) as well as failure. When no stored
 * account is found, registerGuest creates a guest first. The bind methods send the stored guest
 * userId and on success hand off to loginWeixin, loginBaidu or loginQq, which save the new account
 * and log in with it; logining, resultListener and loginAccount are shared by all these
 * asynchronous steps, so init must run before any request.
 */
package com.calvilio.user.sdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.misc.VSBuildConfig;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.util.DeviceBasicUtils;
import cn.elreza.ko.util.EncryptUtils;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import com.google.gson.annotations.SerializedName;
import com.calvilio.http.Api;
import com.calvilio.http.CalviLioRequest;
import com.calvilio.http.CalviLioRequestWorker;
import com.calvilio.http.SimpleRequestCallback;
import com.calvilio.user.sdk.CalviLioConfig;
import com.calvilio.user.sdk.bean.GuestRegisterEntry;
import com.calvilio.user.sdk.bean.UserInfoEntry;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.android.util.common.Config;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理类<br/>
 * <p>负责账号的登录、注册、自动登录等。</p>
 */
public class UserManager {
    /**
     * Single shared instance, created on the first getInstance call and never reset by uninit.
     */
    protected static UserManager mInstance = null;
    private final static Logger logger = Logger.getLogger(UserManager.class);
    /**
     * Application context set in init and set to null in uninit; saveAccount, the
     * SharedPreferences helpers, clearStoredAccounts and clearGuestAccount skip their work while
     * it is null, and isInited reports false.
     */
    private Context context;

    /**
     * 环境变量：服务器地址
     */
    private String host = "";
    /**
     * 环境变量：UDID
     */
    private String udid = null;
    /**
     * 环境变量：DeviceId
     */
    private String deviceId = null;
    /**
     * 环境变量：渠道
     */
    private String channel = "Default";
    /**
     * 环境变量：游戏ID
     */
    private int productId = 0;

    /**
     * One-shot callback for the operation in progress: each public operation replaces it, and
     * notifyOperateFailure or noticeOperateReuslt set it back to null after calling it, so a later
     * result with no listener can only reach statusListener.
     */
    private OnAccountOperateResultListener resultListener = null;
    /**
     * Created lazily by registerOnUserInfoChangeListener; updateLoginUserInfo calls every entry
     * whenever loginUserInfo is set or cleared.
     */
    private List<OnUserInfoChangeListener> userInfoListeners = null;
    /**
     * Told that the user is logged out (isLogin false) when an auth, token-expiry or region error
     * arrives while no resultListener is set.
     */
    private OnAccountStatusChangeListener statusListener = null;
    /**
     * The same instance registered in init is passed to unregisterNetWorkChangeListener in uninit,
     * so it must be kept until then.
     */
    private NetworkChangeListener networkListener = null;

    /**
     * 已登录的用户的基本信息，包含：用户基本信息、账号信息等。
     */
    private UserInfoEntry loginUserInfo;

    /**
     * 目前正在登录或已登录的账号信息
     */
    private Account loginAccount;

    /**
     * 游客账号信息
     */
    private Account guestAccount;

    /**
     * Set true when a register or login request is sent, and back to false when a result is
     * reported or when a guest registration without a user-info fetch completes; autoLogin refuses
     * to start while it is true.
     */
    private boolean logining = false;

    /**
     * 内部接口
     */
    public final static String USER_ID_FILE_PATH_FORMAT = "%s/.Accounts/";
    /**
     * The %s receives the app SD-card root and the %d receives VSBuildConfig.getTestMode(); for
     * example root "/r" and test mode 2 give "/r/.Accounts/test_2/".
     */
    public final static String USER_ID_FILE_PATH_TEST_FORMAT = "%s/.Accounts/test_%d/";

    /**
     * 第三方登录类型：未指定，未决定使用何种方式登录
     */
    public static final int LOGIN_ACCOUNT_TYPE_ALL = -1;

    /**
     * 第三方登录类型：游客
     */
    public static final int LOGIN_ACCOUNT_TYPE_GUEST = 0;

    /**
     * 第三方登录类型：微信
     */
    public static final int LOGIN_ACCOUNT_TYPE_WEIXIN = 1;

    /**
     * 第三方登录类型：百度
     */
    public static final int LOGIN_ACCOUNT_TYPE_BAIDU = 2;

    /**
     * 第三方登录类型：QQ
     */
    public static final int LOGIN_ACCOUNT_TYPE_QQ = 3;

    /**
     * 本地保存帐号文件名 游客
     */
    public static final String ACCOUNT_FILE_NAME_GUEST = "guest_account.a";


    /**
     * 本地保存帐号文件名 第三方
     */
    public static final String ACCOUNT_FILE_NAME_GENERAL = "3rd_account.a";

    /**
     * 本地保存帐号文件名 微信
     */
    public static final String ACCOUNT_FILE_NAME_WEIXIN = "weixin_account.a";

    /**
     * 本地保存帐号文件名 百度
     */
    public static final String ACCOUNT_FILE_NAME_BAIDU = "baidu_account.a";
    /**
     * 本地保存帐号文件名 QQ
     */
    public static final String ACCOUNT_FILE_NAME_QQ = "qq_account.a";

    /**
     * 本地保存帐号的文件路径
     */
    public static final String USER_ID_FILE_PATH_OLD = "/KOGameBox/.SystemV2/";

    /**
     * 本地保存帐号的文件路径(DEBUG)
     */
    public static final String USER_ID_FILE_PATH_DEBUG_OLD = "/KOGameBox/.SystemV2/debug/";


    /**
     * 性别（男）
     */
    public static final int USER_GENDER_MALE = 0x1;

    /**
     * 性别（女）
     */
    public static final int USER_GENDER_FEMALE = 0x0;

    /**
     * 性别（未知）
     */
    public static final int USER_GENDER_UNKNOW = -1;

    /**
     * SharedPreferences key prefixes for non-debug builds; getPreferenceKey appends the channel
     * and productId to them.
     */
    public static final String KEY_ACCOUNT_GUEST = "guest_account";
    public static final String KEY_ACCOUNT_WEIXIN = "weixin_account";
    public static final String KEY_ACCOUNT_BAIDU = "baidu_account";
    public static final String KEY_ACCOUNT_QQ = "qq_account";

    /**
     * Used in place of the keys above when Config.debug is true, so debug and release builds keep
     * separate stored accounts.
     */
    public static final String KEY_ACCOUNT_GUEST_DEBUG = "guest_account_debug";
    public static final String KEY_ACCOUNT_WEIXIN_DEBUG = "weixin_account_debug";
    public static final String KEY_ACCOUNT_BAIDU_DEBUG = "baidu_account_debug";
    public static final String KEY_ACCOUNT_QQ_DEBUG = "qq_account_debug";

    /**
     * 第三方登录Type号，指定使用何种方式登录游戏
     */
    private int loginAccountType = LOGIN_ACCOUNT_TYPE_ALL;

    /**
     * 性别
     */
    private int gender = USER_GENDER_UNKNOW;

    /**
     * Protected so that instances come from getInstance; the fields stay unset until init runs.
     */
    protected UserManager() {
    }

    /**
     * Synchronized so that two threads making the first call cannot each create an instance.
     */
    public static synchronized UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }

    /**
     * 登录操作结果回调
     */
    public static interface OnAccountOperateResultListener {
        /**
         * @param resultCode 错误码
         * @param message    附带信息
         */
        public void onAccountOperateResult(int resultCode, String message);

        /**
         * @param resultCode 错误码
         * @param message    附带信息
         * @param data       附带数据
         */
        public void onAccountOperateResult(int resultCode, String message, String data);
    }

    /**
     * Called with isLogin false by the failure paths when an auth, token-expiry or region error
     * has no resultListener to go to.
     */
    public static interface OnAccountStatusChangeListener {
        /**
         * @param userId  玩家ID
         * @param isLogin 登录状态
         */
        public void onAccountStatusChange(int userId, boolean isLogin);
    }

    /**
     * 已登录玩家信息更改事件监听接口
     */
    public static interface OnUserInfoChangeListener {
        /**
         * 玩家信息更改事件
         */
        public void onUserInfoChanged();
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    /**
     * <p>功能：初始化游戏环境变量。
     * </p>
     *
     * @param pAppContext 应用UI上下文。
     * @param pHost       游戏的服务器地址。
     * @param pChannel    游戏渠道。
     * @param pProductId  游戏ID。
     */
    public void init(Context pAppContext, String pHost, String pChannel, int pProductId) {
        // Passes LOGIN_ACCOUNT_TYPE_ALL, so autoLogin reads the shared third-party storage without
        // filtering by type, and passes the current gender field, which is USER_GENDER_UNKNOW
        // unless an earlier init set another value.
        init(pAppContext, pHost, LOGIN_ACCOUNT_TYPE_ALL, pChannel, pProductId, gender);
    }

    /**
     * <p>功能：初始化游戏环境变量。
     * </p>
     *
     * @param pAppContext 应用UI上下文。
     * @param pHost       游戏的服务器地址。
     * @param pChannel    游戏渠道。
     * @param pProductId  游戏ID。
     * @param pGender     用户性别。
     */
    public void init(Context pAppContext, String pHost, String pChannel, int pProductId, int pGender) {
        // Same as the overload above, except that the caller supplies the gender used for guest
        // registration.
        init(pAppContext, pHost, LOGIN_ACCOUNT_TYPE_ALL, pChannel, pProductId, pGender);
    }

    /**
     * <p>功能：初始化游戏环境变量。
     * </p>
     *
     * @param pAppContext      应用UI上下文。
     * @param pHost            游戏的服务器地址。
     * @param pLoginAccountType 第三方登录方式。
     * @param pChannel         游戏渠道。
     * @param pProductId       游戏ID。
     * @param pGender          用户性别。
     */
    public void init(Context pAppContext, String pHost, int pLoginAccountType, String pChannel, int pProductId, int pGender) {
        logger.dd("init: %s", pLoginAccountType);
        // The toast uses the context that was passed in, because the field below does not hold the
        // application context yet.
        if (VSBuildConfig.isInTestMode()) {
            Toast.makeText(pAppContext, "Test Environment:" + VSBuildConfig.getTestMode(), Toast.LENGTH_LONG).show();
        }
        this.gender = pGender;
        this.loginAccountType = pLoginAccountType;
        // Stores the application context rather than the UI context passed in; every request, file
        // path and preference access below uses this field.
        this.context = pAppContext.getApplicationContext();
        this.host = pHost;
        this.channel = pChannel;
        this.productId = pProductId;
        // A new listener is created on each init and registered so that uninit can unregister that
        // same object.
        this.networkListener = new NetworkChangeListener();
        NetWorkManager.getInstance().registerNetWorkChangeListener(networkListener);

        // udid and deviceId go with every register and login request, and isInited requires both
        // to be non-empty. Context, channel and productId must already be set before the guest
        // load that follows, because that load builds file paths and preference keys from them.
        this.udid = DeviceBasicUtils.getUDID(context);
        this.deviceId = DeviceBasicUtils.getDeviceId(context);

        // Try to Load Account file from SDcard
        guestAccount = loadAccount(LOGIN_ACCOUNT_TYPE_GUEST);

        // Starts as an empty Account (userId 0, type GUEST) until doLogin or requestUserInfo
        // replaces it. getLoginAccount and getLoginUserOpenId read from it, and
        // notifyOperateFailure checks its type. The guest account was loaded just above and
        // updateLoginUserInfo(null) follows, so registered info listeners are told the user info
        // is cleared.
        loginAccount = new Account();

        // 初始化，重置LoginedUserInfo
        updateLoginUserInfo(null);
    }

    /**
     * Looks for a guest account in the older fixed location: a file under the SD-card root (the
     * debug subfolder when Config.debug is set), then SharedPreferences with an empty channel and
     * productId 0, which getPreferenceKey turns into the bare guest key. An account found in
     * either place is written again through saveAccount to the current locations. When neither
     * place has one, the result is an empty Account with userId 0.
     */
    private Account loadLocalAccount() {
        String pathSdCard = FileSystemBasicUtils.getSDCardPathWithSeparator(context);
        String dirPath = Config.debug ? USER_ID_FILE_PATH_DEBUG_OLD : USER_ID_FILE_PATH_OLD;
        dirPath = pathSdCard + dirPath;
        String accountFileName = getAccountFileName(LOGIN_ACCOUNT_TYPE_GUEST);
        Account account = readAccountFile(dirPath, accountFileName);
        // A userId of 0 marks "no account" everywhere in this class, because readAccountFile
        // returns a fresh Account when nothing can be read.
        if (account.userId == 0) {
            account = loadAccountFromSp(LOGIN_ACCOUNT_TYPE_GUEST, "", 0);
        }
        // Copies the found account into the current file and preference locations, so the next
        // loadAccount finds it without this fallback.
        if (account.userId > 0) {
            saveAccount(account);
        }
        return account;
    }

    /**
     * <p>功能：销毁游戏环境变量。需要在游戏退出时调用。
     * </p>
     */
    public void uninit() {
        // Cleared first; after this, isInited is false and the save and delete helpers do nothing
        // until init runs again.
        context = null;

        // Listeners still registered are told the user info is now null; userInfoListeners,
        // guestAccount, host and channel are left in place.
        updateLoginUserInfo(null);

        // Uses the instance registered in init, so it must run before the field is set to null on
        // the next line.
        NetWorkManager.getInstance().unregisterNetWorkChangeListener(networkListener);
        networkListener = null;

        resultListener = null;

        loginAccount = null;
        udid = null;
        deviceId = null;
    }

    /**
     * <p>功能：当前环境变量是否有效。
     * </p>
     */
    public boolean isInited() {
        // Requires an init without a later uninit, plus a non-empty host, udid and deviceId as
        // returned by DeviceBasicUtils.
        return context != null
                && !TextUtils.isEmpty(host)
                && ! TextUtils.isEmpty(udid)
                && ! TextUtils.isEmpty(deviceId);
    }

    /**
     * <p>功能：是否正在登录。</p>
     *
     * @return 当前账号状态
     */
    public boolean isLogining() {
        // Reflects the logining field, which autoLogin checks before it starts a new attempt.
        return logining;
    }

    //=========================================================================================================

    /**
     * 注册游客账号
     *
     * @param pNeedUserInfo 注册成功后是否拉取玩家信息
     */
    private void registerGuest(boolean pNeedUserInfo, int pGender) {
        // Without a network the failure is reported through notifyOperateFailure, which also
        // resets logining. With a network, a GET to regit.do carries the device ids and gender,
        // and GuestRegisterCallback saves the new guest and, when pNeedUserInfo is true, goes on
        // to fetch its info.
        if (NetWorkManager.getInstance().hasNetwork()) {
            CalviLioRequest request = new CalviLioRequest(host, Api.VERSION_3, "regit.do");
            request.put("mac", udid);
            request.put("deviceid", deviceId);
            request.put("gender", pGender);
            logger.d("register url:" + request.getUrlWithQueryString());
            CalviLioRequestWorker<GuestRegisterEntry> requestWorker = new CalviLioRequestWorker<GuestRegisterEntry>();
            // Set before the request is sent, so isLogining reports true while the registration is
            // pending.
            logining = true;
            requestWorker.doRequest(context, request, GuestRegisterEntry.class, KORequestWorker.REQ_METHOD_GET, new GuestRegisterCallback(pNeedUserInfo));
        } else {
            notifyOperateFailure(ERROR_NETWORK_DISCONNECT, "NetWork disconnected");
        }
    }


    /**
     * 设置登录方式，用于用已有的account实现登录的方式。
     *
     * @param pAccountType 指定方式
     */
    public void setLoginAccountType(int pAccountType) {
        // Chooses which stored account autoLogin tries first; LOGIN_ACCOUNT_TYPE_ALL turns off the
        // type check in loadAccount.
        this.loginAccountType = pAccountType;
    }


    /**
     * 第一次进入游戏时，游戏方想默认自动登录。但登录是后台线程操作，<br/>
     * 在本次登录过程中游戏方可能需要展示一个登录环节，比如弹出登录页面等。<br/>
     * 如果账号服务还未回调结果，游戏方切换到登录页面，但以后是可能在切回到登录中页面的，这样恢复的时候<br/>
     * 会重新设置该回调，用于结果后设置对应的登录页面的状态等，例如：登录中...变为登录失败。<br/>
     */
    public void autoLogin(OnAccountOperateResultListener pL) {
        // Stored before the checks below, so when a login is already running its eventual result
        // goes to this listener, which also gets -1 right away.
        this.resultListener = pL;

        if (isLogining() ||
                !isInited()) {
            pL.onAccountOperateResult(-1, "not inited" + isInited() + " or islogin" + isLogining());
            return;
        }

        // Passes productId and channel to FileSystemBasicUtils before any account file is read.
        FileSystemBasicUtils.config(productId, channel);
        logger.ii("autoLogin...channel:%s, pid:%s.", channel, productId);

        // 检查网络
        if (NetWorkManager.getInstance().hasNetwork()) {
            // Try to load Third Account account
            Account account = loadAccount(loginAccountType);

            // Try to Load Guest account file from SDcard
            if (account == null || account.userId == 0) {
                // Lookup order: the account for loginAccountType, then the guest loaded during
                // init, then the older storage that loadLocalAccount reads. For example, with no
                // file and no preference entry anywhere, all three yield userId 0 and a new guest
                // is registered, after which its user info is requested.
                account = guestAccount;
            }

            if (account == null || account.userId == 0) {
                //这里需要一个查询本地是否有老版本账号信息的一个过程
                account = loadLocalAccount();
            }
            // account is never null at this point, because loadLocalAccount always returns an
            // Account object.
            logger.d("autologin : " + account.userId);
            // registerGuest(true, ...) makes GuestRegisterCallback call requestUserInfo, so both
            // branches end in a report through resultListener.
            if (account.userId == 0) {
                registerGuest(true, gender);
            } else {
                doLogin(account);
            }
        } else {
            notifyOperateFailure(ERROR_NETWORK_DISCONNECT, "Network disconnected");
        }
    }

    /**
     * PRIVATE METHOD
     *
     * @param pAccount
     */
    private void doLogin(Account pAccount) {
        // logining and loginAccount are set before the request, so notifyOperateFailure can see
        // whether a failed login was a guest's and re-register that guest on an auth or
        // token-expiry code.
        if (NetWorkManager.getInstance().hasNetwork()) {
            logining = true;
            loginAccount = pAccount;

            CalviLioRequest request = new CalviLioRequest(host, Api.VERSION_3, "login.do");
            // The login parameters are sent without the request's parameter encryption.
            request.isParamRequireEncrypt = false;
            request.put("mac", udid);
            request.put("deviceid", deviceId);
            request.put("userid", String.valueOf(pAccount.userId));
            request.put("token", pAccount.token);
            logger.d("login url:" + request.toString());

            CalviLioRequestWorker<LoginResult> requestWorker = new CalviLioRequestWorker<LoginResult>();
            // LoginCallback gets the same Account object that loginAccount now holds, so the token
            // it writes back updates loginAccount as well.
            requestWorker.doRequest(context, request, LoginResult.class, KORequestWorker.REQ_METHOD_GET, new LoginCallback(pAccount));
        } else {
            notifyOperateFailure(ERROR_NETWORK_DISCONNECT, "NetWork disconnected");
        }
    }

    /**
     * 第一次进入游戏时，游戏方想默认自动登录游客账号。但登录是后台线程操作，<br/>
     * 在本次登录过程中游戏方可能需要展示一个登录环节，比如弹出登录页面等。<br/>
     * 如果账号服务还未回调结果，游戏方切换到登录页面，但以后是可能在切回到登录中页面的，这样恢复的时候<br/>
     * 会重新设置该回调，用于结果后设置对应的登录页面的状态等，例如：登录中...变为登录失败。<br/>
     */
    public void loginGuestAccount(OnAccountOperateResultListener pL) {
        // Unlike autoLogin, this path does not check isInited or isLogining before sending
        // requests.
        logger.d("loginGuestAccount");
        this.resultListener = pL;
        // Removes stored third-party accounts unless the current login is a guest one, and clears
        // any loaded user info; the stored guest is kept.
        prepareGuestLogin(context);

        // guestAccount is null after clearGuestAccount; that method saved an empty account, so
        // this reload then finds userId 0 and the branch below registers a new guest.
        if (this.guestAccount == null)
            this.guestAccount = loadAccount(LOGIN_ACCOUNT_TYPE_GUEST);

        // A userId of 0 means there is no guest to reuse, so a new one is registered and its info
        // is fetched; otherwise the stored guest logs in again.
        if (guestAccount.userId == 0) {
            registerGuest(true, gender);
        } else {// 游客重新登录时，需重新拉取玩家信息
            doLogin(guestAccount);
        }
    }

    //=========================================================================================================

    /**
     * 绑定微信：获取token成功后即可调用
     *
     * @param pWeiXinID   微信ID
     * @param pToken      微信TOKEN
     * @param pL          回调
     */
    public void fastBindWeixin(String pWeiXinID, String pToken, OnAccountOperateResultListener pL) {
        // The guest userId is read from storage at call time rather than from guestAccount; with
        // no stored guest it is 0 and is sent as "0".
        this.resultListener = pL;
        if (NetWorkManager.getInstance().hasNetwork()) {
            Account curAccount = loadAccount(LOGIN_ACCOUNT_TYPE_GUEST);
            // The same userId is given to FastBindCallback, which uses it for the account it logs
            // in with after a successful bind.
            int userId = curAccount.userId;

            CalviLioRequest request = new CalviLioRequest(host, Api.VERSION_3, "fastubind.do");
            request.isParamRequireEncrypt = false;
            request.put("wxid", pWeiXinID);
            request.put("userid", String.valueOf(userId));
            request.put("token", pToken);
            request.put("mac", udid);
            request.put("deviceid", deviceId);
            logger.d("url:" + request.getUrlWithQueryString());

            CalviLioRequestWorker<BindResult> requestWorker = new CalviLioRequestWorker<BindResult>();
            requestWorker.doRequest(context, request, BindResult.class, KORequestWorker.REQ_METHOD_GET,
                    new FastBindCallback(userId));
        } else {
            notifyOperateFailure(ERROR_NETWORK_DISCONNECT, "NetWork disconnected");
        }

    }

    /**
     * 第三方账号：绑定到当前游客账号
     * @param p3rdAccessToken 第三方账户AccessToken
     * @param p3rdOpenId       第三方账号OpenId
     * @param p3rdType        第三方账号类型
     * @param pAppId          应用id
     * @param pNickName       用户昵称
     * @param pAvatarUrl      用户头像
     * @throws UnsupportedEncodingException
     */
    public void bindThirdParty(int pAppId, int p3rdType, String p3rdOpenId, String p3rdAccessToken, String pNickName,
                               String pAvatarUrl, OnAccountOperateResultListener pL) throws UnsupportedEncodingException {
        // The listener is replaced before the network check, so a no-network failure is reported
        // to pL.
        this.resultListener = pL;
        if (NetWorkManager.getInstance().hasNetwork()) {
            Account curAccount = loadAccount(LOGIN_ACCOUNT_TYPE_GUEST);
            int userId = curAccount.userId;

            CalviLioRequest request = new CalviLioRequest(host, Api.VERSION_3, "third_oauth_bind.do");
            request.isParamRequireEncrypt = false;
            request.put("userid", String.valueOf(userId));
            request.put("bindtype", p3rdType);
            request.put("accesstoken", p3rdAccessToken);
            request.put("openid", p3rdOpenId);
            // Nickname and avatar URL are URL-encoded as UTF-8 before they are added. The checked
            // UnsupportedEncodingException comes from URLEncoder.encode, and UTF-8 is a charset
            // every Java platform must support.
            request.put("nickname", URLEncoder.encode(pNickName, "UTF-8"));
            request.put("headimgurl", URLEncoder.encode(pAvatarUrl, "UTF-8"));
            request.put("appid", pAppId);
            request.put("mac", udid);
            request.put("deviceid", deviceId);
            logger.d("bindThirdParty url:" + request.toString());

            CalviLioRequestWorker<BindResult> requestWorker = new CalviLioRequestWorker<BindResult>();
            // ThirdPartyBindCallback receives the bind type and the guest userId; it accepts the
            // bind only when the server returns that same userId.
            requestWorker.doRequest(context, request, BindResult.class, KORequestWorker.REQ_METHOD_GET,
                    new ThirdPartyBindCallback(p3rdType, userId));
        } else {
            notifyOperateFailure(ERROR_NETWORK_DISCONNECT, "NetWork disconnected");
        }

    }


    /**
     * 绑定百度账号：获取token成功后即可调用
     *
     * @param pBaiduId     baidu ID
     * @param pToken       token
     * @param pBaiduKey    百度key
     * @param pBaiduAccess 百度token
     * @param pHeadUrl     百度头像
     * @param pL           结果回调
     */
    public void bindBaidu(String pBaiduId, String pToken, String pBaiduKey,
                          String pBaiduAccess, String pHeadUrl, OnAccountOperateResultListener pL) {
        // Follows the same pattern as fastBindWeixin, using the guest userId read from storage and
        // sending the request to baidubind.do.
        this.resultListener = pL;
        if (NetWorkManager.getInstance().hasNetwork()) {
            Account curAccount = loadAccount(LOGIN_ACCOUNT_TYPE_GUEST);
            int userId = curAccount.userId;

            CalviLioRequest request = new CalviLioRequest(host, Api.VERSION_3, "baidubind.do");
            request.isParamRequireEncrypt = false;
            request.put("baiduid", pBaiduId);
            request.put("userid", String.valueOf(userId));
            request.put("baidutoken", pToken);
            request.put("key", pBaiduKey);
            request.put("access", pBaiduAccess);
            // headimgurl is left out entirely when pHeadUrl is null or empty.
            if (!TextUtils.isEmpty(pHeadUrl)) {
                request.put("headimgurl", pHeadUrl);
            }
            request.put("mac", udid);
            request.put("deviceid", deviceId);
            logger.d("url:" + request.getUrlWithQueryString());

            CalviLioRequestWorker<BindResult> requestWorker = new CalviLioRequestWorker<BindResult>();
            requestWorker.doRequest(context, request, BindResult.class, KORequestWorker.REQ_METHOD_GET,
                    new BaiduBindCallback(userId));
        } else {
            notifyOperateFailure(ERROR_NETWORK_DISCONNECT, "NetWork disconnected");
        }
    }

    /**
     * Result codes compared with Response.code in the callbacks below and passed on to
     * OnAccountOperateResultListener.
     */
    public static final int ERROR_CODE_WEIXIN_NOT_BINDED = 30;
    /**
     * 该微信已经绑定
     */
    public static final int ERROR_CODE_WEIXIN_IS_BINDED = 32;
    public static final int ERROR_CODE_ALREADY_BINDED = 31;

    /**
     * ERROR_CODE_AUTH_FAILURE and ERROR_CODE_TOKEN_EXPIRE make notifyOperateFailure re-register a
     * guest whose login failed, or notify statusListener when no resultListener is set.
     */
    public static final int ERROR_CODE_AUTH_FAILURE = 15;
    public static final int ERROR_CODE_TOKEN_EXPIRE = 16;
    public static final int ERROR_CODE_NOT_EXISTS = 13;
    public static final int ERROR_CODE_REQ_ARGS_ERROR = 12;
    /**
     * LOGIN_ERROR is reported when a response comes back with no data; LOGIN_SUCCESS is reported
     * through notifyOperateFailure once user info has loaded.
     */
    public static final int LOGIN_ERROR = 2;
    public static final int LOGIN_SUCCESS = 0;

    // 网络错误
    public static final int ERROR_NETWORK_DISCONNECT = 201;
    /**
     * ERROR_NETWORK_DISCONNECT is reported locally when NetWorkManager says there is no network,
     * without any request being sent.
     */
    public static final int ERROR_CODE_SYSTEM_ERROR = 200;
    /**
     * Counts as a logged-out signal for statusListener in the same way as the auth and
     * token-expiry codes, but does not trigger guest re-registration.
     */
    public static final int ERROR_CODE_UNAVAILABLE_IN_THIS_REGION = 110;

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    public static class Account {
        // 为了逻辑实体对象，这些属性均非私有
        public int userId;              /** 用户ID */
        /**
         * An empty token is the default; isLogin treats the user as logged in only once
         * UserInfoCallback has copied a non-empty token into loginUserInfo.
         */
        public String token = "";       /** 用户TOKEN */
        /**
         * Defaults to GUEST, so an Account built without setting a type (as in loginWeixinAccount)
         * counts as a guest until saveWeixinAccount or saveBaiduAccount overwrites the type.
         */
        public int type = LOGIN_ACCOUNT_TYPE_GUEST; /** 属于第三方平台：游客、微信、百度、QQ等 */
        public String openId = "";      /** 第三方OPENID */

        public Account() {
        }

        /**
         * Sets userId, token and type and leaves openId at its empty default.
         */
        public Account(int pUserId, String pToken, int pType) {
            this.userId = pUserId;
            this.token = pToken;
            this.type = pType;
        }

        @Override
        public String toString() {
            // The keys id, token, type and openId are the ones readAccountFile and
            // loadAccountFromSp parse, so a key renamed here stops stored accounts from loading.
            // On the platform's JSONObject a null token or openId drops that key, and optString
            // later reads the missing key back as an empty string.
            JSONObject jData = new JSONObject();
            try {
                jData.put("id", userId);
                jData.put("token", token);
                jData.put("type", type);
                jData.put("openId", openId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jData.toString();
        }
    }

    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    /**
     * 微信快速绑定回调
     */
    class FastBindCallback extends SimpleRequestCallback {

        /**
         * Guest userId the bind request was sent for; it becomes the userId of the account that
         * logs in after the bind.
         */
        private int userId = 0;

        public FastBindCallback(int pUserId) {
            userId = pUserId;
        }

        @Override
        public void onResponseSucceed(Object response) {
            // The unchecked cast relies on the worker having been created with BindResult.class.
            handleResponse((Response<BindResult>) response);
        }

        /**
         * On success it builds an Account from the request's userId plus the server's token and
         * openId and passes it to loginWeixin. Because that userId is the current guest's,
         * loginWeixin wipes the guest, registers a replacement guest without fetching its info,
         * saves the account as WEIXIN and logs in with it.
         */
        public void handleResponse(Response<BindResult> response) {
            if (response == null || response.data == null) {
                logger.d("FastBindCallback onResponseSucceed" + (response == null ? null : response.data));
                notifyOperateFailure(LOGIN_ERROR, "LOGIN FAIL");
                if (response != null) {
                    handleResponseError(context, response);
                }
            } else {
                logger.d("FastBindCallback onResponseSucceed" + response.data.toString());

                BindResult data = response.data;
                Account account = new Account();
                if (data != null) {
                    account.userId = userId;
                    account.token = data.token;
                    account.openId = data.openId;
                }
                if (account.userId == userId) {
                    loginWeixin(account);
                } else {
                    logger.d("FastBindCallback onResponseSucceed" +  (response == null ? null : response.data));
                    notifyOperateFailure(LOGIN_ERROR, "LOGIN FAIL");
                    if (response != null) {
                        handleResponseError(context, response);
                    }
                }
            }
        }

        @Override
        public void onResponseFailure(Response pResult) {
            super.onResponseFailure(pResult);
            logger.d("FastBindCallback onResponseFailure" + pResult.code + pResult.dataJson + pResult.message
                    + pResult.rawJson + pResult.status);
            // The listener is told first, then handleResponseError receives the stored context and
            // the response.
            notifyOperateFailure(pResult.code, pResult.message);
            handleResponseError(context, pResult);
        }

        @Override
        public void onRequestError(int pErrorCode, String pErrMsg) {
            super.onRequestError(pErrorCode, pErrMsg);
            logger.d("FastBindCallback onRequestError" + pErrorCode + " " + pErrMsg);
            notifyOperateFailure(pErrorCode, pErrMsg);
            handleRequestError(context, pErrorCode, pErrMsg);

        }

        @Override
        public void onRequestCancelled() {
            // Only logs, with no listener call.
            super.onRequestCancelled();
            logger.d("FastBindCallback onRequestCancelled");
        }

    }

    /**
     * 百度账号绑定回调
     */
    class BaiduBindCallback extends SimpleRequestCallback {

        /**
         * Guest userId the Baidu bind request was sent for.
         */
        private int userId = 0;

        public BaiduBindCallback(int pUserId) {
            userId = pUserId;
        }

        @Override
        public void onResponseSucceed(Object response) {
            handleResponse((Response<BindResult>) response);
        }

        public void handleResponse(Response<BindResult> response) {
            if (response == null || response.data == null) {
                logger.d("BaiduBindCallback onResponseSucceed" + (response == null ? null : response.data));
                notifyOperateFailure(LOGIN_ERROR, "LOGIN FAIL");
                if (response != null) {
                    handleResponseError(context, response);
                }
            } else {

                logger.d("BaiduBindCallback onResponseSucceed" + response.data.toString());

                BindResult data = response.data;
                Account account = new Account();
                if (data != null) {
                    account.userId = userId;
                    account.token = data.token;
                    account.openId = data.openId;
                }
                if (account.userId == userId) {
                    // loginBaidu sees that userId matches the current guest, so it replaces the
                    // guest, saves the account as BAIDU and logs in.
                    loginBaidu(account);
                } else {
                    logger.d("BaiduBindCallback onResponseSucceed" + (response == null ? null : response.data));
                    notifyOperateFailure(LOGIN_ERROR, "LOGIN FAIL");
                    if (response != null) {
                        handleResponseError(context, response);
                    }
                }
            }
        }

        @Override
        public void onResponseFailure(Response pResult) {
            super.onResponseFailure(pResult);
            logger.d("BaiduBindCallback onResponseFailure" + pResult.code + pResult.dataJson + pResult.message
                    + pResult.rawJson + pResult.status);
            // Code 32 is passed to the three-argument callback together with dataJson, skipping
            // handleResponseError; other codes go through notifyOperateFailure, which can
            // re-register a guest on an auth or expiry code.
            if (pResult.code == ERROR_CODE_WEIXIN_IS_BINDED) {
                noticeOperateReuslt(pResult.code, pResult.message, pResult.dataJson);
            } else {
                notifyOperateFailure(pResult.code, pResult.message);
                handleResponseError(context, pResult);
            }
        }

        @Override
        public void onRequestError(int pErrorCode, String pErrMsg) {
            super.onRequestError(pErrorCode, pErrMsg);
            logger.d("BaiduBindCallback onRequestError" + pErrorCode + " " + pErrMsg);
            notifyOperateFailure(pErrorCode, pErrMsg);
            handleRequestError(context, pErrorCode, pErrMsg);

        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            logger.d("BaiduBindCallback onRequestCancelled");
        }

    }

    /**
     * 第三方绑定账号回调
     */
    class ThirdPartyBindCallback extends SimpleRequestCallback {

        /**
         * Written into the account's type, so saveAccount files it under that platform's legacy
         * file and preference key.
         */
        private int bindType = 0;
        private int userId = 0;

        public ThirdPartyBindCallback(int pBindType, int pUserId) {
            bindType = pBindType;
            userId = pUserId;
        }

        @Override
        public void onResponseSucceed(Object response) {
            handleResponse((Response<BindResult>) response);
        }

        public void handleResponse(Response<BindResult> response) {
            if (response == null || response.data == null) {
                notifyOperateFailure(LOGIN_ERROR, "LOGIN FAIL");
                if (response != null) {
                    handleResponseError(context, response);
                }
            } else {
                logger.dd("ThirdPartyBindCallback onResponseSucceed:%s", response.dataJson);

                BindResult data = response.data;
                Account account = new Account();
                if (data != null) {
                    // Here the userId comes from the server's userid string, not from the request.
                    // Integer.parseInt needs a decimal string; null or non-numeric text throws
                    // NumberFormatException.
                    account.userId = Integer.parseInt(data.userId);
                    account.token = data.token;
                    account.openId = data.openId;
                    account.type = bindType;
                }
                // Accepted only when the server returns the guest userId the request used. For
                // example, a request for guest 1001 that gets back "1001" logs in through loginQq,
                // while any other id is reported as LOGIN_ERROR.
                if (account.userId == userId) {
                    loginQq(account);
                } else {
                    notifyOperateFailure(LOGIN_ERROR, "LOGIN FAIL");
                    if (response != null) {
                        handleResponseError(context, response);
                    }
                }
            }
        }

        @Override
        public void onResponseFailure(Response pResult) {
            super.onResponseFailure(pResult);
            logger.d("ThirdPartyBindCallback onResponseFailure" + pResult.code + pResult.dataJson + pResult.message
                    + pResult.rawJson + pResult.status);
            // Same handling as BaiduBindCallback: code 32 goes to the three-argument callback with
            // dataJson, other codes are reported as failures.
            if (pResult.code == ERROR_CODE_WEIXIN_IS_BINDED) {
                noticeOperateReuslt(pResult.code, pResult.message, pResult.dataJson);
            } else {
                notifyOperateFailure(pResult.code, pResult.message);
                handleResponseError(context, pResult);
            }
        }

        @Override
        public void onRequestError(int pErrorCode, String pErrMsg) {
            super.onRequestError(pErrorCode, pErrMsg);
            logger.d("ThirdPartyBindCallback onRequestError" + pErrorCode + " " + pErrMsg);
            notifyOperateFailure(pErrorCode, pErrMsg);
            handleRequestError(context, pErrorCode, pErrMsg);

        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            logger.d("ThirdPartyBindCallback onRequestCancelled");
        }

    }


    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    /**
     * QQ账号登录
     *
     * @param userId        账号ID
     * @param pToken        账号TOKEN
     * @param pOpenId       QQ OPENID
     * @param pL            结果回调
     */
    public void loginQQAccount(int userId, String pToken, String pOpenId, OnAccountOperateResultListener pL) {
        // The type is set to QQ before loginQq, because loginQq saves the account under its
        // existing type.
        this.resultListener = pL;
        Account account = new Account();
        account.userId = userId;
        account.token = pToken;
        account.openId = pOpenId;
        account.type = LOGIN_ACCOUNT_TYPE_QQ;

        this.loginQq(account);

    }

    /**
     * 游戏自行管理微信登录授权。<br/>
     *
     * @param userId 用户id
     * @param pToken 微信TOKEN
     * @param pL     结果回调
     */
    public void loginWeixinAccount(int userId, String pToken, OnAccountOperateResultListener pL) {
        // The type stays GUEST here; loginWeixin sets it to WEIXIN through saveWeixinAccount
        // before the login request is sent. openId stays empty.
        this.resultListener = pL;
        Account account = new Account();
        account.userId = userId;
        account.token = pToken;

        this.loginWeixin(account);
    }

    /**
     * 微信账号登录
     *
     * @param userId  用户ID
     * @param pToken  微信TOKEN
     * @param pOpenId 微信OPENID
     * @param pL      结果回调
     */
    public void loginWeixinAccount(int userId, String pToken, String pOpenId, OnAccountOperateResultListener pL) {
        // Same as the overload above, but also keeps the openId, which getLoginUserOpenId later
        // reads from loginAccount.
        this.resultListener = pL;
        Account account = new Account();
        account.userId = userId;
        account.token = pToken;
        account.openId = pOpenId;

        this.loginWeixin(account);
    }

    /**
     * <p>百度账号登陆</p>
     * @param userId 百度账号ID
     * @param pToken 百度账号TOKEN
     * @param pOpenId 百度账号关联的OPENID
     * @param pL 账号结果回调
     */
    public void loginBaiduAccount(int userId, String pToken, String pOpenId, OnAccountOperateResultListener pL) {
        // loginBaidu sets the type to BAIDU through saveBaiduAccount before saving and logging in.
        this.resultListener = pL;
        Account account = new Account();
        account.userId = userId;
        account.token = pToken;
        account.openId = pOpenId;

        loginBaidu(account);
    }


    /**
     * 第三方账号登录接口
     *
     * @param userId         用户ID
     * @param pToken         用户TOKEN
     * @param pOpenId        用户绑定的OPENID
     * @param pAccountType   属于第三方平台：游客、微信、百度、QQ等
     * @param pL             登录操作结果回调
     */
    public void login3rdPartyAccount(int userId, String pToken, String pOpenId, int pAccountType, OnAccountOperateResultListener pL) {
        // Goes through loginQq with the caller's type unchanged. loginQq clears every stored
        // third-party account when the id is not the current guest, then saves this one under
        // pAccountType.
        this.resultListener = pL;
        Account account = new Account();
        account.userId = userId;
        account.token = pToken;
        account.openId = pOpenId;
        account.type = pAccountType;

        this.loginQq(account);
    }

    /**
     * 需要在<strong>onSaveInstanceState</strong>(Bundle)方法中调用此方法，保存已登录的玩家信息<br/>
     */
    public void onSaveInstanceState(Bundle pOutStates) {
        // The key must match the one in onRestoreInstanceState; a null loginUserInfo is stored as
        // null.
        final String KEY = "Logined_UserInfo";
        if (pOutStates != null) {
            pOutStates.putSerializable(KEY, loginUserInfo);
            logger.i("Save mUserInfo to savedInstanceState.");
        }
    }

    /**
     * 需要在<strong>onCreate</strong>(Bundle)或<strong>onRestoreInstanceState</strong>(Bundle)方法中调用此方法，
     * 恢复已登录的玩家信息<br/>
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        final String KEY = "Logined_UserInfo";
        if (savedInstanceState != null) {
            // Assigned directly rather than through updateLoginUserInfo, so info listeners are not
            // notified; loginAccount is not restored, so getLoginUserOpenId still reads whatever
            // loginAccount holds.
            loginUserInfo = (UserInfoEntry) savedInstanceState.getSerializable(KEY);
            logger.i("Restore mUserInfo from savedInstanceState.");
        }
    }

    /**
     * PRIVATE METHOD
     * 
     * @param pAccount
     */
    private void loginWeixin(Account pAccount) {
        // A null account makes this a no-op, and no result is reported.
        if (pAccount != null) {
            // 1，绑定当前用户
            if (isCurrentGuestUser(pAccount.userId)) {
                // 2，绑定当前用户才需要注册一个游客账号
                clearGuestAccount();
                // needUserInfo is false, so the replacement guest's callback only saves it. That
                // registration request and the doLogin below are both in flight at once.
                registerGuest(false, gender);
            }

            // Sets the type to WEIXIN and writes the account to the per-type file, the shared
            // third-party file and SharedPreferences.
            saveWeixinAccount(pAccount);
            logining = true;
            doLogin(pAccount);
        }
    }

    /**
     * PRIVATE METHOD
     * 
     * @param pAccount
     */
    private void loginQq(Account pAccount) {
        // Serves QQ logins, third-party binds and login3rdPartyAccount alike. An id equal to the
        // current guest means a bind, so the guest is replaced; any other id means a switch of
        // account, so every stored third-party account is deleted before this one is saved.
        if (pAccount != null) {
            // 1，绑定当前用户
            if (isCurrentGuestUser(pAccount.userId)) {
                // 2，绑定当前用户才需要注册一个游客账号
                clearGuestAccount();
                registerGuest(false, gender);
            } else {
                // 2，切换账号前需要清除之前保存的账号
                clearStoredAccounts();
            }


            // Saved under pAccount.type as set by the caller, with no type forced here.
            saveAccount(pAccount);
            logining = true;
            doLogin(pAccount);
        }
    }


    /**
     * PRIVATE METHOD
     * 
     * @param pAccount
     */
    private void loginBaidu(Account pAccount) {
        // Matches loginWeixin except that the account is saved as BAIDU.
        if (pAccount != null) {
            // 1，绑定当前用户
            if (isCurrentGuestUser(pAccount.userId)) {
                // 2，绑定当前用户才需要注册一个游客账号
                clearGuestAccount();
                registerGuest(false, gender);
            }

            saveBaiduAccount(pAccount);
            logining = true;
            doLogin(pAccount);
        }
    }

    /**
     * Logged in as third-party: stored third-party accounts are deleted and user info is cleared.
     * Logged in as guest: only the user info is cleared. Not logged in: stored third-party
     * accounts are deleted. The stored guest is never touched here.
     */
    private void prepareGuestLogin(Context context) {
        if (isLogin()) {
            if (!isGusetAccount()) {
                // 有账号登录且是第三方登录，需要清除已保存的第三方账号
                clearStoredAccounts();
            }
            // 置空内存中的玩家信息
            updateLoginUserInfo(null);

        } else {// 未发送登录请求或登陆失败的情况
            clearStoredAccounts();
        }
    }

    // =========================================================================================================

    /**
     * This is a public method to request user info.
     * @param pAccount
     */
    public void requestUserInfo(Account pAccount) {
        // Replaces loginAccount with pAccount, so refreshUserInfo and getLoginUserOpenId use it
        // afterwards. The request sends only the token and userid, not the device ids.
        if (NetWorkManager.getInstance().hasNetwork()) {
            loginAccount = pAccount;

            CalviLioRequest request = new CalviLioRequest(host, Api.VERSION_3, "getuserinfo.do");
            request.put("token", pAccount.token);
            request.put("userid", String.valueOf(pAccount.userId));
            logger.d("requestUserInfo url:" + request.getUrlWithQueryString());

            CalviLioRequestWorker<UserInfoEntry> requestWorker = new CalviLioRequestWorker<UserInfoEntry>();
            // UserInfoCallback copies the account's id, token, type and openId into the returned
            // entry before storing it.
            requestWorker.doRequest(context, request, UserInfoEntry.class, KORequestWorker.REQ_METHOD_GET,
                    new UserInfoCallback(pAccount));
        } else {
            notifyOperateFailure(ERROR_NETWORK_DISCONNECT, "NetWork disconnected");
        }
    }

    /**
     * 先从SDCard读取账号，读不到再从SharedPreferences读取；类型不符时视为无账号（LOGIN_ACCOUNT_TYPE_ALL 可为任一类型）。
     */
    private Account loadAccount(int accountType) {

        // A userId of 0 from the file falls through to SharedPreferences, and both return an empty
        // Account when nothing is found. Non-legacy launches share one file for every third-party
        // type, so the type check below is what separates them. For example, asking for WEIXIN
        // when the shared file holds a QQ account yields userId 0 and an error log.
        Account account = loadAccountFromSd(accountType, channel, productId);
        if (account.userId == 0) {
            account = loadAccountFromSp(accountType, channel, productId);
        }

        if (account.userId != 0 && accountType != LOGIN_ACCOUNT_TYPE_ALL && account.type != accountType) {
            account.userId = 0;
            String msg = String.format("The type of account [%s] retrieved from SDcard/SP is " +
                            " different from [%s]!",
                    account.type,
                    accountType);
            logger.e(msg);
        }

        return account;
    }

    /**
     * Reads the per-platform file when CalviLioConfig.isLaunchFromOldVersionKO is set, otherwise
     * the guest file or the shared third-party file; gives an empty Account when nothing is read.
     */
    private Account loadAccountFromSd(int accountType, String channel, int productId) {
        Account account = new Account();
        String sdcardPath = getAccountDir();
        String accountFileName;

        if (CalviLioConfig.isLaunchFromOldVersionKO)
            accountFileName = getLegacyAccountFileName(accountType);
        else
            accountFileName = getAccountFileName(accountType);

        if (!TextUtils.isEmpty(accountFileName)) {
            account = readAccountFile(sdcardPath, accountFileName);
        }
        return account;
    }

    /**
     * The result ends with a separator, so callers append file names directly: root "/r" gives
     * "/r/.Accounts/", and test mode 3 gives "/r/.Accounts/test_3/".
     */
    private String getAccountDir() {
        String pathSdCard;

        if (!VSBuildConfig.isInTestMode()) {
            // Note: Release version
            pathSdCard = String.format(USER_ID_FILE_PATH_FORMAT,
                    FileSystemBasicUtils.getAppSDCardRootPath(context));
        } else {
            // Note: Test Environment.
            pathSdCard = String.format(Locale.getDefault(), USER_ID_FILE_PATH_TEST_FORMAT,
                    FileSystemBasicUtils.getAppSDCardRootPath(context),
                    VSBuildConfig.getTestMode());
        }

        return pathSdCard;
    }

    /**
     * Every type other than GUEST, including LOGIN_ACCOUNT_TYPE_ALL, maps to the one shared
     * third-party file.
     */
    private String getAccountFileName(int accountType) {
        String accountFileName;

        switch (accountType) {
            case LOGIN_ACCOUNT_TYPE_GUEST:
                accountFileName = ACCOUNT_FILE_NAME_GUEST;
                break;
            case LOGIN_ACCOUNT_TYPE_WEIXIN:
            case LOGIN_ACCOUNT_TYPE_QQ:
            case LOGIN_ACCOUNT_TYPE_BAIDU:
            default:
                accountFileName = ACCOUNT_FILE_NAME_GENERAL;
                break;
        }

        return accountFileName;
    }

    /**
     * One file per platform; LOGIN_ACCOUNT_TYPE_ALL and any unknown type fall to the QQ file.
     */
    private String getLegacyAccountFileName(int accountType) {
        String accountFileName;
        switch (accountType) {
            case LOGIN_ACCOUNT_TYPE_GUEST:
                accountFileName = ACCOUNT_FILE_NAME_GUEST;
                break;
            case LOGIN_ACCOUNT_TYPE_WEIXIN:
                accountFileName = ACCOUNT_FILE_NAME_WEIXIN;
                break;
            case LOGIN_ACCOUNT_TYPE_BAIDU:
                accountFileName = ACCOUNT_FILE_NAME_BAIDU;
                break;
            case LOGIN_ACCOUNT_TYPE_QQ:
            default:
                accountFileName = ACCOUNT_FILE_NAME_QQ;
                break;
        }

        return accountFileName;
    }

    /**
     * Builds prefix + channel + productId, skipping an empty channel and a productId of 0 or less.
     * For example, a guest in a non-debug build with channel "Default" and productId 7 gives
     * "guest_accountDefault7". A type outside the four cases leaves the prefix empty.
     */
    private String getPreferenceKey(int accountType, String channel, int productId) {
        // get account key name
        String accountKeyName = "";
        switch (accountType) {
            case LOGIN_ACCOUNT_TYPE_GUEST:
                accountKeyName = Config.debug ? KEY_ACCOUNT_GUEST_DEBUG : KEY_ACCOUNT_GUEST;
                break;
            case LOGIN_ACCOUNT_TYPE_WEIXIN:
                accountKeyName = Config.debug ? KEY_ACCOUNT_WEIXIN_DEBUG : KEY_ACCOUNT_WEIXIN;
                break;
            case LOGIN_ACCOUNT_TYPE_BAIDU:
                accountKeyName = Config.debug ? KEY_ACCOUNT_BAIDU_DEBUG : KEY_ACCOUNT_BAIDU;
                break;
            case LOGIN_ACCOUNT_TYPE_QQ:
                accountKeyName = Config.debug ? KEY_ACCOUNT_QQ_DEBUG : KEY_ACCOUNT_QQ;
                break;
        }

        StringBuilder sb = new StringBuilder(accountKeyName);
        if (!TextUtils.isEmpty(channel)) {
            sb.append(channel);
        }
        if (productId > 0) {
            sb.append(productId);
        }

        return sb.toString();
    }

    /**
     * <p>保存游客信息保存到SDcard或者预设文件系统</p>
     *
     * @param pAccount
     */
    private void saveGuestAccount(Account pAccount) {
        // Forces the type to GUEST on the caller's object and keeps it as the in-memory guest
        // before persisting it.
        guestAccount = pAccount;
        guestAccount.type = LOGIN_ACCOUNT_TYPE_GUEST;

        saveAccount(guestAccount);
    }

    /**
     * <p>保存微信账号信息保存到SDcard或者预设文件系统。</p>
     *
     * @param pAccount
     */
    private void saveWeixinAccount(Account pAccount) {
        // Modifies the caller's object, so the type must be set before saveAccount picks the file
        // name and preference key from it.
        pAccount.type = LOGIN_ACCOUNT_TYPE_WEIXIN;
        saveAccount(pAccount);
    }

    /**
     * <p>保存百度账号信息。保存到SDcard或者预设文件系统</p>
     *
     * @param pAccount
     */
    private void saveBaiduAccount(Account pAccount) {
        pAccount.type = LOGIN_ACCOUNT_TYPE_BAIDU;
        saveAccount(pAccount);
    }

    /**
     * <p>保存账号信息到SDcard或者预设文件系统</p>
     *
     * @param pAccount
     */
    private void saveAccount(Account pAccount) {
        // Saves nothing unless context and pAccount are non-null. Files are written only when an
        // SD-card path exists: the per-platform file always, plus the shared third-party file for
        // non-guest types, so both launch modes can find the account. A WEIXIN account, for
        // example, goes to weixin_account.a, 3rd_account.a and its SharedPreferences key.
        if (context != null && pAccount != null) {
            logger.d("save account:" + pAccount.userId);
            if (!TextUtils.isEmpty(FileSystemBasicUtils.getSDCardPath(context))) {
                String filePath = getAccountDir();
                saveAccountToSd(pAccount, filePath, getLegacyAccountFileName(pAccount.type));
                if (pAccount.type != LOGIN_ACCOUNT_TYPE_GUEST) {
                    saveAccountToSd(pAccount, filePath, ACCOUNT_FILE_NAME_GENERAL);
                }
            }

            // SharedPreferences is written even without an SD card, so loadAccount still has its
            // second source.
            saveAccountToSp(pAccount, channel, productId);
        }

    }

    /**
     * <p>删除SDCard中所有游戏平台的玩家账号数据</p>
     */
    public boolean deleteAllAccountsFromSD() {
        // Deletes each entry directly inside getAccountDir() and returns true whenever the
        // directory exists, whatever each delete returns. SharedPreferences entries are not
        // touched.
        if (FileSystemBasicUtils.checkSDCard() &&
                !TextUtils.isEmpty(FileSystemBasicUtils.getSDCardPath(context))) {
            String filePath = getAccountDir();
            File accountDir = new File(filePath);
            if (accountDir.exists()) {
                for (File file : accountDir.listFiles()) {
                    file.delete();
                    logger.ii("Account file: %s is deleted", file.getName());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * For any non-guest type, getAccountFileName gives the shared third-party file, so deleting
     * one platform here also removes the shared file that all platforms read. The return value
     * reflects only that second delete.
     */
    private boolean deleteAccountFromSd(int pAccountType) {
        if (FileSystemBasicUtils.checkSDCard() &&
                !TextUtils.isEmpty(FileSystemBasicUtils.getSDCardPath(context))) {
            String filePath = getAccountDir();
            String fileName = getAccountFileName(pAccountType);
            // saveAccount also writes the per-platform file, which is read when launched the old way.
            FileSystemBasicUtils.deleteFile(filePath + getLegacyAccountFileName(pAccountType));
            filePath = filePath + fileName;

            if (FileSystemBasicUtils.deleteFile(filePath)) {
                logger.ii("Account file: %s is deleted", filePath);
                return true;
            }
        }
        return false;
    }

    /**
     * The file is created first and then overwritten with the encrypted JSON from
     * Account.toString; any exception from encryption or writing leaves the result false.
     */
    private boolean saveAccountToSd(Account account, String accountDir, String accountFileName) {
        boolean saveSuccess = false;
        if (FileSystemBasicUtils.checkSDCard()) {
            File accountFile = FileSystemBasicUtils.createFile(accountDir + accountFileName);
            if (accountFile != null) {
                try {
                    logger.dd("saveAccountToSD:%s", account.userId);

                    String dataString = EncryptUtils.encrypt(account.toString());
                    logger.dd("saveAccountToSD:%s", dataString);

                    saveSuccess = FileSystemBasicUtils.writeFile(dataString, accountDir, accountFileName, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return saveSuccess;
    }

    /**
     * The key must be built from the same channel and productId used when saving, or the entry is
     * not found.
     */
    private void deleteAccountFromSp(int accountType, String channel, int productId) {
        if (context != null) {
            try {
                String accountKeyName = getPreferenceKey(accountType, channel, productId);

                if (!TextUtils.isEmpty(accountKeyName)) {
                    SharedPreferenceUtils.delete(context, accountKeyName);
                    logger.ii("deleteAccountFromSP:%s", accountType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>删除指定游戏平台的玩家账号数据</p>
     * <p><strong>Parameters</strong></p>
     *
     * @param pAccountType, 不同类型的游戏账号：微信、百度、QQ等
     */
    private void deleteAccount(int pAccountType) {
        // Removes one type from both stores; the file and preference removals are independent, so
        // one can succeed while the other does nothing.
        deleteAccountFromSd(pAccountType);
        deleteAccountFromSp(pAccountType, channel, productId);
    }


    /**
     * The key comes from account.type, which is why the save helpers set the type before calling
     * saveAccount.
     */
    private void saveAccountToSp(Account account, String channel, int productId) {
        if (context != null && account != null) {
            logger.d("save guest account SP:" + account.userId);

            try {
                String dataString = EncryptUtils.encrypt(account.toString());
                String accountKeyName = getPreferenceKey(account.type, channel, productId);
                if (!TextUtils.isEmpty(accountKeyName)) {
                    logger.dd("saveAccountToSP:%s", dataString);
                    SharedPreferenceUtils.setString(context, accountKeyName, dataString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing file, an empty read, a decrypt failure or bad JSON all give an empty Account.
     * optInt returns 0 for a missing id, so a partial record still reads as "no account", and a
     * missing type reads as 0, which is GUEST.
     */
    private Account readAccountFile(String accountDir, String accountFileName) {
        Account account = new Account();
        if (FileSystemBasicUtils.checkSDCard()) {
            String accountData = FileSystemBasicUtils.readFile(accountDir, accountFileName);
            if (!TextUtils.isEmpty(accountData)) {
                logger.dd("getAccount SD accountData:", accountData);

                try {
                    String jsonData = EncryptUtils.decrypt(accountData);
                    logger.dd("getAccount SD jsonData:", jsonData);

                    JSONObject jData = new JSONObject(jsonData);

                    account.userId = jData.optInt("id");
                    account.token = jData.optString("token");
                    account.type = jData.optInt("type");
                    account.openId = jData.optString("openId");
                } catch (JSONException e) {
                    e.printStackTrace();
                    logger.e(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.e(e);
                }
            }
        }
        return account;
    }

    /**
     * Parsed the same way as readAccountFile, with the same empty-Account result on any failure; a
     * null context also gives an empty Account.
     */
    private Account loadAccountFromSp(int accountType, String channel, int productId) {
        Account account = new Account();
        String accountKeyName = getPreferenceKey(accountType, channel, productId);
        if (context != null) {
            String accountData = SharedPreferenceUtils.getString(context, accountKeyName, "");
            if (!TextUtils.isEmpty(accountData)) {
                logger.d("getAccount SP:" + accountData + ";Key:" + accountKeyName);
                try {
                    String jsonData = EncryptUtils.decrypt(accountData);
                    JSONObject jData = new JSONObject(jsonData);
                    account.userId = jData.optInt("id");
                    account.token = jData.optString("token");
                    account.type = jData.optInt("type");
                    account.openId = jData.optString("openId");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return account;
    }

    /**
     * Returns a field-by-field copy of the listed fields, so changes made by the caller do not
     * reach loginUserInfo; returns null when no user is loaded.
     */
    public UserInfoEntry getLoginUserInfo() {
        UserInfoEntry entry = null;
        if (loginUserInfo != null) {
            entry = new UserInfoEntry();
            entry.userID = loginUserInfo.userID;
            entry.isMe = loginUserInfo.isMe;
            entry.lastLoginTime = loginUserInfo.lastLoginTime;
            entry.headUrl = loginUserInfo.headUrl;
            entry.sex = loginUserInfo.sex;
            entry.type = loginUserInfo.type;
            entry.nickName = loginUserInfo.nickName;
            entry.token = loginUserInfo.token;
            entry.location = loginUserInfo.location;
            entry.active = loginUserInfo.active;
            entry.openId = loginUserInfo.openId;
        } else {
            logger.w("Logined UserInfo is NULL!");
        }
        return entry;
    }

    /**
     * Gives 0 both when no info is loaded and when its userID is null.
     */
    public int getLoginUserId() {
        return (loginUserInfo != null && loginUserInfo.userID != null) ?
                loginUserInfo.userID.getValue() : 0;
    }

    public String getLoginUserToken() {
        return loginUserInfo != null ? loginUserInfo.token : "";
    }

    public String getLoginUserNickName() {
        return loginUserInfo != null ? loginUserInfo.nickName : "";
    }

    public String getLoginUserHeardUrl() {
        return loginUserInfo != null ? loginUserInfo.headUrl : "";
    }

    /**
     * Read from loginAccount rather than loginUserInfo, so it reflects the account most recently
     * passed to doLogin or requestUserInfo.
     */
    public String getLoginUserOpenId() {
        return loginAccount != null ? loginAccount.openId : "";
    }

    /**
     * Gives "1" when no user info is loaded.
     */
    public String getLoginUserSex() {
        return loginUserInfo != null ? loginUserInfo.sex : "1";
    }

    public int getLoginUserActive() {
        return loginUserInfo != null ? loginUserInfo.active : 0;
    }

    public String getLoginUserLastLoginTime() {
        return loginUserInfo != null ? loginUserInfo.lastLoginTime : "";
    }

    public String getLoginUserLocation() {
        return loginUserInfo != null ? loginUserInfo.location : "";
    }

    /**
     * loginAccount is read without a null check, so this needs init without a later uninit; the
     * caller gets a copy.
     */
    public Account getLoginAccount() {
        Account info = new Account();
        info.userId = loginAccount.userId;
        info.token = loginAccount.token;
        info.type = loginAccount.type;
        info.openId = loginAccount.openId;
        return info;
    }

    /**
     * A non-empty token exists only after UserInfoCallback has copied the account token into
     * loginUserInfo.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getLoginUserToken());
    }

    /**
     * Does nothing when loginAccount is null; the result reaches resultListener only if one is set
     * at that time.
     */
    public void refreshUserInfo() {
        if (loginAccount != null) {
            requestUserInfo(loginAccount);
        }
    }

    /**
     * <p>修改用户昵称</p>
     * <p><strong>Parameters</strong></p>
     * @param pName
     */
    public void updateNickName(String pName) {
        // Changes only the in-memory info; it needs a loaded user, does not notify info listeners
        // and sends nothing to the server.
        loginUserInfo.nickName = pName;
    }

    /**
     * UDPate URL
     * @param pUrl
     */
    public void updateHeadUrl(String pUrl) {
        // Same rules as updateNickName: a loaded user is required, only the in-memory info
        // changes, and no listener is told.
        loginUserInfo.headUrl = pUrl;
    }

    /**
     * Listeners are notified on every call, including when the info is cleared and when the same
     * data arrives again.
     */
    private void updateLoginUserInfo(UserInfoEntry pUserInfo) {
        if (pUserInfo != null) {
            logger.d("updateLoginedUserInfo");
            loginUserInfo = pUserInfo;
        } else {
            loginUserInfo = null;
        }

        // 多次接收到新的数据，均要主动通知玩家信息的改变
        if (userInfoListeners != null && !userInfoListeners.isEmpty()) {
            int size = userInfoListeners.size();
            for (int i = 0; i < size; i++) {
                userInfoListeners.get(i).onUserInfoChanged();
            }
        }
    }

    /**
     * 注册玩家信息监听
     *
     * @param pL
     */
    public void registerOnUserInfoChangeListener(OnUserInfoChangeListener pL) {
        // Duplicates are skipped using equals, so registering the same listener twice still gives
        // a single callback.
        if (userInfoListeners == null) {
            userInfoListeners = new ArrayList<OnUserInfoChangeListener>();
        }
        if (!userInfoListeners.contains(pL)) {
            userInfoListeners.add(pL);
        }
    }

    /**
     * 去除玩家信息监听
     *
     * @param pL
     */
    public void unregisterOnUserInfoChangeListener(OnUserInfoChangeListener pL) {
        // Removing a listener that was never added does nothing.
        if (userInfoListeners != null && !userInfoListeners.isEmpty() && userInfoListeners.contains(pL)) {
            userInfoListeners.remove(pL);
        }
    }

    /**
     * 设置用户操作结果回调
     *
     * @param pListener
     */
    public void setOnAccountOperateResultListener(OnAccountOperateResultListener pListener){
        // Like the other operations, this listener is cleared after it receives one result.
        this.resultListener = pListener;
    }



    /**
     * 绑定成功后保存为微信账号，并注册一个新的游客账号
     *
     * @param userId
     * @param pToken
     */
    public void bindLoginAccountSuccess(int userId, String pToken, boolean pNeedClearGuestAccount) {

        // 1，清除游客账号
        clearGuestAccount();

        // Built with the GUEST type default, which saveWeixinAccount then changes to WEIXIN; no
        // login request is sent for this account here.
        Account account = new Account();
        account.userId = userId;
        account.token = pToken;

        saveWeixinAccount(account);

        // 3，注册一个替代用户
        registerGuest(false, gender);
    }

    /**
     * 切换账号前需要清除之前保存的账号
     */
    private void clearStoredAccounts() {
        // Each deleteAccount call also removes the shared third-party file; the guest file and
        // guest key are kept.
        if (context != null) {
            deleteAccount(LOGIN_ACCOUNT_TYPE_WEIXIN);
            deleteAccount(LOGIN_ACCOUNT_TYPE_BAIDU);
            deleteAccount(LOGIN_ACCOUNT_TYPE_QQ);
        }
    }

    /**
     * <p>清除已保存的游客账号</p>
     */
    private void clearGuestAccount() {
        // The stored guest is overwritten with an empty account (userId 0) in both stores rather
        // than deleted. guestAccount must be nulled afterwards because saveGuestAccount has just
        // assigned it, and the next reload then finds userId 0.
        if (context != null) {
            saveGuestAccount(new Account());
            guestAccount = null;
        }
    }

    // ================================================================================
    public boolean isGusetAccount() {
        // NOTE:此处用该标志判断游戏账号是否为游客账号
        return loginUserInfo == null || loginUserInfo.type == LOGIN_ACCOUNT_TYPE_GUEST;
    }

    /**
     * Gives -1, the LOGIN_ACCOUNT_TYPE_ALL value, when no user info is loaded.
     */
    public int getAccountType() {
        return loginUserInfo != null ? loginUserInfo.type : -1;
    }

    /**
     * Loads the guest lazily. A stored userId of 0 never matches, so with guest 1001, an argument
     * of 1001 returns true and any other value returns false.
     */
    private boolean isCurrentGuestUser(int pUserId) {
        if (guestAccount == null) {
            guestAccount = loadAccount(LOGIN_ACCOUNT_TYPE_GUEST);
        }
        return guestAccount.userId != 0 && guestAccount.userId == pUserId;
    }

    // ================================================================================

    private void notifyOperateFailure(int pResultCode, String pMessage) {
        // Reports success as well as failure. If the account being logged in is a guest and the
        // code is 15 or 16, the guest is replaced and registered again with a user-info fetch, and
        // resultListener is kept so the new guest's outcome reaches the same caller. Otherwise the
        // listener receives the code and is cleared; for example, LOGIN_SUCCESS arrives as (0,
        // message).
        logining = false;
        if (loginAccount != null && loginAccount.type == LOGIN_ACCOUNT_TYPE_GUEST
                && (pResultCode == ERROR_CODE_AUTH_FAILURE || pResultCode == ERROR_CODE_TOKEN_EXPIRE)) {

            // 1，如果是游客，token过期，需要重新注册并保存到SDCARD
            clearGuestAccount();
            // registerGuest sets logining back to true, so isLogining reports true while the
            // replacement registration runs.
            registerGuest(true, gender);
        } else {
            if (resultListener != null) {
                resultListener.onAccountOperateResult(pResultCode, pMessage);

                // 2，清除回调：本次操作已有结果，不再有新的回调
                this.resultListener = null;
            }
            else if ((pResultCode == ERROR_CODE_AUTH_FAILURE || pResultCode == ERROR_CODE_TOKEN_EXPIRE ||
                    pResultCode == ERROR_CODE_UNAVAILABLE_IN_THIS_REGION) && statusListener != null) {

                // 3，通知账号状态变为未登录
                statusListener.onAccountStatusChange(getLoginUserId(), false);
            }

        }
    }

    /**
     * Carries the extra data string to the three-argument callback and never re-registers a guest,
     * unlike notifyOperateFailure.
     */
    public void noticeOperateReuslt(int pResultCode, String pMessage, String data) {
        logining = false;
        if (resultListener != null) {
            resultListener.onAccountOperateResult(pResultCode, pMessage, data);

            // 2，清除回调：本次操作已有结果，不再有新的回调
            this.resultListener = null;
        } else if ((pResultCode == ERROR_CODE_AUTH_FAILURE || pResultCode == ERROR_CODE_TOKEN_EXPIRE ||
                pResultCode == ERROR_CODE_UNAVAILABLE_IN_THIS_REGION) && statusListener != null) {

            // 3，通知账号状态变为未登录
            statusListener.onAccountStatusChange(getLoginUserId(), false);
        }
    }

    // ================================================================================
    // 网络切换监听
    // ================================================================================
    class NetworkChangeListener implements NetWorkManager.INetWorkChangeListener {

        /**
         * Network changes are received here, and the method body takes no action.
         */
        @Override
        public void onNetWorkChanged(int pNetworkType) {
        }

    }

    /**
     * 用户登录操作返回值类
     */
    private class LoginResult implements Serializable{
        /**
         * Only the token is read; LoginCallback writes it into the account that logged in.
         */
        @SerializedName("token")
        public String token;
    }

    /**
     * 用户-绑定-操作返回值类
     */
    private class BindResult implements Serializable{
        @SerializedName("token")
        public String token;

        /**
         * The server sends the key openID, which maps to openId here.
         */
        @SerializedName("openID")
        public String openId;

        /**
         * Arrives as text; ThirdPartyBindCallback parses it and compares it with the guest id.
         */
        @SerializedName("userid")
        public String userId;
    }

    /**
     * -登录-回调
     */
    class LoginCallback extends SimpleRequestCallback {

        /**
         * The same object doLogin stored in loginAccount, so changes made here also show through
         * loginAccount.
         */
        private Account account;

        public LoginCallback(Account pAccount) {
            this.account = pAccount;
        }


        @Override
        public void onResponseSucceed(Object response) {
            handleResponse((Response<LoginResult>) response);
        }

        /**
         * 处理返回的数据。
         * @param response  返回的结果。
         */
        public void handleResponse(Response<LoginResult> response) {

            if (response == null || response.data == null) {
                logger.d("LoginCallback onResponseSucceed:" + (response == null ? null : response.data));
                notifyOperateFailure(LOGIN_ERROR, "LOGIN FAIL");
                if (response != null) {
                    handleResponseError(context, response);
                }
            } else {
                logger.d("LoginCallback onResponseSucceed:" + response.data.toString());
                LoginResult data = response.data;

                // The new token is written into the account, saved under the account's type so
                // storage holds the fresh token, and then user info is requested. The login is
                // reported only when UserInfoCallback finishes.
                account.token = data.token;
                saveAccount(account);
                requestUserInfo(account);
            }
        }

        @Override
        public void onResponseFailure(Response pResult) {
            super.onResponseFailure(pResult);
            logger.d("LoginCallback onResponseFailure:" + pResult.code + pResult.dataJson + pResult.message
                    + pResult.rawJson + pResult.status);
            // For a guest, codes 15 and 16 lead to re-registration instead of a report to the
            // listener.
            notifyOperateFailure(pResult.code, pResult.message);
            handleResponseError(context, pResult);
        }

        @Override
        public void onRequestError(int pErrorCode, String pErrMsg) {
            super.onRequestError(pErrorCode, pErrMsg);
            logger.d("LoginCallback onRequestError:" + pErrorCode + pErrMsg);
            notifyOperateFailure(pErrorCode, pErrMsg);
            handleRequestError(context, pErrorCode, pErrMsg);

        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            // Only logs; logining and resultListener keep their current values.
            logger.d("LoginCallback onRequestCancelled");
        }

    }

    /**
     * 用户-注册-回调
     */
    class GuestRegisterCallback extends SimpleRequestCallback {

        /**
         * False for replacement guests created during a bind, which are only saved and do not
         * change the current login.
         */
        private boolean needUserInfo = false;

        public GuestRegisterCallback(boolean pNeedUserInfo) {
            this.needUserInfo = pNeedUserInfo;  // 是否需要获取玩家信息
        }

        @Override
        public void onResponseSucceed(Object response) {
            handleResponse((Response<GuestRegisterEntry>) response);
        }

        /**
         * 处理服务器返回的数据。
         * @param response 返回的结果。
         */
        public void handleResponse(Response<GuestRegisterEntry> response) {
            if (response == null || response.data == null) {
                logger.d("GuestRegisterCallback onResponseSucceed:" + (response == null ? null : response.data));
                notifyOperateFailure(LOGIN_ERROR, "LOGIN FAIL");
                if (response != null) {
                    handleResponseError(context, response);
                }
            } else {
                logger.d("GuestRegisterCallback onResponseSucceed:" + response.data.toString());
                GuestRegisterEntry data = response.data;

                if (data != null) {
                    Account account = new Account();
                    account.userId = Integer.valueOf(data.userId);
                    account.token = data.token;

                    // 保存游客账号信息到SDCard上，注意保存需要封装。
                    saveGuestAccount(account);

                    // With needUserInfo, requestUserInfo finishes the login and makes this guest
                    // loginAccount; without it, logining is reset here and no listener is called.
                    if (needUserInfo) {
                        requestUserInfo(account);
                    } else {
                        logining = false;
                    }
                } else {
                    notifyOperateFailure(LOGIN_ERROR, "LOGIN FAIL");
                    if (response != null) {
                        handleResponseError(context, response);
                    }
                }
            }

        }

        @Override
        public void onResponseFailure(Response pResult) {
            super.onResponseFailure(pResult);
            logger.d("GuestRegisterCallback onResponseFailure:" + pResult.code + pResult.dataJson + pResult.message
                    + pResult.rawJson + pResult.status);
            notifyOperateFailure(pResult.code, pResult.message);
            handleResponseError(context, pResult);
        }

        @Override
        public void onRequestError(int pErrorCode, String pErrMsg) {
            super.onRequestError(pErrorCode, pErrMsg);
            logger.d("GuestRegisterCallback onRequestError" + pErrorCode + " " + pErrMsg);
            notifyOperateFailure(pErrorCode,  pErrMsg);
            handleRequestError(context, pErrorCode, pErrMsg);

        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            logger.d("GuestRegisterCallback onRequestCancelled");
        }

    }


    /**
     * 用户信息请求回调
     */
    class UserInfoCallback extends SimpleRequestCallback {

        /**
         * Account whose id, token, type and openId are copied into the returned user info.
         */
        private Account account;

        public UserInfoCallback(Account pAccount) {
            account = pAccount;
        }

        @Override
        public void onResponseSucceed(Object response) {
            handleResponse((Response<UserInfoEntry>) response);
        }


        public void handleResponse(Response<UserInfoEntry> response) {

            if (response == null || response.data == null) {
                logger.d("RequestUserInfoCallback onResponseSucceed:" + (response == null ? null : response.data));

                updateLoginUserInfo(null);
                notifyOperateFailure(LOGIN_ERROR, "LOGIN FAIL");

                if (response != null) {
                    handleResponseError(context, response);
                }
            } else {
                logger.d("RequestUserInfoCallback onResponseSucceed:" + response.dataJson);

                UserInfoEntry data = response.data;
                // These fields are overwritten with the account's values rather than the server's,
                // so isLogin, getLoginUserId and getAccountType follow the account that logged in.
                data.isMe = true;
                data.userID = new KOInteger(account.userId);
                data.token = account.token;
                data.type = account.type;
                data.openId = account.openId;

                logger.d("thread onResponseSucceed " + Thread.currentThread().getName() + " " + Looper.getMainLooper().getThread().getName());
                updateLoginUserInfo(data);
                // Success is reported as LOGIN_SUCCESS (0) through notifyOperateFailure, which
                // resets logining and calls and clears resultListener; 0 is not an auth code, so
                // no guest is re-registered.
                notifyOperateFailure(LOGIN_SUCCESS, response.message);
            }
        }

        @Override
        public void onResponseFailure(Response pResult) {
            super.onResponseFailure(pResult);
            logger.d("RequestUserInfoCallback onResponseFailure:" + pResult.code + pResult.dataJson + pResult.message
                    + pResult.rawJson + pResult.status);
            // The user info is cleared before the failure is reported, so info listeners see a
            // logged-out state first.
            updateLoginUserInfo(null);
            notifyOperateFailure(pResult.code, pResult.message);
            handleResponseError(context, pResult);
        }

        @Override
        public void onRequestError(int pErrorCode, String pErrMsg) {
            super.onRequestError(pErrorCode, pErrMsg);
            logger.d("RequestUserInfoCallback onRequestError" + pErrorCode + " " + pErrMsg);
            updateLoginUserInfo(null);
            notifyOperateFailure(pErrorCode, pErrMsg);
            handleRequestError(context, pErrorCode, pErrMsg);

        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            // Only logs; the user info and logining are left as they were.
            logger.d("onRequestCancelled onRequestCancelled");
        }
    }
}
