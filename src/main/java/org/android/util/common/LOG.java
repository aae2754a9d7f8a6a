/*
 * Static wrappers over android.util.Log under the fixed tag AndroidUtil. String.valueOf turns a
 * null message into the text null, and e(Throwable) logs the exception's message together with its
 * stack trace.
 */
package org.android.util.common;

import android.util.Log;

/**
 * Static logging over android.util.Log with a fixed tag.
 */
public class LOG {
    public static final String TAG = "AndroidUtil";

    public static void d(String pMsg) {
        Log.d(TAG, String.valueOf(pMsg));
    }

    public static void i(String pMsg) {
        Log.i(TAG, String.valueOf(pMsg));
    }

    public static void w(String pMsg) {
        Log.w(TAG, String.valueOf(pMsg));
    }

    public static void e(String pMsg) {
        Log.e(TAG, String.valueOf(pMsg));
    }

    public static void e(Throwable pThrowable) {
        Log.e(TAG, pThrowable == null ? "null" : String.valueOf(pThrowable.getMessage()), pThrowable);
    }
}
