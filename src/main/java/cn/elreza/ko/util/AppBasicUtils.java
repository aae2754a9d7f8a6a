package cn.elreza.ko.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's version and distribution channel.
 */
public class AppBasicUtils {
    /** Name of the application meta-data entry that holds the channel. */
    public static final String META_DATA_KO_CHANNEL = "KO_CHANNEL";
    /** Channel returned when the manifest names none. */
    public static final String CHANNEL_UNKNOWN = "unknown";

    /**
     * The app's versionCode, or 0 when it cannot be read.
     */
    public static int getVersionCode(Context pCtx) {
        try {
            // Flags 0 suffices: only the basic version fields are read.
            PackageInfo tempInfo = pCtx.getPackageManager().getPackageInfo(pCtx.getPackageName(), 0);
            return tempInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context pCtx) {
        try {
            PackageInfo tempInfo = pCtx.getPackageManager().getPackageInfo(pCtx.getPackageName(), 0);
            return tempInfo.versionName != null ? tempInfo.versionName : "";
        } catch (Exception e) {
            // A null versionName and any failure both give "", never null.
            return "";
        }
    }

    /**
     * The channel from the application meta-data {@link #META_DATA_KO_CHANNEL}, or "unknown".
     */
    public static String getKOChannel(Context pCtx) {
        try {
            ApplicationInfo tempInfo = pCtx.getPackageManager()
                    .getApplicationInfo(pCtx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle tempMeta = tempInfo.metaData;
            // Bundle.get returns the stored type; a numeric channel in the manifest is not a
            // String, hence toString below.
            Object tempValue = tempMeta != null ? tempMeta.get(META_DATA_KO_CHANNEL) : null;
            // An empty value counts as no channel.
            if (tempValue != null && tempValue.toString().length() > 0) {
                return tempValue.toString();
            }
        } catch (Exception e) {
            // falls through to unknown
        }
        return CHANNEL_UNKNOWN;
    }
}
