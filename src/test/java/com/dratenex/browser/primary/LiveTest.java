/*
 * Drives live recording end to end against an okhttp MockWebServer: the configuration fetched at
 * start turns on the live switch, a simulated page request lets the sniffer fetch the playlist and
 * offer it, the dialog starts a LiveDownloader kept by SerLive, the live screen lists it and plays
 * it through a local server, and packing joins its segments into one mp4. A second test records an
 * event playlist, a third checks that an unreachable configuration leaves the switches off.
 * Counters in the dispatcher let the tests wait on playlist fetches, and await polls in real time
 * while idling the main looper.
 */
package com.dratenex.browser.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratenex.browser.R;
import com.dratenex.browser.StartApp;
import com.dratenex.browser.affairs.UpdateClient;
import com.dratenex.browser.affairs.download.LiveDownloader;
import com.dratenex.browser.widget.AddressBar;
import com.dratenex.browser.widget.NavBottomBar;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belderio.widget.CLWebkit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Live recording and the remote switches, from the app's start against a loopback server that serves the
 * configuration and a live HLS playlist: each fetch of the playlist slides its window one segment
 * on (a growing media sequence, no end tag), its parts root-relative; segment N's body is "segN;".
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * Sent by intercept as the page's User-Agent; the dispatcher counts playlist fetches that
     * carry it as the sniffer's.
     */
    private static final String PAGE_UA = "LiveTest-Browser";
    /**
     * Served at /config.json; switch_live is on and the one apk entry is read back in the first
     * test.
     */
    private static final String CONFIG = "{\"have_update\":false,\"switch_live\":true,\"switch_ad\":true,"
            + "\"switch_download_filter\":false,\"apks\":[{\"pack_name\":\"com.example.tool\",\"title\":\"Tool\",\"image\":\"\"}]}";

    /**
     * A new server is started for each test in serve and shut down in stop.
     */
    private MockWebServer server;
    /**
     * Counts every fetch of the live playlist; the value before each increment is that response's
     * media sequence.
     */
    private final AtomicInteger playlistHits = new AtomicInteger();
    private final AtomicInteger eventHits = new AtomicInteger();
    /** Playlist fetches by the sniffer, told apart by the page's User-Agent that it passes on. */
    private final AtomicInteger sniffHits = new AtomicInteger();
    private String liveUrl;
    private AcyMain acy;

    @Before
    public void serve() throws Exception {
        server = new MockWebServer();
        // The dispatcher runs on the server's threads, hence the atomic counters.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest req) {
                String path = req.getPath();
                if (path.equals("/config.json"))
                    return new MockResponse().setBody(CONFIG);
                if (path.equals("/live/index.m3u8")) {
                    if (PAGE_UA.equals(req.getHeader("User-Agent")))
                        sniffHits.incrementAndGet();
                    // Fetch n lists segments n to n + 4 under media sequence n: the third fetch (n
                    // = 2) lists seg2 to seg6, so each fetch adds one new segment.
                    int n = playlistHits.getAndIncrement();
                    StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + n + "\n");
                    for (int i = n; i < n + 5; i++)
                        sb.append("#EXTINF:1.0,\n/live/seg").append(i).append(".ts\n");
                    // The 100 ms delay on the body slows each playlist fetch.
                    return new MockResponse().setBody(sb.toString()).setBodyDelay(100, TimeUnit.MILLISECONDS);
                }
                if (path.equals("/event/index.m3u8")) {
                    // an event playlist: it grows by a segment a fetch, its media sequence stays 0
                    StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n");
                    // Fetch n lists seg0 to seg(n + 1): the first lists seg0 and seg1, the second
                    // seg0 to seg2, all under sequence 0.
                    for (int i = 0, n = eventHits.getAndIncrement(); i <= n + 1; i++)
                        sb.append("#EXTINF:1.0,\n/live/seg").append(i).append(".ts\n");
                    return new MockResponse().setBody(sb.toString());
                }
                if (path.startsWith("/live/seg") && path.endsWith(".ts"))
                    return new MockResponse().setBody(path.substring(6, path.length() - 3) + ";");
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // the sniffer leaves 127.0.0.1 addresses alone
        liveUrl = "http://localhost:" + server.getPort() + "/live/index.m3u8";
    }

    @After
    public void stop() throws Exception {
        // Cleared so a later test does not read a configuration address left from this one.
        System.clearProperty(UpdateClient.URL_PROPERTY);
        server.shutdown();
    }

    @Test
    public void aLiveStreamIsOfferedRecordedListedPlayedAndStopped() throws Exception {
        System.setProperty(UpdateClient.URL_PROPERTY, server.url("/config.json").toString());
        // An array, so the anonymous class can set the flag.
        boolean[] told = {false};
        new UpdateClient.UpdateEvent() {
            @Override
            public void onEvent() {
                told[0] = true;
                // Unregisters on the first event, so it fires only once.
                unregister();
            }
        }.register();
        acy = StartApp.start().get(); // the main screen asks for the configuration
        await("configuration", () -> told[0]);
        assertTrue(UpdateClient.Share().getLiveSwitch());
        assertEquals("com.example.tool", UpdateClient.Share().getApks().get(0).getPack_name());

        // the page offers the stream; its live button opens DialogLiveSelector, which starts it
        CLWebkit web = openPage();
        View liveButton = liveButton();
        // Waits for two sniffer fetches in all, then the button must become shown.
        intercept(web, 2);
        await("live offer", liveButton::isShown);
        liveButton.performClick();
        dialog(acy, "live_dialog").findViewById(R.id.live_dl).performClick();
        idle();
        assertTrue(SerLive.IsLinkExist(liveUrl));
        LiveDownloader rec = SerLive.GetLives().get(0);
        // Segments land as numbered .ts files in the recording's download folder.
        File segments = new File(rec.getRootDir(), "download");
        await("segments", () -> tsCount(segments) >= 3);
        int seen = playlistHits.get();
        // Six files and more than two further fetches show that the live playlist is fetched again
        // and its new segments kept.
        await("more segments", () -> tsCount(segments) >= 6 && playlistHits.get() > seen + 2);

        // the same link again: no offer while it is recording, and no second recording
        intercept(web, 4);
        assertFalse(liveButton.isShown());
        SerLive.AddDownload("again", liveUrl);
        assertEquals(1, SerLive.GetLives().size());

        // the main menu's live row opens the live screen, which lists the recording
        Intent next = tapMenuLive();
        assertEquals(AcyLive.class.getName(), next.getComponent().getClassName());
        AcyLive live = Robolectric.buildActivity(AcyLive.class, next).setup().get();
        idle();
        // The page title given in openPage names the recording.
        assertEquals("LiveShow", text(live, R.id.live_name));
        assertEquals(live.getString(R.string.str_live_record), text(live, R.id.live_tip));

        // the player's local playlist serves the latest segments of the recording
        live.findViewById(R.id.live_container).performClick();
        Robolectric.buildActivity(AcyLivePlayer.class, shadowOf(live).getNextStartedActivity()).setup();
        // The player's local server lists the recording as root-dir-name.m3u8 with entries like
        // name/12.ts; fetching one returns a segment body of the form segN;.
        String local = "http://127.0.0.1:8966/" + rec.getRootDir().getName();
        Matcher m = Pattern.compile(rec.getRootDir().getName() + "/\\d+\\.ts").matcher(get(local + ".m3u8"));
        assertTrue(m.find());
        assertTrue(get("http://127.0.0.1:8966/" + m.group()).matches("seg\\d+;"));

        // paused, the parts fetched are left out; after resume, the recording goes on
        View pause = live.findViewById(R.id.live_rec);
        // The first click pauses; the wait lets more than two fetches pass while paused, and the
        // second click resumes.
        pause.performClick();
        int paused = playlistHits.get();
        await("paused", () -> playlistHits.get() > paused + 2);
        pause.performClick();
        int resumed = playlistHits.get();
        await("resumed", () -> playlistHits.get() > resumed + 2);

        // stop: the recording is packed into one video of its segments in order and leaves the list
        live.findViewById(R.id.live_pack).performClick();
        dialog(live, "live_confirm").findViewById(R.id.dialog_confirm_ok).performClick();
        await("packed", () -> SerLive.GetLives().isEmpty());
        // Packed videos go to Global.DirMedia with a live prefix and an mp4 suffix; exactly one is
        // expected.
        File[] videos = Global.DirMedia.listFiles((dir, name) -> name.startsWith("live") && name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        // The segment bodies are ASCII, so the file is read as ASCII text; ids must rise strictly,
        // which rules out repeats and reordering.
        String packed = new String(Files.readAllBytes(videos[0].toPath()), StandardCharsets.US_ASCII);
        Matcher seg = Pattern.compile("seg(\\d+);").matcher(packed);
        int count = 0;
        int last = -1;
        while (seg.find()) {
            int id = Integer.parseInt(seg.group(1));
            assertTrue(id > last);
            last = id;
            count++;
        }
        assertTrue(count >= 6);
        // Fetch number resumed, the first after resume, lists up to seg(resumed + 4), which no
        // earlier fetch listed, so a last id at least that high shows recording went on after
        // resume.
        assertTrue(last >= resumed + 4); // the first part new after resume
        assertFalse(rec.getRootDir().exists());
        assertFalse(SerLive.IsLinkExist(liveUrl));
        // One second of looper time lets the tip appear; a shown TextView must carry
        // str_tip_visit_live.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(find(live.getWindow().getDecorView(), TextView.class).stream().anyMatch(tv -> tv.isShown()
                && live.getString(R.string.str_tip_visit_live).contentEquals(tv.getText())));
    }

    @Test
    public void anEventPlaylistGrowingUnderOneSequenceKeepsRecording() throws Exception {
        acy = StartApp.start().get();
        SerLive.AddDownload("Event", "http://localhost:" + server.getPort() + "/event/index.m3u8");
        LiveDownloader rec = SerLive.GetLives().get(0);
        File segments = new File(rec.getRootDir(), "download");
        // The first fetch lists only two segments, so five files need at least three fetches that
        // add segments under sequence 0.
        await("new segments", () -> tsCount(segments) >= 5);
        rec.delete();
        await("deleted", () -> SerLive.GetLives().isEmpty());
    }

    @Test
    public void anUnreachableConfigurationLeavesTheSwitchesOff() throws Exception {
        int closed;
        // Opening and closing a socket on port 0 yields a port with no listener, so the
        // configuration fetch is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty(UpdateClient.URL_PROPERTY, "http://localhost:" + closed + "/config.json");
        acy = StartApp.start().get();
        UpdateClient.Share();
        // Waits one real second for the failed fetch to settle before the switches are read.
        long end = System.currentTimeMillis() + 1000;
        await("a second", () -> System.currentTimeMillis() > end);
        assertFalse(UpdateClient.Share().getLiveSwitch());
        assertTrue(UpdateClient.Share().getApks().isEmpty());

        // the page's live stream is not offered, and the menu's live row opens nothing
        intercept(openPage(), 2);
        assertFalse(liveButton().isShown());
        assertNull(tapMenuLive());
    }

    private CLWebkit openPage() {
        String page = "http://localhost:" + server.getPort() + "/show";
        // The open-url broadcast makes the main screen load the page in a CLWebkit.
        LocalBroadcastManager.getInstance(acy).sendBroadcast(new Intent(Global.INTENT_OPEN_URL).putExtra("url", page));
        idle();
        CLWebkit web = find(acy.getWindow().getDecorView(), CLWebkit.class).get(0);
        // Robolectric's WebView loads nothing, so the client callbacks are called directly with
        // the page and its title.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "LiveShow");
        idle();
        return web;
    }

    /** The page fetches the playlist, as a real WebView would report it; waits for the sniffer's two fetches. */
    private void intercept(CLWebkit web, int sniffed) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", PAGE_UA);
        headers.put("Accept", "*/*");
        // Called on the test thread with a request shaped as a real WebView would report a
        // subresource fetch.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(liveUrl); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        });
        await("sniffed", () -> sniffHits.get() >= sniffed);
        // After the fetches, a further 500 ms of real time passes for the sniffer's answer.
        long end = System.currentTimeMillis() + 500;
        await("the answer", () -> System.currentTimeMillis() > end);
    }

    /** Opens the main menu from the bottom bar (back, forward, home, menu, windows), taps its live row. */
    private Intent tapMenuLive() {
        ((ViewGroup) find(acy.getWindow().getDecorView(), NavBottomBar.class).get(0).getChildAt(1)).getChildAt(3).performClick();
        // The started intent is read from the application's shadow; null when the live row started
        // nothing.
        dialog(acy, "main_menu").findViewById(R.id.btn_live).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private View liveButton() throws Exception {
        AddressBar bar = find(acy.getWindow().getDecorView(), AddressBar.class).get(0);
        // btnLive is a private field of AddressBar, read by reflection.
        java.lang.reflect.Field f = AddressBar.class.getDeclaredField("btnLive");
        f.setAccessible(true);
        return (View) f.get(bar);
    }

    private static View dialog(androidx.fragment.app.FragmentActivity acy, String tag) {
        // Idles first so pending fragment transactions commit before the lookup.
        idle();
        DialogFragment dialog = (DialogFragment) acy.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getView();
    }

    private static String text(android.app.Activity acy, int id) {
        return ((TextView) acy.findViewById(id)).getText().toString();
    }

    private static int tsCount(File dir) {
        // list returns null while the folder does not exist yet, counted as zero.
        String[] names = dir.list((d, name) -> name.matches("\\d+\\.ts"));
        return names == null ? 0 : names.length;
    }

    private static String get(String url) throws Exception {
        // try-with-resources closes the response after its body is read.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // A 20-second wall-clock deadline; each round idles the main looper and sleeps 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Collects every view of the class in pre-order, the root included.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root))
            out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }
}
