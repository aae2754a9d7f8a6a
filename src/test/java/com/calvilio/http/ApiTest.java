/*
 * Checks how Api chooses server hosts. A local settings file under external storage supplies the
 * user, open, pay and product hosts for ids 1 to 4. In the second test, which writes no file,
 * Config's debug flag picks one of four host sets. Ids outside 1 to 4 throw, and version numbers
 * map to path prefixes.
 */
package com.calvilio.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Environment;

import cn.elreza.ko.misc.VSBuildConfig;

import java.io.File;
import java.nio.file.Files;

import org.android.util.common.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Test
    public void getHostTakesTheHostsOfTheLocalSettingsFile() throws Exception {
        // The path comes from VSBuildConfig's directory and file names; mkdirs is needed because
        // fresh test storage lacks the directory.
        File dir = new File(Environment.getExternalStorageDirectory(), VSBuildConfig.LOCAL_CONFIG_DIR);
        dir.mkdirs();
        Files.write(new File(dir, VSBuildConfig.LOCAL_CONFIG_FILE).toPath(),
                "user=http://u\nopen=http://o\npay=http://p\nproduct=http://r\n".getBytes());
        assertEquals("http://u http://o http://p http://r",
                Api.getHost(1) + " " + Api.getHost(2) + " " + Api.getHost(3) + " " + Api.getHost(4));
    }

    @Test
    public void withoutTheFileTheDebugFlagChoosesAndBadIdsThrow() {
        // The flag is static, so it is saved and restored in finally to leave later tests
        // unaffected.
        int flag = Config.getDebugFLag();
        try {
            Config.setDebugFLag(0);
            assertEquals(Api.Host.user, Api.getHost(Api.HOSTID_USER));
            // With flag 0 the full URL joins the pay host, the version 3 prefix wc3 and the
            // ClientCheckOrder path.
            assertEquals("https://pay.platform.example/wc3/clientCheckOrder.do",
                    new CalviLioRequest(Api.HOSTID_PAY, Api.VERSION_3, Api.ClientCheckOrder).getFullUrl());
            Config.setDebugFLag(1);
            assertEquals(Api.Host_Debug.open, Api.getHost(Api.HOSTID_OPEN));
            Config.setDebugFLag(2);
            assertEquals(Api.Host_Debug_inner.pay, Api.getHost(Api.HOSTID_PAY));
            Config.setDebugFLag(3);
            assertEquals(Api.Host_Debug_inner2.product, Api.getHost(Api.HOSTID_PRODUCT));
        } finally {
            Config.setDebugFLag(flag);
        }
        // 0 and 5 lie just outside the valid ids 1 to 4.
        for (int id : new int[] {0, 5}) {
            try {
                Api.getHost(id);
                fail("id " + id);
            } catch (RuntimeException e) {
                assertEquals("Unknown Host! hostID is out of host range", e.getMessage());
            }
        }
        assertEquals("wc4 wc3", Api.getVersion(4) + " " + Api.getVersion(3));
    }
}
