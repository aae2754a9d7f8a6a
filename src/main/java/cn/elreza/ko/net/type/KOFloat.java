/*
 * Mutable serializable box for a float. Because setValue changes the hash, a box should not be
 * changed while it is a key in a hash map or set.
 */
package cn.elreza.ko.net.type;

import java.io.Serializable;

/**
 * Serializable holder of a float value (0 by default).
 */
public class KOFloat implements Serializable {
    private static final long serialVersionUID = 1L;

    private float value;

    public KOFloat() {
    }

    public KOFloat(float pValue) {
        value = pValue;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float pValue) {
        value = pValue;
    }

    @Override
    public boolean equals(Object pObj) {
        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f, unlike ==, so
        // equals stays consistent with Float.hashCode.
        return pObj instanceof KOFloat && Float.compare(value, ((KOFloat) pObj).value) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(value);
    }
}
