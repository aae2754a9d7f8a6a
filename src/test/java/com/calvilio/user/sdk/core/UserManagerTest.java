/*
 * Tests UserManager's account flows against the PlatformServer: binding third-party ids to a
 * guest, logging in known accounts, auto-login after a refused token or with no network, stored
 * third-party accounts, user info refresh, and where accounts are kept. Result records the code
 * from either listener overload and whether the overload with data fired, and await runs a call
 * and idles the main looper until a code arrives. Hits on wc3/regit.do count guest registrations,
 * which shows whether a flow made a new guest or reused one.
 */
package com.calvilio.user.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import cn.elreza.game.account.KOUserManager;
import cn.elreza.ko.util.FileSystemBasicUtils;

import com.calvilio.server.PlatformServer;
import com.elvano.zom3d.AppTestCase;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class UserManagerTest extends AppTestCase {

    /**
     * withData shows which overload answered; the refused binds below answer through the
     * three-argument one.
     */
    static class Result implements UserManager.OnAccountOperateResultListener {
        Integer code;
        boolean withData;

        @Override
        public void onAccountOperateResult(int pCode, String pMessage) {
            code = pCode;
        }

        @Override
        public void onAccountOperateResult(int pCode, String pMessage, String pData) {
            code = pCode;
            withData = true;
        }
    }

    /**
     * Lets a call throw checked exceptions, which Consumer does not allow.
     */
    interface Call {
        void run(Result pResult) throws Exception;
    }

    private static Result await(Call pCall) throws Exception {
        Result result = new Result();
        pCall.run(result);
        idleUntil(() -> result.code != null);
        return result;
    }

    private final UserManager um = UserManager.getInstance();

    @Test
    public void bindingLogsTheBoundGuestInAndRegistersANewGuestUnlessTheIdIsBoundElsewhere() throws Exception {
        int guest = loginGuest();
        // Each bind turns the current guest into a Weixin, QQ or Baidu account with the same id.
        // It also registers one new guest at once, and the guest login that follows takes that
        // guest without another registration.
        Call[] binds = {
                r -> um.fastBindWeixin("wx1", "wxtoken", r),
                r -> um.bindThirdParty(1, UserManager.LOGIN_ACCOUNT_TYPE_QQ, "qq1", "qqtoken", "Nick", "http://h/a.png", r),
                r -> um.bindBaidu("bd1", "bdtoken", "key", "access", null, r)};
        int[] types = {UserManager.LOGIN_ACCOUNT_TYPE_WEIXIN, UserManager.LOGIN_ACCOUNT_TYPE_QQ, UserManager.LOGIN_ACCOUNT_TYPE_BAIDU};
        for (int i = 0; i < binds.length; i++) {
            int registered = server.hits("wc3/regit.do");
            assertEquals(0, (int) await(binds[i]).code);
            assertEquals(guest, um.getLoginUserId());
            assertEquals(types[i], um.getLoginAccount().type);
            assertEquals(registered + 1, server.hits("wc3/regit.do"));
            assertEquals(0, (int) await(um::loginGuestAccount).code);
            assertNotEquals(guest, um.getLoginUserId());
            assertEquals(registered + 1, server.hits("wc3/regit.do"));
            // The fresh guest becomes the account that the next bind converts.
            guest = um.getLoginUserId();
        }

        // Repeating the Baidu and QQ binds with ids already bound to other users gives code 32
        // through the data overload, and the login stays on the current guest.
        Result baidu = await(binds[2]);
        Result third = await(binds[1]);
        assertEquals(32, (int) baidu.code);
        assertTrue(baidu.withData);
        assertEquals(32, (int) third.code);
        assertTrue(third.withData);
        assertEquals(guest, um.getLoginUserId());

        // After a bind success is reported directly, the test waits for isLogining to clear, and
        // autoLogin must then still succeed.
        um.bindLoginAccountSuccess(guest, um.getLoginUserToken(), true);
        idleUntil(() -> !um.isLogining());
        assertEquals(0, (int) await(um::autoLogin).code);
    }

    @Test
    public void knownAccountsLogIn() throws Exception {
        // This test does not use loginGuest, so it calls initUserManager itself.
        KOUserManager.getInstance().initUserManager(activity, 200756);
        PlatformServer.User known = server.addUser();
        Call[] logins = {
                r -> um.loginQQAccount(known.id, known.token, "qq", r),
                r -> um.loginWeixinAccount(known.id, known.token, r),
                r -> um.loginBaiduAccount(known.id, known.token, "bd", r)};
        int[] types = {UserManager.LOGIN_ACCOUNT_TYPE_QQ, UserManager.LOGIN_ACCOUNT_TYPE_WEIXIN, UserManager.LOGIN_ACCOUNT_TYPE_BAIDU};
        for (int i = 0; i < logins.length; i++) {
            assertEquals(0, (int) await(logins[i]).code);
            assertEquals(known.id, um.getLoginUserId());
            assertEquals(types[i], um.getLoginAccount().type);
        }
        // A guest login after the third-party logins registers exactly one new guest, whose token
        // matches the server's.
        int registered = server.hits("wc3/regit.do");
        assertEquals(0, (int) await(um::loginGuestAccount).code);
        assertEquals(registered + 1, server.hits("wc3/regit.do"));
        assertEquals(UserManager.LOGIN_ACCOUNT_TYPE_GUEST, um.getLoginAccount().type);
        assertEquals(server.getUser(um.getLoginUserId()).token, um.getLoginUserToken());
    }

    @Test
    public void refusedGuestTokenRegistersANewGuestAndNoNetworkGives201() throws Exception {
        int guest = loginGuest();
        // With the stored guest token refused, autoLogin registers a new guest instead of failing.
        server.getUser(guest).token = "refused";
        assertEquals(0, (int) await(um::autoLogin).code);
        assertNotEquals(guest, um.getLoginUserId());

        ConnectivityManager manager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network makes autoLogin fail with ERROR_NETWORK_DISCONNECT, and a
        // guest login fails the same way after uninit.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(UserManager.ERROR_NETWORK_DISCONNECT, (int) await(um::autoLogin).code);
        um.uninit();
        assertEquals(UserManager.ERROR_NETWORK_DISCONNECT, (int) await(um::loginGuestAccount).code);
    }

    @Test
    public void aStoredThirdPartyAccountLogsInUntilItIsCleared() throws Exception {
        // Storage is mounted first; the last test shows that accounts are written to external
        // storage only when it is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginGuest();
        PlatformServer.User known = server.addUser();
        assertEquals(0, (int) await(r -> um.loginQQAccount(known.id, known.token, "qq", r)).code);
        // With type ALL, autoLogin picks the stored QQ user; after a guest login, autoLogin with
        // type QQ no longer returns that user.
        um.setLoginAccountType(UserManager.LOGIN_ACCOUNT_TYPE_ALL);
        assertEquals(0, (int) await(um::autoLogin).code);
        assertEquals(known.id, um.getLoginUserId());

        assertEquals(0, (int) await(um::loginGuestAccount).code);
        um.setLoginAccountType(UserManager.LOGIN_ACCOUNT_TYPE_QQ);
        assertEquals(0, (int) await(um::autoLogin).code);
        assertNotEquals(known.id, um.getLoginUserId());
    }

    @Test
    public void refreshFetchesTheUserAgainAndTellsListeners() throws Exception {
        int id = loginGuest();
        int[] told = {0};
        // The one-element array lets the lambda count calls; the listener is removed after the
        // first call so that it does not outlive the test.
        UserManager.OnUserInfoChangeListener listener = () -> told[0]++;
        um.registerOnUserInfoChangeListener(listener);
        server.getUser(id).nickname = "Renamed";
        um.refreshUserInfo();
        idleUntil(() -> told[0] == 1);
        um.unregisterOnUserInfoChangeListener(listener);
        assertEquals("Renamed", um.getLoginUserNickName());
    }

    @Test
    public void accountsAreKeptInPreferencesOrOnMountedExternalStorage() throws Exception {
        // Unmounted, the folder is never created and deleteAllAccountsFromSD returns false, yet
        // the guest login still works.
        File dir = new File(Environment.getExternalStorageDirectory(), FileSystemBasicUtils.APP_SDCARD_FOLDER + "/.Accounts");
        int guest = loginGuest();
        assertFalse(dir.exists());
        assertFalse(um.deleteAllAccountsFromSD());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int registered = server.hits("wc3/regit.do");
        // After mounting, the same guest comes back without a registration, so it was kept without
        // external storage, and this login writes its file to the folder.
        assertEquals(guest, loginGuest());
        assertEquals(registered, server.hits("wc3/regit.do"));
        assertTrue(new File(dir, UserManager.ACCOUNT_FILE_NAME_GUEST).exists());
        assertTrue(um.deleteAllAccountsFromSD());
        // Deleting empties the folder but leaves the folder itself in place.
        assertEquals(0, dir.list().length);
    }
}
