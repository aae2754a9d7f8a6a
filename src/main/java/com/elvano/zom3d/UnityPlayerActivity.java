/*
 * Hosts the Unity player view and sets up the platform, CaldeTo and Google Play billing around it.
 * onCreate must keep its order: the launch intent goes to CalviLioConfig before KORequest.config
 * reads the pid from CalviLioConfig.getKoCpContract(). The IabHelper built there is shared by two
 * paths. onActivityResult offers every result to it first, and buyProduct, called from Unity
 * scripts, starts a purchase with it and reports the outcome to the Unity object named Platform.
 * UserManager state is saved and restored through the activity's instance bundle and released in
 * onDestroy.
 */
package com.elvano.zom3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.util.AppBasicUtils;

import com.caldeto.unity3d.CaldeToForUnity;
import com.calvilio.user.sdk.CalviLioConfig;
import com.calvilio.user.sdk.core.UserManager;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;
import com.unity3d.player.UnityPlayer;

/**
 * 游戏启动的 Activity：承载 Unity 画面，并初始化平台、CaldeTo 与 Google 支付.
 */
public class UnityPlayerActivity extends Activity {

    /**
     * Google Play 应用的公钥.
     */
    private static final String BASE64_PUBLIC_KEY = "";

    protected UnityPlayer mUnityPlayer;
    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);

        // Runs before KORequest.config below, which takes its pid from
        // CalviLioConfig.getKoCpContract().
        CalviLioConfig.handleIntent(this, getIntent());
        NetWorkManager.getInstance().init(this);
        // Sets static request defaults from the contract pid, the app version code and name,
        // channel, package name, device model and OS release.
        KORequest.config(CalviLioConfig.getKoCpContract().pid, AppBasicUtils.getVersionCode(this),
                AppBasicUtils.getVersionName(this), AppBasicUtils.getKOChannel(this),
                getPackageName(), Build.MODEL, Build.VERSION.RELEASE);
        CaldeToForUnity.setActivity(this);
        // Hands the saved bundle to UserManager, which is null on a first launch;
        // onSaveInstanceState below writes it.
        UserManager.getInstance().onRestoreInstanceState(savedInstanceState);
        mHelper = new IabHelper(this, BASE64_PUBLIC_KEY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UserManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the result first, and only results it does not handle reach the
        // default Activity handling; CaldeToForUnity is called for every result either way.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        CaldeToForUnity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        CaldeToForUnity.onDestroy();
        // Releases UserManager before the activity itself is torn down.
        UserManager.getInstance().uninit();
        super.onDestroy();
    }

    /**
     * Unity 脚本调用：通过 Google Play 购买商品，结果发给 Unity 的 "Platform" 对象.
     *
     * @param pProductId 商品ID
     */
    public void buyProduct(final String pProductId) {
        // The listener runs after the purchase flow, so pProductId is final to be captured.
        // Success sends the product ID to Unity, and failure sends IabResult's message.
        GooglePay.Handle.getInstance().startGoolPay(this, mHelper, pProductId,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        if (result.isSuccess()) {
                            UnityPlayer.UnitySendMessage("Platform", "onPaySuccess", pProductId);
                        } else {
                            UnityPlayer.UnitySendMessage("Platform", "onPayFail", result.getMessage());
                        }
                    }
                });
    }
}
