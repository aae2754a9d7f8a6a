package cn.elreza.android.volley;

import android.content.Context;

/**
 * Gives the one request queue the whole process shares.
 */
public class VolleyUtil {

    private static RequestQueue mQueue;

    /**
     * Returns the shared queue, making it on the first call.
     */
    public static synchronized RequestQueue getQueue() {
        // Synchronized so callers racing on the first call share one queue. The queue is never
        // shut down, and its daemon workers do not keep the process alive.
        if (mQueue == null) {
            mQueue = new RequestQueue();
        }
        return mQueue;
    }

    /**
     * Returns the shared queue; the context is not needed.
     */
    public static RequestQueue getQueue(Context pContext) {
        return getQueue();
    }

    /**
     * Returns the shared queue. As with Volley's HttpURLConnection stack, the user agent is not
     * sent: requests carry the default one (callers append theirs in getHeaders).
     *
     * @param pContext   not needed
     * @param pUserAgent not needed
     */
    public static RequestQueue getQueue(Context pContext, String pUserAgent) {
        return getQueue();
    }
}
