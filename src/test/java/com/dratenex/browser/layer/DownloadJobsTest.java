/*
 * Drives the app end to end under Robolectric against a mock web server. The server serves two
 * pages, an MP4, a zip, HLS playlists with their key and segments, and a path gated by an X-Pass
 * header. visit plays a WebView's callbacks and openSelector taps the address bar badge. pick
 * chooses a row and a speed item, and offer feeds the WebView's DownloadListener. A recording
 * proxy registered on ClientIPC collects the add and update messages the server sends back, and
 * awaitEnd polls them for the final state. Each test then checks the file written: its folder, its
 * name, its bytes, and for HLS the merged or joined contents.
 */
package com.dratenex.browser.layer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratenex.browser.R;
import com.dratenex.browser.StartApp;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.download.DLEntity;
import com.dratenex.browser.affairs.download.DLManager;
import com.dratenex.browser.affairs.download.IDownloader;
import com.dratenex.browser.affairs.download.MThreadDLer;
import com.dratenex.browser.affairs.ipc.ClientIPC;
import com.dratenex.browser.primary.AcyMain;
import com.dratenex.browser.primary.Global;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import belderio.CLFileSystem;
import belderio.clipc.IPCParamsTool;
import belderio.widget.CLWebkit;
import gp.BillingActivity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Downloads from the app's start: a page (its WebView events played as a real WebView
 * sends them) hands its resource requests through ClientIPC to SnifferServer; the result comes
 * back to the address bar's badge and DialogDLSelector, from which DLManager downloads it. The
 * media come from a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * AES-128 key served as key.bin and used to encrypt segment 1.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();
    /**
     * IV for that encryption.
     */
    private static final byte[] IV = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    private final byte[] mp4 = new byte[96 * 1024];
    private final byte[] zip = new byte[40 * 1024];
    /**
     * Bodies of seg0.ts to seg2.ts; each test fills in the ones its playlist lists.
     */
    private final byte[][] segments = new byte[3][];
    /**
     * Captured messages in arrival order; awaitEnd and the assertions read them.
     */
    private final List<DLEntity> updates = new ArrayList<>();
    /**
     * Keeps only download add and update messages, each parsed back into an entity.
     */
    private final ClientIPC.Proxy recorder = (code, tag, data) -> {
        if (tag.equals("add_download") || tag.startsWith("update_dl:")) {
            DLEntity e = DLEntity.Parse(data);
            e.speed = tag; // which message it came in
            updates.add(e);
        }
    };
    private MockWebServer server;
    private ActivityController<AcyMain> controller;
    private AcyMain acy;
    private CLWebkit web;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(mp4);
        new Random(8).nextBytes(zip);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest req) {
                String path = req.getPath();
                if (path.startsWith("/hls/pass/")) { // answered only with the page's one header
                    // Without X-Pass: 1 the gated path is refused with a 403.
                    if (!"1".equals(req.getHeader("X-Pass")))
                        return new MockResponse().setResponseCode(403);
                    path = path.replace("/pass", "");
                }
                // Two pages, each with one video tag: /watch points at the MP4, /stream at the HLS
                // playlist.
                if (path.equals("/watch") || path.equals("/stream"))
                    return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><video src=\""
                            + (path.equals("/watch") ? "/clip.mp4" : "/hls/index.m3u8") + "\"></video></html>");
                if (path.equals("/clip.mp4"))
                    return new MockResponse().setHeader("Content-Type", "video/mp4").setBody(new Buffer().write(mp4));
                if (path.equals("/doc.zip"))
                    return new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(zip));
                // seg0 is plain, seg1 is under an AES-128 key fetched from key.bin, and after
                // METHOD=NONE seg2 is given by an absolute path.
                if (path.equals("/hls/index.m3u8"))
                    return new MockResponse().setBody("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n"
                            + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:1.0,\nseg0.ts\n"
                            + "#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x000102030405060708090a0b0c0d0e0f\n"
                            + "#EXTINF:1.0,\nseg1.ts\n#EXT-X-KEY:METHOD=NONE\n#EXTINF:1.0,\n/hls/seg2.ts\n#EXT-X-ENDLIST\n");
                // Has a relative init.mp4 map, which has no route here and gets a 404, and lists
                // seg0 twice.
                if (path.equals("/hls/vod.m3u8"))
                    return new MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-MAP:URI=\"init.mp4\"\n"
                            + "#EXTINF:1.0,\nseg0.ts\n#EXTINF:1.0,\nseg2.ts\n#EXTINF:1.0,\nseg0.ts\n#EXT-X-ENDLIST\n");
                if (path.equals("/hls/key.bin"))
                    return new MockResponse().setBody(new Buffer().write(KEY));
                // A playlist may list only segments whose array entry the test has set.
                for (int i = 0; i < 3; i++) {
                    if (path.equals("/hls/seg" + i + ".ts"))
                        return new MockResponse().setBody(new Buffer().write(segments[i]));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();

        // Starts the app and keeps its main activity.
        controller = StartApp.start();
        acy = controller.get();
        // The one-time speed note was confirmed before: DialogConfirm.showDialog waits in a nested
        // Looper.loop() that only an exception ends, and Robolectric's looper never rethrows it.
        Settings.SetMp4ThreadTip(1);
        // Wi-Fi by default, so no mobile data question comes up.
        network(ConnectivityManager.TYPE_WIFI);
        // Records what the server sends back for the download command.
        ClientIPC.RegisterProxy(Global.CMD_DOWNLOAD, recorder);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistered so that later tests start with their own recorder only.
        ClientIPC.UnregisterProxy(Global.CMD_DOWNLOAD, recorder);
        server.shutdown();
    }

    @Test
    public void sniffedMp4DownloadsWithProgressIntoDirMedia() throws Exception {
        visit("/watch", "Clip", "/clip.mp4");
        pick("Clip", R.string.str_normal_speed_download);

        DLEntity done = awaitEnd();
        assertTrue(done.complete);
        // At least one progress update with a nonzero ratio came before the end.
        assertTrue(updates.stream().anyMatch(e -> e.speed.equals("update_dl:progress") && e.progress > 0));
        File file = new File(done.path);
        assertEquals(Global.DirMedia, file.getParentFile());
        // The file is named after the page title, with the MP4 extension.
        assertTrue(file.getName(), file.getName().startsWith("Clip") && file.getName().endsWith(".mp4"));
        assertArrayEquals(mp4, Files.readAllBytes(file.toPath()));
        // The server lists it as complete.
        assertEquals(IDownloader.STATE_COMPLETE,
                IPCParamsTool.ParseParams(ClientIPC.Query(Global.CMD_DOWNLOAD, "query_dl_state", DLEntity.Assemble(done)))[0]);
    }

    @Test
    public void sniffedM3u8DownloadsAndMergesIntoOneVideo() throws Exception {
        // Path of the ffmpeg binary shipped with the bytedeco library, used both to make real TS
        // segments and to check the result.
        String ffmpeg = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
        File work = Files.createTempDirectory("m3u8").toFile();
        for (int i = 0; i < 3; i++) {
            File ts = new File(work, i + ".ts");
            // Each segment is one second of a 160x120 test pattern at 25 frames per second; the
            // command must exit with 0.
            assertEquals(0, new ProcessBuilder(ffmpeg, "-nostdin", "-v", "error", "-y", "-f", "lavfi",
                    "-i", "testsrc=size=160x120:rate=25", "-t", "1", "-f", "mpegts", ts.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
            segments[i] = Files.readAllBytes(ts.toPath());
        }
        CLFileSystem.DeleteDir(work);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        // Only segment 1 is encrypted, matching the one key line in index.m3u8.
        segments[1] = cipher.doFinal(segments[1]);
        // The "m3u8 merge" switch of AcyCacheConfig: saved, and sent to the server.
        Settings.SetIsM3U8AdVancedMerge(true);
        ClientIPC.Query(Global.CMD_MSG, "m3u8_merge", IPCParamsTool.AssembleParams(true));

        visit("/stream", "Stream", "/hls/index.m3u8");
        // The sniffed row is typed M3U8, not as a plain video file.
        assertEquals("M3U8", ((TextView) selectorRow("Stream").findViewById(R.id.dl_perselector_item_type)).getText());
        pick("Stream", R.string.str_normal_speed_download);

        DLEntity done = awaitEnd();
        File merged = new File(done.path);
        assertEquals(Global.DirMedia, merged.getParentFile());
        assertTrue(merged.getName().endsWith(".mp4"));
        // ffmpeg made an MP4 container ("ftyp" box), not a byte-joined TS.
        assertEquals("ftyp", new String(Files.readAllBytes(merged.toPath()), 4, 4));
        // All three seconds (25 frames each) decode, the decrypted one included.
        Process p = new ProcessBuilder(ffmpeg, "-nostdin", "-v", "error", "-i", merged.getPath(),
                "-map", "0:v", "-f", "framecrc", "-").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // framecrc prints one line per decoded frame after its header lines that start with #.
        int frames = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; )
                frames += line.startsWith("#") ? 0 : 1;
        }
        assertEquals(0, p.waitFor());
        assertEquals(75, frames);
    }

    @Test
    public void m3u8WithARelativeMapAndARepeatedSegmentIsOfferedAndJoined() throws Exception {
        // Plain text bodies make the joined output easy to compare; seg1 stays unset because
        // vod.m3u8 does not list it.
        segments[0] = "first;".getBytes();
        segments[2] = "second;".getBytes();
        // With merging off, the expected result is the segment bytes one after another.
        ClientIPC.Query(Global.CMD_MSG, "m3u8_merge", IPCParamsTool.AssembleParams(false));

        visit("/watch", "Vod", "/hls/vod.m3u8");
        pick("Vod", R.string.str_normal_speed_download);
        DLEntity done = awaitEnd();
        assertTrue(done.complete);
        // A segment listed twice is fetched and joined once.
        assertEquals("first;second;", new String(Files.readAllBytes(new File(done.path).toPath())));
    }

    @Test
    public void m3u8RequestedWithASingleHeaderIsFetchedWithIt() throws Exception {
        segments[0] = "first;".getBytes();
        segments[2] = "second;".getBytes();
        ClientIPC.Query(Global.CMD_MSG, "m3u8_merge", IPCParamsTool.AssembleParams(false));

        // No media are passed, so the selector is opened below, after the gated request.
        visit("/watch", "Pass");
        Map<String, String> one = new HashMap<>();
        one.put("X-Pass", "1");
        // The playlist arrives with X-Pass only; its relative segments resolve under /hls/pass/,
        // so each of them needs the header too.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request(server.url("/hls/pass/vod.m3u8").toString(), one));
        openSelector();
        pick("Pass", R.string.str_normal_speed_download);
        DLEntity done = awaitEnd();
        assertTrue(done.complete);
        assertEquals("first;second;", new String(Files.readAllBytes(new File(done.path).toPath())));
    }

    @Test
    public void fileThePageOffersDownloadsIntoDirOtherAndUnreachableOneStops() throws Exception {
        visit("/watch", "Clip");
        // The zip comes through the DownloadListener, not the sniffer.
        offer(server.url("/doc.zip").toString(), "doc.zip");
        DLEntity done = awaitEnd();
        assertTrue(done.complete);
        // Offered files land in DirOther, under the name from Content-Disposition.
        assertEquals(new File(Global.DirOther, "doc.zip"), new File(done.path));
        assertArrayEquals(zip, Files.readAllBytes(new File(done.path).toPath()));

        // A port nobody listens on: the download ends stopped, with no file.
        int port;
        // Binding port 0 gets a free port, and the socket closes at the end of the block, so
        // nothing listens there.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // awaitEnd must then see only the second download's messages.
        updates.clear();
        offer("http://127.0.0.1:" + port + "/gone.zip", "gone.zip");
        DLEntity failed = awaitEnd();
        assertEquals(IDownloader.STATE_STOP, failed.state);
        assertFalse(failed.complete);
        assertFalse(new File(Global.DirOther, "gone.zip").exists());
    }

    @Test
    public void fileOfferedWithNoLengthDownloadsToo() throws Exception {
        visit("/watch", "Clip");
        // a chunked answer tells the WebView no length
        shadowOf(web).getDownloadListener().onDownloadStart(server.url("/doc.zip").toString(), "",
                "attachment; filename=doc.zip", "application/zip", -1);
        idle();
        click(fragment("download_tip").getView().findViewById(R.id.dialog_confirm_ok));
        assertArrayEquals(zip, Files.readAllBytes(new File(awaitEnd().path).toPath()));
    }

    @Test
    public void speedDownloadNeedsTrialOrPayment() throws Exception {
        // No subscription and no trial left.
        Settings.SetSubscriptioned(false);
        Settings.SetTrialCount(0);
        visit("/watch", "Clip", "/clip.mp4");
        pick("Clip", R.string.str_speed_download);
        // No ad loads and no trial is left: the billing screen opens, nothing is downloaded.
        Intent billing = shadowOf(acy).getNextStartedActivity();
        assertNotNull(billing);
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        assertFalse(Settings.GetSubscriptioned());
        // The billing screen covers the page (which closes the selector) and answers not paid.
        controller.pause().resume();
        assertTrue(updates.isEmpty());

        // One trial lets the speed download through and is then used up.
        Settings.SetTrialCount(1);
        openSelector();
        pick("Clip", R.string.str_speed_download);
        DLEntity done = awaitEnd();
        assertTrue(done.complete);
        // threadType 1 is the speed download.
        assertEquals(1, done.threadType);
        // Exactly one add message, because the refused first try added nothing.
        assertEquals(1, updates.stream().filter(e -> e.speed.equals("add_download")).count());
        assertEquals(0, Settings.GetTrialCount());
        assertArrayEquals(mp4, Files.readAllBytes(new File(done.path).toPath()));
    }

    @Test
    public void mobileDataAsksFirstWhenTheSettingSaysSo() throws Exception {
        // Downloads on mobile data must ask first.
        Settings.SetMobileNetworkDownloadStatus(false);
        // On Wi-Fi the server re-arms the question (an earlier download may have cleared it).
        acy.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits until the server has raised the hint flag again.
        await(() -> Global.MobileDownloadHint);
        network(ConnectivityManager.TYPE_MOBILE);
        visit("/watch", "Clip", "/clip.mp4");
        // Taps download on the row without picking a speed.
        click(selectorRow("Clip").findViewById(R.id.dl_perselector_item_download));
        assertNotNull(fragment("wifi_confirm"));
        // The mobile data question comes first, and the speed menu does not open.
        assertNull(fragment("speed_download"));
        assertTrue(updates.isEmpty());
    }

    /**
     * Opens the page in the current tab and plays the WebView's events: the page's own request
     * and then those of its &lt;video&gt;, each handed to shouldInterceptRequest.
     */
    private void visit(String path, String title, String... media) throws Exception {
        String url = server.url(path).toString();
        // Opens the URL through the app's local broadcast and lets the main looper carry it out.
        LocalBroadcastManager.getInstance(acy).sendBroadcast(new Intent(Global.INTENT_OPEN_URL).putExtra("url", url));
        idle();
        web = acy.findViewById(R.id.webpage_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Page start, title and the page's own request, in the order a WebView sends them.
        client.onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", web.getSettings().getUserAgentString());
        client.shouldInterceptRequest(web, request(url, headers));
        // Media requests also carry the page as their Referer.
        headers.put("Referer", url);
        for (String m : media)
            client.shouldInterceptRequest(web, request(server.url(m).toString(), headers));
        client.onPageFinished(web, url);
        // The selector opens only when media were sniffed; callers that pass none open it
        // themselves.
        if (media.length > 0)
            openSelector();
    }

    /** The address bar's badge shows one sniffed item; a tap opens DialogDLSelector. */
    private void openSelector() throws Exception {
        Webpage page = (Webpage) web.getParent();
        // The sniff result comes back asynchronously, so this waits for the badge.
        await(() -> page.mAddressBar.isShowDownloadBtn());
        // Private views of the address bar are read by reflection; the badge must count one item.
        assertEquals("1", ((TextView) field(page.mAddressBar, "tvDownload")).getText().toString());
        click((View) field(page.mAddressBar, "btnDownload"));
    }

    /** The sniffed row with this title in DialogDLSelector. */
    private View selectorRow(String title) {
        DialogFragment selector = fragment("dl_perselector");
        assertNotNull(selector);
        View list = selector.getView().findViewById(R.id.dl_perselector_recyclerview);
        // Lays the list out at 1000 px wide and up to 1600 px tall, so that its rows exist as
        // child views to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        View text = find(list, title);
        assertNotNull("no row " + title, text);
        // Climbs from the title text up to the row, the direct child of the RecyclerView.
        while (!(text.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
            text = (View) text.getParent();
        return text;
    }

    /** Download on the sniffed row, then the item of the speed menu. */
    private void pick(String title, int item) {
        click(selectorRow(title).findViewById(R.id.dl_perselector_item_download));
        // The speed menu is a dialog in its own window, searched by the item's label text.
        View v = find(fragment("speed_download").getDialog().getWindow().getDecorView(), acy.getString(item));
        assertNotNull(v);
        // The label itself may not be clickable, so the nearest ancestor with a listener gets the
        // click.
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        click(v);
    }

    /** The page's WebView offers a file for download (DownloadListener, as for a link to it). */
    private void offer(String url, String name) {
        // Content-Disposition gives the file name, and the length passed is the zip's own.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "attachment; filename=" + name, "application/zip", zip.length);
        idle();
        // The download confirmation must be accepted before anything starts.
        click(fragment("download_tip").getView().findViewById(R.id.dialog_confirm_ok));
    }

    /** Waits for the download's last state message: complete, or stopped after running. */
    private DLEntity awaitEnd() throws Exception {
        // Stopped counts as an end even without the complete flag; complete also needs the flag.
        await(() -> updates.stream().anyMatch(e -> e.speed.equals("update_dl:state")
                && (e.state == IDownloader.STATE_COMPLETE && e.complete || e.state == IDownloader.STATE_STOP)));
        // Returns the last state message, not an earlier one from the same run.
        return updates.stream().filter(e -> e.speed.equals("update_dl:state")).reduce((a, b) -> b).get();
    }

    private void network(int type) {
        ConnectivityManager cm = acy.getSystemService(ConnectivityManager.class);
        // Makes the app's ConnectivityManager report a connected network of the given type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private DialogFragment fragment(String tag) {
        // Idles first so that pending fragment transactions are committed.
        idle();
        return (DialogFragment) acy.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(View v) {
        // performClick returns false when there is no listener, which fails the test; idling then
        // runs whatever the click posted.
        assertTrue(v.performClick());
        idle();
    }

    private static View find(View v, String text) {
        // Depth-first search in which the first TextView whose text starts with the given text
        // wins, so labels must not share that prefix.
        if (v instanceof TextView && text != null && ((TextView) v).getText().toString().startsWith(text))
            return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static WebResourceRequest request(String url, Map<String, String> headers) {
        // A GET sub-resource request with the given headers, neither a redirect nor
        // user-initiated.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier cond) throws InterruptedException {
        // 60 s deadline; the main looper is idled every round, so results posted to it arrive
        // while polling.
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (cond.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
