/*
 * Plain data holder for a queried order's ID, game, user and amount.
 */
package com.calvilio.currency.sdk.bean;

/**
 * 订单查询结果.
 */
public class OrderResult {
    public String orderID;
    public int gameID;
    public int userID;
    public int amount;
}
