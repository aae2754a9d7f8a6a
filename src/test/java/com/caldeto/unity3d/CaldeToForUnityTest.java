/*
 * Drives the static CaldeToForUnity bridge as Unity would and checks its answers, which arrive as
 * messages to the Unity object CaldeTo, method OnCallback, with a JSON body of type, code and msg.
 * start resets the init flag, registers that object, inits with a game id and waits for the first
 * answer. Tests that call it therefore find the init answer at index 0 and later answers after it.
 * Event logging and log policy are checked through the CaldeToLog singleton instead.
 */
package com.caldeto.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elvano.caldeto.CaldeToLog;
import com.elvano.caldeto.CaldeToPay;
import com.elvano.zom3d.AppTestCase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class CaldeToForUnityTest extends AppTestCase {

    /**
     * Keeps only the recorded messages addressed to CaldeTo, oldest first, each as {method, body}.
     */
    private List<String[]> callbacks() {
        return unityMessages("CaldeTo");
    }

    /**
     * Checks that the indexed message went to OnCallback and parses its body; an index past the
     * end throws, so callers must first wait for enough messages.
     */
    private JSONObject callback(int pIndex) throws JSONException {
        List<String[]> list = callbacks();
        assertEquals("OnCallback", list.get(pIndex)[0]);
        return new JSONObject(list.get(pIndex)[1]);
    }

    private void start() throws Exception {
        // Clearing the flag makes startWithGameId init again even if an earlier test in the same
        // JVM left it set.
        CaldeToForUnity.isInited = false;
        CaldeToForUnity.setGameObject("CaldeTo", "OnCallback");
        CaldeToForUnity.startWithGameId("200756");
        // Init answers asynchronously, so the main looper is idled until exactly one answer has
        // come.
        idleUntil(() -> callbacks().size() == 1);
    }

    @Test
    public void startWithGameIdInitsOnceAndRefusesAnEmptyId() throws Exception {
        start();
        assertEquals("init", callback(0).getString("type"));
        assertEquals(1, callback(0).getInt("code"));

        // A repeat start with the same id is expected to send nothing; the sleep gives any stray
        // answer time to arrive before the empty id is tried.
        CaldeToForUnity.startWithGameId("200756");
        Thread.sleep(200);
        CaldeToForUnity.startWithGameId("");
        idleUntil(() -> callbacks().size() == 2);
        // Sleeping after the wait and counting again shows the empty id gave one answer and the
        // repeat start none.
        Thread.sleep(200);
        assertEquals(2, callbacks().size());
        assertEquals("init", callback(1).getString("type"));
        assertEquals(-1, callback(1).getInt("code"));
        // The failure text is whatever registeChannel returns for an empty id, computed here
        // rather than written out.
        assertEquals(CaldeToUtils.registeChannel(""), callback(1).getString("msg"));
    }

    @Test
    public void loginAnswersUnityWithTheSignIn() throws Exception {
        CaldeToForUnity.setGameObject("CaldeTo", "OnCallback");
        // start is not called, so the login answer is the first CaldeTo message; it is read
        // without idling, so it has to be sent during the call.
        CaldeToForUnity.login();
        assertEquals("login", callback(0).getString("type"));
        assertEquals(1, callback(0).getInt("code"));
    }

    @Test
    public void purchaseIsUnpaidAndNothingIsOwned() throws Exception {
        start();
        // Init's answer is at index 0, so the purchase answer is the second message.
        CaldeToForUnity.purchase("gem_pack", true);
        assertEquals("pay", callback(1).getString("type"));
        assertEquals(-1, callback(1).getInt("code"));
        CaldeToForUnity.enterGame();
        assertEquals(0, CaldeToPay.getInstance().ownedItems().size());
    }

    @Test
    public void logEventAndLogPolicyReachTheLog() throws Exception {
        CaldeToForUnity.logEvent("{\"event\":\"level_up\",\"level\":3}");
        assertEquals("level_up", CaldeToLog.getInstance().getLastEvent().get("event"));
        assertEquals("3", CaldeToLog.getInstance().getLastEvent().get("level"));
        // Text that is not JSON reaches the caller as a JSONException.
        try {
            CaldeToForUnity.logEvent("not json");
            fail();
        } catch (JSONException expected) {
        }

        // Levels 0 to 4 map by index to these intervals in seconds; for example, level 2 gives
        // 600.
        int[] seconds = {1, 300, 600, 900, 1800};
        for (int level = 0; level < seconds.length; level++) {
            CaldeToForUnity.setLogPolicy(level);
            assertEquals(seconds[level], CaldeToLog.getInstance().getLastPolicySeconds());
        }
        // The out-of-range levels 5 and -1 leave the last interval, 1800 from level 4, in place.
        CaldeToForUnity.setLogPolicy(5);
        CaldeToForUnity.setLogPolicy(-1);
        assertEquals(1800, CaldeToLog.getInstance().getLastPolicySeconds());
    }
}
