/*
 * Stand-in for Google Play in-app billing's result type (used by the IabHelper stand-in):
 * a response code and a message; response 0 is success.
 */
package com.example.android.trivialdrivesample.util;

public class IabResult {

    private final int response;
    private final String message;

    /**
     * Keeps the message unchanged, while the sample's class appends the response description.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
