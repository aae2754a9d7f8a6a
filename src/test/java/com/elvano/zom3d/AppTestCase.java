package com.elvano.zom3d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.elreza.game.account.KOUserManager;

import com.calvilio.server.PlatformServer;
import com.calvilio.user.sdk.core.UserManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does: the stand-in server pointed at by the local settings file, then
 * UnityPlayerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected PlatformServer server;
    protected UnityPlayerActivity activity;

    @Before
    public void startApp() throws Exception {
        server = PlatformServer.getInstance();
        // Written before the activity starts, so its requests go to this server.
        server.writeLocalConfig();
        // sentMessages is static and outlives each test. Clearing it lets message counts start at
        // zero.
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected static void idleUntil(BooleanSupplier pCondition) throws InterruptedException {
        // The deadline is wall-clock time. The 10 ms sleep between idles lets work on other
        // threads post back to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!pCondition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Logs the device's guest in as the game does (initUserManager, autoLogin) and gives its id. */
    protected int loginGuest() throws InterruptedException {
        KOUserManager.getInstance().initUserManager(activity, 200756);
        // Counted before autoLogin, so only a new message to "Platform" ends the wait.
        int sent = unityMessages("Platform").size();
        KOUserManager.getInstance().autoLogin();
        idleUntil(() -> unityMessages("Platform").size() > sent);
        return UserManager.getInstance().getLoginUserId();
    }

    /** The {method, message} pairs Unity's object got, oldest first. */
    protected static List<String[]> unityMessages(String pGameObject) {
        List<String[]> list = new ArrayList<String[]>();
        // Copied under the list's own lock, in case messages are added while it is read.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                if (pGameObject.equals(message[0])) {
                    // message[0] is the object name and is dropped, leaving {method, message}.
                    list.add(new String[] {message[1], message[2]});
                }
            }
        }
        return list;
    }
}
