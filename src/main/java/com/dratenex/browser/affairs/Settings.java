package com.dratenex.browser.affairs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratenex.browser.primary.App;
import com.dratenex.browser.primary.Global;

/**
 * The app's saved settings, kept in the "settings" preferences file. Init runs in the app's
 * process at start (Global.ClientInit); a process that never calls Init (the download server)
 * loads the same file on first use through App.GetContext().
 * The setters of the page flags (incognito, no pictures, no ads, user agent) tell open pages
 * through a local broadcast, received by SettingBroadcast.
 */
public class Settings {
    private static final String PREFS_NAME = "settings";
    private static final String ACTION_SETTING_CHANGE = "action_setting_change";

    /**
     * Values of the "what" extra; they start at 1 because 0 is the default for a missing extra and
     * is ignored.
     */
    private static final int NOTIFY_NO_TRACK = 1;
    private static final int NOTIFY_NO_PICTURE = 2;
    private static final int NOTIFY_NO_AD = 3;
    private static final int NOTIFY_USER_AGENT = 4;

    private static Context appContext;
    private static SharedPreferences prefs;

    /**
     * Last address-bar state: 1 = loading (stop shown), 2 = loaded (refresh shown). Not saved.
     */
    private static volatile int refreshStatus = 2;

    /**
     * Loads the preferences and counts one more run of the app.
     */
    public static synchronized void Init(Context context) {
        // Dropping prefs makes Load reload through the given context, since Load does nothing
        // while prefs is set.
        prefs = null;
        Load(context);
        // GetRunCount goes through Prefs, which is loaded by now; the first run stores 1.
        prefs.edit().putInt("run_count", GetRunCount() + 1).apply();
    }

    private static synchronized SharedPreferences Prefs() {
        // Lazy load for a process that never called Init; it throws if App has no context yet.
        if (prefs == null) {
            if (App.GetContext() == null) {
                throw new RuntimeException("Settings is not init");
            }
            Load(App.GetContext());
        }
        return prefs;
    }

    /**
     * Both callers, Init and Prefs, are synchronized, so the check and the assignment run under
     * the class lock.
     */
    private static void Load(Context context) {
        if (prefs == null) {
            appContext = context.getApplicationContext();
            prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    private static boolean GetBool(String key, boolean def) {
        return Prefs().getBoolean(key, def);
    }

    /**
     * Saves the value and returns true if it differs from the one stored before.
     */
    private static boolean PutBool(String key, boolean value, boolean def) {
        // The old value is read first; this call also loads prefs, so appContext is set before any
        // Notify.
        boolean old = GetBool(key, def);
        // apply writes to disk in the background, but the in-memory value is updated at once, so
        // the next Get sees it.
        Prefs().edit().putBoolean(key, value).apply();
        return old != value;
    }

    private static int GetInt(String key, int def) {
        return Prefs().getInt(key, def);
    }

    private static void PutInt(String key, int value) {
        Prefs().edit().putInt(key, value).apply();
    }

    private static void Notify(int what) {
        Intent intent = new Intent(ACTION_SETTING_CHANGE);
        intent.putExtra("what", what);
        // appContext was set by the Prefs call made just before; a local broadcast reaches only
        // receivers in this process.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    // ---- start and app state ----

    public static int GetRunCount() {
        return GetInt("run_count", 0);
    }

    public static boolean GetQuickInitStatus() {
        return GetBool("quick_init", false);
    }

    public static void SetQuickInitOver() {
        // The result is ignored, so the value is written again on every call.
        PutBool("quick_init", true, false);
    }

    /** Whether the setting entry of the main menu has been seen (its red point is hidden). */
    public static boolean GetSettingHint() {
        return GetBool("setting_hint", false);
    }

    public static void SetSettingHint(boolean seen) {
        PutBool("setting_hint", seen, false);
    }

    public static boolean GetEvaluateStatus() {
        return GetBool("evaluate", false);
    }

    public static void SetEvaluateOver() {
        PutBool("evaluate", true, false);
    }

    public static boolean GetEvaluateServerStatus() {
        return GetBool("evaluate_server", false);
    }

    public static void SetEvaluateServerOver() {
        PutBool("evaluate_server", true, false);
    }

    /** Whether leaving the app asks to clear data first. */
    public static boolean GetExitTip() {
        return GetBool("exit_tip", true);
    }

    public static void SetExitTip(boolean show) {
        PutBool("exit_tip", show, true);
    }

    public static boolean GetCloseRuleTip() {
        return GetBool("close_rule_tip", false);
    }

    public static void SetCloseRuleTip(boolean close) {
        PutBool("close_rule_tip", close, false);
    }

    /** 0 until the scoped-storage tip of the My files screen has been shown. */
    public static int GetFirstTipStatus() {
        return GetInt("first_tip", 0);
    }

    public static void SetFirstTipStatus(int status) {
        PutInt("first_tip", status);
    }

    public static boolean GetBackgroundPlayStatus() {
        return GetBool("background_play", false);
    }

    public static void SetRefresh(int status) {
        refreshStatus = status;
    }

    /** The address bar's state: 1 while a page loads (a refresh stops it), 2 otherwise. */
    public static int GetRefresh() {
        return refreshStatus;
    }

    // ---- browsing ----

    /** Code of the chosen SearchEngine. */
    public static int GetSearchEngin() {
        // Google is the default until a code is saved.
        return GetInt("search_engine", SearchEngine.Google.getCode());
    }

    public static void SetSearchEngin(int code) {
        PutInt("search_engine", code);
    }

    /** Text size step 0..20; the page text zoom is 50 + 5 * step percent, so 10 is 100%. */
    public static int GetFontSize() {
        return GetInt("font_size", 10);
    }

    /**
     * Example: step 4 gives 70% and step 20 gives 150%; 25 is stored as 20.
     */
    public static void SetFontSize(int step) {
        PutInt("font_size", Math.max(0, Math.min(20, step)));
    }

    public static boolean GetIncognitoStatus() {
        return GetBool("incognito", false);
    }

    public static void SetIncognitoStatus(boolean on) {
        // A notice is sent only when the stored value changes, so setting the same value sends
        // nothing.
        if (PutBool("incognito", on, false)) {
            Notify(NOTIFY_NO_TRACK);
        }
    }

    public static boolean GetNoPictureStatus() {
        return GetBool("no_picture", false);
    }

    public static void SetNoPictureStatus(boolean on) {
        if (PutBool("no_picture", on, false)) {
            Notify(NOTIFY_NO_PICTURE);
        }
    }

    public static boolean GetNoAdStatus() {
        return GetBool("no_ad", false);
    }

    public static void SetNoAdStatus(boolean on) {
        if (PutBool("no_ad", on, false)) {
            Notify(NOTIFY_NO_AD);
        }
    }

    public static UserAgent GetUserAgent() {
        try {
            // Stored by enum name; an unknown name falls back to ANDROID.
            return UserAgent.valueOf(Prefs().getString("user_agent", UserAgent.ANDROID.name()));
        } catch (IllegalArgumentException e) {
            return UserAgent.ANDROID;
        }
    }

    public static void SetUserAgent(UserAgent ua) {
        // Read before writing, so the notice goes out only on a real change.
        UserAgent old = GetUserAgent();
        Prefs().edit().putString("user_agent", ua.name()).apply();
        if (old != ua) {
            Notify(NOTIFY_USER_AGENT);
        }
    }

    /** Read at each page load (DNT header), so a change needs no notice. */
    public static boolean GetEnableDNT() {
        return GetBool("dnt", false);
    }

    public static void SetEnableDNT(boolean on) {
        PutBool("dnt", on, false);
    }

    /** Open pages learn of a change through Global.INTENT_SWITCH_JS_STATUS, sent by the caller. */
    public static boolean GetDisableJavaScript() {
        return GetBool("disable_js", false);
    }

    public static void SetDisableJavaScript(boolean disable) {
        PutBool("disable_js", disable, false);
    }

    public static boolean GetDarkStatus() {
        return GetBool("dark", false);
    }

    public static void SetDarkStatus(boolean on) {
        PutBool("dark", on, false);
    }

    /** Whether the bars hide while the page scrolls. */
    public static boolean GetFullscreenStatus() {
        return GetBool("fullscreen", false);
    }

    public static void SetFullscreenStatus(boolean on) {
        PutBool("fullscreen", on, false);
    }

    // ---- downloads ----

    /** Download folder chosen by the user; empty for the default one. */
    public static String GetCustomPath() {
        return Prefs().getString("custom_path", "");
    }

    public static void SetCustomPath(String path) {
        // putString with null removes the key, so a later Get returns "".
        Prefs().edit().putString("custom_path", path).apply();
    }

    public static boolean GetMobileNetworkDownloadStatus() {
        return GetBool("mobile_download", false);
    }

    public static void SetMobileNetworkDownloadStatus(boolean on) {
        PutBool("mobile_download", on, false);
    }

    public static boolean GetIsM3U8AdVancedMerge() {
        return GetBool("m3u8_merge", false);
    }

    public static void SetIsM3U8AdVancedMerge(boolean on) {
        PutBool("m3u8_merge", on, false);
    }

    public static boolean GetM3u8Tip() {
        return GetBool("m3u8_tip", false);
    }

    public static void SetM3u8Tip(boolean shown) {
        PutBool("m3u8_tip", shown, false);
    }

    public static boolean GetCloseLive() {
        return GetBool("close_live", false);
    }

    public static void SetCloseLive(boolean close) {
        PutBool("close_live", close, false);
    }

    /** 0 until the speed-download note has been confirmed. */
    public static int GetMp4ThreadTip() {
        return GetInt("mp4_thread_tip", 0);
    }

    public static void SetMp4ThreadTip(int status) {
        PutInt("mp4_thread_tip", status);
    }

    /**
     * Zero-based thread-count choice of the download settings (key "thread_count", default 2);
     * downloads use this + 1 threads.
     */
    public static int GetThreadNumber() {
        // Example: the default 2 means 3 download threads.
        return GetInt("thread_count", 2);
    }

    public static void SetFirstDownload(boolean done) {
        PutBool("first_download", done, false);
    }

    /** Speed downloads left to try without a subscription. */
    public static int GetTrialCount() {
        return GetInt("trial_count", 3);
    }

    public static void SetTrialCount(int count) {
        // Negative counts are stored as 0.
        PutInt("trial_count", Math.max(0, count));
    }

    public static boolean GetSubscriptioned() {
        return GetBool("subscriptioned", false);
    }

    public static void SetSubscriptioned(boolean on) {
        PutBool("subscriptioned", on, false);
    }

    /**
     * Page user agents. ANDROID is the WebView's own string (CLWebkit keeps Global.UaAndroid up to
     * date).
     */
    public enum UserAgent {
        ANDROID, PC;

        public String ua() {
            // Read from Global at each call, so updates to those strings take effect at once.
            return this == PC ? Global.UaPc : Global.UaAndroid;
        }
    }

    /** Layout styles of the themes (ThemeBus.GetThemeStyle). */
    public enum ThemeName {
        /**
         * value() is the number used for a layout style, which stays fixed even if the constants
         * are reordered.
         */
        DEFAULT_THEME(0), HALFSCREEN_THEME(1);

        private final int value;

        ThemeName(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Receives the notices of the page-flag setters. bind and unbind must be called in pairs.
     */
    public static abstract class SettingBroadcast {
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing or unknown "what" falls through and is ignored.
                switch (intent.getIntExtra("what", 0)) {
                    case NOTIFY_NO_TRACK:
                        onNoTrackNotify();
                        break;
                    case NOTIFY_NO_PICTURE:
                        onNoPictureNotify();
                        break;
                    case NOTIFY_NO_AD:
                        onNoAdNotify();
                        break;
                    case NOTIFY_USER_AGENT:
                        onUserAgent();
                        break;
                }
            }
        };

        public void bind(Context context) {
            // Only this action is received; LocalBroadcastManager delivers it on the main thread.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_SETTING_CHANGE));
        }

        public void unbind(Context context) {
            // It must be the same receiver; while it stays registered, it keeps this object
            // reachable.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }

        /** Incognito (no tracking) changed. */
        public abstract void onNoTrackNotify();

        public abstract void onNoPictureNotify();

        public abstract void onNoAdNotify();

        public abstract void onUserAgent();
    }
}
