/*
 * Carries the order ID, game, user, amount and pay type of a finished charge, and converts it to
 * and from JSON with Gson.
 */
package com.calvilio.currency.sdk.bean;

import com.google.gson.Gson;

/**
 * 充值完成信息
 */
public class ChargeResult {
    public String orderID;
    public int gameID;
    public int userID;
    public int amount;
    public int payType;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static ChargeResult fromJson(String json) {
        return new Gson().fromJson(json, ChargeResult.class);
    }
}
