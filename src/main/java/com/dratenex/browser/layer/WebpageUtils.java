package com.dratenex.browser.layer;

import android.webkit.WebView;

import java.util.Locale;

/**
 * Page-side helpers of Webpage. An instance is also the object Webpage hands to
 * addJavascriptInterface when the page is translated.
 */
public class WebpageUtils {
    /**
     * Each id marks the element its script adds. Repeated runs on one page stop at the id check.
     */
    private static final String NIGHT_STYLE_ID = "dratenex_night_mode";
    private static final String TRANSLATE_ID = "dratenex_translate";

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

    /**
     * Translates the page into the device's language with Google's website translator: the
     * googtrans cookie names the target language, and its element script, added once, applies it.
     */
    private static final String TRANSLATE_JS = "(function(lang){"
            + "document.cookie='googtrans=/auto/'+lang+';path=/';"
            + "if(document.getElementById('" + TRANSLATE_ID + "'))return;"
            + "var d=document.createElement('div');d.id='" + TRANSLATE_ID + "';d.style.display='none';"
            + "(document.body||document.documentElement).appendChild(d);"
            + "window.dratenexTranslate=function(){new google.translate.TranslateElement({autoDisplay:true},'" + TRANSLATE_ID + "');};"
            + "var s=document.createElement('script');"
            + "s.src='https://translate.google.com/translate_a/element.js?cb=dratenexTranslate';"
            + "d.appendChild(s);})";

    public static void InjectTranslate(WebView webView) {
        if (webView != null) {
            // Passes only the language code, such as "de", with no region. The cookie is rewritten
            // on every call, even when the element already exists.
            webView.evaluateJavascript(TRANSLATE_JS + "('" + Locale.getDefault().getLanguage() + "');", null);
        }
    }

    public static void InjectNightMode(WebView webView) {
        if (webView != null) {
            // After the first call, repeated calls on one page do nothing.
            webView.evaluateJavascript(NIGHT_MODE_JS, null);
        }
    }
}
