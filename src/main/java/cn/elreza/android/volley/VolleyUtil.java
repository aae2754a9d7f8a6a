package cn.elreza.android.volley;

import android.content.Context;

/**
 * Gives the one request queue the whole process shares.
 */
public class VolleyUtil {

    private static RequestQueue sQueue;

    /**
     * Returns the shared queue, making it on the first call.
     */
    public static synchronized RequestQueue getQueue() {
        if (sQueue == null) {
            sQueue = new RequestQueue();
        }
        return sQueue;
    }

    /**
     * Returns the shared queue; the context is not needed.
     */
    public static RequestQueue getQueue(Context pContext) {
        return getQueue();
    }

    /**
     * Returns the shared queue. The first user agent given is kept for all later requests; later
     * ones are ignored.
     *
     * @param pContext   not needed
     * @param pUserAgent the user agent to send
     */
    public static synchronized RequestQueue getQueue(Context pContext, String pUserAgent) {
        RequestQueue queue = getQueue();
        queue.keepUserAgent(pUserAgent);
        return queue;
    }
}
