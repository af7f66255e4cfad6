package com.dratenex.browser.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URISyntaxException;

/**
 * Hands links the WebView can't open (intent://, market:// and other non-web schemes) to an app
 * that can. http(s) addresses stay in the WebView, so both methods answer false for them.
 */
public class IntentUtils {
    private final AppCompatActivity activity;

    public IntentUtils(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Whether an installed app can open the link.
     */
    public boolean haveActivityIntent(String url) {
        // False for http(s), empty or unparsable links. MATCH_DEFAULT_ONLY counts only activities
        // that startActivity with an implicit intent can reach.
        Intent intent = parse(url);
        return intent != null
                && !activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Opens the link in an app. When no app takes it, an intent:// link's browser_fallback_url
     * (an http(s) address) is loaded in the WebView instead.
     * @return true if the link was handled
     */
    public boolean startActivityForUrl(WebView view, String url) {
        Intent intent = parse(url);
        if (intent == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            String fallback = intent.getStringExtra("browser_fallback_url");
            // Only an http(s) fallback is loaded, so the fallback can't hand the page to another
            // scheme.
            if (view != null && isWebUrl(fallback)) {
                view.loadUrl(fallback);
                return true;
            }
            return false;
        }
    }

    /**
     * The Intent a link asks for, limited to what a web page may start: a browsable activity
     * chosen by the system, with no URI permissions granted. Null for http(s) and for links that
     * can't be parsed.
     */
    private static Intent parse(String url) {
        if (TextUtils.isEmpty(url) || isWebUrl(url)) {
            return null;
        }
        Intent intent;
        try {
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } catch (URISyntaxException e) {
            return null;
        }
        // Together these stop a page from naming a target activity or selector, limit it to
        // BROWSABLE activities, and keep it from granting access to this app's URIs.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
