package org.android.util.common;

/**
 * Build settings shared by the platform SDK.
 * Debug flag: 0 release, 1 public test, 2 and 3 inner test.
 */
public class Config {
    /** True in a test build. */
    public static boolean debug;

    /**
     * Read back by both getDebugFLag and getBuildMode; setting it leaves the debug field
     * unchanged.
     */
    private static int mDebugFlag;

    public static void setDebugFLag(int pFlag) {
        mDebugFlag = pFlag;
    }

    public static int getDebugFLag() {
        return mDebugFlag;
    }

    /**
     * The build mode told to the pay app; the debug flag.
     */
    public static int getBuildMode() {
        // Same value as getDebugFLag: 0 release, 1 public test, 2 or 3 inner test.
        return mDebugFlag;
    }
}
