/*
 * Checks the saved pages screen end to end. Two small .mht files with different modification times
 * are written into Global.DirWebStore, then AcyWebStore is started and the test checks that they
 * are listed newest first, that select mode deletes only the marked file after confirmation, and
 * that tapping a row sends a local broadcast with the file's path and finishes the screen. AcyMain
 * is started first, and a receiver on its LocalBroadcastManager records the paths the screen asks
 * to open.
 */
package com.dratenex.browser.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.StartApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The saved pages screen (AcyWebStore) lists, opens and deletes the .mht archives. */
@RunWith(RobolectricTestRunner.class)
public class SavedPagesTest {

    @Test
    public void listOpenAndDelete() throws Exception {
        AcyMain main = StartApp.start().get();
        File older = save("OlderPage", 1_700_000_000_000L);
        // The newer file is 600000 ms, ten minutes, later, so it is expected first in the list.
        File newer = save("NewerPage", 1_700_000_600_000L);
        final List<String> opened = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                opened.add(intent.getStringExtra("path"));
            }
        }, new IntentFilter(Global.INTENT_OPEN_MHT));

        // setup takes the screen through create, start and resume, as a real start would.
        AcyWebStore acy = Robolectric.buildActivity(AcyWebStore.class, new Intent(main, AcyWebStore.class)).setup().get();
        RecyclerView list = layout(acy);
        // Two children after layout means both files are listed, and the empty view stays GONE.
        assertEquals(2, list.getChildCount());
        assertEquals("NewerPage", title(list, 0));
        assertEquals("OlderPage", title(list, 1));
        assertEquals(View.GONE, acy.findViewById(R.id.common_empty).getVisibility());

        // select mode: mark the newer page, delete, confirm
        acy.findViewById(R.id.head_menu).performClick();
        // In select mode the first row, NewerPage, is the one marked.
        layout(acy).getChildAt(0).performClick();
        acy.findViewById(R.id.menu_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) acy.getSupportFragmentManager().findFragmentByTag("webstoreDelete");
        confirm.getView().findViewById(R.id.dialog_confirm_ok).performClick();
        // Only the marked file is removed from disk, and the relaid list shows the one left.
        assertFalse(newer.exists());
        assertTrue(older.exists());
        list = layout(acy);
        assertEquals(1, list.getChildCount());
        assertEquals("OlderPage", title(list, 0));

        // a tap asks the browser to open the archive and closes the screen
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast arrived, carrying the absolute path of the remaining file.
        assertEquals(List.of(older.getAbsolutePath()), opened);
        assertTrue(acy.isFinishing());
    }

    /**
     * Writes a minimal MIME header and an empty HTML body as UTF-8, then sets the modification
     * time that decides the listed order.
     */
    private static File save(String name, long time) throws Exception {
        File file = new File(Global.DirWebStore, name + ".mht");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("MIME-Version: 1.0\r\n\r\n<html></html>".getBytes("UTF-8"));
        }
        file.setLastModified(time);
        return file;
    }

    /**
     * A RecyclerView makes its row views only when laid out, so this idles pending work and lays
     * the list out at 1080 by 1920 before callers read its children.
     */
    private static RecyclerView layout(AcyWebStore acy) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = acy.findViewById(R.id.common_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String title(RecyclerView list, int i) {
        // Reads the title text of the row at adapter position i among the laid-out children.
        return ((TextView) list.getChildAt(i).findViewById(R.id.webstore_item_title)).getText().toString();
    }
}
