/*
 * Plain data holder: the list of products a user holds, starting empty.
 */
package com.calvilio.currency.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 背包：所持有的道具.
 */
public class Bag {
    public List<Product> products = new ArrayList<Product>();
}
