/*
 * Mutable serializable box for an int. Because setValue changes the hash, a box should not be
 * changed while it is a key in a hash map or set.
 */
package cn.elreza.ko.net.type;

import java.io.Serializable;

/**
 * Serializable holder of a int value (0 by default).
 */
public class KOInteger implements Serializable {
    private static final long serialVersionUID = 1L;

    private int value;

    public KOInteger() {
    }

    public KOInteger(int pValue) {
        value = pValue;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int pValue) {
        value = pValue;
    }

    @Override
    public boolean equals(Object pObj) {
        // Integer.compare returns 0 only for equal values, so this matches ==. The hash is the
        // value itself, so 7 hashes to 7.
        return pObj instanceof KOInteger && Integer.compare(value, ((KOInteger) pObj).value) == 0;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }
}
