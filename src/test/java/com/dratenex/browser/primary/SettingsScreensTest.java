/*
 * Exercises the settings screens from a started main activity: the menu path to the settings hub
 * and each row's screen, download settings reaching the server process and the folder choice,
 * clearing history and search words, and ad blocking from imported rule files and custom rules.
 * Screens are started the way the system would start them: a click records the next started
 * intent, which opened checks and then builds into a real activity laid out at a fixed size. Ad
 * rules are checked against a page opened by local broadcast, by calling its WebViewClient's
 * shouldInterceptRequest, where an empty response body counts as blocked and null as allowed.
 * Static state, the registered IPC proxy and SDK_INT, is changed inside try blocks and restored in
 * finally.
 */
package com.dratenex.browser.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratenex.browser.R;
import com.dratenex.browser.StartApp;
import com.dratenex.browser.affairs.AdCustomRuleModel;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.SMProxy;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.ipc.ServerIPC;
import com.dratenex.browser.widget.NavBottomBar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderio.clipc.IPCParamsTool;
import belderio.widget.CLCheckBox;
import belderio.widget.CLWebkit;
import gp.BillingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** From the app's start: the settings screens, ad rules, clearing data, downloads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Host written into the imported rule file and then expected to be blocked; that test first
     * checks it is not blocked without the file.
     */
    private static final String RULE_HOST = "ads.rulefile-example.com";

    private AcyMain acy;

    @Before
    public void start() {
        acy = StartApp.start().get();
    }

    private static void idle() {
        // Runs every queued main-looper task, so clicks, fragment commits and broadcasts have
        // taken effect before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that from started last, running as the system starts it. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the next started intent names type; that intent is then used to build the
        // activity, so it gets whatever extras the app put in.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        layout(next);
        return next;
    }

    private static <T extends Activity> T tap(Activity on, int row, Class<T> type) {
        // Clicks the row with the given id on the screen and returns the activity that click
        // started.
        on.findViewById(row).performClick();
        return opened(on, type);
    }

    private static void layout(Activity activity) {
        // Measures and lays out the decor view at 1080 by 1920, idling before and after, so lists
        // and other views that fill in only on layout have their children.
        View root = activity.getWindow().getDecorView();
        idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Same depth-first search as on the main screen: only views that are shown, with every
        // ancestor visible, are collected.
        if (type.isInstance(root) && root.isShown()) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    private static TextView text(View root, String text) {
        // First shown TextView under root whose text equals text exactly, or null.
        for (TextView tv : find(root, TextView.class)) {
            if (text.contentEquals(tv.getText())) return tv;
        }
        return null;
    }

    private static void confirm(FragmentActivity on, String tag) {
        // Presses OK on the confirm dialog found under tag, idling before so it exists and after
        // so its action has run.
        idle();
        ((DialogFragment) on.getSupportFragmentManager().findFragmentByTag(tag)).getView()
                .findViewById(R.id.dialog_confirm_ok).performClick();
        idle();
    }

    /** The settings hub, started as the main menu's row starts it (the first test takes that route). */
    private AcySetting settings() {
        // Built straight from its class, with no intent extras.
        return Robolectric.buildActivity(AcySetting.class).setup().get();
    }

    private CLWebkit openPage() {
        // Asks the main activity to open a URL through the local broadcast the saved pages screen
        // also uses, then returns the first shown WebView, the page's.
        LocalBroadcastManager.getInstance(acy).sendBroadcast(new Intent(Global.INTENT_OPEN_URL).putExtra("url", "http://example.com/"));
        idle();
        return find(acy.getWindow().getDecorView(), CLWebkit.class).get(0);
    }

    /** What the page's WebView answers for a sub-resource request. */
    private static WebResourceResponse intercept(CLWebkit web, String url) {
        // A GET sub-resource request, not for the main frame, with no gesture and no headers; only
        // the URL differs between calls.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request);
    }

    private static void assertBlocked(CLWebkit web, String url) throws Exception {
        WebResourceResponse response = intercept(web, url);
        assertNotNull(url + " is blocked", response);
        // Blocked means a response whose body is empty, so the first read returns -1 at once.
        assertEquals(-1, response.getData().read());
    }

    private static View row(Activity screen, String name) {
        layout(screen);
        // Finds the shown label inside the rule list after laying the screen out.
        TextView label = text(screen.findViewById(R.id.rule_list), name);
        assertNotNull(name + " is listed", label);
        View row = label;
        while (row.findViewById(R.id.img_menu) == null) row = (View) row.getParent();
        return row;
    }

    private static View popupItem(int id) {
        idle();
        // The row menus are PopupWindows, and the latest one shown holds the item.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void theMenuOpensSettingsWhoseRowsOpenTheirScreens() {
        NavBottomBar bar = find(acy.getWindow().getDecorView(), NavBottomBar.class).get(0);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(3).performClick();
        idle();
        ((DialogFragment) acy.getSupportFragmentManager().findFragmentByTag("main_menu")).getView()
                .findViewById(R.id.btn_setting).performClick();
        AcySetting setting = opened(acy, AcySetting.class);

        // The page is opened before JavaScript is turned off, so the test can see the setting
        // reach a WebView that is already loaded.
        CLWebkit web = openPage();
        AcyNormalSetting general = tap(setting, R.id.btn_setting_general, AcyNormalSetting.class);
        // The row click toggles both the stored setting and the checkbox shown for it.
        general.findViewById(R.id.btn_disable_javascript).performClick();
        idle();
        assertTrue(Settings.GetDisableJavaScript());
        assertTrue(((CLCheckBox) general.findViewById(R.id.btn_setting_disable_javascript)).getCheck());
        assertFalse(web.getSettings().getJavaScriptEnabled()); // the open page heard of it
        general.findViewById(R.id.btn_do_not_track).performClick();
        assertTrue(Settings.GetEnableDNT());

        AcyAdFilterSetting ad = tap(setting, R.id.btn_setting_ad, AcyAdFilterSetting.class);
        // These screens are only reached, with no action, to check that each row starts the
        // expected activity.
        tap(ad, R.id.btn_setting_rule, AcyAdRule.class);
        tap(ad, R.id.btn_setting_ad_custom, AcyAdCustomRule.class);
        AcyCacheConfig download = tap(setting, R.id.btn_setting_download, AcyCacheConfig.class);
        tap(download, R.id.btn_setting_clear, AcyCleanData.class);
        tap(setting, R.id.btn_setting_about, AcyAbout.class);
        tap(setting, R.id.btn_setting_vip, BillingActivity.class);
        setting.findViewById(R.id.btn_setting_use).performClick();
        idle();
        // The usage row shows a guide fragment on the hub instead of starting a screen.
        assertNotNull(setting.getSupportFragmentManager().findFragmentByTag("guide"));
    }

    @Test
    public void downloadSettingsReachTheDownloadServer() {
        // mobile data: saved, shown (the box is "Wi-Fi only") and heard by the server process
        List<String> heard = new ArrayList<>();
        // Wraps SMProxy: each query the server side receives is recorded as act=first parameter,
        // then passed on unchanged so the server still answers.
        ServerIPC.RegisterProxy(Global.CMD_MSG, new ServerIPC.Proxy() {
            public void onEvent(int event) { SMProxy.Share().onEvent(event); }
            public void onRequest(ServerIPC.RequestInfo info) { SMProxy.Share().onRequest(info); }
            public void onDestroy() { }
            public byte[] onQuery(int cmd, String act, byte[] data) {
                heard.add(act + "=" + IPCParamsTool.ParseParams(data)[0]);
                return SMProxy.Share().onQuery(cmd, act, data);
            }
        });
        try {
            AcyCacheConfig download = tap(settings(), R.id.btn_setting_download, AcyCacheConfig.class);
            download.findViewById(R.id.btn_setting_wifi_layout).performClick();
            assertTrue(Settings.GetMobileNetworkDownloadStatus());
            // The checkbox means Wi-Fi only, so allowing mobile data shows it unchecked.
            assertFalse(((CLCheckBox) download.findViewById(R.id.btn_setting_wifi_check)).getCheck());
            assertTrue(heard.contains("mobile_download=true"));
            assertTrue(Global.MobileDownloadSwitch);
        } finally {
            // Puts SMProxy back as the handler for Global.CMD_MSG even when an assertion fails, so
            // later tests use the normal server.
            ServerIPC.RegisterProxy(Global.CMD_MSG, SMProxy.Share());
        }

        // the folder: chosen on Android 9 (from 10 on downloads stay in the app's own folder),
        // for subscribers only, through the folder picker
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, set to 28 by reflection and put back in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            AcyCacheConfig download = tap(settings(), R.id.btn_setting_download, AcyCacheConfig.class);
            // Without a subscription, the path row starts BillingActivity instead of the picker.
            tap(download, R.id.btn_setting_cache_path, BillingActivity.class); // not paid
            Settings.SetSubscriptioned(true);
            // The picker needs write permission, mounted external storage and a real folder under
            // the storage root to pick.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File folder = new File(Environment.getExternalStorageDirectory(), "MyDownloads");
            // mkdirs returns true only when it creates the folder, so the folder is new for this
            // test.
            assertTrue(folder.mkdirs());
            download.findViewById(R.id.btn_setting_cache_path).performClick();
            idle();
            // The picker is a dialog; the latest one shown is searched for its list.
            View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            find(picker, ListView.class).get(0).performItemClick(null, 1, 0); // the storage root
            idle();
            // The list is looked up again after the click, since it now shows the root's entries.
            ListView root = find(picker, ListView.class).get(0);
            for (int i = 0; i < root.getCount(); i++) {
                // Each entry's view is made from the adapter, so entries that are not laid out can
                // be read too; the one named MyDownloads is clicked.
                ViewGroup entry = (ViewGroup) root.getAdapter().getView(i, null, root); // icon, name
                if ("MyDownloads".contentEquals(((TextView) entry.getChildAt(1)).getText())) root.performItemClick(null, i, 0);
            }
            idle();
            text(picker, "OK").performClick();
            idle();
            assertEquals(folder.getAbsolutePath(), Settings.GetCustomPath());
            // The media folder is derived from the chosen path, so downloads go under it from now
            // on.
            assertEquals(new File(folder, "Lion/media"), Global.DirMedia); // where the next download goes
            assertEquals(folder.getAbsolutePath(), ((TextView) download.findViewById(R.id.text_download_path)).getText().toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void clearingDataEmptiesHistoryAndSearchWords() {
        // One history row and one search word are stored before the screen opens, so the history
        // count reads 1.
        new DBModel.HistoryModel().insert("A", "http://a.example/", null);
        new DBModel.SearchModel().insert("some words");
        AcyCacheConfig download = tap(settings(), R.id.btn_setting_download, AcyCacheConfig.class);
        AcyCleanData clean = tap(download, R.id.btn_setting_clear, AcyCleanData.class);
        TextView history = clean.findViewById(R.id.btn_setting_clear_history_content);
        assertEquals("1", history.getText().toString());

        clean.findViewById(R.id.btn_setting_clear_history).performClick();
        // Each clear asks for confirmation in a dialog tagged clean.
        confirm(clean, "clean");
        assertEquals(0, new DBModel.HistoryModel().getCount());
        // The count shown on screen drops to 0 along with the database.
        assertEquals("0", history.getText().toString());
        clean.findViewById(R.id.btn_setting_clear_search).performClick();
        confirm(clean, "clean");
        assertEquals(0, new DBModel.SearchModel().getCount().intValue());
    }

    @Test
    public void anImportedRuleFileBlocksUntilPausedAndAnUnreadableOneIsRefused() throws Exception {
        // Ad blocking has to be switched on for any request to be intercepted.
        Settings.SetNoAdStatus(true);
        CLWebkit web = openPage();
        String ad = "https://" + RULE_HOST + "/banner.js";
        // Before the import the rule host is allowed, so a later block can only come from the
        // imported file.
        assertNull(intercept(web, ad));
        // the built-in host list, which loads in the background from the start
        for (int i = 0; i < 100 && intercept(web, "https://doubleclick.net/x.js") == null; i++) Thread.sleep(20);
        assertBlocked(web, "https://doubleclick.net/x.js");

        AcyAdFilterSetting filter = tap(settings(), R.id.btn_setting_ad, AcyAdFilterSetting.class);
        AcyAdRule rules = tap(filter, R.id.btn_setting_rule, AcyAdRule.class);
        // A content URI that no real provider serves; the resolver shadow answers it with one
        // line, the rule host.
        Uri picked = Uri.parse("content://com.example.documents/document/myrules.txt");
        shadowOf(rules.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream((RULE_HOST + "\n").getBytes()));
        importFile(rules, picked);
        // The import copies the picked document into Global.DirRoot under its document name.
        assertTrue(new File(Global.DirRoot, "myrules.txt").exists());
        assertBlocked(web, ad);

        row(rules, "myrules.txt").findViewById(R.id.img_menu).performClick();
        popupItem(R.id.fh_menu_stop_rule).performClick();
        // Stopping the rule from its row's menu lifts the block at once.
        assertNull(intercept(web, ad));

        // a picked file that can't be read gives nothing to import
        importFile(rules, Uri.parse("content://com.example.documents/document/broken.txt"));
        // No stream is registered for this URI, so reading it fails: no file is copied and a toast
        // shows str_delete_failer.
        assertFalse(new File(Global.DirRoot, "broken.txt").exists());
        assertEquals(rules.getString(R.string.str_delete_failer), ShadowToast.getTextOfLatestToast());
    }

    private static void importFile(AcyAdRule rules, Uri answer) {
        // Opens the import item, checks that the started chooser wraps an ACTION_GET_CONTENT
        // intent, and answers it with answer as if the user had picked that document.
        rules.findViewById(R.id.fh_menu).performClick();
        popupItem(R.id.fh_menu_import_file).performClick();
        Intent chooser = shadowOf(rules).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(rules).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(answer));
        idle();
    }

    @Test
    public void aCustomRuleBlocksUntilDeleted() throws Exception {
        Settings.SetNoAdStatus(true);
        CLWebkit web = openPage();
        AcyAdFilterSetting filter = tap(settings(), R.id.btn_setting_ad, AcyAdFilterSetting.class);
        AcyAdCustomRule custom = tap(filter, R.id.btn_setting_ad_custom, AcyAdCustomRule.class);
        EditText edit = custom.findViewById(R.id.custom_rule_editor_url);

        // The header menu opens the rule editor.
        custom.findViewById(R.id.fh_menu).performClick();
        edit.setText("not a host");
        custom.findViewById(R.id.quick_editor_ok).performClick();
        // Text that is not a host is not saved as a rule.
        assertTrue(AdCustomRuleModel.getAllRCustomule().isEmpty());
        edit.setText("https://ads.custom-example.com/banner");
        custom.findViewById(R.id.quick_editor_ok).performClick();
        // From a full URL only the host is kept as the rule, and it then blocks a request to that
        // host over plain http as well.
        assertEquals("ads.custom-example.com", AdCustomRuleModel.getAllRCustomule().get(0).getCustomrule());
        assertBlocked(web, "http://ads.custom-example.com/x.png");

        row(custom, "ads.custom-example.com").findViewById(R.id.img_menu).performClick();
        popupItem(R.id.fh_menu_delete_file).performClick();
        // Deleting asks for confirmation in a dialog tagged rule_delete, and after it the same
        // request is allowed again.
        confirm(custom, "rule_delete");
        assertTrue(AdCustomRuleModel.getAllRCustomule().isEmpty());
        assertNull(intercept(web, "http://ads.custom-example.com/x.png"));
    }
}
