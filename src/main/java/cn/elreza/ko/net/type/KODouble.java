/*
 * Mutable serializable box for a double. Because setValue changes the hash, a box should not be
 * changed while it is a key in a hash map or set.
 */
package cn.elreza.ko.net.type;

import java.io.Serializable;

/**
 * Serializable holder of a double value (0 by default).
 */
public class KODouble implements Serializable {
    private static final long serialVersionUID = 1L;

    private double value;

    public KODouble() {
    }

    public KODouble(double pValue) {
        value = pValue;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double pValue) {
        value = pValue;
    }

    @Override
    public boolean equals(Object pObj) {
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==, so
        // equals stays consistent with Double.hashCode.
        return pObj instanceof KODouble && Double.compare(value, ((KODouble) pObj).value) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }
}
