/*
 * Stand-in for the CaldeTo SDK's sign-in (the CaldeTo ads, sign-in, billing and analytics
 * SDK): signs in a local guest whose id is made once per process.
 */
package com.elvano.caldeto;

import android.app.Activity;

import com.elvano.caldeto.callback.LoginCallBack;

import java.util.UUID;

public class CaldeToLogin {

    private static final String GUEST_ID = "guest-" + UUID.randomUUID();

    private CaldeToLogin() {
    }

    /** Answers at once: success naming the guest id. */
    public static void login(Activity activity, LoginCallBack callback) {
        String msg = "guest login: " + GUEST_ID;
        System.out.println("CaldeToLogin.login: " + msg);
        callback.onSuccess(msg);
    }
}
