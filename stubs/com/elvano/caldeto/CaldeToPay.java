/*
 * Stand-in for the CaldeTo SDK's billing (the CaldeTo ads, sign-in, billing and analytics
 * SDK): billing answers unpaid, so every purchase fails and nothing is owned, unless a test
 * calls setPaidForTest(true).
 */
package com.elvano.caldeto;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CaldeToPay {

    /** Code for a paid purchase. */
    public static final int PAY_SUCCESS = 1;
    /** Code for a failed or unpaid purchase. */
    public static final int PAY_FAILED = -1;

    /** Told the result of each pay call. */
    public interface PayResultListener {
        void onPayResult(int code, String productId, String msg);
    }

    private static final CaldeToPay INSTANCE = new CaldeToPay();

    private final Set<String> owned = new LinkedHashSet<String>();
    private volatile PayResultListener listener;
    private volatile boolean paidForTest;

    private CaldeToPay() {
    }

    public static CaldeToPay getInstance() {
        return INSTANCE;
    }

    /** Starts billing on the activity; results go to the listener. */
    public void init(Activity activity, PayResultListener listener) {
        System.out.println("CaldeToPay.init: " + activity);
        this.listener = listener;
    }

    /** The product ids owned; empty unless a test made a forever item paid. */
    public synchronized List<String> ownedItems() {
        List<String> items = new ArrayList<String>(owned);
        System.out.println("CaldeToPay.ownedItems: " + items);
        return items;
    }

    /** Fails unless a test set paid; a paid forever item becomes owned. */
    public void pay(String productId, boolean isForever) {
        int code;
        String msg;
        if (paidForTest) {
            if (isForever) {
                synchronized (this) {
                    owned.add(productId);
                }
            }
            code = PAY_SUCCESS;
            msg = "paid";
        } else {
            code = PAY_FAILED;
            msg = "billing unavailable: not paid";
        }
        System.out.println("CaldeToPay.pay: " + productId + " forever=" + isForever
                + " -> " + code + " " + msg);
        PayResultListener l = listener;
        if (l != null) {
            l.onPayResult(code, productId, msg);
        } else {
            System.out.println("CaldeToPay.pay: no result listener (init not called)");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("CaldeToPay.onActivityResult: " + requestCode + ", " + resultCode);
    }

    public void onDestroy(Activity activity) {
        System.out.println("CaldeToPay.onDestroy: " + activity);
    }

    /** Test only: makes pay succeed (true) or fail as billing does (false). */
    public void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
