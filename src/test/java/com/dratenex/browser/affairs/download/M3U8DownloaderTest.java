package com.dratenex.browser.affairs.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dratenex.browser.affairs.SMProxy;
import com.dratenex.browser.affairs.ipc.ServerIPC;
import com.dratenex.browser.primary.App;
import com.dratenex.browser.primary.Global;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import belderio.CLFileSystem;
import belderio.clipc.IPCParamsTool;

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
import org.robolectric.annotation.Config;

/**
 * An m3u8 download added through DLManager's request, as the server process runs it: three
 * one-second TS segments made by the ffmpeg program, the middle one AES-128 encrypted under
 * #EXT-X-KEY, merged by ffmpeg (the "m3u8 merge" setting) into one video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class M3U8DownloaderTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes();
    private static final byte[] IV = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    private final String ffmpeg = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
    private final byte[][] segments = new byte[3][];
    private File work;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        work = Files.createTempDirectory("m3u8test").toFile();
        for (int i = 0; i < 3; i++) {
            File ts = new File(work, i + ".ts");
            assertEquals(0, run(ffmpeg, "-nostdin", "-v", "error", "-y", "-f", "lavfi",
                    "-i", "testsrc=size=160x120:rate=25", "-t", "1", "-f", "mpegts", ts.getPath()));
            segments[i] = Files.readAllBytes(ts.toPath());
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        segments[1] = cipher.doFinal(segments[1]);

        final String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:1.0,\nseg0.ts\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x000102030405060708090a0b0c0d0e0f\n"
                + "#EXTINF:1.0,\nseg1.ts\n"
                + "#EXT-X-KEY:METHOD=NONE\n"
                + "#EXTINF:1.0,\n/hls/seg2.ts\n#EXT-X-ENDLIST\n";
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest req) {
                String path = req.getPath();
                if ("/hls/index.m3u8".equals(path))
                    return new MockResponse().setBody(playlist);
                if ("/hls/key.bin".equals(path))
                    return new MockResponse().setBody(new Buffer().write(KEY));
                for (int i = 0; i < 3; i++) {
                    if (("/hls/seg" + i + ".ts").equals(path))
                        return new MockResponse().setBody(new Buffer().write(segments[i]));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();

        Application app = RuntimeEnvironment.getApplication();
        // The app's Application is not started here; SPHelper and Settings reach the context
        // through App.GetContext().
        Field f = App.class.getDeclaredField("context");
        f.setAccessible(true);
        f.set(null, app);
        Global.ServerInit(app);
        DLManager.Init(app);
        // The client sends the "m3u8 merge" setting to the server as Global.ClientInit does.
        SMProxy.Share().onQuery(Global.CMD_MSG, "m3u8_merge", IPCParamsTool.AssembleParams(true));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        CLFileSystem.DeleteDir(work);
    }

    @Test
    public void encryptedPlaylistEndsAsOnePlayableVideo() throws Exception {
        DLEntity e = new DLEntity();
        e.type = 101;
        e.category = 2002;
        e.format = 1001;
        e.name = "clip";
        e.length = 3;
        e.url = server.url("/hls/index.m3u8").toString();
        e.ident = DLUtils.CreateIdent(e.type, e.category, e.name, e.url, e.length);
        ServerIPC.RequestInfo info = new ServerIPC.RequestInfo();
        info.cmd = Global.CMD_DOWNLOAD;
        info.act = "add_download";
        info.data = DLEntity.Assemble(e);
        DLManager.Share().onRequest(info);

        DLEntity added = DLManager.Share().getList("media").get(0);
        assertTrue(added.downloader instanceof M3U8Downloader);
        String segmentDir = added.path;
        long deadline = System.currentTimeMillis() + 60000;
        while (!added.complete) {
            assertTrue("timed out in state " + added.state, System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }

        File merged = new File(added.path);
        assertEquals(new File(Global.DirMedia, "clip.mp4"), merged);
        assertFalse(new File(segmentDir).exists());
        // ffmpeg decodes all three seconds (25 frames each), the decrypted one included.
        assertEquals(75, countFrames(merged));
    }

    private static int run(String... cmd) throws Exception {
        return new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }

    private int countFrames(File video) throws Exception {
        Process p = new ProcessBuilder(ffmpeg, "-nostdin", "-v", "error", "-i", video.getPath(),
                "-map", "0:v", "-f", "framecrc", "-").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        int frames = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (!line.startsWith("#"))
                    frames++;
            }
        }
        assertEquals(0, p.waitFor());
        return frames;
    }
}
