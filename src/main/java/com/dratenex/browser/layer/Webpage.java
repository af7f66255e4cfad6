/*
 * Runs one browser tab: a web view under an address bar, a one-pixel divider and a thin progress
 * bar, and it reacts to the web view's page, media, download and long-press events. Page callbacks
 * update the address bar title, favorite star and history. Resource URLs the web view intercepts
 * are sent as sniffer requests over IPC, tagged with the owning layout's hash code. Replies
 * carrying that tag come back through the registered proxy and feed the download list or the live
 * indicator. Rewarded-ad callbacks share one wait overlay, and its 10-second auto-hide runnable is
 * cancelled when an ad result arrives. The IPC proxy, settings listener and cache bus are
 * registered on attach and released on detach, where the web view is also destroyed.
 */
package com.dratenex.browser.layer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.CMProxy;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.GoogleAdmob;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.bus.CleanCacheBus;
import com.dratenex.browser.affairs.StructUtils;
import com.dratenex.browser.affairs.UpdateClient;
import com.dratenex.browser.affairs.bus.MenuBus;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.affairs.download.DLEntity;
import com.dratenex.browser.affairs.download.DLUtils;
import com.dratenex.browser.affairs.ipc.ClientIPC;
import com.dratenex.browser.affairs.sniffer.SnifferEntity;
import com.dratenex.browser.affairs.sniffer.SnifferResultEntity;
import com.dratenex.browser.primary.AcyMain;
import com.dratenex.browser.primary.Global;
import com.dratenex.browser.primary.SerLive;
import com.dratenex.browser.utils.DialogMenu;
import com.dratenex.browser.utils.SystemUtil;
import com.dratenex.browser.views.DialogCheckConfirm;
import com.dratenex.browser.views.DialogConfirm;
import com.dratenex.browser.views.DialogDLSelector;
import com.dratenex.browser.views.DialogLiveSelector;
import com.dratenex.browser.views.DialogShowWebImage;
import com.dratenex.browser.widget.AddressBar;
import com.dratenex.browser.widget.ProgressBar;
import com.dratenex.browser.widget.WebPageScrollView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import belderio.CL;
import belderio.CLActivity;
import belderio.CLCB;
import belderio.CLFileSystem;
import belderio.CLToast;
import app.util.CommonUtil;
import belderio.widget.CLFlipper;
import belderio.widget.CLWebkit;
import belderio.widget.KProgressHUD.KProgressHUD;

/**
 * The view acts as the flipper eventer for show and hide, the reward listener for rewarded ads and
 * the target of ad load and fullscreen callbacks. It has no standard view constructors, which is
 * why the view-constructor lint check is suppressed.
 */
@SuppressLint("ViewConstructor")
public class Webpage extends WebPageScrollView implements CLFlipper.Eventer, OnUserEarnedRewardListener, CLCB.CBADTF
{
	private MainLayout root;
	private AcyMain mAcy;
	public CLWebkit mWebview;
	private DialogCheckConfirm confirm;
	private View div;
	private DialogDLSelector dialogDLSelector;
    /**
     * Handler bound to the constructing thread. runnable1 is the fallback that closes the wait
     * overlay when no ad callback arrives in time.
     */
    private Handler handler = new Handler();
	private Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy of this runnable, because hideWaitTask can be posted
            // more than once for a single overlay.
            handler.removeCallbacks(runnable1);
            hideWait();
        }
    };

	/**
	 * Cleared at page start and set by the first finish, so the progress bar completes and the
	 * stop button turns into refresh only once per load.
	 */
	private boolean wasFinish = false;
	/**
	 * Title and URL of the current page, reused when saving, sharing and deleting favorites. An
	 * empty title at page start is stored as "".
	 */
	private String lastLoadTitle = null;
	private String lastLoadUrl = null;
	/**
	 * Target of the most recent long-press menu, read later when the user picks an item from it.
	 */
	private String lastMenuUrl = null;
	private String lastMenuTitle = null;
	/**
	 * Toggled from the address bar. While it is true, the translate script is injected after every
	 * first finish.
	 */
	private boolean bWebTranslate = false;
	private WebpageUtils jsUtils = new WebpageUtils();
	private DBModel.FavoriteModel modelFavorite = new DBModel.FavoriteModel();
	private DBModel.HistoryModel modelHistory = new DBModel.HistoryModel();
	private ProgressBar mProgressBar;
	public AddressBar mAddressBar;
	/**
	 * URL queued by presetUrl, then loaded and cleared in onResumeEnd. It wins over a pending
	 * new-window message.
	 */
	private String willLoadurl;
	/**
	 * Both are reset to the page URL at page start. onIntercept may replace originUrl with the URL
	 * of the page that issued the request.
	 */
	private String originUrl;
	private String referer;
	/**
	 * Callback of the fullscreen video view currently shown. It is non-null only while a custom
	 * view is up.
	 */
	private WebChromeClient.CustomViewCallback cbVideo;
	private ReceiverSwitchRectiver switchRectiver = new ReceiverSwitchRectiver();
	// clearing the cache (AcyCleanData) reaches the open pages
	private CleanCacheBus cleanCacheBus = new CleanCacheBus() {
		@Override
		public void onActionClear() {
			mWebview.clearCache(true);
		}
	};
	private Message willCreateWindowMessage;
	private KProgressHUD hud;

	private String oldDownloadUrl = null;
	/**
	 * Set from the dialog checkbox on confirm or cancel. After a cancel with the box checked,
	 * later webkit downloads are dropped silently. A queued download clears it again.
	 */
	private boolean bDownloadNotTip = false;
	private boolean bLastDownStatus = false;
	/**
	 * Set when a rewarded ad grants its reward and cleared at every page start, so a reward
	 * unlocks only one live download choice on the current page.
	 */
	private boolean bEarned = false;
	public GoogleAdmob ads1;
	/**
	 * Lets anonymous inner classes pass this page as a listener, since `this` there names the
	 * inner object.
	 */
	private Webpage self = null;

	private int openFullScreenFlag = 0;

	public Webpage(AcyMain acy, MainLayout root)
	{
		// init must run before onTheme, because onTheme dereferences the address bar and divider
		// that init creates.
		super(acy);

		this.self = this;
		this.mAcy = acy;
		this.root = root;
		init();
		onTheme();
	}

	/**
	 * Schedules the overlay to close after 10000 ms. Each call queues another copy, and
	 * removeWaitTask or removeCallbacks clears all of them.
	 */
	public void hideWaitTask() {
        if (handler != null) {
            handler.postDelayed(runnable1, 10000);
        }
    }

	public void removeWaitTask() {
        if (handler != null) {
            handler.removeCallbacks(runnable1);
        }
    }

	/**
	 * Highlights every match asynchronously; findNext then steps through the matches in the given
	 * direction.
	 */
	public synchronized void find(String s)
	{
		if (this.mWebview != null) {
			this.mWebview.findAllAsync(s);
		}
	}

	public void findNext(boolean forward)
	{
		if (this.mWebview != null) {
			this.mWebview.findNext(forward);
		}
	}

	/**
	 * Loads a rewarded ad with identifier 1. Both outcomes cancel the timeout and close the
	 * overlay.
	 */
	public void initAd() {
		ads1 = new GoogleAdmob();
		ads1.LoadRewardMulti(this.mAcy, new CLCB.CBIDENTIFY<Integer>() {
			@Override
			public void onCBSuccess(Integer identify) {
				CL.CLOGI("Eddy onCBSuccess");
				if (handler != null) {
                    handler.removeCallbacks(runnable1);
                }
				hideWait();
			}

			@Override
			public void onCBFail(Integer identify, int code, String msg) {
				CL.CLOGI("Eddy onCBFail");
				// Inside the anonymous class `this` is the callback itself, captured so the retry
				// reports back to the same handler.
				CLCB.CBIDENTIFY<Integer> callback = this;
				if (handler != null) {
                    handler.removeCallbacks(runnable1);
                }
				hideWait();
				RewardedAd rewardedAd = ads1.getReward();
				// Only failure code 100, with no reward earned yet and an ad object still cached,
				// clears the cached ad and starts a new load.
				if (!bEarned && rewardedAd != null) {
					if (code == 100) {
						ads1.setReward(null);
						ads1.LoadRewardMulti(mAcy, callback, identify);
					}
				}
			}
		}, 1);
	}
	
	/**
	 * Maps the font setting to a text zoom percentage with size*5+50. A setting of 10 gives 100
	 * (normal size), 0 gives 50 and 20 gives 150.
	 */
	public void setWebViewFontSize() {
		if (this.mWebview != null) {
			int size = Settings.GetFontSize();
			size = size * 5 + 50;
			this.mWebview.getSettings().setTextZoom(size);
		}
	}
	
	private SnifferResultEntity sniffLive;
	private ArrayList<SnifferResultEntity> sniffDatas = new ArrayList<SnifferResultEntity>();
	/**
	 * All tabs register for the same sniffer command. The tag check keeps each reply in the tab
	 * that sent the request, because request() builds the same "webpage:"+hash tag.
	 */
	private ClientIPC.Proxy ipcProxy = new ClientIPC.Proxy() {
		@Override
		public void onResponse(int code, String tag, byte[] data) {
			if ((code == 1001) && TextUtils.equals(tag, ("webpage:" + root.hashCode()))) {
				onNewSniffResult(SnifferResultEntity.ParseEntity(data));
			}
		}
	};
	
	/**
	 * The IPC reply is posted to the view's handler before any view is touched. When the view has
	 * no handler (not attached), the result is dropped.
	 */
	private void onNewSniffResult(final SnifferResultEntity entity) {
		if (getHandler() == null) {
            return;
        }

		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The page may have been detached between posting and running, so attachment is
				// checked again.
				if (!isAttachedToWindow()) {
					return;
				}

				// Category 2004 goes to the live indicator. It needs both the remote live switch
				// and the close-live setting off, it skips links SerLive already has, and only the
				// newest entry is kept.
				if (entity.category == 2004) {
					if (!UpdateClient.Share().getLiveSwitch()) {
						return;
					}

					if (!Settings.GetCloseLive()) {
						if (SerLive.IsLinkExist(entity.realUrl)) {
							return;
						}

						autoSmoothShow(true);
						mAddressBar.showLive(true);
						sniffLive = entity;
					}
				} else {
					// Other results are deduplicated by ident, and the newest is inserted first.
					// The selector dialog holds this same list via setDatas, so it only needs to
					// be notified.
					for (int i = 0; i < sniffDatas.size(); ++i) {
						if (entity.ident.equals(sniffDatas.get(i).ident)) {
							return;
						}
					}

					sniffDatas.add(0, entity);
					mAddressBar.showDownload(sniffDatas.size());
					autoSmoothShow(true);
					if (dialogDLSelector != null) {
						dialogDLSelector.notifyAddNewDownloadItem();
					}
				}
			}
		});
	}

	public void presetUrl(String url, boolean setAsHomePage) {
		if (!TextUtils.isEmpty(url)) {
			// Empty URLs are ignored. The stored URL is loaded on the next onResumeEnd.
			this.willLoadurl = url;
		}
	}

	public void presetCreateWindowMessage(Message msg) {
		this.willCreateWindowMessage = msg;
	}

	public void immediatelyLoadUrl(String url, boolean setAsHomePage) {
		if (!TextUtils.isEmpty(url)) {
			// With Do Not Track enabled, the request carries the header "DNT: 1".
			if (Settings.GetEnableDNT()) {
				Map<String, String> headers = new HashMap<>();
				headers.put("DNT", "1");
				mWebview.loadUrl(url, headers);
			} else {
				mWebview.loadUrl(url);
			}
		}
	}

	private void init()
	{
		// Views are stacked with RelativeLayout rules. The 48dp address bar sits on top and the
		// 1dp divider below it. The web view and the 2dp progress bar both sit under the divider,
		// and the bar is added later, so it draws over the web view.
		mAddressBar = new AddressBar(mAcy);
		
		int height = CL.DipToPix(mAcy, 48);
		RelativeLayout.LayoutParams lpShortcutBar =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		mAddressBar.setLayoutParams(lpShortcutBar);
		mAddressBar.setId(R.id.webpage_search_bar);
		mAddressBar.setListener(listenerAddressBar);
		addView(mAddressBar);
		
		div = new View(mAcy);
		div.setId(R.id.address_below_div);
		RelativeLayout.LayoutParams lpDiv = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, CL.DipToPix(mAcy, 1));
		lpDiv.addRule(RelativeLayout.BELOW, R.id.webpage_search_bar);
		div.setLayoutParams(lpDiv);
		addView(div);
		
		// The web view starts with the current incognito, no-picture, no-ad and user-agent
		// settings. Later changes arrive through settingBroadcast.
		mWebview = new CLWebkit(mAcy, Settings.GetIncognitoStatus(), Settings.GetNoPictureStatus(), mListener);
		RelativeLayout.LayoutParams lpBasewebLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpBasewebLayout.addRule(RelativeLayout.BELOW, R.id.address_below_div);
		mWebview.setLayoutParams(lpBasewebLayout);
		mWebview.setId(R.id.webpage_webview);
		mWebview.setNoAd(Settings.GetNoAdStatus());
		mWebview.setUserAgent(Settings.GetUserAgent().ua());
		addView(mWebview);
		
		mProgressBar = new ProgressBar(mAcy);
		RelativeLayout.LayoutParams lpProgress =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, CL.DipToPix(mAcy, 2));
		lpProgress.addRule(RelativeLayout.BELOW, R.id.address_below_div);
		mProgressBar.setLayoutParams(lpProgress);
		addView(mProgressBar);

		// The JavaScript-switch receiver is bound here at construction and unbound on detach.
		switchRectiver.bind(this.mAcy);
	}
	
	private CLWebkit.EventLinstener mListener = new CLWebkit.EventLinstener()
	{
		@Override
		public void onPageStart(WebView webview, String url, Bitmap favicon)
		{
			CL.CLOGI("Eddy onPageStart");

			// Resets per-page state: the reward flag, the origin and referer for sniffing, and the
			// finish flag.
			bEarned = false;

			originUrl = url;
			referer = url;
			wasFinish = false;

			// The URL is shown until onReceivedTitle or a finish callback replaces it with the
			// page title.
			mAddressBar.setTitle(url);
			lastLoadUrl = webview.getUrl();
			lastLoadTitle = webview.getTitle();

			if (lastLoadTitle == null) {
				lastLoadTitle = "";
			}
			
			Boolean isFavorite  =  modelFavorite.isExists(url);
			// A null answer from the favorites model counts as not favorite.
			if ((isFavorite != null) && isFavorite) {
				mAddressBar.setFavoriteState(true);
			} else {
				mAddressBar.setFavoriteState(false);
			}
			
			mAddressBar.setStatusStop();
			autoSmoothShow(true);

			// Registers this page as the static ad callback and preloads both rewarded ad kinds,
			// so the most recently started page receives the ad callbacks.
			GoogleAdmob.setCB(self);
			GoogleAdmob.LoadReward(mAcy);
			GoogleAdmob.LoadRewardInterstitial(mAcy);
		}
		
		@Override
		public void onPageFirstFinish(WebView webview, String url)
		{
			root.updateStatus(root.canGoBack(), mWebview.canGoForward());
            root.onWebviewLoadFinish();

			// Finish can be reported more than once per load, and the flag keeps the progress and
			// button reset to the first one.
			if (!wasFinish)
			{
				wasFinish = true;
				mProgressBar.setProgress(100);
				mAddressBar.setStatusRefresh();
			}
			
			String title = webview.getTitle();
			String newUrl = webview.getUrl();
			checkFavoriteUrl(newUrl);

			if (!TextUtils.isEmpty(title)) {
				mAddressBar.setTitle(title);
			}
			if (bWebTranslate) {
				WebpageUtils.InjectTranslate(webview);
			}

			if (!Settings.GetIncognitoStatus()) {
				if (CommonUtil.getHost2(newUrl) != null) {
					String iconUrl = CommonUtil.getScheme2(newUrl) + "://" + CommonUtil.getHost2(newUrl) + "/favicon.ico";
					modelHistory.insert(title, newUrl, iconUrl);
				}
			}

			snifferFromJs(url);
		}

		// Collects preloaded media links from matching pages and sends them to the sniffer
		public void snifferFromJs(String oriUrl) {
			// Only pages whose URL matches this host pattern are scanned. The script returns the
			// href of every preload link declared as fetch, video or audio.
			Pattern pattern = Pattern.compile(".*://xhamster.*\\.com/.*");
			if (pattern.matcher(oriUrl).find()) {
				String script = "javascript:function grab() {var result = [];var links = document.getElementsByTagName('link');if (links != null) {for (var i = 0; i < links.length; i++) {var link = links[i];if (link.rel == \"preload\" && (link.as == \"fetch\" || link.as == \"video\" || link.as == \"audio\")) {result.push(link.href);}}}return result}grab();";
				mWebview.evaluateJavascript(script, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						// The script result arrives JSON-encoded, for example ["u1","u2"].
						// Stripping the two outer characters on each side and splitting on ","
						// yields u1 and u2. An empty array "[]" fails the startsWith check, so
						// nothing is sent.
						if (!TextUtils.isEmpty(value) && value.startsWith("[\"") && value.endsWith("\"]") && value.length() > 2) {
							String content = value.substring(2, value.length() - 2);
							String[] links = content.split("\",\"");
							for (int i = 0; i < links.length; i++) {
								// Each link is sent with the page URL as referer.
								request(links[i], lastLoadTitle, oriUrl);
							}
						}
					}
				});
			}
		}

		@Override
		public void onPageFinish(WebView webview, String url)
		{
			// Unlike the first finish, this only refreshes the navigation state, favorite star and
			// title, and writes no history.
			root.updateStatus(root.canGoBack(), mWebview.canGoForward());
            root.onWebviewLoadFinish();

			String title = webview.getTitle();
			String newUrl = webview.getUrl();
			checkFavoriteUrl(newUrl);
			
			if (!TextUtils.isEmpty(title)) {
				mAddressBar.setTitle(title);
			}
		}
		
		@Override
		public void onProgress(WebView webview, int progress)
		{
			mProgressBar.setProgress(progress);
			// The night-mode script is injected on every progress tick while dark mode is on, so
			// content that loads later is covered as well.
			if (Settings.GetDarkStatus()) {
				WebpageUtils.InjectNightMode(webview);
			}
		}
		
		@Override
		public void onReceivedIcon(WebView webview, Bitmap icon)
		{
			
		}
		
		@Override
		public void onReceivedTitle(WebView webview, String title) {
			lastLoadTitle = title;
			lastLoadUrl = webview.getUrl();
			mAddressBar.setTitle(title);
			if (!TextUtils.isEmpty(lastLoadUrl)) {
				checkFavoriteUrl(lastLoadUrl);
			}
		}
		
		@Override
		public void onShowCustomview(View view, WebChromeClient.CustomViewCallback callback) {
			// If a fullscreen view is already up, this request closes it and the new view is not
			// shown.
			if (cbVideo != null) {
				cbVideo.onCustomViewHidden();
				cbVideo = null;
				return;
			}

			cbVideo = callback;
			root.showVideoFullScreen(view);
		}
		
		@Override
		public void onHideCustomview() {
			// The fullscreen container is closed before the web view is told the view was hidden.
			root.closeVideoFullScreen();
			if (cbVideo != null) {
				cbVideo.onCustomViewHidden();
				cbVideo = null;
			}
		}
		
		@Override
		public void onCloseWindow() {
			
		}
		
		@Override
		public void onIntercept(String url1, String pageUrl) {
			CL.CLOGI("begin url1 = " + url1);
			// The referer is only filled when empty. It is normally already set to the page URL by
			// onPageStart.
			if (referer == null) {
				referer = url1;
			}

			if (pageUrl.length() > 0) {
			    originUrl = pageUrl;
            }

			request(url1, lastLoadTitle, referer);
		}

		public void request(String url1, String title1, String referer1) {
			// Assembles a sniffer entity from the URL, title, referer and originUrl. A null result
			// means nothing is sent. The tag matches the filter in ipcProxy.
			byte[] data = SnifferEntity.AssembleEntity(url1, title1, referer1, originUrl);
			if (data != null) {
				ClientIPC.Request(Global.CMD_SNIFFER, "webpage:" + root.hashCode(), data);
			}
		}

		@Override
		public void onDownloadIntercept(String orig_url, String url1) {

			// The original URL goes in the slot request() uses for the title.
			byte[] data = SnifferEntity.AssembleEntity(url1, orig_url, referer, originUrl);
			if (data != null) {
				ClientIPC.Request(Global.CMD_SNIFFER, "webpage:" + root.hashCode(), data);
			}
		}

		private void webKitDownloadUrl(String orig_url, String url1, String title, int size){
			DLEntity entity = new DLEntity();
			if (CLFileSystem.isVideo(url1)) {
				entity.type = 101;
			} else if (CLFileSystem.isAudio(url1)) {
				entity.type = 102;
			} else {
				entity.type = 106;
			}

			entity.name = title;
			entity.format = StructUtils.GetFormatByString("unknow");
			entity.category = 2001;
			entity.url = url1;
			entity.length = size;

			entity.originUrl = originUrl;

			entity.ident = DLUtils.CreateIdent(entity.type, entity.format, entity.name, entity.url, size);

			byte[] bytes = DLEntity.Assemble(entity);
			ClientIPC.Request(Global.CMD_DOWNLOAD, "add_download", bytes);

			MenuBus.ShowNavBottomBarMenuRedPoint(mAcy, true);
			MenuBus.ShowDownloadMenuRedPoint(mAcy, true);

			FlurryAnalytics.OnDownload("other", "other");
		}
		
		@Override
		public void onWebkitDownload(String orig_url, String url1, String title, final int size)
		{
			if (bDownloadNotTip) {
				return;
			}

			if ((oldDownloadUrl != null) && (oldDownloadUrl != url1)) {
				if (confirm != null) {
					confirm.dismissAllowingStateLoss();
					confirm = null;
				}

				oldDownloadUrl = url1;
			} else {
				// While a confirm dialog is pending, further download requests are ignored.
				if (confirm != null) {
					return;
				}
			}

			confirm = new DialogCheckConfirm();

			final String finalName;

			try {
				// The title is URL-decoded as UTF-8, so "my%20file.mp4" becomes "my file.mp4". If
				// decoding fails, the raw title is kept.
				title = URLDecoder.decode(title, "utf8");
			} catch (Exception e) {
			}

			finalName = title;

			confirm.setMsgWithCallback(title, getContext().getString(R.string.str_not_tip), new DialogCheckConfirm.ConfirmEvent() {
				@Override
				public void onConfirm(DialogCheckConfirm _dialog) {
					// Without storage permission, checkSDCard starts the permission flow and
					// returns false. The dialog state is then cleared and nothing is queued.
					if (!checkSDCard()) {
						confirm = null;
						return;
					}

					bDownloadNotTip = _dialog.isChecked();
					bLastDownStatus = true;

					// Shows the mobile-network warning when mobile downloads are off, the hint is
					// on and the network state is 2. Confirming also turns the hint off for later
					// downloads.
					if (!Global.MobileDownloadSwitch && Global.MobileDownloadHint && ((CL.GetNetWorkState(mAcy)) == 2)) {
						DialogConfirm wifiConfirm = new DialogConfirm();
						wifiConfirm.setMsgWithCallback(mAcy.getString(R.string.str_mobile_network_tips), new DialogConfirm.ConfirmEvent() {
							@Override
							public void onConfirm() {
								CMProxy.SendDisableMobileDownloadHint();

								DLEntity entity = new DLEntity();
								// This path always uses type 106, with no video or audio
								// detection.
								entity.type = 106;
								entity.name = finalName;
								entity.format = StructUtils.GetFormatByString("unknow");
								entity.category = 2001;
								entity.url = url1;
								entity.length = size;

								entity.originUrl = originUrl;

								entity.ident = DLUtils.CreateIdent(entity.type, entity.format, entity.name, entity.url, size);

								byte[] bytes = DLEntity.Assemble(entity);
								ClientIPC.Request(Global.CMD_DOWNLOAD, "add_download", bytes);

								MenuBus.ShowNavBottomBarMenuRedPoint(mAcy, true);
								MenuBus.ShowDownloadMenuRedPoint(mAcy, true);

								bDownloadNotTip = false;

								FlurryAnalytics.OnDownload("other", "other");
							}

							@Override
							public void onCancel() {
							}
						});
						wifiConfirm.show(mAcy.getSupportFragmentManager(), "wifi_confirm");
					} else {
						DLEntity entity = new DLEntity();
						// The type follows the URL: video gives 101, audio gives 102 and anything
						// else gives 106.
						if (CLFileSystem.isVideo(url1)) {
							entity.type = 101;
						} else if (CLFileSystem.isAudio(url1)) {
							entity.type = 102;
						} else {
							entity.type = 106;
						}

						entity.name = finalName;
						entity.format = StructUtils.GetFormatByString("unknow");
						entity.category = 2001;
						entity.url = url1;
						entity.length = size;

						// The ident is derived from type, format, name, URL and size, so the same
						// file queued twice gets the same ident.
						entity.ident = DLUtils.CreateIdent(entity.type, entity.format, entity.name, entity.url, size);
						entity.originUrl = originUrl;

						byte[] bytes = DLEntity.Assemble(entity);
						ClientIPC.Request(Global.CMD_DOWNLOAD, "add_download", bytes);

						MenuBus.ShowNavBottomBarMenuRedPoint(mAcy, true);
						MenuBus.ShowDownloadMenuRedPoint(mAcy, true);

						bDownloadNotTip = false;

						FlurryAnalytics.OnDownload("other", "other");
					}

					// Cleared right after the choice so the next download can open a dialog. On
					// the mobile-network path this happens before the second dialog is answered.
					confirm = null;
				}

				@Override
				public void onCancel(DialogCheckConfirm _dialog) {
					bDownloadNotTip = _dialog.isChecked();
					bLastDownStatus = false;
					confirm = null;
				}
			});

			confirm.show(mAcy.getSupportFragmentManager(), "download_tip");
		}
		
		@Override
		public void onLongClickImage(String imageUrl)
		{
			showMenuLongClickImage(imageUrl);
		}
		
		@Override
		public void onLongClickAnchor(String title, String url)
		{
			showMenuLongClickAnchor(title, url);
		}
		
		@Override
		public void onCreateWindow(Message msg)
		{
			mAcy.openWebviewCreateWindow(msg);
		}

		@Override
		public void onRequestGeolocationPermissions(final String origin, final GeolocationPermissions.Callback callback) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mAcy);
			alertDialog.setTitle(mAcy.getResources().getText(R.string.str_location_info));
			alertDialog.setMessage(origin + mAcy.getResources().getText(R.string.str_location_info_tip)).
					setCancelable(true).setPositiveButton(mAcy.getResources().getText(R.string.str_allow), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// From API 23 location is a runtime permission and is requested now. Below
					// that it is granted at install, so the page is allowed directly. The third
					// callback argument asks the web view to retain the decision.
					if (Build.VERSION.SDK_INT >= 23) {
						mAcy.requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, new CLActivity.EventPermissions() {
							@Override
							public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
								// Index 1 matches the fine-location entry in the request array
								// above. The grant is passed to the page only when fine location
								// was granted (0). Otherwise, or when the result arrays are empty,
								// the request is denied.
								if ((grantResults.length > 1) && permissions[1].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
									if (grantResults[1] == 0) {
										callback.invoke(origin, true, true);
									} else {
										callback.invoke(origin, false, true);
									}
								} else {
									callback.invoke(origin, false, true);
								}
							}
						});
					} else {
						callback.invoke(origin, true, true);
					}
				}
			}).setNegativeButton(mAcy.getResources().getText(R.string.str_not_allow),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							callback.invoke(origin, false, true);
						}
					});
			AlertDialog alert = alertDialog.create();
			alert.show();
		}

		@Override
		public void showFileChooser(final ValueCallback<Uri[]> callback) {
			if (mAcy != null) {
				mAcy.showFileChooser(callback);
			}
		}
	};
	
	private AddressBar.Eventer listenerAddressBar = new AddressBar.Eventer()
	{
		@Override
		public void onClick()
		{
			root.showSearcher(mWebview.getUrl());
		}

		@Override
		public void onIconClick() {
			// Taps are ignored while isMoving() reports true.
			if (isMoving()) {
				return;
			} else {
				mAddressBar.showMenuPopwindow();
			}
		}
		
		@Override
		public void onStopClick()
		{
			mWebview.stopLoading();
		}
		
		@Override
		public void onRefreshClick()
		{
			// The JavaScript setting is applied again before reloading, so a changed setting takes
			// effect on this reload.
			if (Settings.GetDisableJavaScript()) {
				mWebview.getSettings().setJavaScriptEnabled(false);
				mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			} else {
				mWebview.getSettings().setJavaScriptEnabled(true);
				mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			}

			mWebview.reload();
		}
		
		@Override
		public void onFavoriteClick(boolean addToFavorite)
		{
			// Nothing happens unless CL.DoOnce() returns true.
			if (CL.DoOnce()) {
				if (addToFavorite) {
					root.showAddFavorite(mWebview.getTitle(), getCurrentUrl());
				} else {
					final int id = modelFavorite.getExistsID(lastLoadUrl);
					// -1 means the current URL has no favorite record.
					if (id == -1) {
						return;
					}

					DialogConfirm confirm = new DialogConfirm();
					confirm.setMsgWithCallback(mAcy.getString(R.string.str_confirm_delete_fav), new DialogConfirm.ConfirmEvent() {
						@Override
						public void onConfirm() {
							Boolean successed = modelFavorite.delete(id);

							// A null result from delete is treated as success. Only an explicit
							// false shows the failure toast.
							if ((successed != null) && !successed) {
								CLToast.Show(mAcy, mAcy.getString(R.string.str_delete_failer), true);
								return;
							}

							LocalBroadcastManager.getInstance(mAcy).sendBroadcast(new Intent("intent_favorite_state_update"));

							CLToast.Show(mAcy, mAcy.getString(R.string.str_delete_successs), true);
						}

						@Override
						public void onCancel() {
						}
					});
					confirm.show(mAcy.getSupportFragmentManager(), "confirm");
				}
			}
		}
		
		@Override
		public void onAddQuick()
		{
			if (CL.DoOnce()) {
				Intent intent = new Intent("intent_add_quick_from_history_favorite");
				intent.putExtra("title", mWebview.getTitle());
				intent.putExtra("url", mWebview.getUrl());
				LocalBroadcastManager.getInstance(mAcy).sendBroadcast(intent);
			}
		}
		
		@Override
		public void onStoreWebpage()
		{
			// Builds the file name from the title with all whitespace and slashes removed, so "My
			// Page / News" becomes "MyPageNews". An empty result becomes "Unnamed_" plus the
			// current milliseconds.
			String name = lastLoadTitle.replaceAll("\\s*", "");
			name = name.replace("/", "");
			if (TextUtils.isEmpty(name)) {
				name = "Unnamed_" + System.currentTimeMillis();
			}
	
			if (Global.DirWebStore != null && Global.DirWebStore.exists()) {
				final File file = new File(Global.DirWebStore, name + ".mht");
				// An existing archive with the same name is replaced. If the store directory is
				// missing, nothing is saved and no toast is shown.
				if (file.exists()) {
					file.delete();
				}
				mWebview.saveWebArchive(file.getAbsolutePath());

				CLToast.Show(mAcy, mAcy.getString(R.string.str_store_success), false);
			}
		}
		
		@Override
		public void onWebTranslage(TextView webTranslate)
		{
			// Both branches reload. The translate script itself is injected in onPageFirstFinish
			// while the flag is set.
			bWebTranslate = !bWebTranslate;
			
			if (bWebTranslate) {
				webTranslate.setText(mAcy.getResources().getText(R.string.str_not_web_translate));
				mWebview.addJavascriptInterface(jsUtils, "");
				mWebview.reload();
			} else {
				webTranslate.setText(mAcy.getResources().getText(R.string.str_web_translate));
				mWebview.reload();
			}
		}
		
		@Override
		public void onShare()
		{
			if (mAcy == null || mWebview == null) {return;}

			String url = mWebview.getUrl();
			// The shared text is the current URL, a sharing phrase and the app's store address
			// built from the package name.
			CL.ShareText(mAcy, mAcy.getString(R.string.str_shared), url + "  " + mAcy.getString(R.string.str_sharing) + "  " + "http://play.google.com/store/apps/details?id=" + mAcy.getPackageName());
			FlurryAnalytics.OnShare("url");
		}
		
		@Override
		public void onDownloadClick()
		{
			// The selector is created once and handed the live sniffDatas list, so results found
			// later show up when it is reopened.
			if (dialogDLSelector == null) {
				dialogDLSelector = new DialogDLSelector(mAcy);
				dialogDLSelector.setListener(new DialogDLSelector.Eventer() {
					@Override
					public void onCount(int count) {
						mAddressBar.showDownload(count);
					}

					@Override
					public void onPlay(SnifferResultEntity entity) {
						dialogDLSelector.dismissAllowingStateLoss();
						mAcy.playMedia(entity);
					}
				});

				dialogDLSelector.setDatas(sniffDatas);
			}

			dialogDLSelector.show(mAcy.getSupportFragmentManager(), "dl_perselector");
		}

		@Override
		public void onSearchPage() {
			Intent intent = new Intent("intent_search_webpage");
			intent.putExtra("find_webpage", true);
			LocalBroadcastManager.getInstance(mAcy).sendBroadcast(intent);
		}

		@Override
		public void onReportUrl() {
			String url = mWebview.getUrl();
			String url1 = mWebview.getOriginalUrl();

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@example.com"});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
			// The feedback body lists the current and original URL, system language, version,
			// model and brand, then a fixed report text.
			String hint = "url = " + url + " \norig_url = " + url1
					+ " \nlanguage = " + SystemUtil.getSystemLanguage() + " \nversion = " + SystemUtil.getSystemVersion()
					+ " \nmodel = " + SystemUtil.getSystemModel() + " \nBrand = " + SystemUtil.getDeviceBrand() + " \ncontent = " + mAcy.getString(R.string.str_report_url);
			emailIntent.putExtra(Intent.EXTRA_TEXT, hint);
			mAcy.startActivity(Intent.createChooser(emailIntent, mAcy.getString(R.string.str_setting_feedback_choose_hint)));
		}

		@Override
		public void onLive() {
			DialogLiveSelector dialog = new DialogLiveSelector();
			dialog.setDatas(sniffLive);
			dialog.setListener(new DialogLiveSelector.Eventer() {
				@Override
				public void onClear() {
					sniffLive = null;
					mAddressBar.showLive(false);
				}

				@Override
				public boolean onDownload(SnifferResultEntity entity) {
					// Downloading waits for a reward when none was earned, an ad is loaded and the
					// user is not subscribed. Otherwise it queues the live download and clears the
					// indicator. The dialog is told true in both cases.
					boolean isReward = !bEarned && (GoogleAdmob.rewardedAd != null) && !Settings.GetSubscriptioned();
					if (isReward) {
						showTipDialog();
					} else {
						SerLive.AddDownload(sniffLive.title, sniffLive.realUrl);
						sniffLive = null;
						mAddressBar.showLive(false);
						FlurryAnalytics.OnDownload("video", "live");
						MenuBus.ShowNavBottomBarMenuRedPoint(mAcy, true);
						MenuBus.ShowLiveMenuRedPoint(mAcy, true);
					}
					return true;
				}
			});
			dialog.show(mAcy.getSupportFragmentManager(), "live_dialog");
		}

		public void showTipDialog() {
			DialogConfirm dialogConfirm = new DialogConfirm();
			dialogConfirm.setTitle(mAcy.getString(R.string.str_reward_tip_title));
			dialogConfirm.setMsgWithCallback(mAcy.getString(R.string.str_reward_tip_content), new DialogConfirm.ConfirmEvent() {
				@Override
				public void onConfirm() {
					dialogConfirm.finishDialog();
					// Also checks that the last load did not fail. Once the reward is granted,
					// bEarned is set, so the next download tap takes the direct path in
					// onDownload.
					boolean isReward = !bEarned && (GoogleAdmob.rewardedAd != null) && !GoogleAdmob.rewardedAdLoadFailed;
					if (isReward) {
						CL.CLOGI("Eddy showTipDialog");
						// hideWaitTask runs both here and inside showWait, queuing two timeouts.
						// The ad callbacks remove both with removeCallbacks.
						hideWaitTask();
						showWait(() -> {
							hideWaitTask();
						});
						GoogleAdmob.rewardedAd.show(mAcy, self);
					} else {
						SerLive.AddDownload(sniffLive.title, sniffLive.realUrl);
						sniffLive = null;
						mAddressBar.showLive(false);
						FlurryAnalytics.OnDownload("video", "live");
						MenuBus.ShowNavBottomBarMenuRedPoint(mAcy, true);
						MenuBus.ShowLiveMenuRedPoint(mAcy, true);
					}
				}

				@Override
				public void onCancel() {
					dialogConfirm.finishDialog();
				}
			});
			dialogConfirm.showDialog(mAcy.getSupportFragmentManager(), "tip");
		}
	};
	
	private void showMenuLongClickImage(String imageUrl)
	{
		// The image URL is kept for the item handler. The ids 1, 2 and 3 map to open, save and
		// share.
		lastMenuUrl = imageUrl;

		ArrayList<DialogMenu.Item> list = new ArrayList<DialogMenu.Item>();
		list.add(new DialogMenu.Item(1, R.string.str_open));
		list.add(new DialogMenu.Item(2, R.string.str_store));
		list.add(new DialogMenu.Item(3, R.string.str_shared));

		DialogMenu dialog = new DialogMenu(DialogMenu.Style.SIMPLE, list, listenerLongClickImage);
		dialog.show(mAcy.getSupportFragmentManager(), "image_long_click");
	}
	
	private DialogMenu.MenuEvent listenerLongClickImage = new DialogMenu.MenuEvent() {
		@Override
		public void onItemClick(DialogMenu dialog, DialogMenu.Item item) {
			dialog.dismissAllowingStateLoss();
			
			if (item.id == 1) {
				DialogShowWebImage dialog1 = new DialogShowWebImage();
				Bundle bundle = new Bundle();
				bundle.putString("url", lastMenuUrl);
				dialog1.setArguments(bundle);
				dialog1.show(mAcy.getSupportFragmentManager(), "showWebImage");
			} else if (item.id == 2) {
				if (checkSDCard()) {
					final String uri = lastMenuUrl;
					if (TextUtils.isEmpty(uri) || !Global.DirPicture.exists()) {
						return;
					}
					
					// Saving runs on a separate thread because Glide's submit().get() blocks until
					// the file is downloaded.
					Thread thread = new Thread() {

						@Override
						public void run() {

							try {
							    // data:image/gif;base64
                                Pattern pattern = Pattern.compile("data:image/.*;base64");
                                // Inline base64 images are written directly and never pass through
                                // Glide.
                                if (pattern.matcher(uri).find()) {
                                    CommonUtil.saveBase64Image(uri);
                                    CLToast.Show(mAcy, mAcy.getString(R.string.str_store_success), false);
                                    return;
                                }

								File sourceFile = Glide.with(mAcy)
										.asFile()
										.load(uri)
										.submit()
										.get();

								if (sourceFile.exists()) {
									BitmapFactory.Options options = new BitmapFactory.Options();
									// Decodes only the bounds to read the MIME type, so
									// "image/png" gives the extension "png". If the file cannot be
									// decoded, outMimeType is null, the substring call throws and
									// the failure toast is shown.
									options.inJustDecodeBounds = true;
									BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);
									String filetype = options.outMimeType.substring(options.outMimeType.indexOf('/') + 1);

									String md5 = CommonUtil.fileMd5(sourceFile);
									File targetFile = new File(Global.DirPicture, md5 + "." + filetype);
									// Files are named by content MD5. While that name is taken, a
									// random UUID prefix is added until the name is free.
									while (targetFile.exists()) {
										targetFile = new File(Global.DirPicture, UUID.randomUUID().toString() + "_" + md5 + "." + filetype);
									}

									CLFileSystem.Copy_File(sourceFile, targetFile);
									CLFileSystem.DeleteFile(mAcy, sourceFile.getAbsolutePath());

									CLToast.Show(mAcy, mAcy.getString(R.string.str_store_success), false);

									FlurryAnalytics.OnDownload("picture", filetype);

                                    DBModel.ShareModel model = new DBModel.ShareModel();
                                    // The share record key is the file length and modification
                                    // time joined by "_", with type 3.
                                    model.insert(String.valueOf(targetFile.length()) + "_" + String.valueOf(targetFile.lastModified()), uri, 3);
								}
							} catch (Exception e) {
								CLToast.Show(mAcy, mAcy.getString(R.string.str_download_fail), false);
							}
						}
					};
					thread.start();
				}
			} else if (item.id == 3) {
				CL.ShareText(mAcy, lastLoadTitle, lastMenuUrl);
				FlurryAnalytics.OnShare("url");
			}
		}
	};
	
	private void showMenuLongClickAnchor(String title, String url)
	{
		// Link URL and text are kept for the item handler. The ids map to open here, open in
		// background, copy URL, copy link text and share.
		lastMenuUrl = url;
		lastMenuTitle = title;

		ArrayList<DialogMenu.Item> list = new ArrayList<DialogMenu.Item>();
		list.add(new DialogMenu.Item(1, R.string.str_open));
		list.add(new DialogMenu.Item(2, R.string.str_webview_menu_background_open));
		list.add(new DialogMenu.Item(3, R.string.str_webview_menu_copy_url));
		list.add(new DialogMenu.Item(4, R.string.str_webview_menu_copy_link_txt));
		list.add(new DialogMenu.Item(5, R.string.str_shared));
		
		DialogMenu dialog = new DialogMenu(DialogMenu.Style.SIMPLE, list, listenerLongClickAnchor);
		dialog.show(mAcy.getSupportFragmentManager(), "anchor_long_click");
	}
	
	private DialogMenu.MenuEvent listenerLongClickAnchor = new DialogMenu.MenuEvent()
	{
		@Override
		public void onItemClick(DialogMenu dialog, DialogMenu.Item item)
		{
			dialog.dismissAllowingStateLoss();
			
			if (item.id == 1) {
				if (Settings.GetEnableDNT()) {
					Map<String, String> headers = new HashMap<>();
					headers.put("DNT", "1");
					mWebview.loadUrl(lastMenuUrl, headers);
				} else {
					mWebview.loadUrl(lastMenuUrl);
				}
			} else if (item.id == 2) {
				Intent intent = new Intent("intent_open_url");
				intent.putExtra("url", lastMenuUrl);
				intent.putExtra("inBack", true);
				LocalBroadcastManager.getInstance(mAcy).sendBroadcast(intent);
			} else if (item.id == 3) {
				ClipboardManager cmb = (ClipboardManager) mAcy.getSystemService(Context.CLIPBOARD_SERVICE);
				// Item 4 below copies the link text instead of the URL.
				cmb.setPrimaryClip(ClipData.newPlainText("dratenex", lastMenuUrl));

				CLToast.Show(mAcy, mAcy.getString(R.string.str_already_copy_clipboard), false);
			} else if (item.id == 4) {
				ClipboardManager cmb = (ClipboardManager) mAcy.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("dratenex", lastMenuTitle));

				CLToast.Show(mAcy, mAcy.getString(R.string.str_already_copy_clipboard), false);
			} else if (item.id == 5) {
				CL.ShareText(mAcy, lastMenuTitle, lastMenuUrl);
				FlurryAnalytics.OnShare("url");
			}
		}
	};
	
	@Override
	public void onExhibition(boolean exhibition)
	{
		// The bottom bar is shown when exhibition is false and hidden when it is true.
		mAcy.smoothShowBottomBar(!exhibition);
	}

	@Override
	public void onHideOver()
	{
		// Pausing when the hide animation ends stops the web view of a tab that is no longer
		// visible.
		onPause();
	}
	
	public void onResumeBegin()
	{
		if (isExhibition()) {
			immediateShow(true);
		}
	}

	public void onResumeEnd()
	{
		onResume();
		
		// Each resume consumes either the pending URL or the pending new-window message, never
		// both, and the URL wins.
		if (this.willLoadurl != null) {
			if (Settings.GetEnableDNT()) {
				Map<String, String> headers = new HashMap<>();
				headers.put("DNT", "1");
				mWebview.loadUrl(this.willLoadurl, headers);
			} else {
				mWebview.loadUrl(this.willLoadurl);
			}
			this.willLoadurl = null;
		} else if (this.willCreateWindowMessage != null) {
			// Completes a new-window request: the transport receives this page's web view, and the
			// message is sent back only after the view exists.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) willCreateWindowMessage.obj;
			transport.setWebView(this.mWebview);
			this.willCreateWindowMessage.sendToTarget();
			this.willCreateWindowMessage = null;
		}

		root.updateStatus(root.canGoBack(), mWebview.canGoForward());
	}
	
	public void onPause()
	{
		mWebview.onPause();

		// Takes transient music-stream focus with no listener, so the current focus holder
		// receives a focus loss.
		AudioManager localAudioManager = (AudioManager) mAcy.getSystemService(Context.AUDIO_SERVICE);
		if (localAudioManager != null)
		{
			localAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
	}
	
	public void onResume()
	{
		if (isExhibition()) {
			immediateShow(true);
		}

		mWebview.onResume();
	}
	
	public boolean onBack()
	{
		// Always reports the back press as handled and lets the layout decide what back means.
		root.goBack();
		return true;
	}

	/**
	 * Each notification applies the changed setting to the live web view without rebuilding it.
	 */
	private Settings.SettingBroadcast settingBroadcast = new Settings.SettingBroadcast() {
		@Override
		public void onNoTrackNotify() {
			mWebview.setIncognito(Settings.GetIncognitoStatus());
		}

		@Override
		public void onNoPictureNotify() {
			mWebview.setNoPicture(Settings.GetNoPictureStatus());
		}

		@Override
		public void onNoAdNotify() {
			mWebview.setNoAd(Settings.GetNoAdStatus());
		}

		@Override
		public void onUserAgent() {
			mWebview.setUserAgent(Settings.GetUserAgent().ua());
		}
	};

	@Override
	protected void onAttachedToWindow() {
		// Registrations made here are undone in onDetachedFromWindow.
		super.onAttachedToWindow();
		ClientIPC.RegisterProxy(Global.CMD_SNIFFER, ipcProxy);
		settingBroadcast.bind(getContext());
		cleanCacheBus.register(getContext());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ClientIPC.UnregisterProxy(Global.CMD_SNIFFER, ipcProxy);
		settingBroadcast.unbind(getContext());
		cleanCacheBus.unregister();

		mWebview.stopLoading();
		mWebview.onPause();
		// The web view is destroyed on detach, so this page cannot be attached again and reused.
		mWebview.destroy();

		if (this.switchRectiver != null) {
			this.switchRectiver.unbind(this.mAcy);
		}
	}

	private class ReceiverSwitchRectiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("intent_switch_js_status"))
			{
				// JavaScript and automatic window opening both follow the inverse of the disable
				// setting.
				mWebview.getSettings().setJavaScriptEnabled(!Settings.GetDisableJavaScript());
				mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(!Settings.GetDisableJavaScript());
			}
		}
		
		public void bind(Context context)
		{
			LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("intent_switch_js_status"));
		}
		
		public void unbind(Context context)
		{
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		}
	}
	
	private void checkFavoriteUrl(String url)
	{
		// Skips the database when the URL has not changed. With lastLoadUrl "a" and url "b", the
		// field becomes "b" and the star is refreshed. When lastLoadUrl is null, nothing is
		// updated or queried.
		if (lastLoadUrl != null) {
			if (lastLoadUrl.equals(url)) {
				return;
			}

			lastLoadUrl = url;
		}

		if (lastLoadUrl != null) {
			Boolean isFavorite  =  modelFavorite.isExists(lastLoadUrl);
			if ((isFavorite != null) && isFavorite) {
				mAddressBar.setFavoriteState(true);
			} else {
				mAddressBar.setFavoriteState(false);
			}
		}
	}
	
	public String getCurrentUrl()
	{
		if (lastLoadUrl != null) {
			return lastLoadUrl;
		} else {
			return "";
		}
	}
	
	public boolean checkSDCard() {
		// Android 10 and later skip the storage permission check.
		if (Global.IsAndroid10()) {
			return true;
		}

		if (!mAcy.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			DialogConfirm confirm = new DialogConfirm();
			confirm.setMsgWithCallback(mAcy.getApplicationContext().getString(R.string.str_permission), new DialogConfirm.ConfirmEvent() {
				@Override
				public void onConfirm() {
					mAcy.goAppSetting();
				}

				@Override
				public void onCancel() {
				}
			});
			// Both permission branches return false, so the caller must be invoked again after the
			// grant. When the system asks for a rationale, the settings dialog is shown instead of
			// a request.
			if (mAcy.checkPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				confirm.show(mAcy.getSupportFragmentManager(), "perm");
			} else {
				mAcy.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new CLActivity.EventPermissions() {
					@Override
					public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
						if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
							// After a grant the storage directories are created and the download
							// service is asked to restart.
							if (!Global.DirRoot.exists()) {
								Global.DirRoot.mkdir();
							}

							if (!Global.DirMedia.exists()) {
								Global.DirMedia.mkdir();
							}

							if (!Global.DirPicture.exists()) {
								Global.DirPicture.mkdir();
							}

							if (!Global.DirOther.exists()) {
								Global.DirOther.mkdir();
							}

							if (!Global.DirVideoThumbCache.exists()) {
								Global.DirVideoThumbCache.mkdir();
							}

							if (!Global.DirLive.exists()) {
								Global.DirLive.mkdir();
							}

							ClientIPC.Request(Global.CMD_DOWNLOAD, "restart", null);
						} else if (!mAcy.checkPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// Denied with no rationale means the system will not prompt again, so
							// the user is sent to the app settings instead.
							confirm.show(mAcy.getSupportFragmentManager(), "perm");
						}
					}
				});
			}
			return false;
		} else {
			// With permission already held, the directories are still created if missing and the
			// download service is restarted before returning true.
			if (!Global.DirRoot.exists()) {
				Global.DirRoot.mkdir();
			}

			if (!Global.DirMedia.exists()) {
				Global.DirMedia.mkdir();
			}

			if (!Global.DirPicture.exists()) {
				Global.DirPicture.mkdir();
			}

			if (!Global.DirOther.exists()) {
				Global.DirOther.mkdir();
			}

			if (!Global.DirVideoThumbCache.exists()) {
				Global.DirVideoThumbCache.mkdir();
			}

			ClientIPC.Request(Global.CMD_DOWNLOAD, "restart", null);
			return true;
		}
	}
	
	public void onTheme() {
		// The web view background and the divider take their colors from the current theme.
		ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
		
		if (mWebview != null) {
			mWebview.setBackgroundColor(theme.bgColor);
		}

		mAddressBar.onTheme();
		div.setBackgroundColor(theme.divColor);
	}

	@Override
	public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
		CL.CLOGI("Eddy onUserEarnedReward");
		// The next download choice in onLive and showTipDialog then skips the ad.
		bEarned = true;
	}

	public void onCB() {
		CL.CLOGI("Eddy onCB");
		// When no reward was earned and an ad is cached, that ad is discarded and a fresh one
		// loads behind the overlay with the 10-second fallback.
		if (!bEarned && (GoogleAdmob.rewardedAd != null)) {
			CL.CLOGI("Eddy onCB1");
			showWait(() -> {
				hideWaitTask();
			});
			GoogleAdmob.rewardedAd = null;
			GoogleAdmob.LoadReward(mAcy);
		}
	}

	public void showWait(Runnable callback) {
		CL.CLOGI("Eddy showWait");
		// The overlay is created once and cannot be cancelled by the user. The callback runs after
		// show and is used to schedule the timeout.
		if (hud == null) {
			hud = KProgressHUD.create(mAcy)
					.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
			hud.setCancellable(false);
		}

		if (hud != null) {
			hud.show();
		}

		if (callback != null) {
			callback.run();
		}
	}

	public void hideWait() {
		CL.CLOGI("Eddy hideWait");
		if (hud != null) {
			hud.dismiss();
		}
	}

	@Override
	public void onCBADLoadSuccess() {
		// Each ad result cancels the pending timeout before closing the overlay.
		if (handler != null) {
            handler.removeCallbacks(runnable1);
        }
		hideWait();
	}

	@Override
	public void onCBADLoadFail(int code, String msg) {
		if (handler != null) {
            handler.removeCallbacks(runnable1);
        }
		hideWait();
	}

	@Override
	public void onCBShowedFullScreen(int flag) {
		if (handler != null) {
            handler.removeCallbacks(runnable1);
        }
		hideWait();
		openFullScreenFlag = flag;
	}

	@Override
	public void onCBDismissedFullScreen(int flag) {
		hideWait();
		removeWaitTask();

		// Drops the ad that was just shown and preloads the same kind again. Any other flag only
		// closes the overlay.
		if (flag == GoogleAdmob.AD_FULL_SCREEN_DISMISSED) {
			showWait(() -> {
				hideWaitTask();
			});
			GoogleAdmob.rewardedAd = null;
			GoogleAdmob.LoadReward(mAcy);
		} else if (flag == GoogleAdmob.AD_REWARD_INITERTITIAL_FULL_SCREEN_DISMISSED) {
			showWait(() -> {
				hideWaitTask();
			});
			GoogleAdmob.rewardInterstitialAd = null;
			GoogleAdmob.LoadRewardInterstitial(mAcy);
		}
	}
}
