package cn.elreza.game.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calvilio.user.sdk.core.UserManager;
import com.elvano.zom3d.AppTestCase;

import org.junit.Test;

public class KOUserManagerTest extends AppTestCase {

    @Test
    public void autoLoginRegistersAGuestOnANewDeviceAndLogsItInLater() throws Exception {
        int registered = server.hits("wc3/regit.do");
        int infos = server.hits("wc3/getuserinfo.do");
        int logins = server.hits("wc3/login.do");
        KOUserManager.getInstance().initUserManager(activity, 200756);

        KOUserManager.getInstance().autoLogin();
        idleUntil(() -> unityMessages("Platform").size() == 1);
        assertEquals("onAccountLoginSuccess", unityMessages("Platform").get(0)[0]);
        assertEquals(registered + 1, server.hits("wc3/regit.do"));
        assertEquals(infos + 1, server.hits("wc3/getuserinfo.do"));
        int userId = UserManager.getInstance().getLoginUserId();
        assertNotNull(server.getUser(userId));
        assertEquals(server.getUser(userId).nickname, UserManager.getInstance().getLoginUserNickName());

        KOUserManager.getInstance().autoLogin();
        idleUntil(() -> unityMessages("Platform").size() == 2);
        assertEquals("onAccountLoginSuccess", unityMessages("Platform").get(1)[0]);
        assertEquals(logins + 1, server.hits("wc3/login.do"));
        assertEquals(registered + 1, server.hits("wc3/regit.do"));
        assertEquals(userId, UserManager.getInstance().getLoginUserId());
    }
}
