/*
 * Stand-in for Google Play in-app billing's purchase record (used by the IabHelper
 * stand-in): the product, the order id and the developer payload.
 */
package com.example.android.trivialdrivesample.util;

public class Purchase {

    private final String sku;
    private final String orderId;
    private final String developerPayload;

    public Purchase(String sku, String orderId, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku + " order " + orderId;
    }
}
