/*
 * Receives the result of the preload-link script that WebPageClientListener.grabPreloadLinks runs.
 * It splits that JSON array of strings by hand and hands each link to saveDownloadFromScript
 * together with the current page title and the page URL.
 */
package app.favorite.ui;

import android.text.TextUtils;
import android.webkit.ValueCallback;

class PreloadLinkCallback implements ValueCallback {

    final WebPageClientListener owner;
    final String pageUrl;

    PreloadLinkCallback(WebPageClientListener owner, String pageUrl) {
        this.owner = owner;
        this.pageUrl = pageUrl;
    }

    public void parseLinkList(String linkJson) {
        // Example: the input ["a","b"] loses two characters at each end, leaving a","b, which
        // splits on "," into a and b. An empty array [] fails the startsWith check, so nothing is
        // sent.
        if (!TextUtils.isEmpty(linkJson) && linkJson.startsWith("[\"") && linkJson.endsWith("\"]") && linkJson.length() > 2) {
            final String[] fetchLinks = linkJson.substring(2, linkJson.length() - 2).split("\",\"");
            for (int i = 0; i < fetchLinks.length; i++) {
                owner.saveDownloadFromScript(WebPageView.getPageTitle(owner.page), fetchLinks[i], pageUrl);
            }
        }
    }

    @Override
    public void onReceiveValue(Object obj) {
        // evaluateJavascript delivers the script's return value as a JSON string, and the cast
        // relies on that.
        parseLinkList((String) obj);
    }
}
