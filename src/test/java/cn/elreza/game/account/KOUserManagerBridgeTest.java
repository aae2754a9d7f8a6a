/*
 * Tests two KOUserManager helpers under Robolectric. joinQQGroup starts a QQ group intent whose
 * data ends with the key when an activity can take it; otherwise it returns false and shows a
 * toast. readFileByLines joins a file's lines without separators and returns null for a missing
 * file.
 */
package cn.elreza.game.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvano.zom3d.AppTestCase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class KOUserManagerBridgeTest extends AppTestCase {

    @Test
    public void joinQQGroupStartsTheGroupIntentOrAsksForQQ() {
        KOUserManager.getInstance().initUserManager(activity, 200756);
        assertTrue(KOUserManager.getInstance().joinQQGroup("abcKey"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(started.getDataString().endsWith("abcKey"));

        // Makes Robolectric check that a started intent resolves; nothing handles the QQ scheme
        // here, so the second call fails.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(KOUserManager.getInstance().joinQQGroup("abcKey"));
        assertEquals("请安装QQ!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readFileByLinesJoinsTheLines() throws Exception {
        File file = new File(activity.getCacheDir(), "player.data");
        FileOutputStream out = new FileOutputStream(file);
        out.write("level=3\nscore=90\n".getBytes("utf-8"));
        out.close();
        // Line breaks are dropped: level=3 and score=90 join into level=3score=90.
        assertEquals("level=3score=90", KOUserManager.readFileByLines(file.getPath()));
        assertNull(KOUserManager.readFileByLines(new File(activity.getCacheDir(), "none").getPath()));
    }
}
