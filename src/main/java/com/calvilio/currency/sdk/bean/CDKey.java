/*
 * Pairs a redeem key code with the products it grants, starting empty.
 */
package com.calvilio.currency.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换码及其兑换所得.
 */
public class CDKey {
    public String keyCode;
    public List<Product> products = new ArrayList<Product>();
}
