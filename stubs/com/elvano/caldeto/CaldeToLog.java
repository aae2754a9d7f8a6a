/*
 * Stand-in for the CaldeTo SDK's analytics (the CaldeTo ads, sign-in, billing and analytics
 * SDK): prints each event and log policy and keeps the last ones for a test to read; nothing
 * is sent anywhere.
 */
package com.elvano.caldeto;

import android.app.Activity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CaldeToLog {

    private static final CaldeToLog INSTANCE = new CaldeToLog();

    private volatile Map<String, String> lastEvent;
    private volatile int lastPolicySeconds = -1;

    private CaldeToLog() {
    }

    public static CaldeToLog getInstance() {
        return INSTANCE;
    }

    public void logEvent(Activity activity, Map<String, String> event) {
        System.out.println("CaldeToLog.logEvent: " + event);
        lastEvent = event == null ? null
                : Collections.unmodifiableMap(new LinkedHashMap<String, String>(event));
    }

    public void setLogPolicy(Activity activity, int seconds) {
        System.out.println("CaldeToLog.setLogPolicy: every " + seconds + " s");
        lastPolicySeconds = seconds;
    }

    /** The last event logged (a read-only copy), or null before any. */
    public Map<String, String> getLastEvent() {
        return lastEvent;
    }

    /** The last policy's seconds, or -1 before any. */
    public int getLastPolicySeconds() {
        return lastPolicySeconds;
    }
}
