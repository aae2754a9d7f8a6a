package cn.elreza.android.volley;

/**
 * Retry policy for a request.
 */
public interface RetryPolicy {

    /**
     * Returns the current timeout in milliseconds, used for both connecting and reading.
     */
    public int getCurrentTimeout();

    /**
     * Returns how many more retries are allowed.
     */
    public int getCurrentRetryCount();

    /**
     * Prepares for the next retry.
     *
     * @param pError the error of the last attempt
     * @throws VolleyError the given error, when no retry is left
     */
    public void retry(VolleyError pError) throws VolleyError;
}
