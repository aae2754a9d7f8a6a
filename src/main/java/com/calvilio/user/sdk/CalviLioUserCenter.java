/*
 * Entry point through which a game logs a user in and queries user and battle data from the
 * server. login sets up the file system, network, user manager and request defaults from the
 * shared CalviLioConfig contract. It then either looks up the account the launcher passed in (user
 * ID plus token) or runs an automatic login, and reports back through the caller's callback. The
 * two query methods build requests carrying the user ID and token that UserManager holds at call
 * time, and turn each response array into a list. Results go to a CalviLioCallback: on success,
 * the raw JSON together with the parsed value.
 */
package com.calvilio.user.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.util.AppBasicUtils;
import cn.elreza.ko.util.FileSystemBasicUtils;

import com.google.gson.Gson;
import com.calvilio.http.Api;
import com.calvilio.http.CalviLioCallback;
import com.calvilio.http.CalviLioRequest;
import com.calvilio.http.CalviLioRequestWorker;
import com.calvilio.http.SimpleRequestCallback;
import com.calvilio.user.sdk.bean.CalviLioBattleDetail;
import com.calvilio.user.sdk.bean.CalviLioUser;
import com.calvilio.user.sdk.core.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.android.util.common.LOG;

/**
 * CalviLioUserCenter是MatchVS平台的用户信息管理类，也是游戏从MatchVS平台获取数据的唯一入口。
 * <p>例如：
 * <p> CalviLioUserCenter.getInstance()来获取空间实例
 * <p> 然后调用login()方法来完成用户信息的获取
 * <p> 开发者如果想从本地获取已登录用户信息，可以调用isLogin()方法先判断是否登录，然后再调用getLoginUser()方法获取已登录用户信息，获取不到，则说明还未登录。
 *
 * @see CalviLioCallback
 */
public final class CalviLioUserCenter {
    /**
     * 游客模式
     */
    public static final int LOGIN_TYPE_GUEST = 0;
    /**
     * Baidu Appsearch模式
     */
    public static final int LOGIN_TYPE_BAIDU_APPSEARCH = 2;
    public static final String SDK_VERSION_NAME = "v1.8.0";

    /**
     * Holder idiom: the nested class, and with it the single instance, is created on first access
     * to instance, which the JVM does once and thread-safely.
     */
    private static class InstanceHolder {
        static final CalviLioUserCenter instance = new CalviLioUserCenter();
    }

    /**
     * Tested in login to decide whether the setup of the shared services runs.
     */
    private boolean initialized;

    /**
     * Private so that InstanceHolder is the only source of an instance.
     */
    private CalviLioUserCenter() {
    }


    /**
     * 获取MatchVSUserCenter的唯一实例对象
     *
     * @return 返回MatchVSUserCenter的单例
     */
    public static synchronized CalviLioUserCenter getInstance() {
        return InstanceHolder.instance;
    }


    public void login(final Context pContext, int pGameID, final CalviLioCallback<CalviLioUser> pCallback) {
        // Takes the account type from the launch contract; getKoCpContract also creates an empty
        // contract when none exists, so argsFromKO is non-null when the four-argument overload
        // reads it.
        login(pContext, pGameID, CalviLioConfig.getKoCpContract().accountType, pCallback);
    }

    /**
     * 用户登录。
     *
     * @param pContext   上层调用者上下文。
     * @param pCallback  对应的结果回调。
     * @param pLoginType SDK的登录类型，主要包括游客、百度账号等
     */
    @Deprecated
    public void login(final Context pContext, int pGameID, int pLoginType, final CalviLioCallback<CalviLioUser> pCallback) {
        // Both checks throw before any other work, so a null argument never reaches the callback.
        if (pContext == null) {
            throw new NullPointerException("pContext is null");
        }

        if (pCallback == null) {
            throw new NullPointerException("pCallback is null");
        }

        // An IllegalAccessException from the signature check becomes failure code -1 with its
        // message, and login stops there.
        try {
            verifySign(pContext);
        } catch (IllegalAccessException e) {
            pCallback.onFail(-1, e.getMessage());
            return;
        }


        // FileSystemBasicUtils and NetWorkManager are configured before UserManager.init, which
        // gets the user host, account type, channel, product id and unknown gender; KORequest then
        // gets the game id and the app's version code and name. All of this reads argsFromKO
        // directly, so the contract must already exist, as it does after handleIntent or
        // getKoCpContract.
        if (!initialized) {
            FileSystemBasicUtils.config(CalviLioConfig.argsFromKO.pid, CalviLioConfig.argsFromKO.koChannel);
            NetWorkManager.getInstance().init(pContext);
            UserManager.getInstance().init(pContext, Api.getHost(Api.HOSTID_USER), CalviLioConfig.argsFromKO.accountType, CalviLioConfig.argsFromKO.koChannel, CalviLioConfig.argsFromKO.pid, UserManager.USER_GENDER_UNKNOW);
            KORequest.config(pGameID, AppBasicUtils.getVersionCode(pContext), AppBasicUtils.getVersionName(pContext), CalviLioConfig.argsFromKO.koChannel);
        }

        // Passes UserManager's result on to the caller's callback: any code other than
        // LOGIN_SUCCESS goes through unchanged as a failure with its message.
        UserManager.OnAccountOperateResultListener listener = new UserManager.OnAccountOperateResultListener() {
            @Override
            public void onAccountOperateResult(int pResultCode, String pMessage) {
                if (pResultCode != UserManager.LOGIN_SUCCESS) {
                    pCallback.onFail(pResultCode, pMessage);
                } else {
                    // Copies the current login state out of UserManager and serializes the same
                    // bean with Gson, so the callback gets both raw JSON and the object; unlike
                    // getLoginUser, this also fills loginType from the login account.
                    CalviLioUser calviLioUser = new CalviLioUser();
                    calviLioUser.userID = UserManager.getInstance().getLoginUserId();
                    calviLioUser.userName = UserManager.getInstance().getLoginUserNickName();
                    calviLioUser.avatar = UserManager.getInstance().getLoginUserHeardUrl();
                    calviLioUser.token = UserManager.getInstance().getLoginUserToken();
                    calviLioUser.lastLoginTime = UserManager.getInstance().getLoginUserLastLoginTime();
                    calviLioUser.loginType = UserManager.getInstance().getLoginAccount().type;
                    String rawjson = new Gson().toJson(calviLioUser);
                    pCallback.onSuccess(rawjson, calviLioUser);
                }
            }

            @Override
            public void onAccountOperateResult(int pResultCode, String pMessage, String pData) {
                LOG.d("onAccountOperateResult: resultCode = " + pResultCode + ", " + pMessage);
            }
        };

        // A launcher-supplied account (positive user ID and non-empty token) goes to
        // requestUserInfo, with the listener registered first so the result reaches the callback;
        // otherwise autoLogin takes the listener directly.
        if (CalviLioConfig.argsFromKO != null
                && CalviLioConfig.argsFromKO.userID > 0
                && !TextUtils.isEmpty(CalviLioConfig.argsFromKO.userToken)) {
            UserManager.getInstance().setOnAccountOperateResultListener(listener);
            UserManager.getInstance().requestUserInfo(new UserManager.Account(CalviLioConfig.argsFromKO.userID, CalviLioConfig.argsFromKO.userToken, CalviLioConfig.argsFromKO.accountType));
        } else {
            UserManager.getInstance().autoLogin(listener);
        }

    }

    // 签名校验未启用，只输出警告
    private void verifySign(Context pContext) throws IllegalAccessException {
        LOG.w("Not verify the Sign");
    }


    /**
     * 判断用户是否已经登录。
     *
     * @return 是否已登录。
     */
    public boolean isLogin() {
        return UserManager.getInstance().isLogin();
    }


    /**
     * 获取已登录用户信息。
     *
     * @return 用户信息，没有登录则返回null。
     */
    public CalviLioUser getLoginUser() {
        // Returns null when not logged in; a new bean is built on each call from UserManager's
        // values, and loginType keeps its default here.
        CalviLioUser user = null;
        if (isLogin()) {
            user = new CalviLioUser();
            user.userID = UserManager.getInstance().getLoginUserId();
            user.userName = UserManager.getInstance().getLoginUserNickName();
            user.avatar = UserManager.getInstance().getLoginUserHeardUrl();
            user.token = UserManager.getInstance().getLoginUserToken();
            user.lastLoginTime = UserManager.getInstance().getLoginUserLastLoginTime();
        }
        return user;
    }


    /**
     * 查询用户详细信息。
     *
     * @param pContext  调用者上下文。
     * @param pGameID   游戏的ID。
     * @param pUserIDs  需要查询的用户ID队列。
     * @param pCallback 对应的结果回调。
     * @return 请求句柄。
     */
    public CalviLioRequestWorker<?> queryUserDetails(Context pContext, int pGameID, Integer[] pUserIDs, final CalviLioCallback<List<CalviLioUser>> pCallback) {
        if (pCallback == null) {
            throw new NullPointerException("pCallback is null");
        }
        CalviLioRequest calviLioRequest = new CalviLioRequest(Api.HOSTID_OPEN, Api.VERSION_3, "getlobbyuserinfo.do");
        // The request carries the ID and token that UserManager holds at call time, so results
        // depend on a prior login.
        calviLioRequest.put("userid", String.valueOf(UserManager.getInstance().getLoginUserId()));
        calviLioRequest.put("token", UserManager.getInstance().getLoginUserToken());
        // IDs are joined with commas, for example {12, 34} becomes "12,34"; an empty array gives
        // an empty string.
        calviLioRequest.put("userids", TextUtils.join(",", pUserIDs));
        calviLioRequest.put("gameid", String.valueOf(pGameID));


        // Returned as a handle to the pending request; the result arrives later through the
        // callback below.
        CalviLioRequestWorker<CalviLioUser[]> worker = new CalviLioRequestWorker<>();
        worker.doPostRequest(pContext, calviLioRequest, CalviLioUser[].class,
                new SimpleRequestCallback() {

                    @Override
                    public void onResponseSucceed(Object o) {
                        // The worker was created for CalviLioUser[].class, which is why the
                        // successful result is cast to a Response of that array type.
                        parseUserList((Response<CalviLioUser[]>) o);
                    }

                    /**
                     * 解析数据，进行用户信息转换
                     */
                    protected void parseUserList(Response<CalviLioUser[]> response) {
                        List<CalviLioUser> list = new ArrayList<>();
                        // Status 0 means success, and a null data array still gives an empty list
                        // and onSuccess; any other status reports the response code and message as
                        // a failure.
                        if (response.status == 0) {
                            if (response.data != null) {
                                list.addAll(Arrays.asList(response.data));
                            }
                            pCallback.onSuccess(response.rawJson, list);
                        } else {
                            pCallback.onFail(response.code, response.message);
                        }

                    }

                    @Override
                    public void onRequestError(int pErrorCode, String pErrMsg) {
                        pCallback.onFail(pErrorCode, pErrMsg);
                    }

                    @Override
                    public void onResponseFailure(Response pResult) {
                        // Both transport errors and server failure responses end in onFail,
                        // carrying the code and message of their source.
                        pCallback.onFail(pResult.code, pResult.message);
                    }
                });
        return worker;
    }


    /**
     * 查询用户对战详细信息。
     */
    public CalviLioRequestWorker<?> queryUserBattleDetails(Context pContext, int pGameId, Integer[] pUserIDs, final CalviLioCallback<List<CalviLioBattleDetail>> pCallback) {
        if (pCallback == null) {
            throw new NullPointerException("pCallback is null");
        }
        CalviLioRequest request = new CalviLioRequest(Api.HOSTID_OPEN, Api.VERSION_3, "getbattledetail.do");
        // Unlike queryUserDetails, this request is sent with GET: userid and token go through
        // putAsGET, while gameid and userids use put.
        request.putAsGET("userid", String.valueOf(UserManager.getInstance().getLoginUserId()));
        request.putAsGET("token", UserManager.getInstance().getLoginUserToken());
        request.put("gameid", String.valueOf(pGameId));
        request.put("userids", TextUtils.join(",", pUserIDs));

        CalviLioRequestWorker<CalviLioBattleDetail[]> worker = new CalviLioRequestWorker<CalviLioBattleDetail[]>();
        worker.doGetRequest(pContext, request, CalviLioBattleDetail[].class, new SimpleRequestCallback() {
            @Override
            public void onResponseSucceed(Object result) {
                // Same handling as the user query: status 0 gives a possibly empty list, and any
                // other status fails with the response code and message.
                parseBattleDetailList((Response<CalviLioBattleDetail[]>) result);
            }


            /**
             * 解析数据，进行对战信息转换
             */
            protected void parseBattleDetailList(Response<CalviLioBattleDetail[]> response) {
                List<CalviLioBattleDetail> list = new ArrayList<CalviLioBattleDetail>();
                if (response.status == 0) {
                    if (response.data != null) {
                        list.addAll(Arrays.asList(response.data));
                    }
                    pCallback.onSuccess(response.rawJson, list);
                } else {
                    pCallback.onFail(response.code, response.message);
                }

            }

            @Override
            public void onRequestError(int pErrorCode, String pErrMsg) {
                pCallback.onFail(pErrorCode, pErrMsg);
            }

            @Override
            public void onResponseFailure(Response pResult) {
                pCallback.onFail(pResult.code, pResult.message);
            }

        });
        return worker;
    }
}
