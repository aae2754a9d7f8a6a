/*
 * Drives KOUserManager against the server field inherited from AppTestCase. Results are checked
 * through messages sent to the Unity objects Platform and UserUI, the server's user records,
 * UserManager's login state, toasts, dialogs and log lines. Cases cover guest auto-login on a new
 * and then a known device, the stored login type, the loading view, and nickname changes that
 * succeed or are refused.
 */
package cn.elreza.game.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvilio.user.sdk.core.UserManager;
import com.elvano.zom3d.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class KOUserManagerTest extends AppTestCase {

    @Test
    public void autoLoginRegistersAGuestOnANewDeviceAndLogsItInLater() throws Exception {
        // Hit counts are read first so the assertions compare deltas, independent of earlier
        // tests.
        int registered = server.hits("wc3/regit.do");
        int infos = server.hits("wc3/getuserinfo.do");
        int logins = server.hits("wc3/login.do");
        KOUserManager.getInstance().initUserManager(activity, 200756);

        // First call on a fresh device: one guest registration, one user-info fetch, and the new
        // user exists on the server.
        KOUserManager.getInstance().autoLogin();
        idleUntil(() -> unityMessages("Platform").size() == 1);
        assertEquals("onAccountLoginSuccess", unityMessages("Platform").get(0)[0]);
        assertEquals(registered + 1, server.hits("wc3/regit.do"));
        assertEquals(infos + 1, server.hits("wc3/getuserinfo.do"));
        int userId = UserManager.getInstance().getLoginUserId();
        assertNotNull(server.getUser(userId));
        assertEquals(server.getUser(userId).nickname, UserManager.getInstance().getLoginUserNickName());

        // Second call logs the stored guest in: one login hit, no new registration, and the same
        // user ID.
        KOUserManager.getInstance().autoLogin();
        idleUntil(() -> unityMessages("Platform").size() == 2);
        assertEquals("onAccountLoginSuccess", unityMessages("Platform").get(1)[0]);
        assertEquals(logins + 1, server.hits("wc3/login.do"));
        assertEquals(registered + 1, server.hits("wc3/regit.do"));
        assertEquals(userId, UserManager.getInstance().getLoginUserId());
    }

    @Test
    public void loginTypeSetIsRead() {
        KOUserManager.getInstance().setLoginAccount(activity, 2);
        assertEquals(2, KOUserManager.getInstance().getLoginType(activity));
    }

    @Test
    public void loginAccountShowsTheLoadingViewUntilHidden() throws Exception {
        KOUserManager manager = KOUserManager.getInstance();
        manager.initUserManager(activity, 200756);
        manager.loginAccount();
        // The loading dialog is already showing when loginAccount returns, before the reply
        // arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> unityMessages("Platform").size() == 1);
        assertEquals("onAccountLoginSuccess", unityMessages("Platform").get(0)[0]);
        manager.hideLoading();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void modifUserNickNameChangesItOnTheServerUnlessTheTokenIsRefused() throws Exception {
        int id = loginGuest();
        KOUserManager.getInstance().modifUserNickName("新名字", activity);
        idleUntil(() -> unityMessages("UserUI").size() == 1);
        assertEquals("onModifResult success", String.join(" ", unityMessages("UserUI").get(0)));
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("新名字", server.getUser(id).nickname);
        assertEquals("新名字", UserManager.getInstance().getLoginUserNickName());

        // Changing the token on the server makes the next change be refused. No Unity message
        // follows, so the test waits for the failure log line instead.
        server.getUser(id).token = "refused";
        KOUserManager.getInstance().modifUserNickName("other", activity);
        idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("Modify nick name Failure")));
        assertEquals(1, unityMessages("UserUI").size());
        assertEquals("新名字", server.getUser(id).nickname);
        assertEquals("新名字", UserManager.getInstance().getLoginUserNickName());
    }
}
