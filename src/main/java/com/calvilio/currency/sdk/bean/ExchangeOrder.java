/*
 * Plain data holder for one product ID and how many of it.
 */
package com.calvilio.currency.sdk.bean;

/**
 * 兑换订单：用钻石兑换的道具及数量.
 */
public class ExchangeOrder {
    public int productID;
    public int count;
}
