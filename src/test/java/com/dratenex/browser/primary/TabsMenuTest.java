/*
 * Robolectric tests that drive the browser's main activity from its start through tabs,
 * window.open, find in page, the main and page menus, link long-press, file input and location
 * prompts. Each test gets a fresh controller and activity, finds views in the window's decor view
 * through MainScreenTest.find, and follows every click with idle() so posted work and layout
 * finish before its assertions. The shadow WebView loads nothing, so openPage types an address
 * into the search layer and then fires the WebViewClient's start and finish callbacks by hand.
 * Later steps depend on that simulated page and on the tab count shown on the bottom bar.
 */
package com.dratenex.browser.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.StartApp;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.views.DialogMainMenu;
import com.dratenex.browser.widget.NavBottomBar;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import belderio.widget.CLWebkit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** From the app's start: tabs, find, main menu, link menu, location. */
@RunWith(RobolectricTestRunner.class)
public class TabsMenuTest {
    /**
     * The controller is kept so a test can recreate the activity, after which acy must be fetched
     * again from it.
     */
    private ActivityController<AcyMain> controller;
    private AcyMain acy;

    @Before
    public void start() {
        // Runs before every test, so each test works on its own controller and activity.
        controller = StartApp.start();
        acy = controller.get();
    }

    /**
     * Runs all queued main-looper tasks, then draws frames, so work posted by a click and views
     * that need a layout pass exist before anything is asserted.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.drawFrames(acy);
    }

    /**
     * Takes the first NavBottomBar in the window; its child at index 1 holds the buttons, where
     * index 3 opens the main menu and index 4 the tab switcher in the tests below.
     */
    private View bottomButton(int index) {
        NavBottomBar bar = MainScreenTest.find(acy.getWindow().getDecorView(), NavBottomBar.class).get(0);
        return ((ViewGroup) bar.getChildAt(1)).getChildAt(index);
    }

    /**
     * Reads the text of the second child of the tab button, the open-tab count as a string, for
     * example "1" right after start.
     */
    private String windowCount() {
        return ((TextView) ((ViewGroup) bottomButton(4)).getChildAt(1)).getText().toString();
    }

    /**
     * Returns null when no page view exists; with several tabs it returns whichever CLWebkit the
     * tree search finds first.
     */
    private CLWebkit webView() {
        List<CLWebkit> views = MainScreenTest.find(acy.getWindow().getDecorView(), CLWebkit.class);
        return views.isEmpty() ? null : views.get(0);
    }

    /** Opens a page in the current tab through the search layer's callback, as the home page does. */
    private CLWebkit openPage(String url) {
        acy.showSearcher(null);
        View layer = acy.findViewById(R.id.search);
        ((EditText) layer.findViewById(R.id.search_edit)).setText(url);
        layer.findViewById(R.id.search_search).performClick();
        idle();
        // The view is looked up after idle() so the tab that the search click loaded is on screen.
        CLWebkit web = webView();
        ShadowWebView shadow = shadowOf(web);
        // Both callbacks get the same url so the tab sees a complete load of that address; without
        // them nothing would mark the page as started or finished.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        shadow.getWebViewClient().onPageFinished(web, url);
        idle();
        return web;
    }

    @Test
    public void tabsOpenSwitchAndClose() {
        assertEquals("1", windowCount());
        // The tab button opens the switcher dialog, whose add button creates a second tab.
        bottomButton(4).performClick();
        idle();
        Dialog switcher = ShadowDialog.getLatestDialog();
        switcher.findViewById(R.id.mutil_btn_add).performClick();
        idle();
        assertEquals("2", windowCount());
        bottomButton(4).performClick();
        idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.mutil_list);
        // A RecyclerView inside a dialog gets no layout pass here; without this explicit measure
        // and layout, findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // switch back to the first
        idle();
        // Deleting the second row closes that tab, so the count goes from "2" back to "1".
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mutil_item_delete).performClick();
        idle();
        assertEquals("1", windowCount());
    }

    @Test
    public void windowOpenLandsInANewTab() {
        CLWebkit opener = openPage("http://127.0.0.1/opener");
        Handler handler = new Handler(Looper.getMainLooper());
        // WebViewTransport is an inner class of WebView, so it is made from the opener and travels
        // as the message's obj, as the WebChromeClient contract expects.
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message msg = handler.obtainMessage(1, transport);
        // Returning true means the app takes the new window; the transport must then hold a
        // WebView other than the opener.
        assertTrue(shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, msg));
        idle();
        assertEquals("2", windowCount());
        assertNotNull(transport.getWebView()); // the new tab's WebView went back to the opener
        assertFalse(transport.getWebView() == opener);
    }

    @Test
    public void findInPageShowsTheCounter() throws Exception {
        CLWebkit web = openPage("http://127.0.0.1/find");
        // The action and extra strings must match what the activity listens for, or the find bar
        // never appears.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(acy)
                .sendBroadcast(new android.content.Intent("intent_search_webpage").putExtra("find_webpage", true));
        idle();
        View bar = acy.findViewById(R.id.find_count);
        assertTrue(bar.isShown());
        // The find listener that the app set is read back from WebView's private field so the test
        // can deliver a result. The match ordinal is zero-based, so ordinal 1 of 3 must be shown
        // as "2/3".
        Field findListener = WebView.class.getDeclaredField("mFindListener");
        findListener.setAccessible(true);
        ((WebView.FindListener) findListener.get(web)).onFindResultReceived(1, 3, true); // the second of 3
        assertEquals("2/3", ((TextView) bar).getText().toString());
    }

    private DialogMainMenu openMenu() {
        bottomButton(3).performClick();
        idle();
        // Returns the first DialogMainMenu fragment found; the AssertionError makes a missing menu
        // fail the test with a clear message.
        for (Fragment f : acy.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogMainMenu) return (DialogMainMenu) f;
        }
        throw new AssertionError("no main menu");
    }

    private void tapMenu(int id) {
        // The menu is opened anew for every tap, and the row is looked up by id inside the
        // fragment's view.
        View row = openMenu().getView().findViewById(id);
        assertNotNull(row);
        row.performClick();
        idle();
        // Advancing the clock by a second lets delayed work run before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // CL.DoOnce
    }

    @Test
    public void menuTogglesReachTheSettingsAndTheOpenPage() throws Exception {
        CLWebkit web = openPage("http://127.0.0.1/menu");
        WebSettings settings = web.getSettings();

        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1/menu", null);
        tapMenu(R.id.btn_refresh); // a loading page is stopped, not reloaded
        // The reload count stays 0 until onPageFinished ends the load; after that the same button
        // reloads once.
        assertEquals(0, shadowOf(web).getReloadInvocations());
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/menu");
        tapMenu(R.id.btn_refresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Each toggle is checked twice: in the static Settings value and in the WebSettings of the
        // page already open, so a change must reach the current page and not only later ones.
        tapMenu(R.id.btn_image);
        assertTrue(Settings.GetNoPictureStatus());
        assertTrue(settings.getBlockNetworkImage());

        tapMenu(R.id.btn_track);
        assertTrue(Settings.GetIncognitoStatus());
        assertFalse(settings.getDomStorageEnabled());
        assertEquals(View.VISIBLE, ((ViewGroup) bottomButton(4)).getChildAt(2).getVisibility()); // incognito mark

        tapMenu(R.id.btn_js);
        assertTrue(Settings.GetDisableJavaScript());
        assertFalse(settings.getJavaScriptEnabled());

        tapMenu(R.id.btn_ua);
        assertEquals(Settings.UserAgent.PC, Settings.GetUserAgent());
        assertEquals(Settings.UserAgent.PC.ua(), settings.getUserAgentString());

        tapMenu(R.id.btn_ad);
        assertTrue(Settings.GetNoAdStatus());

        tapMenu(R.id.btn_fullscreen);
        assertTrue(Settings.GetFullscreenStatus());
        Field slide = com.dratenex.browser.widget.WebPageScrollView.class.getDeclaredField("isEnable");
        slide.setAccessible(true);
        // The private isEnable flag is read by reflection from the page's parent, which must be a
        // WebPageScrollView or the field read fails.
        assertTrue(slide.getBoolean(web.getParent())); // the page's bar now slides away on scroll

        tapMenu(R.id.btn_dark);
        assertTrue(Settings.GetDarkStatus());

        tapMenu(R.id.btn_font);
        DialogFragment font = (DialogFragment) acy.getSupportFragmentManager().findFragmentByTag("font_size");
        ((android.widget.SeekBar) font.getView().findViewById(R.id.dialog_font_seekbar)).setProgress(20);
        idle();
        assertEquals(150, settings.getTextZoom());

        bottomButton(4).performClick(); // a tab opened later sends the chosen agent too
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.mutil_btn_add).performClick();
        // The new tab is the current one here, so openPage loads into it and the last CLWebkit in
        // the tree is taken as its view.
        openPage("http://127.0.0.1/later");
        List<CLWebkit> pages = MainScreenTest.find(acy.getWindow().getDecorView(), CLWebkit.class);
        assertEquals(Settings.UserAgent.PC.ua(), pages.get(pages.size() - 1).getSettings().getUserAgentString());
    }

    /** The font size dialog that the system made again, with no callback, still keeps a new size. */
    @Test
    public void aRecreatedFontSizeDialogKeepsTheNewSize() {
        tapMenu(R.id.btn_font);
        // Recreation rebuilds the activity, and the fragment manager restores the dialog under the
        // same tag without the callback the first instance had.
        controller.recreate();
        acy = controller.get();
        idle();
        DialogFragment font = (DialogFragment) acy.getSupportFragmentManager().findFragmentByTag("font_size");
        ((android.widget.SeekBar) font.getView().findViewById(R.id.dialog_font_seekbar)).setProgress(4);
        // The new size must reach Settings at once and show in the dialog title as a percentage.
        assertEquals(4, Settings.GetFontSize());
        assertEquals("70%", ((TextView) font.getView().findViewById(R.id.dialog_font_title)).getText().toString());
    }

    /** An HTML5 video left with the back key is told so, and the next one shows. */
    @Test
    public void anHtml5VideoClosedWithBackShowsAgain() {
        CLWebkit web = openPage("http://127.0.0.1/video");
        AtomicInteger hidden = new AtomicInteger();
        // The callback counts onCustomViewHidden calls, so the back key must call it exactly once.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(acy), hidden::incrementAndGet);
        acy.onBackPressed();
        assertEquals(1, hidden.get());
        View next = new View(acy);
        shadowOf(web).getWebChromeClient().onShowCustomView(next, hidden::incrementAndGet);
        // Being attached to the window shows the second video view actually reached the screen
        // after the first was closed.
        assertTrue(next.isAttachedToWindow());
    }

    /** From the page menu: the address is bookmarked as given; translate reaches each finished page. */
    @Test
    public void thePageMenuBookmarksTheAddressAsGivenAndTranslates() {
        // The capital letters in the path would reveal any change made to the address on its way
        // to the bookmark screen.
        String url = "http://127.0.0.1/Herbs/Basil";
        CLWebkit web = openPage(url);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Basil");
        pageMenu(R.id.address_bar_fav);
        // Bookmarking starts an activity whose "url" extra must equal the address exactly.
        assertEquals(url, shadowOf(acy).getNextStartedActivity().getStringExtra("url"));

        pageMenu(R.id.website_translate);
        // Translate reloads the page once; the script is only evaluated after the following start
        // and finish.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The injected script must carry the device language code quoted inside parentheses and
        // the googtrans marker.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("('" + java.util.Locale.getDefault().getLanguage() + "')"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("googtrans"));
    }

    private void pageMenu(int id) {
        // The first FavoriteImageView opens a popup window, and the row with the given id is
        // clicked inside its content view.
        MainScreenTest.find(acy.getWindow().getDecorView(), com.dratenex.browser.widget.FavoriteImageView.class).get(0).performClick();
        idle();
        shadowOf(acy.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // CL.DoOnce
    }

    @Test
    public void aLongPressedLinkOpensInABackgroundTab() throws Exception {
        CLWebkit web = openPage("http://127.0.0.1/links");
        // An anchor-type hit test result makes the long press be treated as a link.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1/next"));
        web.performLongClick();
        // the WebView answers requestFocusNodeHref with the link under the finger
        Field field = CLWebkit.class.getDeclaredField("handler");
        field.setAccessible(true);
        // The reply goes through the CLWebkit's private handler, read by reflection, with the url
        // and title in its data bundle.
        Message reply = ((Handler) field.get(web)).obtainMessage();
        Bundle data = new Bundle();
        data.putString("url", "http://127.0.0.1/next");
        data.putString("title", "next");
        reply.setData(data);
        reply.sendToTarget();
        idle();
        // The link menu is taken as the last fragment added.
        Fragment menu = acy.getSupportFragmentManager().getFragments().get(acy.getSupportFragmentManager().getFragments().size() - 1);
        ViewGroup rows = menu.getView().findViewById(R.id.dialog_menu_container);
        rows.getChildAt(1).performClick(); // "open in background"
        idle();
        assertEquals("2", windowCount());
        // The new tab opens in the background, so the same page view must still be the one found
        // first.
        assertSame(web, webView()); // the current tab stays on screen
    }

    @Test
    public void aFileInputGetsThePickedFile() {
        CLWebkit web = openPage("http://127.0.0.1/upload");
        AtomicReference<android.net.Uri[]> picked = new AtomicReference<>();
        // Both the callback's array and the chooser intent come from this one call; the null
        // parameters object is passed as given.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked::set, null);
        android.content.Intent chooser = shadowOf(acy).getNextStartedActivityForResult().intent;
        android.net.Uri file = android.net.Uri.parse("content://files/report.pdf");
        // RESULT_OK with a data Uri must reach the callback as a one-element array holding that
        // Uri.
        shadowOf(acy).receiveResult(chooser, android.app.Activity.RESULT_OK, new android.content.Intent().setData(file));
        assertEquals(file, picked.get()[0]);
    }

    @Test
    public void aRefusedLocationPermissionDeniesThePage() {
        CLWebkit web = openPage("http://127.0.0.1/where");
        AtomicReference<Boolean> answer = new AtomicReference<>();
        // The callback records only the allow flag, so the test can tell an explicit false from no
        // answer (null).
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1",
                (origin, allow, retain) -> answer.set(allow));
        idle();
        android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Allowing in the prompt makes the activity ask for both location permissions.
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // "allow"
        idle();
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // The request code is taken from the last permission request so the result reaches the
        // matching handler; with both permissions denied the page must get false.
        acy.onRequestPermissionsResult(shadowOf(acy).getLastRequestedPermission().requestCode, perms,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(Boolean.FALSE, answer.get());
    }
}
