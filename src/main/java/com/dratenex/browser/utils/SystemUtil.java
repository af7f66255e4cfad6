package com.dratenex.browser.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Device facts for the report and share texts.
 */
public class SystemUtil {

    /** The current language code, e.g. "en". */
    public static String getSystemLanguage() {
        // The process's default locale at the time of the call.
        return Locale.getDefault().getLanguage();
    }

    /** The Android version name, e.g. "15". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Model and brand are free text as the device maker sets them.
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
