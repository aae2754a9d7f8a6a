package cn.elreza.ko.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting helpers.
 */
public class FormatUtils {
    /**
     * Returns the local calendar day of the time as "yyyy-MM-dd".
     */
    public static String parseDate(long pMillis) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe. It uses the default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(pMillis));
    }
}
