/*
 * Test HTTP server bound to a free loopback port. Each request is recorded as a Hit, then answered
 * from a queue of replies that hold status, text and delay. Each queued reply is used once, in
 * order, and once the queue is empty the last one taken is repeated. Rec turns KOResponseCallback
 * events into strings for assertions. enc and form mirror how the platform encodes replies and
 * form data.
 */
package cn.elreza.ko.net;

import static java.nio.charset.StandardCharsets.UTF_8;

import cn.elreza.ko.util.EncryptUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/** A tiny HTTP server on 127.0.0.1 for tests: keeps what arrives, answers with the queued replies. */
public class TestServer {

    /**
     * A success reply with status 0, code 0 and empty data; tests pass it through enc before
     * queuing it.
     */
    public static final String OK = "{\"status\":0,\"code\":0,\"message\":\"ok\",\"data\":\"\"}";

    /** One request as it arrived. */
    public static class Hit {
        public String method, query, type, agent;
        public byte[] body;
        /**
         * Set when the Hit is built at the start of serve.
         */
        public long at = System.currentTimeMillis();

        public String body() {
            return new String(body, UTF_8);
        }
    }

    /** Records the callbacks of a request: start, ok, fail<code>, error<code>, end. */
    public static class Rec<T> implements KOResponseCallback<Response<T>> {
        public final List<String> events = new ArrayList<String>();
        public Response<T> resp;

        public void beforeRequestStart() { events.add("start"); }
        public void onResponseSucceed(Response<T> r) { resp = r; events.add("ok"); }
        /**
         * The failure event carries the response code, for example fail13.
         */
        public void onResponseFailure(Response<T> r) { resp = r; events.add("fail" + r.code); }
        public void onRequestError(int c, String m) { events.add("error" + c); }
        public void afterResponseEnd() { events.add("end"); }
        public boolean ended() { return events.contains("end"); }
    }

    /**
     * Copy-on-write lists, because the pool threads add while the test thread reads.
     */
    public final List<Hit> hits = new CopyOnWriteArrayList<Hit>();
    private final List<Object[]> mReplies = new CopyOnWriteArrayList<Object[]>();
    /**
     * Reply most recently taken from the queue; reused while the queue is empty.
     */
    private Object[] mLast;
    private final HttpServer mServer;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, and url() reads it back.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A thread pool lets a delayed reply sleep without blocking other requests.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Queues a reply after pDelayMs; each is used once, in turn, and the last one used then repeats. */
    public TestServer reply(int pStatus, String pText, long pDelayMs) {
        mReplies.add(new Object[] {pStatus, pText, pDelayMs});
        return this;
    }

    public TestServer reply(String pText) {
        return reply(200, pText, 0);
    }

    public Hit last() {
        return hits.get(hits.size() - 1);
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The JSON encrypted and URL-encoded as the platform sends it. */
    public static String enc(String pJson) throws Exception {
        return URLEncoder.encode(EncryptUtils.encrypt(pJson), "UTF-8");
    }

    public static Map<String, String> form(String pForm) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        // A null form gives an empty map, and values may contain = since only the first one
        // splits.
        for (String pair : pForm == null ? new String[0] : pForm.split("&")) {
            String[] kv = pair.split("=", 2);
            // A key without = maps to an empty string.
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private void serve(HttpExchange pExchange) throws IOException {
        Hit hit = new Hit();
        hit.method = pExchange.getRequestMethod();
        hit.query = pExchange.getRequestURI().getRawQuery();
        hit.type = pExchange.getRequestHeaders().getFirst("Content-Type");
        hit.agent = pExchange.getRequestHeaders().getFirst("User-Agent");
        hit.body = pExchange.getRequestBody().readAllBytes();
        hits.add(hit);
        // Takes the next queued reply and remembers it; with the queue empty, the last one
        // repeats.
        Object[] reply = mReplies.isEmpty() ? mLast : (mLast = mReplies.remove(0));
        try {
            // The delay is slept before answering, so a client with a shorter timeout gives up
            // first.
            Thread.sleep((Long) reply[2]);
        } catch (InterruptedException e) {
            // If interrupted, the exchange is dropped without a reply.
            return;
        }
        byte[] bytes = ((String) reply[1]).getBytes(UTF_8);
        // A length of -1 tells HttpServer there is no body; 0 would mean chunked.
        pExchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
        pExchange.getResponseBody().write(bytes);
        pExchange.close();
    }
}
