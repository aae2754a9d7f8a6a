package cn.elreza.ko.log;

import android.util.Log;

/**
 * Small logger over android.util.Log, tagged with the class's simple name.
 * Messages below the global level are dropped.
 */
public class Logger {
    /**
     * Volatile so a level set on one thread applies on all threads. The debug default writes every
     * level.
     */
    private static volatile int mGlobalLogLevel = LogLevel.LOG_LEVEL_DEBUG;

    private final String mTag;

    private Logger(String pTag) {
        mTag = pTag;
    }

    /**
     * Returns a logger whose tag is the simple name of the given class.
     */
    public static Logger getLogger(Class<?> pClazz) {
        return new Logger(pClazz.getSimpleName());
    }

    /**
     * Sets the lowest level that is written, one of the {@link LogLevel} constants.
     */
    public static void setGlobalLogLevel(int pLevel) {
        mGlobalLogLevel = pLevel;
    }

    private static boolean isEnabled(int pLevel) {
        // For example, with the level set to WARN (5), d and i are dropped while w and e are
        // written.
        return pLevel >= mGlobalLogLevel;
    }

    public void d(String pMsg) {
        if (isEnabled(LogLevel.LOG_LEVEL_DEBUG)) {
            // String.valueOf turns a null message into "null", which android.util.Log would not
            // accept.
            Log.d(mTag, String.valueOf(pMsg));
        }
    }

    public void i(String pMsg) {
        if (isEnabled(LogLevel.LOG_LEVEL_INFO)) {
            Log.i(mTag, String.valueOf(pMsg));
        }
    }

    public void w(String pMsg) {
        if (isEnabled(LogLevel.LOG_LEVEL_WARN)) {
            Log.w(mTag, String.valueOf(pMsg));
        }
    }

    public void e(String pMsg) {
        if (isEnabled(LogLevel.LOG_LEVEL_ERROR)) {
            Log.e(mTag, String.valueOf(pMsg));
        }
    }

    public void e(String pMsg, Throwable pThrowable) {
        if (isEnabled(LogLevel.LOG_LEVEL_ERROR)) {
            Log.e(mTag, String.valueOf(pMsg), pThrowable);
        }
    }

    public void e(Throwable pThrowable) {
        if (isEnabled(LogLevel.LOG_LEVEL_ERROR)) {
            // A null throwable logs the text "null" with no stack trace.
            Log.e(mTag, pThrowable == null ? "null" : String.valueOf(pThrowable.getMessage()), pThrowable);
        }
    }

    /**
     * Debug message built with {@link String#format(String, Object...)}.
     */
    public void dd(String pFormat, Object... pArgs) {
        if (isEnabled(LogLevel.LOG_LEVEL_DEBUG)) {
            // The format is built only when the level is enabled, so disabled calls do no string
            // building. A bad pattern throws from String.format.
            Log.d(mTag, String.format(pFormat, pArgs));
        }
    }

    /**
     * Info message built with {@link String#format(String, Object...)}.
     */
    public void ii(String pFormat, Object... pArgs) {
        if (isEnabled(LogLevel.LOG_LEVEL_INFO)) {
            Log.i(mTag, String.format(pFormat, pArgs));
        }
    }

    /**
     * Error message built with {@link String#format(String, Object...)}.
     */
    public void ee(String pFormat, Object... pArgs) {
        if (isEnabled(LogLevel.LOG_LEVEL_ERROR)) {
            Log.e(mTag, String.format(pFormat, pArgs));
        }
    }
}
