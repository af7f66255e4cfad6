/*
 * Receives the WebView events of one WebPageView and keeps that page's title, URLs, favorite star,
 * progress bar and navigation buttons up to date through the page's static accessors. Found
 * resources, media requests and preload links are encoded with ViewEntity and sent on EventBus
 * channel 1001, tagged "webpage:" plus the window's hash code; WebPageView's response listener
 * filters on that tag. A page start resets the reward flags and preloads ads, and a page finish
 * records history and may run the preload-link script. Download and geolocation requests open
 * dialogs whose buttons are handled by the other listener classes of this package.
 */
package app.favorite.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.GoogleAdmob;
import com.dratenex.browser.affairs.Settings;

import app.dialog.ConfirmCheckDialog;
import app.event.EventBus;
import app.sniff.ViewEntity;
import app.util.CommonUtil;
import app.util.Logger;
import app.webview.CustomWebView;

import java.net.URLDecoder;
import java.util.regex.Pattern;

class WebPageClientListener implements CustomWebView.WebViewListener {

    /**
     * The tab whose state every callback here reads and updates.
     */
    final WebPageView page;

    WebPageClientListener(WebPageView webPageView) {
        page = webPageView;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Title events also refresh currentUrl from the view. The favorite lookup receives the URL
        // in lower case.
        WebPageView.setPageTitle(page, title);
        WebPageView.setCurrentUrl(page, view.getUrl());
        page.searchBar.setTitle(title);
        if (!TextUtils.isEmpty(WebPageView.getCurrentUrlField(page))) {
            WebPageView.syncFavoriteState(page, WebPageView.getCurrentUrlField(page).toLowerCase());
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        WebPageView.getProgressBar(page).setProgress(newProgress);
        // While dark mode is on, the script is applied again on every progress step, not once per
        // load.
        if (Settings.GetDarkStatus()) {
            JsBridgeObject.applyDarkMode(view);
        }
    }

    @Override
    public void onUrlChanged(WebView view, String url) {
        // Back comes from the window's own history check, while forward is asked of this page's
        // WebView.
        WebPageView.getMainListener(page).updateNavigation(WebPageView.getMainListener(page).canGoBack(), page.webView.canGoForward());
        WebPageView.getMainListener(page).refreshTabs();
        String pageTitle = view.getTitle();
        String currentUrl = view.getUrl();
        WebPageView.syncFavoriteState(page, currentUrl);
        if (!TextUtils.isEmpty(pageTitle)) {
            page.searchBar.setTitle(pageTitle);
        }
    }

    @Override
    public void onResourceFound(String title, String url) {
        // ViewEntity.encode may return null, and then nothing is sent.
        byte[] data = ViewEntity.encode(url, title, WebPageView.getLoadingUrl(page), WebPageView.getStartUrl(page));
        if (data != null) {
            // The tag must match the one WebPageView.webpageResponseListener builds from the same
            // BrowserWindow hash code, or the page ignores the message.
            EventBus.send(1001, "webpage:" + WebPageView.getMainListener(page).hashCode(), data);
        }
    }

    @Override
    public void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The message begins with the origin, followed by the tip text. Each button gets its own
        // listener that holds the WebView callback for that origin.
        AlertDialog.Builder builder = new AlertDialog.Builder(WebPageView.getActivity(page));
        builder.setTitle(WebPageView.getActivity(page).getResources().getText(R.string.str_location_info));
        builder.setMessage(origin + WebPageView.getActivity(page).getResources().getText(R.string.str_location_info_tip)).setCancelable(true).setPositiveButton(WebPageView.getActivity(page).getResources().getText(R.string.str_allow), new LocationAllowListener(this, callback, origin)).setNegativeButton(WebPageView.getActivity(page).getResources().getText(R.string.str_not_allow), new LocationDenyListener(this, callback, origin));
        builder.create().show();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        Logger.log("Eddy onPageStart");
        // Each new load clears rewardEarned and rewardAdPending. A reward therefore covers live
        // recording on one load only, and the finish work in onPageFinished runs once more.
        WebPageView.setRewardEarned(page, false);
        // startUrl and loadingUrl both begin as the requested URL. onMediaRequest may replace
        // startUrl later.
        WebPageView.setStartUrl(page, url);
        WebPageView.setLoadingUrl(page, url);
        WebPageView.setRewardAdPending(page, false);
        page.searchBar.setTitle(url);
        WebPageView.setCurrentUrl(page, view.getUrl());
        WebPageView.setPageTitle(page, view.getTitle());
        // A null title becomes an empty string, so later calls such as ViewEntity.encode get a
        // string.
        if (WebPageView.getPageTitle(page) == null) {
            WebPageView.setPageTitle(page, "");
        }
        // isExists returns a Boolean, so both null and false turn the star off.
        Boolean exists = WebPageView.getFavoriteModel(page).isExists(url);
        if (exists != null && exists.booleanValue()) {
            page.searchBar.setFavoriteState(true);
        } else {
            page.searchBar.setFavoriteState(false);
        }
        page.searchBar.onLoadStarted();
        page.setResourceFound(true);
        // Ads are loaded again at every page start, which lets the live reward tip in WebPageView
        // find GoogleAdmob.rewardedAd set.
        GoogleAdmob.setCB(page);
        GoogleAdmob.LoadReward(WebPageView.getActivity(page));
        GoogleAdmob.LoadRewardInterstitial(WebPageView.getActivity(page));
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        // A show request while a custom view is already stored only hides and forgets the stored
        // one. The new view is not shown until the next request.
        if (WebPageView.getCustomViewCallback(page) != null) {
            WebPageView.getCustomViewCallback(page).onCustomViewHidden();
            WebPageView.setCustomViewCallback(page, null);
            return;
        }
        WebPageView.setCustomViewCallback(page, customViewCallback);
        WebPageView.getMainListener(page).showCustomView(view);
    }

    @Override
    public void onImageLongClick(String imageUrl) {
        WebPageView.showImageMenuFor(page, imageUrl);
    }

    @Override
    public void onAnchorLongClick(String anchorText, String anchorUrl) {
        WebPageView.showAnchorMenuFor(page, anchorText, anchorUrl);
    }

    @Override
    public void onCloseWindow() {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WebPageView.getMainListener(page).updateNavigation(WebPageView.getMainListener(page).canGoBack(), page.webView.canGoForward());
        WebPageView.getMainListener(page).refreshTabs();
        // rewardAdPending works as a once-per-load guard. The first finish after onPageStarted
        // sets it, fills the progress bar and ends the search bar's loading state; later finish
        // events of the same load skip this block.
        if (!WebPageView.isRewardAdPending(page)) {
            WebPageView.setRewardAdPending(page, true);
            WebPageView.getProgressBar(page).setProgress(100);
            page.searchBar.onLoadFinished();
        }
        String pageTitle = view.getTitle();
        String currentUrl = view.getUrl();
        WebPageView.syncFavoriteState(page, currentUrl);
        if (!TextUtils.isEmpty(pageTitle)) {
            page.searchBar.setTitle(pageTitle);
        }
        String title = pageTitle;
        String originalUrl = currentUrl;
        if (!Settings.GetIncognitoStatus() && CommonUtil.getHost2(originalUrl) != null) {
            WebPageView.getHistoryModel(page).insertAsync(title, originalUrl, CommonUtil.getScheme2(originalUrl) + "://" + CommonUtil.getHost2(originalUrl) + "/favicon.ico", null);
        }
        // The script check uses the URL passed to the callback, not view.getUrl().
        grabPreloadLinks(url);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap bitmap) {
    }

    @Override
    public void onMediaRequest(String url, String anchor) {
        Logger.log("begin url1 = " + url);
        // loadingUrl is filled only if nothing has set it yet. A non-empty anchor replaces
        // startUrl, so the encoded entity carries the anchor as its start URL.
        if (WebPageView.getLoadingUrl(page) == null) {
            WebPageView.setLoadingUrl(page, url);
        }
        if (anchor.length() > 0) {
            WebPageView.setStartUrl(page, anchor);
        }
        byte[] data = ViewEntity.encode(url, WebPageView.getPageTitle(page), WebPageView.getLoadingUrl(page), WebPageView.getStartUrl(page));
        if (data != null) {
            EventBus.send(1001, "webpage:" + WebPageView.getMainListener(page).hashCode(), data);
        }
    }

    @Override
    public void onCreateWindow(Message message) {
        WebPageView.getActivity(page).openWindow(message);
    }

    @Override
    public void onHideCustomView() {
        WebPageView.getMainListener(page).hideCustomView();
        if (WebPageView.getCustomViewCallback(page) != null) {
            WebPageView.getCustomViewCallback(page).onCustomViewHidden();
            WebPageView.setCustomViewCallback(page, null);
        }
    }

    @Override
    public void onShowFileChooser(ValueCallback filePathCallback) {
        if (WebPageView.getActivity(page) != null) {
            WebPageView.getActivity(page).openFileChooser(filePathCallback);
        }
    }

    @Override
    public void onDownloadStart(String ua, String url, String disposition, int contentLength) {
        // While downloadPending is set, new downloads return here without a dialog.
        if (WebPageView.isDownloadPending(page)) {
            WebPageView.isDownloadRequested(page);
            return;
        }
        // When a different URL arrives while another pending download's dialog is open, that
        // dialog is dismissed and the new URL becomes the pending one.
        if (!(WebPageView.getPendingDownloadUrl(page) == null || WebPageView.getPendingDownloadUrl(page) == url || WebPageView.getDownloadDialog(page) == null)) {
            WebPageView.getDownloadDialog(page).dismissAllowingStateLoss();
            WebPageView.setDownloadDialog(page, null);
            WebPageView.setPendingDownloadUrl(page, url);
        }
        // Only one download dialog at a time: while one is open, further requests return here.
        if (WebPageView.getDownloadDialog(page) != null) {
            return;
        }
        WebPageView.setDownloadDialog(page, new ConfirmCheckDialog());
        // The disposition string is shown as the file name after UTF-8 URL decoding. If decoding
        // throws, the raw string is kept.
        String fileName = disposition;
        try {
            fileName = URLDecoder.decode(fileName, "utf8");
        } catch (Exception e) {
        }
        String fileName2 = fileName;
        // The checkbox text is str_not_tip, and its state reaches downloadPending through
        // DownloadTipListener.
        WebPageView.getDownloadDialog(page).setContent(fileName2, page.getContext().getString(R.string.str_not_tip), new DownloadTipListener(this, fileName2, url, contentLength));
        WebPageView.getDownloadDialog(page).show(WebPageView.getActivity(page).fragmentManager(), "download_tip");
    }

    /**
     * Uses the same encoding and tag as onResourceFound, but puts the given page URL in the
     * loading-URL slot. PreloadLinkCallback calls it once per link.
     */
    public void saveDownloadFromScript(String pageTitle, String downloadUrl, String pageUrl) {
        byte[] data = ViewEntity.encode(downloadUrl, pageTitle, pageUrl, WebPageView.getStartUrl(page));
        if (data != null) {
            EventBus.send(1001, "webpage:" + WebPageView.getMainListener(page).hashCode(), data);
        }
    }

    public void grabPreloadLinks(String pageUrl) {
        // The script runs only on pages matching this host pattern. It collects the href of each
        // link tag with rel preload and as set to fetch, video or audio, and returns them as an
        // array that PreloadLinkCallback parses.
        if (Pattern.compile(".*://xhamster.*\\.com/.*").matcher(pageUrl).find()) {
            page.webView.evaluateJavascript("javascript:function grab() {var result = [];var links = document.getElementsByTagName('link');if (links != null) {for (var i = 0; i < links.length; i++) {var link = links[i];if (link.rel == \"preload\" && (link.as == \"fetch\" || link.as == \"video\" || link.as == \"audio\")) {result.push(link.href);}}}return result}grab();", new PreloadLinkCallback(this, pageUrl));
        }
    }
}
