package cn.elreza.android.volley;

/**
 * Default retry policy: a fixed timeout and a fixed number of retries.
 */
public class DefaultRetryPolicy implements RetryPolicy {

    /** The default timeout in milliseconds. */
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    /** The default number of retries. */
    public static final int DEFAULT_MAX_RETRIES = 1;

    /** The timeout in milliseconds for each attempt. */
    protected int mCurrentTimeoutMs;

    /** The number of retries still allowed. */
    protected int mCurrentRetryCount;

    public DefaultRetryPolicy() {
        // With these defaults a request makes at most two attempts, each with 2500 ms to connect
        // and 2500 ms to read. The timeout does not grow between attempts.
        mCurrentTimeoutMs = DEFAULT_TIMEOUT_MS;
        mCurrentRetryCount = DEFAULT_MAX_RETRIES;
    }

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    /**
     * Uses up one retry, or throws the error when none is left.
     */
    @Override
    public void retry(VolleyError pError) throws VolleyError {
        // The count lives in this object and is never reset, so once it is used up every further
        // failure is rethrown at once.
        if (mCurrentRetryCount <= 0) {
            throw pError;
        }
        mCurrentRetryCount--;
    }
}
