/*
 * Drives the bookmark, favorites and history screens under Robolectric: rows are seeded through
 * DBModel or raw SQL, then the test taps rows, long-press menus, dialogs and popups, and checks
 * both the refreshed lists and the database. Every url and title carries the per-instance nonce,
 * so lookups by text match only rows made by that test. The shared helpers lay out a RecyclerView
 * one position at a time to reach its rows, fetch dialogs by fragment tag, and advance the main
 * looper half a second per idle call so posted and delayed work runs. Receivers registered through
 * listen are kept and dropped after each test.
 */
package com.dratenex.browser.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DB;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.entities.FavDir;
import com.dratenex.browser.entities.Favorite;
import com.dratenex.browser.layer.FavoriteSubDirLayout;
import com.dratenex.browser.layer.HistoryListLayout;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Bookmarks (AcyAddFavorite), the favorites list with its folders, and history (AcyFavHistory),
 * driven through their own views and dialogs, with the app's App started. Addresses are on
 * loopback, as the lists load each one's favicon.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * The Robolectric application, used as the context for starting activities, for toasts and
     * popups read back through its shadow, and for the local broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every receiver that listen registers is stored here so that unregister can remove it from
     * the LocalBroadcastManager once the test ends.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test method, so each test gets its own value here and
     * appends it to urls, titles and folder names.
     */
    private final long nonce = System.nanoTime();

    /**
     * Runs after each test, including a failed one, so no receiver outlives its test.
     */
    @After
    public void unregister() {
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
    }

    /** An empty title is refused; a page goes into a folder made on the spot. */
    @Test
    public void bookmarkIntoNewFolder() {
        String url = "http://127.0.0.1/bookmark-" + nonce;
        String folder = "Folder " + nonce;
        // Registered before the submit, so the favorite-state broadcast sent on saving is caught;
        // the returned list fills up as broadcasts arrive.
        List<String> starred = listen(Global.INTENT_FAVORITE_STATE_UPDATE, "url");

        // Robolectric records the started intent instead of launching it, so
        // getNextStartedActivity hands it to buildActivity, which runs the screen up to resume.
        AcyAddFavorite.StartAddFavorite(app, "", url);
        AcyAddFavorite empty = Robolectric.buildActivity(AcyAddFavorite.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // With an empty title the submit is expected to show a toast, leave the screen open and
        // store nothing.
        empty.findViewById(R.id.add_fav_submit).performClick();
        idle();
        assertEquals(app.getString(R.string.str_add_favorite_not_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        assertFalse(new DBModel.FavoriteModel().isExists(url));

        AcyAddFavorite.StartAddFavorite(app, "A page", url);
        AcyAddFavorite add = Robolectric.buildActivity(AcyAddFavorite.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView folders = add.findViewById(R.id.add_fav_list);
        // The last adapter position is taken as the folder list's add row, whose holder_dir_add
        // button opens the addFolder input dialog.
        holderAt(folders, folders.getAdapter().getItemCount() - 1).findViewById(R.id.holder_dir_add).performClick();
        idle();
        View input = dialog(add, "addFolder");
        ((EditText) input.findViewById(R.id.dialog_input_editor)).setText(folder);
        input.findViewById(R.id.dialog_input_ok).performClick();
        idle();
        add.findViewById(R.id.add_fav_submit).performClick();
        idle();
        // A successful submit finishes the screen and sends exactly one state broadcast, carrying
        // the bookmarked url.
        assertTrue(add.isFinishing());
        assertEquals(Collections.singletonList(url), starred);

        // A fresh screen reads the database, so its root list shows the new folder with a count of
        // one.
        AcyFavHistory screen = Robolectric.buildActivity(AcyFavHistory.class).setup().get();
        idle();
        View folderRow = rowWithText(rootList(screen), R.id.fav_item_title, folder);
        assertEquals("1", text(folderRow, R.id.fav_item_folder_count));
        folderRow.performClick();
        idle();
        // Tapping a folder row flips the screen's flipper to a FavoriteSubDirLayout that lists
        // that folder's favorites.
        View sub = screen.getFilpper().getCurrentView();
        assertTrue(sub instanceof FavoriteSubDirLayout);
        assertNotNull(rowWithText(sub.findViewById(R.id.fav_sub_recyclerview), R.id.fav_item_url, url));
    }

    /** A favorite edited, moved into a folder and deleted there, through the lists' menus. */
    @Test
    public void favoriteEditedMovedAndDeleted() {
        String url = "http://127.0.0.1/edit-" + nonce;
        String newTitle = "After " + nonce;
        // Seeded straight into the database; a favorite inserted under dir 0 is read back by
        // favoriteIn(0, ...) and shown in the root list.
        FavDir target = new DBModel.FavDirModel().insert("Target " + nonce);
        new DBModel.FavoriteModel().insert(0, "Before " + nonce, url, null);

        AcyFavHistory screen = Robolectric.buildActivity(AcyFavHistory.class).setup().get();
        idle();
        RecyclerView root = rootList(screen);

        // A long press opens the favMenu dialog; pickMenu counts its rows from the top, so index 0
        // is the first row.
        rowWithText(root, R.id.fav_item_url, url).performLongClick();
        idle();
        pickMenu(screen, "favMenu", 2); // edit
        View editor = dialog(screen, "favoriteEditor");
        ((EditText) editor.findViewById(R.id.fav_editor_title)).setText(newTitle);
        editor.findViewById(R.id.fav_editor_ok).performClick();
        idle();
        View row = rowWithText(root, R.id.fav_item_url, url);
        assertEquals(newTitle, text(row, R.id.fav_item_title));
        // Both the rebound row and the stored record must carry the new title.
        assertEquals(newTitle, favoriteIn(0, url).title);

        row.performLongClick();
        idle();
        pickMenu(screen, "favMenu", 1); // move
        View mover = dialog(screen, "singleMover");
        // rowWithText returns the whole row; the click goes to its title view to choose the
        // folder, and dialog_ok then applies the move.
        rowWithText(mover.findViewById(R.id.dialog_recyclerview), R.id.holder_dir_title, target.name)
                .findViewById(R.id.holder_dir_title).performClick();
        idle();
        mover.findViewById(R.id.dialog_ok).performClick();
        idle();
        // After the move the url leaves the root list, is stored under target.id, and the folder
        // row's count reads one.
        assertNull(rowWithText(root, R.id.fav_item_url, url));
        assertNotNull(favoriteIn(target.id, url));
        View folderRow = rowWithText(root, R.id.fav_item_title, target.name);
        assertEquals("1", text(folderRow, R.id.fav_item_folder_count));

        folderRow.performClick();
        idle();
        // Taken after the flip to the folder, so the deletion below can be checked in this same
        // list.
        RecyclerView subList = screen.getFilpper().getCurrentView().findViewById(R.id.fav_sub_recyclerview);
        rowWithText(subList, R.id.fav_item_url, url).performLongClick();
        idle();
        pickMenu(screen, "favMenu", 3); // delete
        // Deletion waits for the singleDel confirmation; the test presses its OK button.
        dialog(screen, "singleDel").findViewById(R.id.dialog_confirm_ok).performClick();
        idle();
        assertFalse(new DBModel.FavoriteModel().isExists(url));
        assertNull(rowWithText(subList, R.id.fav_item_url, url));
    }

    /** The favorite editor left open while the screen is recreated (a rotation) closes. */
    @Test
    public void favoriteEditorOpenAcrossARotationCloses() {
        String url = "http://127.0.0.1/turn-" + nonce;
        new DBModel.FavoriteModel().insert(0, "Turn " + nonce, url, null);
        // The controller is kept because recreate needs it and because get returns the new
        // instance afterwards.
        ActivityController<AcyFavHistory> controller = Robolectric.buildActivity(AcyFavHistory.class).setup();
        idle();
        rowWithText(rootList(controller.get()), R.id.fav_item_url, url).performLongClick();
        idle();
        pickMenu(controller.get(), "favMenu", 2); // edit
        dialog(controller.get(), "favoriteEditor");
        // recreate destroys the activity and builds a new one, as a configuration change does; the
        // editor fragment must not be found in the new instance.
        controller.recreate();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("favoriteEditor"));
    }

    /** History by day; one entry deleted, one opened, then all cleared. */
    @Test
    public void historyByDayDeletedOpenedCleared() {
        DBModel.HistoryModel history = new DBModel.HistoryModel();
        // Cleared first, so the counts and positions below hold exactly.
        history.clear();
        final long yesterday = dayStart(-1);
        // The day column of history rows holds a local-midnight key in milliseconds; this row gets
        // yesterday's key and a timestamp one day back via SQLite's datetime modifiers.
        DB.ShareInstance().execute(new DB.Caller<Void>() {
            @Override
            public Void onExecute(SQLiteDatabase db) {
                db.execSQL("INSERT INTO history (title,url,thumb,day,timestamp)VALUES(?,?,?,?,datetime('now','-1 day','localtime'))",
                        new Object[]{"Old", "http://127.0.0.1/old", null, yesterday});
                return null;
            }
        });
        history.insert("First", "http://127.0.0.1/first", null);
        history.insert("Second", "http://127.0.0.1/second", null);

        AcyFavHistory screen = Robolectric.buildActivity(AcyFavHistory.class).setup().get();
        RecyclerView list = historyList(screen);
        // Same pattern as the day headers, with spaces around each dash.
        SimpleDateFormat format = new SimpleDateFormat("yyyy - MM - dd");
        // a day's header, then that day's pages: today (2 pages), then yesterday (1)
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(format.format(new Date(dayStart(0))), text(holderAt(list, 0), R.id.history_item_title));
        assertEquals(format.format(new Date(yesterday)), text(holderAt(list, 3), R.id.history_item_title));
        assertEquals("http://127.0.0.1/old", text(holderAt(list, 4), R.id.history_item_url));

        rowWithText(list, R.id.history_item_url, "http://127.0.0.1/first").performLongClick();
        idle();
        pickMenu(screen, "historyMenu", 1); // delete
        dialog(screen, "historySingleDel").findViewById(R.id.dialog_confirm_ok).performClick();
        idle();
        assertNull(rowWithText(list, R.id.history_item_url, "http://127.0.0.1/first"));
        // Of the three stored rows, Second and Old remain.
        assertEquals(2, history.getCount());

        // Tapping a history row is expected to broadcast the url to open and finish the screen.
        List<String> opened = listen(Global.INTENT_OPEN_URL, "url");
        rowWithText(list, R.id.history_item_url, "http://127.0.0.1/second").performClick();
        idle();
        assertEquals(Collections.singletonList("http://127.0.0.1/second"), opened);
        assertTrue(screen.isFinishing());

        // A fresh screen, since the first one has finished; the clear option lives in the popup
        // opened by fh_menu.
        AcyFavHistory again = Robolectric.buildActivity(AcyFavHistory.class).setup().get();
        RecyclerView list2 = historyList(again);
        again.findViewById(R.id.fh_menu).performClick();
        idle();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.fh_menu_clear).performClick();
        idle();
        dialog(again, "mutilDelete").findViewById(R.id.dialog_confirm_ok).performClick();
        idle();
        assertEquals(0, history.getCount());
        // Both the database and the list already held by the test must be empty after the
        // mutilDelete confirmation.
        assertEquals(0, list2.getAdapter().getItemCount());
    }

    // ------ helpers ----------------------------------------------------------------------------//
    private static void idle() {
        // Advances the paused main looper's clock by 500 ms, running every task due in that
        // window, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Returns a live list: each broadcast with this action adds its string extra as it arrives.
     */
    private List<String> listen(String action, final String extra) {
        final List<String> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getStringExtra(extra));
            }
        };
        receivers.add(receiver);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        return got;
    }

    /** Opens the history tab and waits for its list, which loads on a thread of its own. */
    private static RecyclerView historyList(AcyFavHistory screen) {
        idle();
        screen.findViewById(R.id.fav_history_tab_history).performClick();
        idle();
        // The first HistoryListLayout under the decor view, then the first RecyclerView inside it.
        RecyclerView list = find(find(screen.getWindow().getDecorView(), HistoryListLayout.class), RecyclerView.class);
        // Polls up to 300 times, sleeping 10 ms and idling between polls, until the adapter has
        // items; it returns the list even if it stays empty.
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() == 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        return list;
    }

    private static RecyclerView rootList(AcyFavHistory screen) {
        // The first RecyclerView inside whatever view the flipper currently shows, the root list
        // or a folder's list.
        return find(screen.getFilpper().getCurrentView(), RecyclerView.class);
    }

    /**
     * Depth-first search in pre-order; returns the first view of the class, the root itself
     * included, or null.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row at a position, scrolled to and laid out. */
    private static View holderAt(RecyclerView list, int position) {
        // No frame is drawn in the test, so after scrolling, a manual measure and layout at the
        // list's current size makes it bind a holder for the position.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when no holder is bound at the position.
        return holder == null ? null : holder.itemView;
    }

    /**
     * Walks every adapter position in order; rows without the text view are skipped, and the first
     * row whose text equals value is returned, else null.
     */
    private static View rowWithText(RecyclerView list, int textId, String value) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = holderAt(list, i);
            if (row != null && row.findViewById(textId) != null && value.equals(text(row, textId))) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View dialog(FragmentActivity activity, String tag) {
        // The tag serves as the failure message when no fragment has it.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        // requireView throws if the dialog has no view yet.
        return dialog.requireView();
    }

    /** Taps a row of a DialogMenu, counted from the top. */
    private static void pickMenu(FragmentActivity activity, String tag, int index) {
        // Each child of dialog_menu_container is one menu row.
        ViewGroup rows = dialog(activity, tag).findViewById(R.id.dialog_menu_container);
        rows.getChildAt(index).performClick();
        idle();
    }

    /**
     * Scans the folder's favorites for the url; null if it is not stored there.
     */
    private static Favorite favoriteIn(int dir, String url) {
        for (Favorite favorite : new DBModel.FavoriteModel().getFavsByDir(dir)) {
            if (url.equals(favorite.url)) {
                return favorite;
            }
        }
        return null;
    }

    /** The day key history rows carry: local midnight, in milliseconds, days from today. */
    private static long dayStart(int days) {
        // Calendar.set with these fields leaves the milliseconds of now untouched, so the division
        // drops them: 14:05:09.734 becomes 00:00:00.734, then 00:00:00.000.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return cal.getTimeInMillis() / 1000 * 1000;
    }
}
