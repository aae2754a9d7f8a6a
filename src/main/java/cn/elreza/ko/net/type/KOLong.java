/*
 * Mutable serializable box for a long. Because setValue changes the hash, a box should not be
 * changed while it is a key in a hash map.
 */
package cn.elreza.ko.net.type;

import java.io.Serializable;

/**
 * Serializable holder of a long value (0 by default).
 */
public class KOLong implements Serializable {
    private static final long serialVersionUID = 1L;

    private long value;

    public KOLong() {
    }

    public KOLong(long pValue) {
        value = pValue;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long pValue) {
        value = pValue;
    }

    @Override
    public boolean equals(Object pObj) {
        return pObj instanceof KOLong && Long.compare(value, ((KOLong) pObj).value) == 0;
    }

    @Override
    public int hashCode() {
        // This XORs the high 32 bits into the low ones, so 1L << 32 and 1L both hash to 1, while
        // equals still tells them apart.
        return Long.hashCode(value);
    }
}
