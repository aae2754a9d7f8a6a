package cn.elreza.ko.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in one private preferences file.
 */
public class SharedPreferenceUtils {
    /** Name of the preferences file. */
    public static final String PREFS_NAME = "ko_preferences";

    private static SharedPreferences getPrefs(Context pCtx) {
        // The platform caches the SharedPreferences instance per name, so repeated lookups are
        // cheap.
        return pCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context pCtx, String pKey, int pDefault) {
        return getPrefs(pCtx).getInt(pKey, pDefault);
    }

    public static void setInt(Context pCtx, String pKey, int pValue) {
        // commit blocks until the value is on disk, so a caller on the main thread waits for the
        // write.
        getPrefs(pCtx).edit().putInt(pKey, pValue).commit();
    }

    public static String getString(Context pCtx, String pKey, String pDefault) {
        return getPrefs(pCtx).getString(pKey, pDefault);
    }

    /**
     * Stores the text; a null value removes the key.
     */
    public static void setString(Context pCtx, String pKey, String pValue) {
        getPrefs(pCtx).edit().putString(pKey, pValue).commit();
    }

    public static void delete(Context pCtx, String pKey) {
        // Removing a key that is absent changes nothing.
        getPrefs(pCtx).edit().remove(pKey).commit();
    }
}
