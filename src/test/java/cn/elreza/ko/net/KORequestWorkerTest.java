/*
 * Exercises KORequestWorker end to end against a TestServer started fresh for each test and
 * stopped after it. request() targets wc3/t.do with a=1, and replies are parsed into Bean, whose
 * KO number wrappers show how quoted, empty and bare values are read. run sends by POST or GET,
 * and await advances the main looper in 10 ms steps until the Rec callback records end. Tests
 * cover encrypted and plain modes, a JSON body, error codes, a single resend after 400, secure
 * signing, the reply cache under each policy, and delayed, retried and cancelled requests.
 */
package cn.elreza.ko.net;

import static cn.elreza.ko.net.KORequestWorker.*;
import static cn.elreza.ko.net.NetRequestCacheManager.*;
import static cn.elreza.ko.net.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import cn.elreza.android.volley.toolbox.StringRequest;
import cn.elreza.ko.net.type.*;
import cn.elreza.ko.util.EncryptUtils;

import com.elvano.zom3d.AppTestCase;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KORequestWorkerTest extends AppTestCase {

    /**
     * Each field type gets its own case in the first test's reply: a quoted int, an empty string,
     * a quoted float and a bare double.
     */
    public static class Bean {
        KOInteger i;
        KOLong l;
        KOFloat f;
        KODouble d;
    }

    private TestServer srv;

    @Before
    public void startServer() throws Exception {
        srv = new TestServer();
    }

    @After
    public void stopServer() {
        srv.stop();
    }

    private KORequest request() {
        // Base URL, version segment wc3 and relative path t.do; the test server answers any path.
        KORequest req = new KORequest(srv.url(), "wc3", "t.do");
        req.put("a", "1");
        return req;
    }

    private Rec<Bean> run(KORequestWorker<Bean> pWorker, KORequest pReq, int pMethod) throws Exception {
        Rec<Bean> rec = new Rec<Bean>();
        if (pMethod == REQ_METHOD_POST) {
            pWorker.doPostRequest(activity, pReq, Bean.class, rec);
        } else {
            pWorker.doGetRequest(activity, pReq, Bean.class, rec);
        }
        return await(rec);
    }

    private static Rec<Bean> await(Rec<Bean> pRec) throws Exception {
        idleUntil(() -> {
            // Each poll also advances the main looper 10 ms, so posted callbacks and delays can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return pRec.ended();
        });
        return pRec;
    }

    private Rec<Bean> cached(int pPolicy, long pMs) throws Exception {
        // Sends the standard request by GET through a worker built with a cache policy and a
        // duration in ms.
        return run(new KORequestWorker<Bean>(pPolicy, pMs), request(), REQ_METHOD_GET);
    }

    private void noNetwork() {
        // Clears the active network so the worker sees the device as offline.
        shadowOf((ConnectivityManager) activity.getApplication().getSystemService("connectivity")).setActiveNetworkInfo(null);
    }

    @Test
    public void postAndGetSendTheParamsAsEncryptedDataAndParseTheReply() throws Exception {
        // The reply is encrypted and URL-encoded by enc; l is an empty string and must read as 0.
        srv.reply(enc("{\"status\":0,\"code\":0,\"message\":\"ok\",\"data\":{\"i\":\"7\",\"l\":\"\",\"f\":\"1.5\",\"d\":2.5}}"));
        // Expected User-Agent: the Volley default, then /, then KORequest.userAgent.
        String agent = new StringRequest(0, "", null, null).getHeaders().get("User-Agent") + "/" + KORequest.userAgent;
        for (int method : new int[] {REQ_METHOD_POST, REQ_METHOD_GET}) {
            KORequest req = request();
            // g goes on the query string for POST as well, while a travels inside the encrypted
            // data field.
            req.putAsGET("g", "2");
            Rec<Bean> rec = run(new KORequestWorker<Bean>(), req, method);
            assertEquals("[start, ok, end]", rec.events.toString());
            Bean bean = rec.resp.data;
            assertEquals(7, bean.i.getValue());
            assertEquals(0, bean.l.getValue());
            assertEquals(1.5f, bean.f.getValue(), 0);
            assertEquals(2.5, bean.d.getValue(), 0);
            Hit hit = srv.last();
            assertEquals(method == REQ_METHOD_POST ? "POST" : "GET", hit.method);
            assertEquals(agent, hit.agent);
            assertEquals("2", form(hit.query).get("g"));
            String data = form(method == REQ_METHOD_POST ? hit.body() : hit.query).get("data");
            assertEquals("1", new JSONObject(EncryptUtils.decrypt(data)).get("a"));
        }
        assertTrue(agent, agent.startsWith("Dalvik/"));
    }

    @Test
    public void plainParamsPlainRepliesAndFailedStatus() throws Exception {
        // A plain URL-encoded reply with status 1 reaches onResponseFailure with code 13, not
        // onRequestError.
        srv.reply(URLEncoder.encode("{\"status\":1,\"code\":13,\"message\":\"no user\"}", "UTF-8"));
        KORequest req = request();
        // The params go unencrypted, so the data field holds plain JSON.
        req.isParamRequireEncrypt = false;
        Rec<Bean> rec = run(new KORequestWorker<Bean>(false), req, REQ_METHOD_POST);
        assertEquals("[start, fail13, end]", rec.events.toString());
        assertEquals("no user", rec.resp.message);
        assertEquals("1", new JSONObject(form(srv.last().body()).get("data")).get("a"));
        for (int method : new int[] {REQ_METHOD_POST, REQ_METHOD_GET}) {
            req = request();
            // With JSON building off, a is sent as its own form field and there is no data field,
            // by POST and GET alike.
            req.buildRequestParams2Json = false;
            run(new KORequestWorker<Bean>(false), req, method);
            Map<String, String> sent = form(method == REQ_METHOD_POST ? srv.last().body() : srv.last().query);
            assertEquals("1", sent.get("a"));
            assertNull(sent.get("data"));
        }
    }

    @Test
    public void aBodyStringGoesAsJson() throws Exception {
        srv.reply(enc(OK));
        Rec<Bean> rec = new Rec<Bean>();
        // The body string replaces the form params and is sent as-is with a JSON content type.
        new KORequestWorker<Bean>().doPostRequest(activity, request(), Bean.class, "{\"k\":1}", rec);
        idleUntil(rec::ended);
        assertEquals("[start, ok, end]", rec.events.toString());
        assertEquals("{\"k\":1}", srv.last().body());
        assertEquals("application/json; charset=UTF-8", srv.last().type);
    }

    @Test
    public void errorsReachOnRequestError() throws Exception {
        // The .invalid domain never resolves, giving HOST_ERROR.
        KORequest req = new KORequest("http://nohost.invalid", "wc3", "t.do");
        assertEquals("[start, error" + HOST_ERROR + ", end]", run(new KORequestWorker<Bean>(), req, REQ_METHOD_POST).events.toString());
        req = request();
        // No retries and a 200 ms timeout against a reply delayed 1000 ms must end in
        // REQ_TIME_OUT.
        req.retryCount = 0;
        req.retryTimeoutMs = 200;
        srv.reply(200, "", 1000);
        assertEquals("[start, error" + REQ_TIME_OUT + ", end]", run(new KORequestWorker<Bean>(), req, REQ_METHOD_POST).events.toString());
        // Each row holds the HTTP status, the body and the expected error: a 500, an empty 200,
        // and a 200 whose text does not decode.
        String[][] cases = {{"500", "x", "" + UNKNOW_ERROR}, {"200", "", "" + PARSE_JSON_ERROR}, {"200", "bad", "" + RESP_DECODE_ERROR}};
        for (String[] c : cases) {
            srv.reply(Integer.parseInt(c[0]), c[1], 0);
            assertEquals("[start, error" + c[2] + ", end]", run(new KORequestWorker<Bean>(), request(), REQ_METHOD_GET).events.toString());
        }
        noNetwork();
        // Offline, the error comes without beforeRequestStart, so there is no start event.
        assertEquals("[error" + NO_NETWORK + ", end]", run(new KORequestWorker<Bean>(), request(), REQ_METHOD_POST).events.toString());
    }

    @Test
    public void a400IsSentAgainOnceAsTheSameRequest() throws Exception {
        // A 400 first, then OK; the last reply taken repeats after that.
        srv.reply(400, "", 0).reply(enc(OK));
        KORequest req = new KORequest("127.0.0.1", Integer.parseInt(srv.url().substring(17)), "wc3", "t.do");
        // Two starts show the resend, and both hits use GET.
        assertEquals("[start, start, ok, end]", run(new KORequestWorker<Bean>(), req, REQ_METHOD_GET).events.toString());
        assertEquals(2, srv.hits.size());
        assertEquals("GET", srv.last().method);

        srv.reply(400, "", 0).reply(enc(OK));
        Rec<Bean> rec = new Rec<Bean>();
        new KORequestWorker<Bean>().doPostRequest(activity, new KORequest(srv.url() + "/wc3/t.do", false), Bean.class, "{\"k\":1}", rec);
        assertEquals("[start, start, ok, end]", await(rec).events.toString());
        // The resend carries the same JSON body.
        assertEquals("{\"k\":1}", srv.last().body());

        // The resend obeys the timeout too: a 400, then a reply slower than 200 ms, ends in
        // REQ_TIME_OUT.
        srv.reply(400, "", 0).reply(200, enc(OK), 1000);
        req = request();
        req.retryCount = 0;
        req.retryTimeoutMs = 200;
        assertEquals("[start, start, error" + REQ_TIME_OUT + ", end]", run(new KORequestWorker<Bean>(), req, REQ_METHOD_POST).events.toString());

        // Only one resend: a second 400 ends in UNKNOW_ERROR after exactly two hits.
        srv.reply(400, "", 0);
        int before = srv.hits.size();
        assertEquals("[start, start, error" + UNKNOW_ERROR + ", end]", run(new KORequestWorker<Bean>(), request(), REQ_METHOD_POST).events.toString());
        assertEquals(before + 2, srv.hits.size());
    }

    @Test
    public void aSecureRequestIsSignedOverItsSortedSecureParams() throws Exception {
        srv.reply(enc(OK));
        KOSecureRequest req = new KOSecureRequest(srv.url(), "wc3", "s.do");
        req.config("key", "tok");
        req.put("b", "2", true);
        req.put("a", "1", true);
        req.put("c", "3", false);
        run(new KORequestWorker<Bean>(), req, REQ_METHOD_POST);
        JSONObject data = new JSONObject(EncryptUtils.decrypt(form(srv.last().body()).get("data")));
        // The expected sign is the md5 of key, then the secure params sorted by name (a=1&b=2),
        // then the token, all joined with &; c, put with false, is left out.
        assertEquals(EncryptUtils.md5("key&a=1&b=2&tok"), data.get("sign"));
    }

    @Test
    public void aSavedReplyAnswersWhileFreshAndWithoutNetwork() throws Exception {
        File dir = new File(activity.getCacheDir(), "ko");
        // Points the cache at its own directory so the file count can be checked.
        configSaveDirPath(activity, dir.getPath());
        srv.reply(enc(OK));
        // The first call goes to the server and writes one cache file; the next two are answered
        // from it.
        assertFalse(cached(CACHE_POLICY_BY_TIME, 60000).resp.fromLocalCache);
        assertEquals(1, dir.list().length);
        assertTrue(cached(CACHE_POLICY_BY_TIME, 60000).resp.fromLocalCache);
        // BY_DATE with a duration of 0 still takes the fresh file, but it refuses one back-dated
        // two days (2 * 86400000 ms).
        assertTrue(cached(CACHE_POLICY_BY_DATE, 0).resp.fromLocalCache);
        assertEquals(1, srv.hits.size());
        dir.listFiles()[0].setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        assertFalse(cached(CACHE_POLICY_BY_DATE, 0).resp.fromLocalCache);
        // After 20 ms a 1 ms lifetime has lapsed, so BY_TIME fetches again; FORCE_REFRESH fetches
        // despite a fresh file.
        Thread.sleep(20);
        assertFalse(cached(CACHE_POLICY_BY_TIME, 1).resp.fromLocalCache);
        assertFalse(cached(CACHE_POLICY_FORCE_REFRESH, 0).resp.fromLocalCache);
        // The first fetch plus three misses: 1 + 3 = 4 hits.
        assertEquals(4, srv.hits.size());
        // clean empties the cache, so the next call fetches and writes a new file, which is then
        // served while offline.
        clean();
        assertFalse(cached(CACHE_POLICY_BY_DATE, 0).resp.fromLocalCache);
        noNetwork();
        assertTrue(cached(CACHE_POLICY_BY_DATE, 0).resp.fromLocalCache);
    }

    @Test
    public void delayedCancelledAndRetriedRequests() throws Exception {
        srv.reply(enc(OK));
        Rec<Bean> rec = new Rec<Bean>();
        // The 500 ms delay is counted on looper time: after idling 490 ms nothing has been sent,
        // and await's further 10 ms steps release it.
        new KORequestWorker<Bean>().doRequestDelay(activity, request(), Bean.class, rec, 500);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(490));
        assertEquals(0, srv.hits.size());
        assertEquals("[start, ok, end]", await(rec).events.toString());

        // The first reply takes 2000 ms, beyond the 600 ms timeout, so retryCount 1 resends and
        // gets the prompt OK.
        srv.reply(200, enc(OK), 2000).reply(enc(OK));
        KORequest req = request();
        req.retryCount = 1;
        req.retryTimeoutMs = 600;
        assertEquals("[start, ok, end]", run(new KORequestWorker<Bean>(), req, REQ_METHOD_POST).events.toString());
        // The delayed request, the slow one and its retry: 3 hits.
        assertEquals(3, srv.hits.size());

        srv.reply(400, "", 0);
        KORequestWorker<Bean> worker = new KORequestWorker<Bean>();
        rec = new Rec<Bean>();
        worker.doPostRequest(activity, request(), Bean.class, rec);
        // Cancelled right after sending: no callback, not even start, may reach rec.
        worker.cancelRequest(activity);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(300);
        assertEquals("[]", rec.events.toString());
        // The cancelled request may still reach the server, so only an upper bound of one more hit
        // is checked.
        assertTrue(srv.hits.size() <= 4);
    }
}
