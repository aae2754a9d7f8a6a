/*
 * Runs as a Robolectric test that prepares the shared PlatformServer and prints its URL, builds
 * and starts UnityPlayerActivity, then makes the account and CaldeToForUnity start-up calls. It
 * then pumps the main looper until UnityPlayer has recorded two messages or the deadline passes.
 */
package com.elvano.zom3d;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.elreza.game.account.KOUserManager;

import com.caldeto.unity3d.CaldeToForUnity;
import com.calvilio.server.PlatformServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would and plays the part of Unity's scripts: the calls a game script
 * makes first, against the stand-in platform server. Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static final int GAME_ID = 200756;

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.getInstance();
        server.writeLocalConfig();
        System.out.println("Platform server: " + server.getUrl());

        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("UnityPlayerActivity started: " + activity.getLocalClassName());

        KOUserManager.getInstance().initUserManager(activity, GAME_ID);
        KOUserManager.getInstance().autoLogin();
        CaldeToForUnity.setGameObject("CaldeTo", "OnCaldeToCallback");
        CaldeToForUnity.startWithGameId(String.valueOf(GAME_ID));

        // The deadline is 20000 ms from now, so the loop below stops after about 20 seconds even
        // if fewer than two messages arrive.
        long end = System.currentTimeMillis() + 20000;
        while (UnityPlayer.sentMessages.size() < 2 && System.currentTimeMillis() < end) {
            // idle() runs the tasks queued on the main looper, where RequestQueue posts its
            // results, so pending callbacks run here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The count is printed even when the deadline ran out, so a count below 2 means the wait
        // timed out.
        System.out.println("Unity got " + UnityPlayer.sentMessages.size() + " message(s).");
    }
}
