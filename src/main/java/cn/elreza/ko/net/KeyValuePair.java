/*
 * Immutable key-value pair whose ordering, equality and hash all use the key first, then the
 * value, and allow null in either field. compareTo and equals share one null-aware compare, so two
 * pairs are equal exactly when compareTo returns 0.
 */
package cn.elreza.ko.net;

/**
 * A key and a value, ordered by key and then by value.
 */
public class KeyValuePair implements Comparable<KeyValuePair> {
    private final String mKey;
    private final String mValue;

    public KeyValuePair(String pKey, String pValue) {
        mKey = pKey;
        mValue = pValue;
    }

    @Override
    public int compareTo(KeyValuePair pOther) {
        int tempResult = compare(mKey, pOther.mKey);
        return tempResult != 0 ? tempResult : compare(mValue, pOther.mValue);
    }

    /** Null sorts before any text. */
    private static int compare(String pA, String pB) {
        if (pA == null) {
            return pB == null ? 0 : -1;
        }
        return pB == null ? 1 : pA.compareTo(pB);
    }

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (!(pObj instanceof KeyValuePair)) {
            return false;
        }
        KeyValuePair tempOther = (KeyValuePair) pObj;
        return compare(mKey, tempOther.mKey) == 0 && compare(mValue, tempOther.mValue) == 0;
    }

    @Override
    public int hashCode() {
        int tempHash = mKey == null ? 0 : mKey.hashCode();
        // Example: key "a" hashes to 97 and value "b" to 98, giving 31 * 97 + 98 = 3105. A null
        // part counts as 0.
        return 31 * tempHash + (mValue == null ? 0 : mValue.hashCode());
    }

    @Override
    public String toString() {
        return mKey + "=" + mValue;
    }
}
