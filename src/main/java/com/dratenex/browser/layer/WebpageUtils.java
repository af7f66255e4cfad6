package com.dratenex.browser.layer;

import android.webkit.WebView;

/**
 * Page-side helpers of Webpage. An instance is also the object Webpage hands to
 * addJavascriptInterface when the page is translated.
 */
public class WebpageUtils {
    private static final String NIGHT_STYLE_ID = "dratenex_night_mode";

    /**
     * Inverts the page's colors and turns pictures and videos back, so they keep their look.
     * Webpage runs this on every progress step while dark mode is on; the style is added once.
     */
    private static final String NIGHT_MODE_JS = "(function(){"
            + "if(document.getElementById('" + NIGHT_STYLE_ID + "'))return;"
            + "var root=document.head||document.documentElement;if(!root)return;"
            + "var s=document.createElement('style');s.id='" + NIGHT_STYLE_ID + "';"
            + "s.textContent='html{filter:invert(100%) hue-rotate(180deg)!important;background:#fff!important;}"
            + "img,video,picture,canvas,iframe,embed,object,[style*=\"background-image\"]"
            + "{filter:invert(100%) hue-rotate(180deg)!important;}';"
            + "root.appendChild(s);})();";

    public static void InjectNightMode(WebView webView) {
        if (webView != null) {
            webView.evaluateJavascript(NIGHT_MODE_JS, null);
        }
    }
}
