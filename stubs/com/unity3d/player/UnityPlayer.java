/*
 * Stand-in for the Unity engine's UnityPlayer: an empty view the activity shows, the current
 * activity, and UnitySendMessage, which prints each message and keeps it in a list instead of
 * handing it to a Unity scene.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** The activity of the last UnityPlayer made. */
    public static Activity currentActivity;

    /**
     * Every message sent, oldest first, each as {gameObject, method, message}.
     * Synchronized; hold its lock while iterating.
     */
    public static final List<String[]> sentMessages =
            Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Activity activity) {
        // No engine starts here, unlike Unity's player, which loads and runs the native engine.
        super(activity);
        currentActivity = activity;
    }

    /** Prints the message and records it; safe to call from any thread. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnityPlayer.UnitySendMessage: " + gameObject + "." + method
                + "(" + message + ")");
        sentMessages.add(new String[] {gameObject, method, message});
    }
}
