/*
 * Tests FinalHttp against a local TestServer. A Cb callback records each event as a string, and
 * await waits until two have arrived: start, then success or failure. One test checks how POST
 * bodies and GET queries are form-encoded and that the reply text is delivered. The other sends to
 * a port where nothing listens and expects a ConnectException.
 */
package cn.elreza.android.volley;

import static org.junit.Assert.assertEquals;

import cn.elreza.ko.net.TestServer;

import com.elvano.zom3d.AppTestCase;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class FinalHttpTest extends AppTestCase {

    static class Cb extends AjaxCallBack {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onSuccess(String pContent) {
            events.add("ok:" + pContent);
        }

        @Override
        public void onFailure(Throwable pError, int pErrorNo, String pStrMsg) {
            // Records only the error class name so the assertion does not depend on message text.
            events.add("fail:" + pError.getClass().getSimpleName());
        }
    }

    private final TestServer srv = new TestServer();

    public FinalHttpTest() throws Exception {
    }

    @After
    public void stopServer() {
        srv.stop();
    }

    private static Cb await(Cb pCb) throws Exception {
        // Two events means start plus the single outcome.
        idleUntil(() -> pCb.events.size() == 2);
        return pCb;
    }

    @Test
    public void postAndGetDeliverTheReplyText() throws Exception {
        srv.reply("done");
        AjaxParams params = new AjaxParams();
        params.put("a", "1 2");
        params.put("b", "é");
        Cb cb = new Cb();
        new FinalHttp().post(srv.url() + "/p", params, cb);
        assertEquals("[start, ok:done]", await(cb).events.toString());
        // The space becomes + and é becomes its UTF-8 bytes %C3%A9, with a before b in insertion
        // order.
        assertEquals("POST a=1+2&b=%C3%A9", srv.last().method + " " + srv.last().body());
        cb = new Cb();
        new FinalHttp().get(srv.url() + "/g?x=1", cb);
        assertEquals("[start, ok:done]", await(cb).events.toString());
        assertEquals("GET x=1", srv.last().method + " " + srv.last().query);
    }

    @Test
    public void aPortWhereNothingListensFails() throws Exception {
        // Binding port 0 takes a free port and closing frees it again, so nothing listens there
        // when the request goes out.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        Cb cb = new Cb();
        new FinalHttp().post("127.0.0.1:" + socket.getLocalPort(), new AjaxParams(), cb);
        assertEquals("[start, fail:ConnectException]", await(cb).events.toString());
    }
}
