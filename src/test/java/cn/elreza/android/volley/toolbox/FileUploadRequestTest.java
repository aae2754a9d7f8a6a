/*
 * Uploads a 3000-byte file as a multipart request to a TestServer, then tries a path that does not
 * exist. The first call must deliver the reply text and the second only the error listener. The
 * server must see a single hit, with a multipart content type and a file1 part whose body ends
 * with the exact file bytes and the closing boundary.
 */
package cn.elreza.android.volley.toolbox;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.elreza.android.volley.VolleyUtil;
import cn.elreza.ko.net.TestServer;

import com.elvano.zom3d.AppTestCase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class FileUploadRequestTest extends AppTestCase {

    @Test
    public void theFileGoesAsPartFile1() throws Exception {
        TestServer srv = new TestServer().reply("saved");
        byte[] bytes = new byte[3000];
        // Seed 1 makes the bytes the same on every run.
        new Random(1).nextBytes(bytes);
        File file = new File(activity.getCacheDir(), "shot.png");
        Files.write(file.toPath(), bytes);
        List<String> got = new ArrayList<String>();
        VolleyUtil.getQueue().add(FileUploadRequest.getFileUploadRequest(srv.url() + "/up", file, "shot.png",
                got::add, e -> got.add("error")));
        idleUntil(() -> !got.isEmpty());
        VolleyUtil.getQueue().add(FileUploadRequest.getFileUploadRequest(srv.url() + "/up", new File(file.getPath() + ".gone"),
                "shot.png", got::add, e -> got.add("error")));
        idleUntil(() -> got.size() == 2);
        srv.stop();
        assertEquals("[saved, error]", got.toString());
        // One hit shows the missing file produced no request at all.
        assertEquals(1, srv.hits.size());
        String type = srv.last().type;
        // ISO-8859-1 maps each byte to one char, so binary file content survives the String
        // comparison.
        String body = new String(srv.last().body, ISO_8859_1);
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        assertTrue(body.contains("Content-Disposition: form-data; name=\"file1\"; filename=\"shot.png\"\r\n"));
        // type.substring(30) strips the 30-character prefix "multipart/form-data; boundary=",
        // leaving the boundary that must close the body.
        assertTrue(body.endsWith("\r\n\r\n" + new String(bytes, ISO_8859_1) + "\r\n--" + type.substring(30) + "--\r\n"));
    }
}
