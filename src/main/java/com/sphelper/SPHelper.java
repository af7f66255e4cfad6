package com.sphelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratenex.browser.primary.App;

/**
 * Static preference helper. getInt/putInt use the app's "settings" file, the one
 * affairs.Settings keeps (keys such as "thread_count", "thread_mode", "download_max").
 * The file is looked up on each call with MODE_MULTI_PROCESS, so the download server's process
 * sees a value the app's process has just saved.
 */
public class SPHelper {
    private static final String SETTINGS = "settings";

    @SuppressWarnings("deprecation")
    private static SharedPreferences Prefs(Context context, String file) {
        // Through the application context, so any Context passed reaches the same file.
        return context.getApplicationContext().getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
    }

    public static int getInt(String key, int def) {
        return Prefs(App.GetContext(), SETTINGS).getInt(key, def);
    }

    public static void putInt(String key, int value) {
        // apply stores the value in memory at once and writes it to disk in the background.
        Prefs(App.GetContext(), SETTINGS).edit().putInt(key, value).apply();
    }

    /**
     * Saves a string in the preferences file named file.
     */
    public static void put(Context context, String file, String key, String value) {
        // Writes to the named file, not to "settings".
        Prefs(context, file).edit().putString(key, value).apply();
    }
}
