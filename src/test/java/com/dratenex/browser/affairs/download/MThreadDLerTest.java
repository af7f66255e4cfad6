/*
 * Starts the server side with DLManager and drives it with the same request objects the client
 * sends, then compares each downloaded file byte for byte with a seeded random body. A
 * MockWebServer dispatcher serves that body with or without ranges. It throttles it so a download
 * can be stopped midway, and switches mode by two volatile flags that a test sets first. The
 * server's queue of recorded requests is shared across steps: partRanges drains it, so each call
 * sees only the requests made since the previous one. await polls a condition with a deadline,
 * because the downloaders run on their own threads.
 */
package com.dratenex.browser.affairs.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dratenex.browser.R;
import com.dratenex.browser.StartApp;
import com.dratenex.browser.affairs.ipc.ServerIPC;
import com.dratenex.browser.primary.Global;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Speed downloads (MThreadDLer with thread_count 2 + 1 = 3 threads) added, stopped and started
 * through DLManager's requests, as the server process runs them, against a local server that
 * answers Range with 206.
 */
@RunWith(RobolectricTestRunner.class)
public class MThreadDLerTest {
    /**
     * Matches both closed and open Range headers; group 2 is empty for "bytes=0-".
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /**
     * 200 KB, filled from a fixed seed, so every run serves the same bytes.
     */
    private final byte[] body = new byte[200 * 1024];
    private MockWebServer server;
    private Application app;
    /**
     * Makes every answer a throttled 200 with the whole body, the resumed request included.
     */
    private volatile boolean ignoreRange;
    /**
     * Makes every answer chunked with no length; read by the dispatcher thread, set by the test
     * thread.
     */
    private volatile boolean unknownLength;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(body);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest req) {
                // /pass/clip.mp4 is answered only with the page's one header
                String path = "1".equals(req.getHeader("X-Pass")) ? req.getPath().replace("/pass", "") : req.getPath();
                // Without X-Pass: 1 the /pass prefix stays, and the path gets a 404.
                if (!"/clip.mp4".equals(path))
                    return new MockResponse().setResponseCode(404).setBody("not found");
                // Chunked in 8192-byte pieces, so there is no Content-Length and the Range header
                // is ignored.
                if (unknownLength)
                    return new MockResponse().setHeader("Content-Type", "audio/mpeg").setChunkedBody(new Buffer().write(body), 8192);
                // Throttled to 16 KB per 100 ms, slow enough to stop the download partway.
                if (ignoreRange)
                    return new MockResponse().setBody(new Buffer().write(body)).throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS);
                // String.valueOf turns a missing header into "null", which fails the match and
                // gets the whole body at full speed.
                Matcher m = RANGE.matcher(String.valueOf(req.getHeader("Range")));
                if (!m.matches())
                    return new MockResponse().setBody(new Buffer().write(body));
                int from = Integer.parseInt(m.group(1));
                // An open or too-large end is clamped to the last byte, so "bytes=0-" gives 0 to
                // 204799.
                int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
                // At 16 KB per 100 ms, each 68266-byte range takes about 0.4 s, which leaves time
                // to stop the three midway.
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + body.length)
                        .setBody(new Buffer().write(body, from, to - from + 1))
                        .throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS);
            }
        });
        server.start();

        app = RuntimeEnvironment.getApplication();
        // The server Service as the system starts it (it runs DLManager).
        StartApp.bindServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void speedDownloadIsByteIdenticalResumesAfterStopAndFailsOn404() throws Exception {
        // 1. A whole download in three ranges.
        DLEntity first = add(1, "a1", "clip", "/clip.mp4");
        // Waits for both the state and the complete flag.
        await(() -> first.state == IDownloader.STATE_COMPLETE && first.complete);
        assertArrayEquals(body, Files.readAllBytes(new File(first.path).toPath()));
        // Drains this download's requests; the probe's open range is left out, so the three closed
        // ranges remain.
        List<String> ranges = partRanges();
        assertEquals(ranges.toString(), 3, ranges.size());
        // A completed download is expected to leave the media list.
        assertFalse(DLManager.Share().getList("media").contains(first));

        // 2. Stopped while the three ranges are running, then started again: each range goes on
        // from where it stopped.
        DLEntity second = add(1, "a2", "clip2", "/clip.mp4");
        File tmp = new File(second.path + ".tmp");
        // Waits until the .tmp file is longer than 204800 * 2 / 3 + 8192 = 144725 bytes; only the
        // last range, starting at 136532, writes that far, so it has passed its first 8192-byte
        // read.
        await(() -> tmp.length() > body.length * 2 / 3 + 8192);
        request("stop_download", second);
        // isRun() turns false only after the stopped state is reported, so both together mean the
        // Worker has ended.
        await(() -> second.state == IDownloader.STATE_STOP && !second.downloader.isRun());
        // Stopped midway, the range file stays for the resume and no final file exists yet.
        assertTrue(new File(second.path + ".cfg").exists());
        assertFalse(new File(second.path).exists());
        // The second download's probe is left out, leaving its three ranges.
        assertEquals(3, partRanges().size());

        request("start_download", second);
        await(() -> second.state == IDownloader.STATE_COMPLETE && second.complete);
        assertArrayEquals(body, Files.readAllBytes(new File(second.path).toPath()));
        List<String> resumed = partRanges();
        assertFalse(resumed.isEmpty());
        // Each resumed range must start at its saved offset; a range restarted from byte 0 would
        // begin with "bytes=0-".
        for (String r : resumed)
            assertFalse("range restarted from 0: " + resumed, r.startsWith("bytes=0-"));

        // 3. A missing file: the "download failed" notice and the stopped state, no file.
        DLEntity missing = add(1, "a3", "gone", "/gone.mp4");
        // The probe's 404 ends the download in the stopped state.
        await(() -> missing.state == IDownloader.STATE_STOP && !missing.downloader.isRun());
        // The toast is posted to the main looper, so the looper is idled before checking it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.str_download_fail)));
        assertFalse(new File(missing.path).exists());
        // Unlike a completed download, the failed entity stays in the list.
        assertTrue(DLManager.Share().getList("media").contains(missing));
    }

    @Test
    public void speedDownloadSendsTheOneHeaderItsPageGave() throws Exception {
        // originUrl is a single key-value piece, which newRequest treats as a header list; without
        // that header the path would be a 404.
        DLEntity e = add(1, "a4", "pass", "/pass/clip.mp4", "X-Pass[=+v+=]1");
        await(() -> e.state == IDownloader.STATE_COMPLETE && e.complete);
        assertArrayEquals(body, Files.readAllBytes(new File(e.path).toPath()));
    }

    @Test
    public void normalDownloadOfUnknownLengthSendsTheOneHeaderItsPageGave() throws Exception {
        // The normal downloader (threadType 2) must still get the whole file, with the pass
        // header, from a chunked answer.
        unknownLength = true;
        DLEntity added = add(2, "b2", "song", "/pass/clip.mp4", "X-Pass[=+v+=]1");
        await(() -> added.state == IDownloader.STATE_COMPLETE && added.complete);
        assertArrayEquals(body, Files.readAllBytes(new File(added.path).toPath()));
    }

    @Test
    public void normalDownloadResumedFromAServerThatIgnoresRangeIsByteIdentical() throws Exception {
        ignoreRange = true;
        DLEntity added = add(2, "b1", "whole", "/clip.mp4");
        File part = new File(added.path);
        // Stops once more than half is on disk, so the resumed answer has bytes to skip.
        await(() -> part.length() > body.length / 2);
        request("stop_download", added);
        await(() -> added.state == IDownloader.STATE_STOP && !added.downloader.isRun());

        // the server answers the resumed request with the whole body again
        request("start_download", added);
        await(() -> added.state == IDownloader.STATE_COMPLETE && added.complete);
        assertArrayEquals(body, Files.readAllBytes(new File(added.path).toPath()));
    }

    /**
     * Adds a download of a video as the app's add request does, a speed one (MThreadDLer) with
     * threadType 1 and a normal one (SThreadDLer) with 2; returns the server's entity.
     */
    private DLEntity add(int threadType, String ident, String name, String path, String... originUrl) {
        DLEntity e = new DLEntity();
        e.type = 101;
        e.category = 2001;
        e.format = 1001;
        e.name = name;
        e.ident = ident;
        e.url = server.url(path).toString();
        e.threadType = threadType;
        // Only the first extra argument is used, as the entity's originUrl header list.
        if (originUrl.length > 0) e.originUrl = originUrl[0];
        request("add_download", e);
        // Takes index 0 as the entry just added, and checks its ident to confirm.
        DLEntity added = DLManager.Share().getList("media").get(0);
        assertEquals(ident, added.ident);
        assertTrue((threadType == 1 ? MThreadDLer.class : SThreadDLer.class).isInstance(added.downloader));
        return added;
    }

    private void request(String act, DLEntity e) {
        ServerIPC.RequestInfo info = new ServerIPC.RequestInfo();
        info.cmd = Global.CMD_DOWNLOAD;
        info.act = act;
        // The entity is sent in its assembled form, as it travels over IPC.
        info.data = DLEntity.Assemble(e);
        DLManager.Share().onRequest(info);
    }

    /** The closed ranges asked for since the last call (the probe asks for "bytes=0-"). */
    private List<String> partRanges() throws InterruptedException {
        List<String> list = new ArrayList<>();
        RecordedRequest r;
        // Waits up to 10 ms for each queued request; the first empty wait ends the loop.
        while ((r = server.takeRequest(10, TimeUnit.MILLISECONDS)) != null) {
            String range = r.getHeader("Range");
            // Open ranges such as the probe's end with "-" and are left out.
            if (range != null && !range.endsWith("-"))
                list.add(range);
        }
        return list;
    }

    private static void await(BooleanSupplier cond) throws InterruptedException {
        // 20 s deadline, polled every 20 ms; a timeout fails the test.
        long deadline = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
