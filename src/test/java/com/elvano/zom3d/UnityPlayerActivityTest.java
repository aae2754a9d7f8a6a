package com.elvano.zom3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.elreza.game.account.KOUserManager;
import cn.elreza.ko.util.EncryptUtils;

import com.calvilio.user.sdk.CalviLioConfig;
import com.calvilio.user.sdk.core.UserManager;
import com.example.android.trivialdrivesample.util.IabHelper;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UnityPlayerActivityTest extends AppTestCase {

    @After
    public void forgetContract() {
        CalviLioConfig.argsFromKO = null;
        CalviLioConfig.hasKOIntent = false;
    }

    @Test
    public void buyProductTellsPlatformItIsUnpaidAndTheResultReachesTheHelper() throws Exception {
        activity.buyProduct("zom_gems_100");
        assertEquals("onPayFail", unityMessages("Platform").get(0)[0]);

        activity.onActivityResult(UnityPlayerActivity.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, null);
        Field helper = UnityPlayerActivity.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        assertFalse(((IabHelper) helper.get(activity)).handleActivityResult(UnityPlayerActivity.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, null));
    }

    @Test
    public void launchIntentContractAndSavedUserSurviveTheActivity() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra(CalviLioConfig.CONTRACT_JSON_FROM_KO, EncryptUtils.encrypt("{\"pid\":14,\"userID\":77,\"userToken\":\"t77\"}"));
        ActivityController<UnityPlayerActivity> first = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        assertEquals(14, CalviLioConfig.argsFromKO.pid);
        assertEquals(77, CalviLioConfig.argsFromKO.userID);
        assertEquals("t77", CalviLioConfig.argsFromKO.userToken);

        KOUserManager.getInstance().initUserManager(first.get(), 200756);
        KOUserManager.getInstance().autoLogin();
        idleUntil(() -> unityMessages("Platform").size() == 1);
        int userId = UserManager.getInstance().getLoginUserId();
        Bundle saved = new Bundle();
        first.saveInstanceState(saved).pause().stop().destroy();
        assertFalse(UserManager.getInstance().isInited());
        assertFalse(UserManager.getInstance().isLogin());

        Robolectric.buildActivity(UnityPlayerActivity.class).setup(saved);
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals(userId, UserManager.getInstance().getLoginUserId());
    }
}
