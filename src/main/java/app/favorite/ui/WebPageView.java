/*
 * Shows one browser tab: a search bar, a divider, a CustomWebView and a progress bar. WebView
 * events are handled by WebPageClientListener, which reaches this class's private state through
 * the static accessors near the end. Found media arrive on EventBus channel 1001, tagged with the
 * window's hash code. Ordinary items are de-duplicated into shareList, which feeds the search
 * bar's count and the download selector; live streams are kept in downloadItem and show the live
 * button. Live recording waits for a rewarded ad, shown with a spinner that ad callbacks or a 10
 * second timer hide. Listeners register when the view is attached and unregister when it is
 * detached, and the WebView is destroyed at that point.
 */
package app.favorite.ui;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.ActionMenuDialog;
import app.common.DeviceInfo;
import app.dialog.ConfirmCheckDialog;
import app.dialog.ConfirmDialog;
import app.dialog.DownloadPreselectorDialog2;
import app.dialog.ImagePreviewFragment;
import app.dialog.LivePreselectDialog;
import app.download.NotificationPermissionHelper;
import app.event.EventBus;
import app.sniff.SnifferEntity;
import app.storage.StoragePaths;
import app.tab.BaseTabView;
import app.tab.SearchBar;
import app.theme.MenuStateBroadcaster;
import app.theme.ThemeManager;
import app.util.CommonUtil;
import app.util.FileUtils;
import app.util.FullscreenListener;
import app.util.Logger;
import app.util.ToastUtil;
import app.webview.CustomWebView;
import app.webview.ListContainer;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.GoogleAdmob;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.UpdateClient;
import com.dratenex.browser.primary.AcyMain;
import com.dratenex.browser.primary.SerLive;
import com.dratenex.browser.widget.ProgressBar;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

import belderio.CLActivity;
import belderio.widget.KProgressHUD.KProgressHUD;

/**
 * OnUserEarnedRewardListener lets this page be passed as self to rewardedAd.show.
 * FullscreenListener toggles the activity's bars.
 */
public class WebPageView extends BaseTabView implements ListContainer.PageBackListener, OnUserEarnedRewardListener, FullscreenListener {

    // --- Child views
    public  SearchBar        searchBar;
    /**
     * Set to null in onDetachedFromWindow after destroy. Methods that can run later check it for
     * null first.
     */
    public  CustomWebView    webView;
    private ProgressBar      progressBar;
    private View             addressDivider;
    private KProgressHUD     progressHud;

    // --- Activity references
    private AcyMain       activity;
    private BrowserWindow mainListener;

    // --- Handler
    private Handler handler       = new Handler();

    // --- Flags
    private boolean destroyed      = false;
    /**
     * Once-per-load guard for the finish work in WebPageClientListener.onPageFinished.
     * onPageStarted clears it.
     */
    private boolean rewardAdPending = false;

    // --- Page state
    private String pageTitle   = null;
    private String currentUrl  = null;   // current loaded URL
    private String loadingUrl;           // URL sent along with sniffed resources
    private String startUrl;             // URL the page load started with
    private String contextUrl  = null;   // URL for long-press context menu
    private String contextText = null;   // Text for long-press context menu

    // --- Flags
    private boolean downloadPending  = false;
    /**
     * Flipped by toggleTranslation, which decides from it whether to add the JavaScript bridge
     * before reloading.
     */
    private boolean translateEnabled = false;
    /**
     * Set by DownloadTipListener; true after confirm passes the permission check, false after
     * cancel.
     */
    private boolean downloadRequested = false;
    /**
     * Set by onUserEarnedReward. Reset at every page start and after a live recording starts from
     * onLiveClick.
     */
    private boolean rewardEarned     = false;

    // --- Data
    private JsBridgeObject        jsBridge      = new JsBridgeObject();
    private DBModel.FavoriteModel favoriteModel = new DBModel.FavoriteModel();
    private DBModel.HistoryModel  historyModel  = new DBModel.HistoryModel();
    /**
     * Registered in initViews and unregistered on detach. It applies JavaScript on/off broadcasts
     * to this page's WebView.
     */
    private JsStatusReceiver jsStatusReceiver = new JsStatusReceiver();

    // --- Child dialogs
    private ConfirmCheckDialog          downloadDialog;
    /**
     * Created on first use in showDownloadSelector and reused after that. onShareItemReceived
     * refreshes it when it exists.
     */
    private DownloadPreselectorDialog2  perSelectorDialog;

    // --- Misc
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * A window-creation message waiting for this page to be shown. onPageShow hands webView to it,
     * unless a pending URL takes priority.
     */
    private Message         pendingMessage;
    /**
     * A URL to load on the next onPageShow. It is cleared once loaded.
     */
    private String          pendingUrl;
    private String          pendingDownloadUrl  = null;
    /**
     * Set to this in the constructor, so the anonymous listeners can pass the page to
     * rewardedAd.show as the reward listener.
     */
    private WebPageView     self                = null;
    /**
     * The latest live stream found. onLiveClick records it, and it is cleared after recording
     * starts or through the dialog's clear action.
     */
    private SnifferEntity   downloadItem;
    private int             progress            = 0;

    /**
     * Fallback that hides the wait spinner. scheduleHideWait posts it 10 s ahead, and the ad
     * callbacks cancel it.
     */
    private Runnable hideWaitTask = new Runnable() {
        @Override
        public void run() {
            // Removing its own callbacks first drops any copies still queued by repeated
            // scheduleHideWait calls, so they end in a single hide.
            handler.removeCallbacks(hideWaitTask);
            hideWaitDialog();
        }
    };

    private CustomWebView.WebViewListener pageListener;
    /**
     * Found resources, newest first, at most 30 entries and unique by referer. The selector dialog
     * receives it when the dialog is created.
     */
    private ArrayList       shareList = new ArrayList();

    // --- Listeners ---

    private SearchBar.SearchBarListener searchBarListener = new SearchBar.SearchBarListener() {

        @Override
        public void toggleBookmark(boolean checked) {
            if (!Logger.canClick()) return;

            // checked means the star was just turned on, so the favorite is added through the
            // window. Otherwise the stored entry is looked up and deleted after confirmation.
            if (checked) {
                String title = webView.getTitle();
                String url   = getCurrentUrl();
                mainListener.addFavorite(title, url);
                return;
            }

            final int bookmarkId = favoriteModel.getExistsID(currentUrl);
            // An id of -1 means currentUrl has no stored favorite, so nothing happens.
            if (bookmarkId == -1) return;

            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleAndCallback(
                    activity.getString(R.string.str_confirm_delete_fav),
                    new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            Boolean deleted = favoriteModel.delete(bookmarkId);
                            // Only an explicit false counts as failure; a null result goes on to
                            // the success broadcast.
                            if (deleted != null && !deleted.booleanValue()) {
                                ToastUtil.show2(activity,
                                        activity.getString(R.string.str_delete_failer), true);
                                return;
                            }
                            // The broadcast lets other screens refresh their favorite state after
                            // the deletion.
                            LocalBroadcastManager.getInstance(activity)
                                    .sendBroadcast(new Intent("intent_favorite_state_update"));
                            ToastUtil.show2(activity,
                                    activity.getString(R.string.str_delete_successs), true);
                        }
                        @Override
                        public void onCancel() { }
                    });
            dialog.show(activity.fragmentManager(), "confirm");
        }

        @Override
        public void toggleTranslation(TextView viewTranslate) {
            translateEnabled = !translateEnabled;
            // When enabling, jsBridge is added under an empty name and the page reloads, because
            // WebView exposes added interfaces only to pages loaded afterwards. When disabling,
            // the page just reloads.
            if (translateEnabled) {
                viewTranslate.setText(activity.getResources().getText(R.string.str_not_web_translate));
                webView.addJavascriptInterface(jsBridge, "");
                webView.reload();
            } else {
                viewTranslate.setText(activity.getResources().getText(R.string.str_web_translate));
                webView.reload();
            }
        }

        @Override
        public void showFindInPage() {
            Intent intent = new Intent("intent_search_webpage");
            intent.putExtra("find_webpage", true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

        @Override
        public void openMenu() {
            if (!isLocked()) {
                searchBar.showMenu();
            }
        }

        @Override
        public void savePage() {
            String path;
            // All whitespace and slashes are stripped from the title: "My Page/One" becomes
            // "MyPageOne". An empty or null title gives "Unnamed_" plus the current millisecond
            // time.
            String name = pageTitle == null ? "" : pageTitle.replaceAll("\\s*", "").replace("/", "");
            if (TextUtils.isEmpty(name)) {
                name = "Unnamed_" + System.currentTimeMillis();
            }
            // Without an existing archive directory, nothing is saved and no toast appears.
            if (StoragePaths.archiveDir != null && StoragePaths.archiveDir.exists()) {
                path = new File(StoragePaths.archiveDir, name + ".mht").getAbsolutePath();
                File f = new File(path);
                // An older archive with the same name is deleted first, so saving the same title
                // again replaces it.
                if (f.exists()) {
                    f.delete();
                }
                webView.saveWebArchive(path);
                ToastUtil.show2(activity, activity.getString(R.string.str_store_success), false);
            }
        }

        @Override
        public void addBookmark() {
            if (!Logger.canClick()) return;

            Intent intent = new Intent("intent_add_quick_from_history_favorite");
            intent.putExtra("title", webView.getTitle());
            intent.putExtra("url", webView.getUrl());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

        @Override
        public void editUrl() {
            mainListener.editUrl(webView.getUrl());
        }

        @Override
        public void stopLoading() {
            webView.stopLoading();
        }

        @Override
        public void sharePage() {
            // The message is the page URL, the sharing text and the app's store page built from
            // the package name.
            if (activity != null && webView != null) {
                String url = webView.getUrl();
                String msg = url + "  "
                        + activity.getString(R.string.str_sharing) + "  "
                        + "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
                Logger.share(activity, activity.getString(R.string.str_shared), msg);
                FlurryAnalytics.OnShare("url");
            }
        }

        @Override
        public void sendFeedback() {
            // The mail body carries both the current and the original URL, plus the device details
            // from DeviceInfo.
            String html    = webView.getUrl();
            String after   = webView.getOriginalUrl();
            Intent intent  = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@browser.example"});
            intent.putExtra("android.intent.extra.SUBJECT", "Feedback");
            intent.putExtra("android.intent.extra.TEXT",
                    "url = " + html + " \norig_url = " + after +
                    " \nlanguage = " + DeviceInfo.getLanguage() +
                    " \nversion = " + DeviceInfo.getVersion() +
                    " \nmodel = " + DeviceInfo.getModel() +
                    " \nBrand = " + DeviceInfo.getBrand() +
                    " \ncontent = " + activity.getString(R.string.str_report_url));
            activity.startActivity(Intent.createChooser(intent,
                    activity.getString(R.string.str_setting_feedback_choose_hint)));
        }

        @Override
        public void onJavaScriptSwitch() {
            // Both JavaScript flags follow the setting, and the reload makes the change take
            // effect on the current page.
            if (Settings.GetDisableJavaScript()) {
                webView.getSettings().setJavaScriptEnabled(false);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            } else {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            }
            webView.reload();
        }

        @Override
        public void onLiveClick() {
            LivePreselectDialog dialog = new LivePreselectDialog();
            dialog.setPreselector(downloadItem);
            dialog.setCallback(new LivePreselectDialog.PreselectCallback() {

                @Override
                public boolean onConfirm(SnifferEntity entity) {
                    // Recording starts directly when a reward was already earned, when no rewarded
                    // ad is loaded, or for subscribers. Otherwise the reward tip is shown first.
                    if (rewardEarned || GoogleAdmob.rewardedAd == null || Settings.GetSubscriptioned()) {
                        NotificationPermissionHelper.ensureNotificationPermission(
                                activity,
                                () -> startLiveDownload()
                        );
                    } else {
                        showRewardTip();
                    }
                    // Returns true in both branches, whether recording starts or the reward tip
                    // opens.
                    return true;
                }

                @Override
                public void onClear() {
                    // Clearing the item also hides the live button, so only a newly found stream
                    // shows it again.
                    downloadItem = null;
                    searchBar.setLiveVisible(false);
                }

                private void startLiveDownload() {
                    SerLive.startRecord(
                            downloadItem.title,
                            downloadItem.redirectUrl,
                            downloadItem.userAgent
                    );
                    downloadItem = null;
                    searchBar.setLiveVisible(false);
                    // The reward is used up, so the next recording needs a new one unless an
                    // exception in the gate applies.
                    rewardEarned = false;
                    FlurryAnalytics.OnDownload("video", "live");
                    MenuStateBroadcaster.setNavBarMenuEnabled(activity, true);
                    MenuStateBroadcaster.setLiveMenuEnabled(activity, true);
                }

                private void showRewardTip() {
                    ConfirmDialog tip = new ConfirmDialog();
                    tip.setTopTitle(activity.getString(R.string.str_reward_tip_title));
                    tip.setTitleAndCallback(
                            activity.getString(R.string.str_reward_tip_content),
                            new ConfirmDialog.Callback() {
                                @Override
                                public void onConfirm() {
                                    tip.dismissAndSignal();
                                    // This check also lets recording go ahead when the ad failed
                                    // to load. Without that, the user would wait for an ad that
                                    // never comes.
                                    if (rewardEarned || GoogleAdmob.rewardedAd == null
                                            || GoogleAdmob.rewardedAdLoadFailed) {
                                        NotificationPermissionHelper.ensureNotificationPermission(
                                                activity,
                                                () -> startLiveAfterAd()
                                        );
                                    } else {
                                        Logger.log("Eddy showTipDialog");
                                        // The spinner gets a 10 s fallback. waitForAd runs
                                        // synchronously inside showWaitDialog and posts the
                                        // fallback again, so whichever copy runs first removes the
                                        // others.
                                        scheduleHideWait();
                                        showWaitDialog(() -> waitForAd());
                                        // This branch does not start recording. Through
                                        // onUserEarnedReward it only sets rewardEarned, so a later
                                        // confirm passes the gate.
                                        GoogleAdmob.rewardedAd.show(activity, self);
                                    }
                                }
                                @Override
                                public void onCancel() {
                                    tip.dismissAndSignal();
                                }

                                private void waitForAd() {
                                    scheduleHideWait();
                                }

                                private void startLiveAfterAd() {
                                    SerLive.startRecord(
                                            downloadItem.title,
                                            downloadItem.redirectUrl,
                                            downloadItem.userAgent
                                    );
                                    downloadItem = null;
                                    searchBar.setLiveVisible(false);
                                    FlurryAnalytics.OnDownload("video", "live");
                                    MenuStateBroadcaster.setNavBarMenuEnabled(activity, true);
                                    MenuStateBroadcaster.setLiveMenuEnabled(activity, true);
                                }
                            });
                    tip.showAndBlock(activity.fragmentManager(), "tip");
                }
            });
            dialog.show(activity.fragmentManager(), "live_dialog");
        }

        @Override
        public void showDownloadSelector() {
            // Built once, with listeners wired to the activity download and the search bar count.
            // Later calls only show it again.
            if (perSelectorDialog == null) {
                perSelectorDialog = new DownloadPreselectorDialog2(activity);
                perSelectorDialog.setListener(new DownloadPreselectorDialog2.PreselectorListener() {
                    @Override
                    public void onItemSelected(SnifferEntity item) {
                        perSelectorDialog.dismissAllowingStateLoss();
                        activity.downloadSniffItem(item);
                    }
                    @Override
                    public void onCountChanged(int count) {
                        searchBar.setSniffCount(count);
                    }
                });
                // setItems runs only when the dialog is created. Later entries reach it through
                // refreshList in onShareItemReceived.
                perSelectorDialog.setItems(shareList);
            }
            perSelectorDialog.show(activity.fragmentManager(), "dl_perselector");
        }
    };

    /**
     * Actions of the image long-press menu. The ids match the items built in
     * showImageLongClickMenu: 1 opens a preview, 2 saves the image and 3 shares the URL.
     */
    private ActionMenuDialog.ActionListener imageLongClickListener = new ActionMenuDialog.ActionListener() {
        @Override
        public void onItemClick(ActionMenuDialog dialog, ActionMenuDialog.MenuItem item) {
            dialog.dismissAllowingStateLoss();
            int id = item.id;
            if (id == 1) {
                ImagePreviewFragment fragment = new ImagePreviewFragment();
                Bundle args = new Bundle();
                args.putString("url", contextUrl);
                fragment.setArguments(args);
                fragment.show(activity.fragmentManager(), "showWebImage");
            } else if (id == 2) {
                // Saving needs storage permission and an existing picture directory. The work runs
                // on a new thread because Glide's get() blocks.
                if (checkStoragePermission()) {
                    final String url = contextUrl;
                    if (!TextUtils.isEmpty(url) && StoragePaths.pictureDir.exists()) {
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // Data URLs are decoded directly by CommonUtil.saveBase64Image
                                    // instead of being fetched.
                                    if (Pattern.compile("data:image/.*;base64").matcher(url).find()) {
                                        CommonUtil.saveBase64Image(url);
                                        ToastUtil.show2(activity,
                                                activity.getString(R.string.str_store_success), false);
                                    } else {
                                        File cached = com.bumptech.glide.Glide.with(activity)
                                                .l().D0(url).G0().get();
                                        if (cached.exists()) {
                                            BitmapFactory.Options opts = new BitmapFactory.Options();
                                            // Decoding only the bounds reads the image's MIME type
                                            // without loading the pixels.
                                            opts.inJustDecodeBounds = true;
                                            BitmapFactory.decodeFile(cached.getAbsolutePath(), opts);
                                            String mime = opts.outMimeType;
                                            // The extension is the part after the slash, so
                                            // "image/png" gives "png".
                                            String ext  = mime.substring(mime.indexOf('/') + 1);
                                            String md5  = CommonUtil.fileMd5(cached);
                                            File dest   = new File(StoragePaths.pictureDir, md5 + "." + ext);
                                            // The file is named after the content's MD5. If that
                                            // name is taken, a random UUID prefix is added until
                                            // the name is free.
                                            while (dest.exists()) {
                                                dest = new File(StoragePaths.pictureDir,
                                                    UUID.randomUUID().toString() + "_" + md5 + "." + ext);
                                            }
                                            FileUtils.copyFile(cached, dest);
                                            FileUtils.scanFile(activity, cached.getAbsolutePath());
                                            ToastUtil.show2(activity,
                                                    activity.getString(R.string.str_store_success), false);
                                            FlurryAnalytics.OnDownload("picture", ext);
                                            // The share record is keyed by the saved file's length
                                            // and modification time, joined by an underscore.
                                            DBModel.ShareModel shareModel = new DBModel.ShareModel();
                                            shareModel.insert(
                                                String.valueOf(dest.length()) + "_" + dest.lastModified(),
                                                url, 3);
                                        }
                                    }
                                } catch (Exception e) {
                                    ToastUtil.show2(activity,
                                            activity.getString(R.string.str_download_fail), false);
                                }
                            }
                        }.start();
                    }
                }
            } else if (id == 3) {
                Logger.share(activity, pageTitle, contextUrl);
                FlurryAnalytics.OnShare("url");
            }
        }
    };

    /**
     * Actions of the link long-press menu. The ids match showAnchorLongClickMenu: 1 opens the link
     * here, 2 opens it in the background, 3 copies the URL, 4 copies the link text and 5 shares
     * it.
     */
    private ActionMenuDialog.ActionListener anchorLongClickListener = new ActionMenuDialog.ActionListener() {
        @Override
        public void onItemClick(ActionMenuDialog dialog, ActionMenuDialog.MenuItem item) {
            dialog.dismissAllowingStateLoss();
            int id = item.id;
            if (id == 1) {
                // With Do Not Track enabled, the link loads with the header DNT: 1.
                if (Settings.GetEnableDNT()) {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("DNT", "1");
                    webView.loadUrl(contextUrl, headers);
                } else {
                    webView.loadUrl(contextUrl);
                }
            } else if (id == 2) {
                // Opening in the background goes through a local broadcast, not this WebView.
                Intent intent = new Intent("intent_open_url");
                intent.putExtra("url", contextUrl);
                intent.putExtra("inBack", true);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            } else if (id == 3) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("dratenex", contextUrl));
                ToastUtil.show2(activity, activity.getString(R.string.str_already_copy_clipboard), false);
            } else if (id == 4) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("dratenex", contextText));
                ToastUtil.show2(activity, activity.getString(R.string.str_already_copy_clipboard), false);
            } else if (id == 5) {
                Logger.share(activity, contextText, contextUrl);
                FlurryAnalytics.OnShare("url");
            }
        }
    };

    /**
     * Applies setting changes to the live WebView. It is bound on attach and unbound on detach.
     */
    private Settings.SettingBroadcast settingsReceiver = new Settings.SettingBroadcast() {
        @Override
        public void onNoAdNotify() {
            webView.setNoAd(Settings.GetNoAdStatus());
        }
        @Override
        public void onNoPictureNotify() {
            webView.setNoPicture(Settings.GetNoPictureStatus());
        }
        @Override
        public void onNoTrackNotify() {
            webView.setIncognito(Settings.GetIncognitoStatus());
        }
        @Override
        public void onUserAgent() {
            webView.setUserAgent(Settings.GetUserAgent().ua());
        }
    };

    private EventBus.MessageListener webpageResponseListener = new EventBus.MessageListener() {
        @Override
        public void onResponse(int what, String response, byte[] data) {
            // Only channel 1001 messages tagged with this page's BrowserWindow hash code are
            // accepted. WebPageClientListener builds the same tag when sending.
            if (what == 1001
                    && TextUtils.equals(response, "webpage:" + mainListener.hashCode())) {
                onShareItemReceived(SnifferEntity.parse(data));
            }
        }
    };

    public WebPageView(AcyMain activity, BrowserWindow listener) {
        super(activity);
        // pageListener must exist before initViews, because the CustomWebView constructor takes
        // it.
        this.self         = this;
        this.activity     = activity;
        this.pageListener = new WebPageClientListener(this);
        this.mainListener = listener;

        initViews();
        applyTheme();
    }

    private void initViews() {
        // Search bar
        searchBar = new SearchBar(activity);
        // The search bar is 48 dp high and fills the width; the divider and WebView are placed
        // relative to its id.
        int searchBarHeight = Logger.dpToPx(activity, 48);
        RelativeLayout.LayoutParams searchParams =
                new RelativeLayout.LayoutParams(-1, searchBarHeight);
        searchBar.setLayoutParams(searchParams);
        searchBar.setId(R.id.webpage_search_bar);
        searchBar.setListener(searchBarListener);
        addView(searchBar);

        // Address divider line
        addressDivider = new View(activity);
        addressDivider.setId(R.id.address_below_div);
        RelativeLayout.LayoutParams divParams =
                new RelativeLayout.LayoutParams(-1, Logger.dpToPx(activity, 1));
        // Rule 3 is RelativeLayout.BELOW, so the divider sits under the search bar.
        divParams.addRule(3, R.id.webpage_search_bar);
        addressDivider.setLayoutParams(divParams);
        addView(addressDivider);

        // WebView
        webView = new CustomWebView(activity,
                Settings.GetIncognitoStatus(),
                Settings.GetNoPictureStatus(),
                pageListener);
        // -1 is MATCH_PARENT. The WebView fills the space below the divider.
        RelativeLayout.LayoutParams webParams =
                new RelativeLayout.LayoutParams(-1, -1);
        webParams.addRule(3, R.id.address_below_div);
        webView.setLayoutParams(webParams);
        webView.setId(R.id.webpage_webview);
        webView.setNoAd(Settings.GetNoAdStatus());
        addView(webView);

        // Progress bar
        progressBar = new ProgressBar(activity);
        // The progress bar is anchored under the divider, like the WebView. Because it is added
        // later, it draws over the top 2 dp of the page.
        RelativeLayout.LayoutParams progParams =
                new RelativeLayout.LayoutParams(-1, Logger.dpToPx(activity, 2));
        progParams.addRule(3, R.id.address_below_div);
        progressBar.setLayoutParams(progParams);
        addView(progressBar);

        jsStatusReceiver.register(activity);
    }

    public void applyTheme() {
        // The WebView background and the divider take their colors from the saved theme's style.
        ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        if (webView != null) {
            webView.setBackgroundColor(style.backgroundColor);
        }
        searchBar.applyTheme();
        addressDivider.setBackgroundColor(style.surfaceColor);
    }

    // --- Reward ad callbacks ---

    private void afterRewardAdDismissed() {
        // Runs inside showWaitDialog right after the spinner appears, so the spinner goes away
        // within 10 s even if no ad load callback arrives.
        scheduleHideWait();
    }

    private void afterRewardInterstitialDismissed() {
        scheduleHideWait();
    }

    @Override
    public void onAdEvent(int notifyType) {
        // Any ad event first ends the current spinner and its fallback timer.
        hideWaitDialog();
        cancelHideWait();
        if (notifyType == GoogleAdmob.AD_FULL_SCREEN_DISMISSED) {
            showWaitDialog(() -> afterRewardAdDismissed());
            // The dismissed ad is dropped and a new one is loaded. The new spinner hides on
            // onAdLoaded, on onAdFailedToLoad, or after 10 s.
            GoogleAdmob.rewardedAd = null;
            GoogleAdmob.LoadReward(activity);
        } else if (notifyType == GoogleAdmob.AD_REWARD_INITERTITIAL_FULL_SCREEN_DISMISSED) {
            showWaitDialog(() -> afterRewardInterstitialDismissed());
            GoogleAdmob.rewardInterstitialAd = null;
            GoogleAdmob.LoadRewardInterstitial(activity);
        }
    }

    private void onShareItemReceived(final SnifferEntity entity) {
        // getHandler() is null while the view is detached. The item is then dropped.
        if (getHandler() == null) return;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Attachment is checked again on the UI thread, because the view can detach
                // between the post and the run.
                if (!isAttachedToWindow()) return;
                // category 2004 is a live stream
                if (entity.category != 2004) {
                    // Items whose referer is already listed are ignored.
                    for (int i = 0; i < shareList.size(); i++) {
                        if (entity.referer.equals(((SnifferEntity) shareList.get(i)).referer)) {
                            return;
                        }
                    }
                    // New items go to the front. With 30 entries a new item is not stored, yet the
                    // count and the found flag are still refreshed.
                    if (shareList.size() < 30) {
                        shareList.add(0, entity);
                    }
                    searchBar.setSniffCount(shareList.size());
                    setResourceFound(true);
                    if (perSelectorDialog != null) {
                        perSelectorDialog.refreshList();
                    }
                } else if (UpdateClient.Share().getLiveSwitch()
                        && !Settings.GetCloseLive()
                        && !SerLive.isRecording(entity.redirectUrl)) {
                    // A live stream shows the live button only when the server switch allows live,
                    // the user has not turned live off, and that URL is not already recording.
                    setResourceFound(true);
                    searchBar.setLiveVisible(true);
                    downloadItem = entity;
                }
            }
        });
    }

    @Override
    public boolean handleBack() {
        // Back always goes through the window and is always reported as handled.
        mainListener.goBack();
        return true;
    }

    @Override
    public void onAdLoaded() {
        handler.removeCallbacks(hideWaitTask);
        hideWaitDialog();
    }

    @Override
    public void onPageShow() {
        onResumeWebView();
        if (webView != null) {
            // A pending URL takes priority over a pending window message. Each is used once and
            // then cleared.
            if (pendingUrl != null) {
                if (Settings.GetEnableDNT()) {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("DNT", "1");
                    webView.loadUrl(pendingUrl, headers);
                } else {
                    webView.loadUrl(pendingUrl);
                }
                pendingUrl = null;
            } else if (pendingMessage != null) {
                // Standard WebView window creation: the message's WebViewTransport receives this
                // page's WebView, and sending the message lets the opener's request load into it.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) pendingMessage.obj;
                transport.setWebView(webView);
                pendingMessage.sendToTarget();
                pendingMessage = null;
            }
            mainListener.updateNavigation(mainListener.canGoBack(), webView.canGoForward());
        }
    }

    @Override
    public void onPageHide() {
        onPauseWebView();
    }

    @Override
    public void onAdFailedToLoad(int code, String description) {
        handler.removeCallbacks(hideWaitTask);
        hideWaitDialog();
    }

    @Override
    public void onAdShowFailed(int newProgress) {
        handler.removeCallbacks(hideWaitTask);
        hideWaitDialog();
        progress = newProgress;
    }

    /**
     * Returns an empty string, never null, before any URL is known.
     */
    public String getCurrentUrl() {
        return currentUrl != null ? currentUrl : "";
    }

    @Override
    public void onPageRefresh() {
        if (needsUpdate()) {
            update(true);
        }
    }

    /**
     * Returns true only when storage can be used now, and creates the download folders first.
     * While permission is missing, it either explains why or asks for it, and returns false, so
     * callers stop and the user repeats the action.
     */
    public boolean checkStoragePermission() {
        if (StoragePaths.noPermissionNeeded()) {
            return true;
        }
        if (!activity.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleAndCallback(
                    activity.getApplicationContext().getString(R.string.str_permission),
                    new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            activity.openAppSettings();
                        }
                        @Override
                        public void onCancel() { }
                    });
            // When Android wants a rationale, the explanation dialog, which can open app settings,
            // is shown instead of asking.
            if (activity.shouldShowRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                dialog.show(activity.fragmentManager(), "perm");
            } else {
                activity.askPermissions(
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        new CLActivity.PermissionResultCallback() {
                            @Override
                            public void onResult(String[] permissions, int[] grantResults) {
                                // A single grant result of 0 (PERMISSION_GRANTED) creates the
                                // folders and broadcasts "restart" on channel 1002.
                                if (grantResults.length == 1 && grantResults[0] == 0) {
                                    if (!StoragePaths.rootDir.exists()) StoragePaths.rootDir.mkdir();
                                    if (!StoragePaths.downloadDir.exists()) StoragePaths.downloadDir.mkdir();
                                    if (!StoragePaths.pictureDir.exists()) StoragePaths.pictureDir.mkdir();
                                    if (!StoragePaths.documentDir.exists()) StoragePaths.documentDir.mkdir();
                                    if (!StoragePaths.cacheDir.exists()) StoragePaths.cacheDir.mkdir();
                                    if (!StoragePaths.tempDir.exists()) StoragePaths.tempDir.mkdir();
                                    EventBus.send(1002, "restart", null);
                                } else if (!activity.shouldShowRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                    // Denied with no rationale means the system will not prompt
                                    // again, so the user is sent to the app settings instead.
                                    dialog.show(activity.fragmentManager(), "perm");
                                }
                            }
                        });
            }
            return false;
        }
        // Already granted: missing folders are created, and "restart" is broadcast on every
        // successful check.
        if (!StoragePaths.rootDir.exists()) StoragePaths.rootDir.mkdir();
        if (!StoragePaths.downloadDir.exists()) StoragePaths.downloadDir.mkdir();
        if (!StoragePaths.pictureDir.exists()) StoragePaths.pictureDir.mkdir();
        if (!StoragePaths.documentDir.exists()) StoragePaths.documentDir.mkdir();
        if (!StoragePaths.cacheDir.exists()) StoragePaths.cacheDir.mkdir();
        EventBus.send(1002, "restart", null);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister calls in onDetachedFromWindow, so a detached
        // page gets no events.
        EventBus.register(1001, webpageResponseListener);
        settingsReceiver.bind(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(1001, webpageResponseListener);
        settingsReceiver.unbind(getContext());
        // The WebView is stopped, paused and destroyed, then set to null. destroyed stops
        // onPauseWebView and onResumeWebView from touching it again.
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
            webView.destroy();
            webView   = null;
            destroyed = true;
        }
        if (jsStatusReceiver != null) {
            jsStatusReceiver.unregister(activity);
        }
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        Logger.log("Eddy onUserEarnedReward");
        // The flag is read by the live recording gate in onLiveClick.
        rewardEarned = true;
    }

    public synchronized void findInPage(String query) {
        if (webView != null) {
            // Matches are highlighted asynchronously, and findNext steps through them.
            webView.findAllAsync(query);
        }
    }

    public void findNext(boolean forward) {
        if (webView != null) {
            webView.findNext(forward);
        }
    }

    @Override
    public void onFullscreen(boolean show) {
        // Entering fullscreen hides the activity bars, and leaving it shows them again.
        activity.setBarsVisible(!show);
    }

    public void hideWaitDialog() {
        Logger.log("Eddy hideWait");
        // Does nothing until showWaitDialog has created the spinner.
        if (progressHud != null) {
            progressHud.i();
        }
    }

    public void scheduleHideWait() {
        if (handler != null) {
            // Posts the fallback hide 10000 ms (10 s) ahead. Repeated posts are collapsed when the
            // task runs.
            handler.postDelayed(hideWaitTask, 10000L);
        }
    }

    public void cancelHideWait() {
        if (handler != null) {
            handler.removeCallbacks(hideWaitTask);
        }
    }

    public void applyTextZoom() {
        if (webView != null) {
            // Each font-size step is 5 percent on top of 50: setting 10 gives 100 percent and 0
            // gives 50 percent.
            int zoom = 50 + 5 * Settings.GetFontSize();
            webView.getSettings().setTextZoom(zoom);
        }
    }

    public void showWaitDialog(Runnable task) {
        Logger.log("Eddy showWait");
        // The spinner is created once and reused for every later wait.
        if (progressHud == null) {
            progressHud = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressHud.k(false);
        }
        if (progressHud != null) {
            progressHud.m();
        }
        // The task runs synchronously after the spinner appears. Callers use it to post the
        // fallback hide.
        if (task != null) {
            task.run();
        }
    }

    public void loadUrlWithDnt(String url, boolean dntEnabled) {
        if (!TextUtils.isEmpty(url)) {
            // The DNT header follows Settings.GetEnableDNT(). An empty URL loads nothing.
            if (Settings.GetEnableDNT()) {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("DNT", "1");
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    public void onPauseWebView() {
        // After detach, the WebView is skipped, but audio focus is still requested.
        if (webView != null && !destroyed) {
            webView.onPause();
        }
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            // Stream 3 (STREAM_MUSIC) with AUDIOFOCUS_GAIN_TRANSIENT and no listener asks other
            // players to pause while the page is hidden.
            audio.requestAudioFocus(null, 3, 2);
        }
    }

    public void onResumeWebView() {
        // Refreshes through BaseTabView's update check before resuming the WebView.
        if (needsUpdate()) {
            update(true);
        }
        if (webView != null && !destroyed) {
            webView.onResume();
        }
    }

    public void setPendingUrl(String url, boolean clearPrevious) {
        // An empty URL leaves any earlier pending URL in place.
        if (!TextUtils.isEmpty(url)) {
            pendingUrl = url;
        }
    }

    public void setPendingMessage(Message message) {
        pendingMessage = message;
    }

    // --- Favorite state sync ---

    private void updateFavoriteState(String url) {
        // If the URL equals the stored one, nothing changes. Otherwise a stored URL is replaced,
        // and the star shows whether favorites contain the stored URL.
        String previous = currentUrl;
        if (previous != null) {
            if (previous.equals(url)) return;
            currentUrl = url;
        }
        String currentUrl = WebPageView.this.currentUrl;
        if (currentUrl != null) {
            Boolean exists = favoriteModel.isExists(currentUrl);
            if (exists != null && exists.booleanValue()) {
                searchBar.setFavoriteState(true);
            } else {
                searchBar.setFavoriteState(false);
            }
        }
    }

    // --- Anchor long-click menu ---

    private void showAnchorLongClickMenu(String anchorText, String anchorUrl) {
        // The text and URL are kept for anchorLongClickListener, whose ids match these menu items.
        contextText = anchorText;
        contextUrl  = anchorUrl;
        ArrayList list = new ArrayList();
        list.add(new ActionMenuDialog.MenuItem(1, R.string.str_open));
        list.add(new ActionMenuDialog.MenuItem(2, R.string.str_webview_menu_background_open));
        list.add(new ActionMenuDialog.MenuItem(3, R.string.str_webview_menu_copy_url));
        list.add(new ActionMenuDialog.MenuItem(4, R.string.str_webview_menu_copy_link_txt));
        list.add(new ActionMenuDialog.MenuItem(5, R.string.str_shared));
        new ActionMenuDialog(ActionMenuDialog.Style.SIMPLE, list, anchorLongClickListener)
                .show(activity.fragmentManager(), "anchor_long_click");
    }

    // --- Image long-click menu ---

    private void showImageLongClickMenu(String imageUrl) {
        // The image URL goes into contextUrl, which imageLongClickListener reads when an item is
        // picked.
        contextUrl = imageUrl;
        ArrayList list = new ArrayList();
        list.add(new ActionMenuDialog.MenuItem(1, R.string.str_open));
        list.add(new ActionMenuDialog.MenuItem(2, R.string.str_store));
        list.add(new ActionMenuDialog.MenuItem(3, R.string.str_shared));
        new ActionMenuDialog(ActionMenuDialog.Style.SIMPLE, list, imageLongClickListener)
                .show(activity.fragmentManager(), "image_long_click");
    }

    // --- Accessors for the page's listener classes ---

    static ConfirmCheckDialog getDownloadDialog(WebPageView page) {
        // These package-level static accessors let WebPageClientListener, DownloadTipListener and
        // MobileNetworkConfirm read and write this page's private fields.
        return page.downloadDialog;
    }

    static String getPageTitle(WebPageView page) {
        return page.pageTitle;
    }

    static String getCurrentUrlField(WebPageView page) {
        return page.currentUrl;
    }

    static AcyMain getActivity(WebPageView page) {
        return page.activity;
    }

    static ProgressBar getProgressBar(WebPageView page) {
        return page.progressBar;
    }

    static DBModel.FavoriteModel getFavoriteModel(WebPageView page) {
        return page.favoriteModel;
    }

    static DBModel.HistoryModel getHistoryModel(WebPageView page) {
        return page.historyModel;
    }

    static String getPendingDownloadUrl(WebPageView page) {
        return page.pendingDownloadUrl;
    }

    static String getStartUrl(WebPageView page) {
        return page.startUrl;
    }

    static String getLoadingUrl(WebPageView page) {
        return page.loadingUrl;
    }

    static BrowserWindow getMainListener(WebPageView page) {
        return page.mainListener;
    }

    static boolean isRewardAdPending(WebPageView page) {
        return page.rewardAdPending;
    }

    static boolean isDownloadPending(WebPageView page) {
        return page.downloadPending;
    }

    static boolean isDownloadRequested(WebPageView page) {
        return page.downloadRequested;
    }

    static WebChromeClient.CustomViewCallback getCustomViewCallback(WebPageView page) {
        return page.customViewCallback;
    }

    static void setDownloadPending(WebPageView page, boolean pending) {
        page.downloadPending = pending;
    }

    static void setRewardEarned(WebPageView page, boolean earned) {
        page.rewardEarned = earned;
    }

    static void setDownloadRequested(WebPageView page, boolean requested) {
        page.downloadRequested = requested;
    }

    static void setCustomViewCallback(WebPageView page, WebChromeClient.CustomViewCallback callback) {
        page.customViewCallback = callback;
    }

    static void setDownloadDialog(WebPageView page, ConfirmCheckDialog dialog) {
        page.downloadDialog = dialog;
    }

    static void setPageTitle(WebPageView page, String title) {
        page.pageTitle = title;
    }

    static void setCurrentUrl(WebPageView page, String url) {
        page.currentUrl = url;
    }

    static void setPendingDownloadUrl(WebPageView page, String url) {
        page.pendingDownloadUrl = url;
    }

    static void setStartUrl(WebPageView page, String url) {
        page.startUrl = url;
    }

    static void setLoadingUrl(WebPageView page, String url) {
        page.loadingUrl = url;
    }

    static void setRewardAdPending(WebPageView page, boolean pending) {
        page.rewardAdPending = pending;
    }

    static void syncFavoriteState(WebPageView page, String url) {
        // Routes to updateFavoriteState, which skips the lookup when the URL has not changed.
        page.updateFavoriteState(url);
    }

    static void showAnchorMenuFor(WebPageView page, String anchorText, String anchorUrl) {
        page.showAnchorLongClickMenu(anchorText, anchorUrl);
    }

    static void showImageMenuFor(WebPageView page, String imageUrl) {
        page.showImageLongClickMenu(imageUrl);
    }

    // --- JsStatusReceiver ---

    private class JsStatusReceiver extends BroadcastReceiver {
        /**
         * Uses the app-local broadcast manager, so only broadcasts sent inside the app reach it.
         */
        public void register(Context context) {
            LocalBroadcastManager.getInstance(context).registerReceiver(
                    this, new IntentFilter("intent_switch_js_status"));
        }

        public void unregister(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both JavaScript flags become the inverse of the disable setting. Unlike
            // onJavaScriptSwitch, no reload follows.
            if (intent.getAction().equals("intent_switch_js_status")) {
                webView.getSettings().setJavaScriptEnabled(!Settings.GetDisableJavaScript());
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                    !Settings.GetDisableJavaScript());
            }
        }
    }
}
