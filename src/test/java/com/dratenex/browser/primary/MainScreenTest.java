/*
 * Drives the browser's main activity under Robolectric from a fresh app start and checks the
 * seeded home tiles, the search layer opening addresses and searches, the history and search-word
 * records, back, forward and home navigation, and adding, editing and deleting quick tiles. Each
 * test gets a new AcyMain from StartApp in the before-hook. It then acts by finding shown views in
 * the decor view tree and clicking them, and calls idle after each step so queued main-looper work
 * and the page flip's animation have finished before the next assertion. Page loads are simulated
 * by calling the WebView's client callbacks directly, and results are checked both on screen and
 * through the DBModel models.
 */
package com.dratenex.browser.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratenex.browser.R;
import com.dratenex.browser.StartApp;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.ipc.ClientIPC;
import com.dratenex.browser.entities.History;
import com.dratenex.browser.entities.QuickStartEntity;
import com.dratenex.browser.layer.SearchLayer;

import java.util.ArrayList;
import java.util.List;

import belderio.clipc.IPCParamsTool;
import belderio.widget.CLWebkit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/** From the app's start: home tiles, search, browsing, history, quick tiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * Fresh main screen for each test; every helper below searches its window's decor view.
     */
    private AcyMain acy;

    @Before
    public void start() {
        acy = StartApp.start().get();
    }

    /** Lets the main looper run and the window draw, so the page flip's animation ends. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.drawFrames(acy);
    }

    /**
     * Collects, depth first, every view of the given type in root's subtree that is shown. isShown
     * is false when the view or any ancestor is not visible, so views on a hidden page or layer
     * are left out, and tests read an empty result as that screen not showing.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * Titles of the quick-start tiles now shown, in tree order; an empty list means the home tiles
     * are not visible.
     */
    private List<String> tileTitles() {
        List<String> titles = new ArrayList<>();
        for (TextView tv : find(acy.getWindow().getDecorView(), TextView.class)) {
            if (tv.getId() == R.id.quick_start_title) titles.add(tv.getText().toString());
        }
        return titles;
    }

    /**
     * The first shown CLWebkit, or null when no page is showing, which the tests use to tell the
     * home page from a browsing page.
     */
    private CLWebkit webView() {
        List<CLWebkit> views = find(acy.getWindow().getDecorView(), CLWebkit.class);
        return views.isEmpty() ? null : views.get(0);
    }

    /** What a real WebView reports for a loaded page. */
    private void finishPage(CLWebkit web, String url, String title) {
        ShadowWebView shadow = shadowOf(web);
        // The callbacks are called in the order a real load fires them: started, then title, then
        // finished, so whatever the app does on finish sees the title already received.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        shadow.getWebChromeClient().onReceivedTitle(web, title);
        shadow.getWebViewClient().onPageFinished(web, url);
        idle();
    }

    /** Types into the search layer as a user opening it from the home page's search bar. */
    private void search(String text) {
        View bar = null;
        // Picks the TextView whose text is exactly Search and clicks its parent, the bar itself;
        // if several match, the last one in the tree wins.
        for (TextView tv : find(acy.getWindow().getDecorView(), TextView.class)) {
            if ("Search".contentEquals(tv.getText())) bar = (View) tv.getParent();
        }
        assertNotNull(bar);
        bar.performClick();
        idle();
        SearchLayer layer = acy.findViewById(R.id.search);
        // The layer has to be visible before typing; otherwise the click did not open it.
        assertEquals(View.VISIBLE, layer.getVisibility());
        ((EditText) layer.findViewById(R.id.search_edit)).setText(text);
        layer.findViewById(R.id.search_search).performClick();
        idle();
    }

    /** NavBottomBar's buttons in order: back, forward, home, menu, windows. */
    private View bottomButton(int index) {
        // Takes the first shown NavBottomBar and, inside it, its second child, the group holding
        // the buttons; index counts in the order given above.
        com.dratenex.browser.widget.NavBottomBar bar = find(acy.getWindow().getDecorView(), com.dratenex.browser.widget.NavBottomBar.class).get(0);
        return ((ViewGroup) bar.getChildAt(1)).getChildAt(index);
    }

    @Test
    public void startShowsTheSeededTilesAndTheServerAnswers() {
        // The database holds six seeded tiles; only five names are checked on screen, since
        // containsAll ignores any others.
        assertEquals(6, new DBModel.QuickModel().getQuicks().size());
        assertTrue(tileTitles().containsAll(List.of("Amazon", "ebay", "Facebook", "Twitter", "Instagram")));
        // the server process got the flags that ClientInit sends once connected
        assertNotNull(ClientIPC.Query(1003, "mobile_download", IPCParamsTool.AssembleParams(true)));
    }

    @Test
    public void addressAndWordsOpenInTheTabAndHistoryIsWrittenOnce() {
        search("example.com");
        CLWebkit web = webView();
        assertNotNull(web);
        assertEquals("http://example.com", shadowOf(web).getLastLoadedUrl());
        finishPage(web, "http://example.com", "Example");
        finishPage(web, "http://example.com", "Example"); // a second finish of the same load
        // One history row after two finishes shows that a repeated finish of the same URL adds no
        // duplicate.
        ArrayList<History> history = new DBModel.HistoryModel().getAllHistory();
        assertEquals(1, history.size());
        assertEquals("http://example.com", history.get(0).url);

        // pick Bing from the engine menu, then search words
        SearchLayer layer = acy.findViewById(R.id.search);
        // Reopens the search layer through the activity rather than through the home bar that
        // search() taps.
        acy.showSearcher(null);
        layer.findViewById(R.id.search_icon).performClick();
        // The engine menu is a PopupWindow; the application shadow returns the latest one shown.
        PopupWindow popup = shadowOf(acy.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.searcher_bing).performClick();
        // Choosing the Bing item stores engine value 4 in Settings.
        assertEquals(4, Settings.GetSearchEngin());
        ((EditText) layer.findViewById(R.id.search_edit)).setText("fish & chips");
        layer.findViewById(R.id.search_search).performClick();
        idle();
        // The words are encoded into the query: each space becomes %20 and the ampersand %26, so
        // "fish & chips" stays one q value instead of splitting the query string.
        assertEquals("http://www.bing.com/search?q=fish%20%26%20chips", shadowOf(webView()).getLastLoadedUrl());
        Object[] words = new DBModel.SearchModel().getAllWord(null);
        // The searched words were stored, so the search model returns at least one record.
        assertTrue(words != null && words.length > 0);
    }

    @Test
    public void backForwardAndHomeMoveBetweenHomeAndPage() {
        search("http://example.org/a");
        CLWebkit web = webView();
        finishPage(web, "http://example.org/a", "A");
        acy.onBackPressed(); // no WebView history: back to the home page
        idle();
        // No shown WebView together with visible tiles means the home page is back.
        assertNull(webView());
        assertFalse(tileTitles().isEmpty());
        bottomButton(1).performClick(); // forward
        idle();
        // Forward brings the page back with its WebView shown again.
        assertNotNull(webView());
        bottomButton(2).performClick(); // home
        idle();
        assertNull(webView());
    }

    /**
     * Finds the shown tile whose title matches and climbs its parents up to the quick_start_root
     * view, the one the test long-clicks; returns null when no shown tile has the title.
     */
    private View tileRoot(String title) {
        for (TextView tv : find(acy.getWindow().getDecorView(), TextView.class)) {
            if (tv.getId() == R.id.quick_start_title && title.contentEquals(tv.getText())) {
                View v = tv;
                while (v.getId() != R.id.quick_start_root) v = (View) v.getParent();
                return v;
            }
        }
        return null;
    }

    private View dialogView(String tag) {
        // Idles first so a pending fragment transaction has run before the fragment is looked up
        // by its tag.
        idle();
        return ((androidx.fragment.app.DialogFragment) acy.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void aTileIsAddedEditedAndDeleted() {
        // The add tile is found through its inner container, and the click goes two levels up, to
        // its grandparent.
        View add = find(acy.getWindow().getDecorView(), View.class).stream()
                .filter(v -> v.getId() == R.id.quick_add_container).findFirst().get();
        ((View) add.getParent().getParent()).performClick();
        View editor = dialogView("dialog_quick");
        ((EditText) editor.findViewById(R.id.quick_editor_title)).setText("Local");
        ((EditText) editor.findViewById(R.id.quick_editor_url)).setText("http://127.0.0.1/");
        editor.findViewById(R.id.quick_editor_ok).performClick();
        idle();
        // The new tile is checked twice: in the database and as a tile on screen.
        assertTrue(hasTile(new DBModel.QuickModel(), "Local"));
        assertNotNull(tileRoot("Local"));

        tileRoot("Local").performLongClick(); // edit mode shows the badges
        idle();
        // The edit badge opens the same editor dialog, under the same tag, for this tile.
        tileRoot("Local").findViewById(R.id.quick_start_editor).performClick();
        editor = dialogView("dialog_quick");
        ((EditText) editor.findViewById(R.id.quick_editor_title)).setText("Renamed");
        editor.findViewById(R.id.quick_editor_ok).performClick();
        idle();
        assertTrue(hasTile(new DBModel.QuickModel(), "Renamed"));

        tileRoot("Renamed").findViewById(R.id.quick_start_deler).performClick();
        idle();
        // The delete confirmation is found by type among all fragments rather than by tag, and its
        // OK button is clicked.
        for (androidx.fragment.app.Fragment f : acy.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.dratenex.browser.views.DialogConfirm) f.getView().findViewById(R.id.dialog_confirm_ok).performClick();
        }
        idle();
        assertFalse(hasTile(new DBModel.QuickModel(), "Renamed"));

        DBModel.QuickModel model = new DBModel.QuickModel(); // a new tile keeps its place when the order is saved
        // The new tile from insert is passed as a one-item list to changeDequence; the assertion
        // is that it then sits last in getQuicks.
        model.changeDequence(new java.util.ArrayList<>(java.util.Collections.singletonList(model.insert("Last", "http://127.0.0.1/last", null))));
        java.util.List<QuickStartEntity> tiles = model.getQuicks();
        assertEquals("Last", tiles.get(tiles.size() - 1).title);
    }

    private static boolean hasTile(DBModel.QuickModel model, String title) {
        // Reads the stored tiles afresh on each call and matches the title exactly.
        for (QuickStartEntity e : model.getQuicks()) if (title.equals(e.title)) return true;
        return false;
    }

    @Test
    public void anEmptyAddressClosesTheSearchLayer() {
        // Whitespace-only input loads nothing: the layer closes to GONE and no page is shown.
        search("   ");
        SearchLayer layer = acy.findViewById(R.id.search);
        assertEquals(View.GONE, layer.getVisibility());
        assertNull(webView());
    }
}
