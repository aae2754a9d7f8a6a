/*
 * Robolectric tests of UnityPlayerActivity. The first test checks that buying a product sends
 * "onPayFail" to the Unity "Platform" receiver. The second logs a user in, destroys the activity
 * and rebuilds it from its saved Bundle, expecting the same login to be restored.
 */
package com.elvano.zom3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.elreza.game.account.KOUserManager;

import com.calvilio.user.sdk.core.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UnityPlayerActivityTest extends AppTestCase {

    @Test
    public void buyProductTellsPlatformItIsUnpaid() throws Exception {
        activity.buyProduct("zom_gems_100");
        assertEquals("onPayFail", unityMessages("Platform").get(0)[0]);
    }

    @Test
    public void savedUserSurvivesTheActivity() throws Exception {
        ActivityController<UnityPlayerActivity> first = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        KOUserManager.getInstance().initUserManager(first.get(), 200756);
        KOUserManager.getInstance().autoLogin();
        // Reading the login user id waits until the one Platform message has arrived, so the id is
        // read only after the login reply.
        idleUntil(() -> unityMessages("Platform").size() == 1);
        int userId = UserManager.getInstance().getLoginUserId();
        Bundle saved = new Bundle();
        first.saveInstanceState(saved).pause().stop().destroy();
        // Destroy must leave UserManager neither inited nor logged in; otherwise the login seen
        // after setup(saved) would not show that it came back through the Bundle.
        assertFalse(UserManager.getInstance().isInited());
        assertFalse(UserManager.getInstance().isLogin());

        Robolectric.buildActivity(UnityPlayerActivity.class).setup(saved);
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals(userId, UserManager.getInstance().getLoginUserId());
    }
}
