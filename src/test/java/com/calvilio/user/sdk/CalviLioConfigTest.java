/*
 * Checks that launching UnityPlayerActivity fills the static CalviLioConfig.argsFromKO contract
 * from its intent. The contract comes either from separate legacy extras or from one encrypted
 * JSON extra, and a later launch with no extras still yields the last contract. The static field
 * is saved and restored so that other tests keep the contract they expect.
 */
package com.calvilio.user.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.elreza.ko.util.EncryptUtils;

import com.calvilio.user.sdk.bean.KoCpContract;
import com.elvano.zom3d.AppTestCase;
import com.elvano.zom3d.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CalviLioConfigTest extends AppTestCase {

    /**
     * Builds and sets up the activity with the intent, then returns whatever contract the launch
     * left in the static field.
     */
    private static KoCpContract launch(Intent pIntent) {
        Robolectric.buildActivity(UnityPlayerActivity.class, pIntent).setup();
        return CalviLioConfig.argsFromKO;
    }

    @Test
    public void launchIntentFillsTheContractAndALaterLaunchReadsItBack() throws Exception {
        KoCpContract saved = CalviLioConfig.argsFromKO;
        try {
            CalviLioConfig.argsFromKO = null;
            KoCpContract legacy = launch(new Intent().putExtra("KoProductId", 9).putExtra("KoLoginType", 2).putExtra("KoChannel", "ch")
                    .putExtra(CalviLioConfig.KEY_PLUGIN_HOST_PACKAGENAME, "host").putExtra(CalviLioConfig.KEY_PLUGIN_PACKAGENAME, "plugin"));
            assertEquals("9 2 ch host plugin", legacy.pid + " " + legacy.accountType + " " + legacy.koChannel + " "
                    + legacy.pluginHostPkgName + " " + legacy.pluginPkgName);

            String json = "{\"pid\":7,\"userID\":42,\"userToken\":\"tk\",\"koChannel\":\"ko\"}";
            KoCpContract contract = launch(new Intent().putExtra(CalviLioConfig.CONTRACT_JSON_FROM_KO, EncryptUtils.encrypt(json)));
            assertEquals("7 42 tk ko", contract.pid + " " + contract.userID + " " + contract.userToken + " " + contract.koChannel);
            // With the field cleared before an empty launch, the userID 42 that comes back is
            // taken from the earlier launch rather than from the field.
            CalviLioConfig.argsFromKO = null;
            assertEquals(42, launch(new Intent()).userID);
        } finally {
            CalviLioConfig.argsFromKO = saved;
        }
    }
}
