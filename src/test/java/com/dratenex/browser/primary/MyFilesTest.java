/*
 * Robolectric tests that drive the files activity the way a user would, by tapping, long-pressing
 * and picking menu entries, then checking the views, files, toasts and players that result. Each
 * test seeds folders under Global or adds downloads through ClientIPC, then calls open() to build
 * AcyMy, and the helpers find a page's list by its class, a row by its text, and a dialog by its
 * fragment tag. settle() and await() give the background scans and the download server real time
 * to post their work, and then run that work on the main looper. PickedFolder serves a temporary
 * directory as a document tree so that the export has somewhere to write.
 */
package com.dratenex.browser.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dratenex.browser.R;
import com.dratenex.browser.StartApp;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.download.DLEntity;
import com.dratenex.browser.affairs.download.DLUtils;
import com.dratenex.browser.affairs.sniffer.SnifferResultEntity;
import com.dratenex.browser.entities.ResourceEntity;
import com.dratenex.browser.affairs.ipc.ClientIPC;
import com.dratenex.browser.layer.MyMedia;
import com.dratenex.browser.layer.MyOther;
import com.dratenex.browser.layer.MyPicture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.function.BooleanSupplier;

import belderio.CLFileSystem;
import belderio.media.Manager;
import belderio.media.Render;
import belderio.media.StreamRender;
import belderio.media.VideoProgress;
import belderio.widget.CLWebkit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * "My files" (AcyMy), opened from the app's start as the main menu opens
 * it: its three pages list the download server's entries and Global's folders; a video plays in
 * the page's player, full screen and back; files are renamed, deleted and exported; a picture's
 * QR code opens its address in the browser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFilesTest {
    /**
     * JUnit creates a new instance for each test, so this value differs per test, and names built
     * from it never match files or downloads made by another test.
     */
    private final long nonce = System.nanoTime();
    /**
     * Set once per test in start(). Tests use it to start playback and to check which address the
     * browser tab loaded.
     */
    private AcyMain main;
    /**
     * Replaced on each call to open(). The helpers below always search the activity opened last.
     */
    private AcyMy my;

    @Before
    public void start() {
        // Every test needs the main activity: open() uses it as the intent's context, and the QR
        // test reads its web view.
        main = StartApp.start().get();
        // The one-time export tip was confirmed on an earlier visit: its dialog waits in a nested
        // message loop, which the host cannot come back from (README, "One-time tips").
        Settings.SetFirstTipStatus(1);
    }

    @Test
    public void pagesListTheServersDownloadsAndTheFolders() throws Exception {
        // Type 101 is expected on the media page and 106 on the other page, as the assertions
        // below check.
        addDownload(101, "Movie " + nonce);
        addDownload(106, "Archive " + nonce + ".zip");
        write(new File(Global.DirMedia, "clip" + nonce + ".mp4"), 2048);
        write(new File(Global.DirOther, "notes" + nonce + ".txt"), 100);
        // A single picture, so the picture page's count at the end is expected to be exactly one.
        picture(new File(Global.DirPicture, "plain.png"), null);
        open();

        RecyclerView media = list(MyMedia.class);
        assertNotNull(row(media, "Movie " + nonce));
        assertNotNull(row(media, "clip" + nonce + ".mp4"));
        my.findViewById(R.id.my_tab_other).performClick();
        // Tapping the other tab must move the pager to index 2, the third page.
        assertEquals(2, ((ViewPager) my.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView other = list(MyOther.class);
        assertNotNull(row(other, "Archive " + nonce + ".zip"));
        assertNotNull(row(other, "notes" + nonce + ".txt"));
        // The picture page is checked by its count, since its rows are images that show no text to
        // search for.
        assertEquals(1, list(MyPicture.class).getAdapter().getItemCount());
    }

    @Test
    public void videoPlaysInThePageThenFullScreenAndBack() throws Exception {
        File clip = write(new File(Global.DirMedia, "clip.mp4"), 4096);
        // The host's part: Robolectric's MediaPlayer plays a source it has been told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        open();

        // The cover is kept so its height can be compared with the player's height after leaving
        // full screen.
        View cover = row(list(MyMedia.class), "clip.mp4").findViewById(R.id.holder_container);
        cover.performClick();
        settle();
        Render player = (Render) Manager.ShareOne().getRender();
        assertEquals(View.VISIBLE, player.getVisibility());
        assertTrue(player.isNormalScreen());
        assertTrue(Manager.ShareOne().isPlaying());
        assertEquals(clip.getAbsolutePath(), Manager.ShareOne().getCurrentPlayPath());

        // Tapping this button while the player is in page mode switches it to full screen, and the
        // player then fills the parent's height.
        player.findViewById(R.id.player_full_small).performClick();
        settle();
        assertTrue(player.isFullScreen());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);

        // Back while in full screen must only shrink the player back onto the cover, leaving the
        // activity open and the video playing.
        my.onBackPressed();
        settle();
        assertTrue(player.isNormalScreen());
        assertEquals(cover.getHeight(), player.getLayoutParams().height);
        assertFalse(my.isFinishing());
        assertTrue(Manager.ShareOne().isPlaying());

        // Leaving the screen ends playback.
        my.finish();
        assertTrue(Manager.ShareOne().isRelease());
    }

    /** Many videos, several of them changed at the same moment, are all listed. */
    @Test
    public void videosSharingModificationTimesAreAllListed() throws Exception {
        // A fixed seed makes the timestamps repeat from run to run. nextInt(3) picks one of three
        // whole seconds, so about 100 of the 300 files share each modification time.
        Random times = new Random(7);
        for (int i = 0; i < 300; i++) {
            File clip = write(new File(Global.DirMedia, "same" + i + ".mp4"), 10);
            // setLastModified returns false when it fails, which would leave the times unshared
            // and the test meaningless.
            assertTrue(clip.setLastModified(1700000000000L + times.nextInt(3) * 1000L));
        }
        open();
        int listed = 0;
        // Only names starting with "same" are counted, so entries left by other tests don't change
        // the total. A count below 300 means rows with equal times were merged or dropped.
        for (ResourceEntity row : Render.playerDatas) {
            if (row.data.name.startsWith("same")) listed++;
        }
        assertEquals(300, listed);
    }

    /** A video whose cover can't be written is listed all the same. */
    @Test
    public void aVideoWhoseCoverCantBeWrittenIsStillListed() throws Exception {
        String clip = write(new File(Global.DirMedia, "cover" + nonce + ".mp4"), 10).getAbsolutePath();
        // The retriever is given a 160 by 120 size and a 2000 ms duration, so a cover can be made
        // for this file.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is keyed at 1000000, which getFrameAtTime reads as microseconds: 1 s, half of
        // the 2000 ms duration.
        ShadowMediaMetadataRetriever.addFrame(clip, 1000000, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        File covers = Global.DirVideoThumbCache;
        CLFileSystem.DeleteDir(covers);
        // Writing a one-byte file at the folder's path makes any attempt to create a cover inside
        // it fail.
        write(covers, 1); // a file where the covers' folder was
        try {
            open();
            assertNotNull(row(list(MyMedia.class), "cover" + nonce + ".mp4"));
        } finally {
            covers.delete();
            covers.mkdirs();
        }
    }

    /** A download whose page asked with one header plays with that header. */
    @Test
    public void aDownloadWithOneHeaderPlaysWithIt() throws Exception {
        // The assertion at the end expects this origin string to yield a single header, X-Pass
        // with the value 1.
        addDownload(101, "Movie " + nonce, "X-Pass[=+v+=]1");
        open();
        row(list(MyMedia.class), "Movie " + nonce).findViewById(R.id.holder_container).performClick();
        settle();
        // The headers are held in a private field, so reflection is the only way to read them
        // here.
        Field headers = Manager.class.getDeclaredField("playHeaders");
        headers.setAccessible(true);
        assertEquals(Collections.singletonMap("X-Pass", "1"), headers.get(Manager.ShareOne()));
    }

    /** A sniffed video: its bar follows the playback, and a drag keeps the controls shown. */
    @Test
    public void aSniffedVideosBarFollowsPlaybackAndStaysShownWhileDragged() throws Exception {
        File clip = write(new File(Global.DirMedia, "stream.mp4"), 4096);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        SnifferResultEntity video = new SnifferResultEntity();
        video.title = "Stream";
        // The real address is the local file, so the media info registered above matches what the
        // stream player opens.
        video.realUrl = clip.getAbsolutePath();
        main.playMedia(video);
        settle();
        // Sniffed videos go to the second shared manager, ShareTwo, and its render is a
        // StreamRender.
        StreamRender player = (StreamRender) Manager.ShareTwo().getRender();
        VideoProgress bar = player.findViewById(R.id.major_progress);
        player.performClick(); // the controls hide, and come back with a tap
        player.performClick();
        // Running 1.5 s of looper time lets the playback position advance and the bar redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The bar's progress lives in the private float field major. A value above zero shows the
        // bar moved with playback.
        Field major = VideoProgress.class.getDeclaredField("major");
        major.setAccessible(true);
        assertTrue(major.getFloat(bar) > 0);

        // A down event with no up leaves a drag in progress on the bar at point (1, 1).
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // past the 4 s hide
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_bottom_bar).getVisibility());
        // Closes the full-screen player so the next test doesn't inherit it.
        main.closeVideoFullScreen();
    }

    @Test
    public void filesAreRenamedDeletedAndExported() throws Exception {
        // The three sizes differ, so a file's length shows which content ended up where.
        File notes = write(new File(Global.DirOther, "notes.txt"), 300);
        File clip = write(new File(Global.DirMedia, "clip.mp4"), 500);
        File ferry = write(new File(Global.DirMedia, "ferry.mp4"), 700);
        open();

        RecyclerView media = list(MyMedia.class);
        // The media page's rows use holder_menu for their menu button, while the other page's rows
        // use other_menu.
        menu(row(media, "clip.mp4").findViewById(R.id.holder_menu), R.string.str_rename);
        View rename = dialog("res_rename").getView();
        ((EditText) rename.findViewById(R.id.dialog_input_editor)).setText("ferry"); // a name that exists
        rename.findViewById(R.id.dialog_input_ok).performClick();
        settle();
        assertEquals(my.getString(R.string.str_file_name_exist), ShadowToast.getTextOfLatestToast());
        // Still 700 bytes, so clip.mp4 was not written over ferry.mp4.
        assertEquals(700, ferry.length());

        menu(row(media, "clip.mp4").findViewById(R.id.holder_menu), R.string.str_delete);
        dialog("dialog_del").getView().findViewById(R.id.dialog_confirm_ok).performClick();
        settle();
        assertFalse(clip.exists());
        // The row must be gone from the list that is already showing, without reopening the
        // activity.
        assertNull(row(media, "clip.mp4"));

        my.findViewById(R.id.my_tab_other).performClick();
        RecyclerView other = list(MyOther.class);
        menu(row(other, "notes.txt").findViewById(R.id.other_menu), R.string.str_rename);
        View input = dialog("res_rename").getView();
        ((EditText) input.findViewById(R.id.dialog_input_editor)).setText("renamed.txt");
        input.findViewById(R.id.dialog_input_ok).performClick();
        settle();
        File renamed = new File(Global.DirOther, "renamed.txt");
        assertTrue(renamed.exists());
        assertFalse(notes.exists());
        assertNotNull(row(other, "renamed.txt"));

        // Export: the user picks a folder in the system's document picker.
        File picked = Files.createTempDirectory("picked").toFile();
        // The provider reads this static field, so it must be set before the provider is built and
        // queried.
        PickedFolder.root = picked;
        Robolectric.buildContentProvider(PickedFolder.class).create(PickedFolder.AUTHORITY);
        menu(row(other, "renamed.txt").findViewById(R.id.other_menu), R.string.str_export);
        Intent pick = shadowOf(my).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // The tree's document id is the folder's own name, which PickedFolder.file resolves
        // against the folder's parent and so back to this folder.
        shadowOf(my).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildTreeDocumentUri(PickedFolder.AUTHORITY, picked.getName())));
        File copy = new File(picked, "renamed.txt");
        // The copy runs in the background. Success means all 300 bytes have arrived and the export
        // dialog is gone (dialog returns null for an absent tag), with a 10 s limit.
        await(() -> copy.length() == 300 && dialog("dialog_export") == null);
        assertTrue(Arrays.equals(Files.readAllBytes(renamed.toPath()), Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void qrCodeInAPictureOpensItsAddressAndAPlainPictureIsReported() throws Exception {
        picture(new File(Global.DirPicture, "plain.png"), null);
        open();
        // Only plain.png exists at this point, so position 0 is the plain picture.
        scanPicture(0);
        assertEquals(my.getString(R.string.scan_failed_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(my.isFinishing());
        // The first activity is finished so that open() below builds a fresh one that lists both
        // pictures.
        my.finish();

        String address = "http://127.0.0.1/qr-" + nonce;
        picture(new File(Global.DirPicture, "qr.png"), address);
        open();
        // plain.png is still in the folder, and the test doesn't fix the order of the two
        // pictures. It tries positions 0 and 1 and stops once the activity finishes after a
        // successful scan.
        for (int i = 0; i < 2 && !my.isFinishing(); i++)
            scanPicture(i);
        // The code's text went to AcyMain (intent_scan_result), which opened it in the tab.
        assertTrue(my.isFinishing());
        // Frames are drawn so the main activity lays out its tab. find then returns only a web
        // view that is shown.
        StartApp.drawFrames(main);
        assertEquals(address, shadowOf(find(main.getWindow().getDecorView(), CLWebkit.class)).getLastLoadedUrl());
    }

    /** Long-presses a picture of the picture page and picks "Scan QR code". */
    private void scanPicture(int position) {
        RecyclerView pictures = list(MyPicture.class);
        // The long press goes to the row's holder_touch view, which opens the picture_long_click
        // dialog.
        pictures.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.holder_touch).performLongClick();
        settle();
        click(dialog("picture_long_click").getView(), my.getString(R.string.str_identify_the_qr_code));
        settle();
    }

    // ---- the user's side ----

    /** As AcyMain's main menu opens it. */
    private void open() {
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // pages exist before settle() lets their scans finish.
        my = Robolectric.buildActivity(AcyMy.class, new Intent(main, AcyMy.class)).setup().get();
        settle();
    }

    /** A download as DialogDLSelector adds it; the address refuses, so it stays unfinished. */
    private void addDownload(int type, String name, String... originUrl) throws IOException {
        // A free port is taken and released at once, so nothing listens on it by the time the
        // download tries to connect.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        DLEntity e = new DLEntity();
        e.type = type;
        e.category = 2001;
        e.name = name;
        e.url = "http://127.0.0.1:" + port + "/" + nonce;
        e.length = 1000;
        // The origin address is optional: no extra argument leaves the field unset.
        if (originUrl.length > 0) e.originUrl = originUrl[0];
        // The ident is built from the same fields the entity carries, including format, which this
        // method never sets.
        e.ident = DLUtils.CreateIdent(e.type, e.format, e.name, e.url, e.length);
        ClientIPC.Request(Global.CMD_DOWNLOAD, "add_download", DLEntity.Assemble(e));
        settle();
    }

    /**
     * Pages are told apart by their view class, because every page's list has the same id,
     * recycler. An assertion error is raised when no child of the pager is of that class.
     */
    private RecyclerView list(Class<? extends ViewGroup> page) {
        ViewGroup pager = my.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (page.isInstance(pager.getChildAt(i)))
                return pager.getChildAt(i).findViewById(R.id.recycler);
        }
        throw new AssertionError(page + " not in the pager");
    }

    /** The row showing text, scrolled into view; null if no row shows it. */
    private View row(RecyclerView list, String text) {
        // RecyclerView binds only the rows in view, so each position is scrolled to and laid out
        // before its holder is asked for. Unbound positions give null and are skipped. The first
        // match is returned.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && findText(holder.itemView, text) != null)
                return holder.itemView;
        }
        return null;
    }

    /** Opens a row's menu (PopMenuRight) and picks an entry. */
    private void menu(View button, int entry) {
        // The row's menu is a PopupWindow, which Robolectric reports as the application's latest
        // popup.
        button.performClick();
        settle();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                my.getString(entry));
        settle();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) my.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The matching text is often a label inside a clickable row, so the search climbs through the
     * parents until it reaches the first view with a click listener.
     */
    private static void click(View root, String text) {
        View v = findText(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
    }

    private static TextView findText(View root, String text) {
        // contentEquals compares by characters, so a styled CharSequence matches plain text with
        // the same content.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return (TextView) root;
        // The search is depth-first, in child order, and returns the first match found.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Only shown views match, so a hidden instance of the type is passed over for a visible
        // one.
        if (type.isInstance(root) && root.isShown()) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main loop while the pages' scans and the server answer on their threads. */
    private static void settle() {
        // Each round runs 100 ms of looper time and then sleeps 20 ms of real time, so the
        // background threads can post results for the next round to run. Five rounds give 500 ms
        // of looper time.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void await(BooleanSupplier done) {
        // The 10 s limit is wall-clock time. Each check that fails settles again before checking
        // once more.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            settle();
        }
    }

    private static File write(File file, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Every byte is 7, and a size of 0 gives an empty file. Files.write creates the file or
        // truncates it.
        Arrays.fill(bytes, (byte) 7);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** A PNG with the text as a QR code, or a plain grey one. */
    private static void picture(File file, String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF888888);
        if (text != null) {
            // The code is encoded at the bitmap's own 240 by 240 size, so each matrix cell maps to
            // exactly one pixel: black when set and white when not.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int x = 0; x < 240; x++)
                for (int y = 0; y < 240; y++)
                    bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The folder the user picks for an export: a directory served as a document tree, answering
     * what DocumentFile asks of the system's document provider.
     */
    public static class PickedFolder extends ContentProvider {
        static final String AUTHORITY = "com.dratenex.browser.test.documents";
        /**
         * Static because Robolectric builds the provider itself. The test assigns the folder
         * before building it.
         */
        static File root;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A path ending in /children asks for the folder's entries, each with the id
            // parent/name. Any other path asks for the document itself, which gets one row if it
            // exists and an empty cursor if not.
            String id = DocumentsContract.getDocumentId(uri);
            // The cursor takes the caller's columns, and MatrixCursor's row builder ignores values
            // for columns that weren't asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().endsWith("/children")) {
                for (String name : file(id).list())
                    row(cursor, id + "/" + name);
            } else if (file(id).exists()) {
                row(cursor, id);
            }
            return cursor;
        }

        /** DocumentsContract.createDocument: the parent's uri comes in and the new one goes out as "uri". */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // createDocument is the only call expected. The new id is the parent's id plus the
            // display name, and createNewFile fails the test if that name is already taken.
            assertEquals("android:createDocument", method);
            Uri parent = extras.getParcelable("uri");
            String id = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
            try {
                assertTrue(file(id).createNewFile());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            Bundle out = new Bundle();
            // The new document's uri is built under the parent's tree so that later reads and
            // writes resolve through file().
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, id));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns the caller's mode string, such as "w", into open flags, and the
            // descriptor opens the real file.
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        /**
         * Ids are paths relative to the root's parent. For example, root /tmp/picked1 gives the id
         * "picked1/renamed.txt", which resolves to /tmp/picked1/renamed.txt.
         */
        private static File file(String id) {
            return new File(root.getParentFile(), id);
        }

        private static void row(MatrixCursor cursor, String id) {
            // Folders report the directory type and allow creating documents in them. Files report
            // write and delete support and their length, which is 0 for a file that doesn't exist.
            File f = file(id);
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id)
                    .add(Document.COLUMN_DISPLAY_NAME, f.getName())
                    .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                    .add(Document.COLUMN_FLAGS, f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE
                            : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE)
                    .add(Document.COLUMN_SIZE, f.length());
        }
    }
}
