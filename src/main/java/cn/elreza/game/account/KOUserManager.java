/*
 * Singleton that connects the game to the user-center SDK and to the Unity side. initUserManager
 * must run first, with an Activity: it stores that Activity and its application context,
 * configures file storage and starts UserManager with a guest account. Auto-login results reach
 * Unity as UnitySendMessage calls on the "Platform" object. Nickname changes go out through
 * KORequestWorker and report success to the "UserUI" object. Account type, token and open id are
 * kept in shared preferences under the SP_KEY constants.
 */
package cn.elreza.game.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import cn.elreza.game.zommando.data.GameManager;
import cn.elreza.game.zommando.widget.VSLoading;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.util.AppBasicUtils;
import cn.elreza.ko.util.EncryptUtils;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import com.calvilio.http.CalviLioCallback;
import com.calvilio.http.SimpleRequestCallback;
import com.calvilio.user.sdk.CalviLioUserCenter;
import com.calvilio.user.sdk.bean.CalviLioUser;
import com.calvilio.user.sdk.bean.UserInfoEntry;
import com.calvilio.user.sdk.core.UserManager;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.android.util.common.LOG;

public class KOUserManager {
    public static final String TAG = KOUserManager.class.getSimpleName();
    public static final int QQ_APP_KEY = 101398438;
    //key:保存上次登录的帐号类型
    private static final String AUTO_LOGIN_TYPE_KEY = "auto_login_type_key";

    /**
     * These shared-preference keys are read by getLoginType, written by setLoginAccount and reset
     * by onBindFaild.
     */
    public static final String SP_KEY_TOKEN = "token";
    public static final String SP_KEY_OPENID = "open_id";
    public static final String SP_KEY_EXP_IN = "expire_in";
    public static final String SP_KEY_ACCOUNT_TYPE="account_type";

    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_ERROR = 2;

    //错误码
    public static final int ERR_ENV_INVALID = 1;

    public static final int ERR_BIND = 2;
    public static final int ERR_LOGIN = 3;

    public static final int ERR_MAX = 10;
    public static final int ERR_LOGIN_PASS_INVALID = ERR_MAX;
    public static final int ERR_LOGIN_REQUEST = 1;

    private static KOUserManager mManager;

    private ProgressDialog dialog;
    private AccountCallback mAccountListener;
    private Activity mActivity;
    private int mAccountType;

    private Context mContext;
    /**
     * new Handler() binds to the Looper of the thread that builds the singleton, so the first
     * getInstance call must come from a thread that has a Looper, or construction throws.
     */
    private Handler mHandler = new Handler();
    private UserInfoEntry mUserInfoEntry;

    /**
     * The instance is created on the first call and reused afterwards. Methods that use mActivity
     * work only after initUserManager has run.
     */
    public static KOUserManager getInstance() {
        if (mManager == null) {
            mManager = new KOUserManager();
        }
        return mManager;
    }

    //初始化用户中心的管理
    public void initUserManager(Context pCtx, int pGameID) {
        mContext = pCtx.getApplicationContext();
        // pCtx is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        mActivity =(Activity) pCtx;
        String channel = AppBasicUtils.getKOChannel(pCtx);
        mAccountType = UserManager.LOGIN_ACCOUNT_TYPE_GUEST;
        FileSystemBasicUtils.config(pGameID, channel);
        UserManager.getInstance().init(pCtx, GameManager.USER_SERVER, mAccountType, channel, pGameID,0);
    }

    /**
     * Returns the type saved by setLoginAccount, or 0 if none was saved or onBindFaild reset it.
     */
    public int getLoginType(Context pCtx){
        return SharedPreferenceUtils.getInt(pCtx, SP_KEY_ACCOUNT_TYPE, 0);
    }

    public void autoLogin() {
        UserManager.getInstance().autoLogin(new AutoLoginResultListener());
    }

    /**
     * The requested type is saved only to preferences, where getLoginType reads it back.
     * UserManager and mAccountType are set to guest whatever type is passed.
     */
    public void setLoginAccount(Context pCtx, int type) {
        SharedPreferenceUtils.setInt(pCtx, SP_KEY_ACCOUNT_TYPE, type);
        UserManager.getInstance().setLoginAccountType(UserManager.LOGIN_ACCOUNT_TYPE_GUEST);
        mAccountType = UserManager.LOGIN_ACCOUNT_TYPE_GUEST;
    }

    /**
     * Runs the same auto-login as autoLogin and also shows the loading view. The result listener
     * only messages Unity, so the view stays up until hideLoading is called.
     */
    public void loginAccount() {
        UserManager.getInstance().autoLogin(new AutoLoginResultListener());
        showLoading();
    }

    public void login(int pLoginType){
        CalviLioUserCenter.getInstance().login(mActivity, 200756, new CalviLioCallback<CalviLioUser>() {
            public void onSuccess(String code, CalviLioUser object) {
            }

            public void onFail(int i, String msg) {
            }
        });
    }

    private VSLoading mLoading;
    /**
     * The VSLoading view is built once, on the stored Activity, and reused on later calls.
     */
    public void showLoading(){
        if(null == mLoading){
            mLoading = new VSLoading(mActivity);
        }
        mLoading.showLoading();
    }

    /**
     * Does nothing if showLoading was never called.
     */
    public void hideLoading(){
        if(null != mLoading){
            mLoading.hideLoading();
        }
    }


    protected void onBindSuccess() {
        String nickName = UserManager.getInstance().getLoginUserNickName();
        LOG.d("onBindSuccess:" + nickName);
    }

    /**
     * Resets the saved account type to 0 and stores null for open id and token.
     */
    private void onBindFaild(Context pCtx) {
        SharedPreferenceUtils.setInt(pCtx, SP_KEY_ACCOUNT_TYPE, 0);
        SharedPreferenceUtils.setString(pCtx, SP_KEY_OPENID, null);
        SharedPreferenceUtils.setString(pCtx, SP_KEY_TOKEN, null);
    }

    //设置账号登录结果返回通知
    public class AutoLoginResultListener implements UserManager.OnAccountOperateResultListener {
        @Override
        public void onAccountOperateResult(int pResultCode, String pMessage) {
            // Only result code 0 (LOGIN_SUCCESS) counts as success. Every other code, LOGIN_ERROR
            // included, sends onAccountLoginFail; both messages carry the payload "0".
            if (pResultCode == LOGIN_SUCCESS) {
                UnityPlayer.UnitySendMessage("Platform", "onAccountLoginSuccess", "0");
            } else {
                UnityPlayer.UnitySendMessage("Platform", "onAccountLoginFail", "0");
            }
        }

        /**
         * This overload reports failure whatever resultCode holds.
         */
        @Override
        public void onAccountOperateResult(int resultCode, String message, String extra) {
            UnityPlayer.UnitySendMessage("Platform", "onAccountLoginFail", "0");
        }
    }

    /**
     * Requires a logged-in user: getLoginUserInfo must return non-null, or the userID access
     * throws.
     */
    public void modifUserNickName(String pNickName, Activity pActivity){
        UserInfoEntry userInfo = UserManager.getInstance().getLoginUserInfo();
        int userID = userInfo.userID.getValue();
        String token = userInfo.token;
        KORequest request = new KORequest(GameManager.USER_SERVER, "wc3", "changeuserinfo.do?");
        request.put("userid",""+ userID);
        request.put("token",token);
        request.put("pid",""+ 14);
        request.put("nickname",pNickName);
        request.put("headimg",userInfo.headUrl);
        // Parameters are sent plainly as GET query values, not as encrypted JSON, and the response
        // is read without decryption or decoding.
        request.isParamRequireEncrypt = false;
        request.buildRequestParams2Json = false;
        KORequestWorker<Void> reqWorker = new KORequestWorker<Void>();
        reqWorker.isResponseEncrypted = false;
        reqWorker.isResponseNeedDecoded = false;
        // The new nickname is written into the entry before the request, so the callback can pass
        // it to UserManager on success.
        userInfo.nickName = pNickName;
        reqWorker.doRequest(pActivity, request, Void.class, KORequestWorker.REQ_METHOD_GET, new ModifyUserInfoCallback(userInfo));
    }

    public void noticeOperateReuslt(int result,String message){
        LOG.d("noticeOperateReuslt:" + result + " message:" + message);
    }

    class ModifyUserInfoCallback extends SimpleRequestCallback<Void> {

        private UserInfoEntry userInfoEntry;

        public ModifyUserInfoCallback(UserInfoEntry userInfoEntry){
            this.userInfoEntry = userInfoEntry;
        }

        @Override
        public void onResponseSucceed(Response<Void> result) {
            LOG.d("Modify nickname Succeed result:" + result.toString() + " result.data:" + result.data);
            UserManager.getInstance().updateNickName(userInfoEntry.nickName);
            UnityPlayer.UnitySendMessage("UserUI", "onModifResult", "success");
            Toast.makeText(mActivity.getApplicationContext(),"修改成功!",Toast.LENGTH_LONG).show();
        }

        /**
         * On failure and on request error, the code and message only go to noticeOperateReuslt,
         * which logs them; Unity is not notified.
         */
        @Override
        public void onResponseFailure(Response<Void> pResult) {
            super.onResponseFailure(pResult);
            LOG.e("Modify nick name Failure status:" + pResult.status + " code:" + pResult.code + " msg:" + pResult.message);
            noticeOperateReuslt(pResult.code,pResult.message);
        }

        @Override
        public void onRequestError(int pErrorCode, String pErrMsg) {
            super.onRequestError(pErrorCode, pErrMsg);
            LOG.e("Modify nick name Error code:" + pErrorCode +" msg:" + pErrMsg);
            noticeOperateReuslt(pErrorCode,pErrMsg);
        }
    }


    public void uploadState(){
        readFileByLines("/sdcard/player.data");
    }

    /**
     * Joins lines with no separator, so a file holding "ab\ncd" yields "abcd". An empty file gives
     * "", and any IOException gives null.
     */
    public static String readFileByLines(String fileName) {
        BufferedReader reader = null;
        String content = "";
        try {
            FileInputStream in = new FileInputStream(fileName);
            reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String tempString = null;
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                content += tempString;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return content;
    }

    /**
     * Appends key to a fixed deep-link URI and starts it from the stored Activity. If no app
     * handles the intent, startActivity throws, a toast is shown and false is returned.
     */
    public boolean joinQQGroup(String key){
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(mActivity, "请安装QQ!", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public static String peri(byte[] hexBytes) {
        return EncryptUtils.md5UpperCase(hexBytes);
    }
}
