/*
 * Stand-in for Google Play in-app billing (the sample IabHelper): no purchase screen is
 * shown and billing answers unpaid, so a purchase fails at once with "billing unavailable",
 * unless a test calls IabHelper.setPaidForTest(true).
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    /** Google Play billing response: success. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /** Google Play billing response: billing unavailable. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** Told when a purchase flow ends; info is null on failure. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private static volatile boolean paidForTest;

    // The running purchase flow, until its activity result comes back.
    private boolean flowRunning;
    private int flowRequestCode;

    /**
     * Both arguments are ignored; the real helper keeps them and needs startSetup before any
     * purchase.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Starts a purchase flow and answers the listener at once: failure (billing unavailable)
     * with no purchase, or success when a test set paid. The flow then waits for its
     * activity result, which handleActivityResult takes.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        synchronized (this) {
            flowRunning = true;
            flowRequestCode = requestCode;
        }
        IabResult result;
        Purchase purchase = null;
        if (paidForTest) {
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful (test)");
            purchase = new Purchase();
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing unavailable: not paid");
        }
        System.out.println("IabHelper.launchPurchaseFlow: " + sku + " (request " + requestCode
                + ") -> " + result.getMessage());
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /** True when requestCode is the running flow's; that flow then ends. */
    public synchronized boolean handleActivityResult(int requestCode, int resultCode,
            Intent data) {
        // The real helper answers a successful purchase's listener here; this stub answered it at
        // launch.
        if (!flowRunning || requestCode != flowRequestCode) {
            return false;
        }
        flowRunning = false;
        System.out.println("IabHelper.handleActivityResult: flow " + requestCode + " finished");
        return true;
    }

    /** Test only: makes purchases succeed (true) or fail as billing does (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
