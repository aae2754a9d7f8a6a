/*
 * Stand-in for the CaldeTo SDK's ads (the CaldeTo ads, sign-in, billing and analytics SDK):
 * there is never an ad to show.
 */
package com.elvano.caldeto;

import android.app.Activity;

public class CaldeToAd {

    private static final CaldeToAd INSTANCE = new CaldeToAd();

    private CaldeToAd() {
    }

    public static CaldeToAd getInstance() {
        return INSTANCE;
    }

    /** Shows nothing: there is no ad. */
    public void ShowAdPage(Activity activity) {
        System.out.println("CaldeToAd.ShowAdPage: no ad to show");
    }

    /** No ad is ever available. */
    public static boolean isCanShow(Activity activity) {
        return false;
    }
}
