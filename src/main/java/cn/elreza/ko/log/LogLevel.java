package cn.elreza.ko.log;

/**
 * Log levels for {@link Logger}; a higher value is more severe.
 */
public class LogLevel {
    /**
     * Same values as the DEBUG, INFO, WARN and ERROR constants of android.util.Log.
     */
    public static final int LOG_LEVEL_DEBUG = 3;
    public static final int LOG_LEVEL_INFO = 4;
    public static final int LOG_LEVEL_WARN = 5;
    public static final int LOG_LEVEL_ERROR = 6;
}
