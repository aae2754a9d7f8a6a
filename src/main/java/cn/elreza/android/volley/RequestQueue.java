package cn.elreza.android.volley;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests on worker threads over HttpURLConnection and delivers their results on the main
 * thread.
 */
public class RequestQueue {

    /** The requests added and not yet delivered. */
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();

    /**
     * Daemon threads do not keep the process alive. The cached pool starts a new thread whenever
     * none is idle, with no upper bound.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable pRunnable) {
            Thread thread = new Thread(pRunnable, "volley-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Adds a request; it runs on a worker thread and its result is delivered on the main thread.
     *
     * @param pRequest the request to run
     * @return the same request
     */
    public <T> Request<T> add(final Request<T> pRequest) {
        // Registered before it runs, so cancelAll reaches it while it is queued or running; finish
        // removes it.
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(pRequest);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(pRequest);
            }
        });
        return pRequest;
    }

    /**
     * Cancels every queued or running request whose tag equals the given one.
     *
     * @param pTag the tag to match; null cancels nothing
     */
    public void cancelAll(Object pTag) {
        if (pTag == null) {
            return;
        }
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                if (pTag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * Returns the default user agent: the system property http.agent, else a Dalvik-style default.
     * Never null.
     */
    static String defaultUserAgent() {
        String agent = System.getProperty("http.agent");
        if (agent == null) {
            // For example, on release 9 this gives "Dalvik/2.1.0 (Linux; U; Android 9)".
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + ")";
        }
        return agent;
    }

    /**
     * Worker thread: performs the request and posts its result to the main thread.
     */
    private <T> void execute(final Request<T> pRequest) {
        // A request canceled before it ran is removed without any callback.
        if (pRequest.isCanceled()) {
            finish(pRequest);
            return;
        }
        final Response.Listener<T> listener = pRequest.getListener();
        if (listener instanceof AjaxCallBack) {
            // Posted before the result, so on the main looper onStart always runs before delivery.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (!pRequest.isCanceled()) {
                        ((AjaxCallBack) listener).onStart();
                    }
                }
            });
        }

        Response<T> response;
        try {
            NetworkResponse networkResponse = perform(pRequest);
            // Any status outside 200 to 299 is handed to ServerError and is never parsed.
            if (networkResponse.statusCode >= 200 && networkResponse.statusCode < 300) {
                response = pRequest.parseNetworkResponse(networkResponse);
            } else {
                response = Response.error(new ServerError(networkResponse));
            }
        } catch (VolleyError e) {
            response = Response.error(e);
        }

        final Response<T> result = response;
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Removed from the set first, so a request canceled meanwhile is still dropped
                // from it. Canceling on the main thread before this runs stops delivery.
                finish(pRequest);
                if (pRequest.isCanceled()) {
                    return;
                }
                if (result.isSuccess()) {
                    pRequest.deliverResponse(result.result);
                } else {
                    pRequest.deliverError(result.error);
                }
            }
        });
    }

    /**
     * Opens the connection, retrying after a timeout or a failed connection for as long as the
     * request's retry policy allows.
     *
     * @throws VolleyError a NoConnectionError when no connection could be made, else a VolleyError
     *                     wrapping the cause
     */
    private NetworkResponse perform(Request<?> pRequest) throws VolleyError {
        // The policy belongs to the request, so retries used here stay used if the same request is
        // added again.
        RetryPolicy policy = pRequest.getRetryPolicy();
        while (true) {
            try {
                return open(pRequest, policy.getCurrentTimeout());
            } catch (SocketTimeoutException e) {
                policy.retry(new VolleyError(e));
            } catch (ConnectException e) {
                policy.retry(new NoConnectionError(e));
            } catch (NoRouteToHostException e) {
                policy.retry(new NoConnectionError(e));
            } catch (UnknownHostException e) {
                policy.retry(new NoConnectionError(e));
            } catch (IOException e) {
                throw new VolleyError(e);
            }
        }
    }

    /**
     * One attempt: sends the request and reads the whole reply, whatever its status.
     */
    private NetworkResponse open(Request<?> pRequest, int pTimeoutMs) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(pRequest.getUrl()).openConnection();
        try {
            // The same timeout bounds connecting and each read.
            connection.setConnectTimeout(pTimeoutMs);
            connection.setReadTimeout(pTimeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            for (Map.Entry<String, String> header : pRequest.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (pRequest.getMethod() == Request.Method.POST) {
                connection.setRequestMethod("POST");
                byte[] body = pRequest.getBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", pRequest.getBodyContentType());
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                }
            } else {
                connection.setRequestMethod("GET");
            }

            int status = connection.getResponseCode();
            // -1 means no status could be read from the reply; this fails at once without retry.
            if (status == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // Case-insensitive so StringRequest finds Content-Type whatever its case. The status
            // line comes under a null key, and only the first value of a repeated header is kept.
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // From 400 up the body is in the error stream, which may be null. readFully turns null
            // into an empty array, so data is never null.
            InputStream in = (status >= 400) ? connection.getErrorStream() : connection.getInputStream();
            return new NetworkResponse(status, readFully(in), headers);
        } finally {
            // Runs only after the body has been read, since readFully completes before the return.
            connection.disconnect();
        }
    }

    /**
     * Reads the stream to its end and closes it; a null stream gives an empty array.
     */
    private static byte[] readFully(InputStream pIn) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (pIn == null) {
            return bytes.toByteArray();
        }
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = pIn.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            pIn.close();
        }
        return bytes.toByteArray();
    }

    private void finish(Request<?> pRequest) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(pRequest);
        }
    }

    private static void postToMain(Runnable pRunnable) {
        new Handler(Looper.getMainLooper()).post(pRunnable);
    }
}
