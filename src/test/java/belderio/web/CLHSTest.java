/*
 * Runs one CLHS server on a loopback port for the whole class. Its Eventer counts each request it
 * is handed and answers according to the path. The tests check the status and body a client sees
 * for a handled request, an unknown path, a failing handler and a request line that cannot be
 * parsed.
 */
package belderio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CLHSTest {

    private static int port;
    private static final AtomicInteger handled = new AtomicInteger();
    private static final OkHttpClient client = new OkHttpClient();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port. The probe socket closes at the end of the
        // try, so the server can then bind that same port number.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = probe.getLocalPort();
        }
        // The latch makes startServer wait, at most five seconds, for onServerStart before any
        // test sends a request.
        final CountDownLatch started = new CountDownLatch(1);
        new CLHS(new CLHS.Eventer() {
            @Override
            public void onServerStart() {
                started.countDown();
            }

            @Override
            public void onServerExit() {
            }

            @Override
            public void onHandle(CLRequest req, CLResponse resp) throws Exception {
                // The count rises on every call into the handler, including the failing one. The
                // malformed-request test compares it before and after to prove that the handler
                // was never called.
                handled.incrementAndGet();
                if (req.uriPath.equals("/boom"))
                    throw new IllegalStateException("handler failed");
                if (req.uriPath.equals("/hello")) {
                    resp.setContentType("text/plain");
                    // For /hello?name=b%20ob the body is "hi b ob GET", so the argument reaches
                    // the handler already decoded.
                    resp.doResponse(("hi " + req.args.get("name") + " " + req.method).getBytes("utf8"), null);
                } else {
                    resp.setStatusCode(CLResponse.StatusCode.Code400);
                    // uriFileName is the last path segment, so /some/missing.ts gives "no page
                    // missing.ts".
                    resp.doResponse(("no page " + req.uriFileName).getBytes("utf8"), null);
                }
            }
        }).go(port);
        assertTrue("server did not start", started.await(5, TimeUnit.SECONDS));
    }

    private static Response get(String path) throws Exception {
        return client.newCall(new Request.Builder().url("http://127.0.0.1:" + port + path).build()).execute();
    }

    @Test
    public void answersWhatTheEventerWrites() throws Exception {
        try (Response r = get("/hello?name=b%20ob")) {
            assertEquals(200, r.code());
            assertEquals("text/plain", r.header("Content-Type"));
            assertEquals("hi b ob GET", r.body().string());
        }
        try (Response r = get("/some/missing.ts")) {
            assertEquals(400, r.code());
            assertEquals("no page missing.ts", r.body().string());
        }
        try (Response r = get("/boom")) {
            // An exception thrown by onHandle is answered with status 500.
            assertEquals(500, r.code());
        }
    }

    @Test
    public void malformedRequestLineIsAnswered400WithoutHandler() throws Exception {
        int before = handled.get();
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(5000);
            OutputStream os = s.getOutputStream();
            // A single token is not a method, path and version, so the server has to answer 400 on
            // its own without calling the Eventer.
            os.write("NONSENSE\r\n\r\n".getBytes("ISO-8859-1"));
            os.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            assertEquals("HTTP/1.1 400 Bad Request", in.readLine());
        }
        assertEquals(before, handled.get());
    }
}
