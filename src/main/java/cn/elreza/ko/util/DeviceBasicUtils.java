package cn.elreza.ko.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identifiers. Where the system gives none, a generated id kept in preferences is used,
 * so the result is never empty and stays the same on one device.
 */
public class DeviceBasicUtils {
    /** Preferences key of the generated fallback id. */
    public static final String SP_KEY_GENERATED_DEVICE_ID = "ko_generated_device_id";

    /**
     * ANDROID_ID, else the generated id.
     */
    public static String getUDID(Context pCtx) {
        String tempId = null;
        try {
            // A failed lookup leaves tempId null and takes the fallback below.
            tempId = Settings.Secure.getString(pCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // falls back below
        }
        // Both getters fall back to the same generated id, so they can return equal values.
        return TextUtils.isEmpty(tempId) ? getGeneratedId(pCtx) : tempId;
    }

    /**
     * The telephony device id (IMEI), else the generated id.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context pCtx) {
        String tempId = null;
        try {
            TelephonyManager tempManager = (TelephonyManager) pCtx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tempManager != null) {
                // May return null, e.g. on devices without telephony. That also takes the
                // fallback.
                tempId = tempManager.getDeviceId();
            }
        } catch (Exception e) {
            // SecurityException without READ_PHONE_STATE; falls back below
        }
        return TextUtils.isEmpty(tempId) ? getGeneratedId(pCtx) : tempId;
    }

    /**
     * Synchronized so two first calls cannot each generate and store a different id.
     */
    private static synchronized String getGeneratedId(Context pCtx) {
        String tempId = SharedPreferenceUtils.getString(pCtx, SP_KEY_GENERATED_DEVICE_ID, null);
        if (TextUtils.isEmpty(tempId)) {
            // A UUID without dashes: 32 hex characters.
            tempId = UUID.randomUUID().toString().replace("-", "");
            // commit writes before returning, so the next call reads this id back.
            SharedPreferenceUtils.setString(pCtx, SP_KEY_GENERATED_DEVICE_ID, tempId);
        }
        return tempId;
    }
}
