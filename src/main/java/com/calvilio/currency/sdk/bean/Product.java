/*
 * Plain data holder for a product ID, its count and diamondCent value.
 */
package com.calvilio.currency.sdk.bean;

/**
 * 道具及其数量.
 */
public class Product {
    public int productID;
    public int count;
    public int diamondCent;
}
