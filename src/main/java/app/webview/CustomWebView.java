/*
 * Builds the browser's page view: one WebView that applies privacy, image, zoom, JavaScript and
 * rendering settings, then sends page, download, permission and video-source events to a single
 * WebViewListener. Page events enter through the inner chrome and web clients. Requests and
 * injected page scripts feed found media URLs, with their headers packed into one string, to
 * onVideoSourceFound. The constructor must store the context and listener before configureSettings
 * runs, because rendering checks and handler setup read them. Static crash counters are shared by
 * every instance in the process, so repeated renderer crashes switch all later views to software
 * layers.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.primary.AcyMain;

import storage.StoragePaths;

import thirdapp.ThirdAppHelper;

import app.dialog.ConfirmCheckDialog;

import app.util.Logger;
import app.util.ToastUtil;

import adblock.AdBlocker;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belderio.CLActivity;

/**
 * The hosting context is cast to AcyMain, AppCompatActivity and CLActivity in different places, so
 * it must be an activity that is all three.
 */
public class CustomWebView extends WebView {

  private ThirdAppHelper thirdAppHelper;
  /**
   * Number of renderer crashes within the current window. It is static so crashes in any instance
   * count toward the shared limit, and it is guarded by countGpuCrash's class lock.
   */
  private static int gpuCrashCount = 0;
  /**
   * Once true it stays true for the life of the process, and every CustomWebView built after that
   * uses software layers.
   */
  private static boolean gpuForcedSoftware = false;
  /**
   * Time of the most recent renderer crash in milliseconds, compared against the five-minute reset
   * window.
   */
  private static long lastCrashTime = 0;

  /**
   * Callbacks from the view; all of them arrive on the UI thread, either directly from WebView or
   * through a post or handler.
   */
  public interface WebViewListener {
    void onPageStarted2(WebView view, String url, Bitmap favicon);

    void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView2();

    void onRenderProcessGone2();

    void onPageLoaded(WebView view, String url);

    void onFirstPageFinished(WebView view, String url);

    void onFileDownload(String ext, String url, String fileName, int size);

    void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback);

    void onProgressChanged2(WebView view, int newProgress);

    void onTitleReceived(WebView view, String title);

    void onIconReceived(WebView view, Bitmap icon);

    void onImageFound(String fileName);

    void onPageInfo(String title, String url);

    void onMediaDownload(String fileName, String url);

    void onFileChooserRequested(ValueCallback filePathCallback);

    void onNewWindowRequested(Message resultMsg);

    /**
     * videoReferHeader is not one header but a packed list: each key and value is joined by
     * [=+v+=], and the pairs are separated by [this<>map<>list].
     */
    void onVideoSourceFound(String videoUrl, String videoReferHeader);
  }

  /**
   * Holds the incognito flag given at construction. It alone decides geolocation and mixed-content
   * mode, and later setIncognito calls do not change it.
   */
  private boolean restrictedMode;
  private Context context;
  private WebViewListener listener;
  /**
   * Cleared by onPageStarted and set again by the next onPageFinished, which lets that callback
   * tell whether a start came before it.
   */
  private boolean initialLoad = true;
  private String lastUrl = null;
  private boolean noAd;
  /**
   * Per-URL remembered choices for certificate errors; a stored PROCEED or CANCEL skips the
   * warning dialog.
   */
  private UrlPolicy sslPolicy;
  /**
   * Lets the inner JsBridge reach this view for evaluateJavascript and post.
   */
  private WebView self;

  private boolean showPrompt = true;
  /**
   * Used only when showPrompt is false: true opens later intent links directly, false drops them
   * silently.
   */
  private boolean openDirect = false;

  /**
   * Returns the context unchanged, so the WebView and the cast sites share the same object.
   */
  public static Context unwrapContext(Context context) {
    return context;
  }

  /**
   * Applies device heuristics to the lowercased manufacturer and model, returning at the first
   * match. It checks vendor and SDK rules, then the chipset string, then total RAM, then SDK 26 to
   * 28. It reads the context field, so it must run after the constructor has stored it.
   */
  private boolean needsSoftwareRendering(String manufacturer, String model) {
    if (manufacturer.contains("samsung")) {
      if (Build.VERSION.SDK_INT < 29) {
        Logger.log("检测到三星老设备，禁用硬件加速: " + model);
        return true;
      }
      if (model.contains("sm-g") || model.contains("sm-n") || model.contains("sm-a")) {
        Logger.log("检测到三星特定型号，禁用硬件加速: " + model);
        return true;
      }
    }
    if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
      if (Build.VERSION.SDK_INT < 28) {
        Logger.log("检测到华为/荣耀老设备，禁用硬件加速: " + model);
        return true;
      }
      if (model.contains("kirin") || model.contains("hi")) {
        Logger.log("检测到华为Kirin芯片，禁用硬件加速: " + model);
        return true;
      }
    }
    if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
      if (model.contains("redmi") && Build.VERSION.SDK_INT < 29) {
        Logger.log("检测到小米Redmi老设备，禁用硬件加速: " + model);
        return true;
      }
      if (model.contains("redmi note 4") || model.contains("redmi 5") ||
              model.contains("redmi 6") || model.contains("redmi 7")) {
        Logger.log("检测到小米低端型号，禁用硬件加速: " + model);
        return true;
      }
    }
    if (manufacturer.contains("oppo") || manufacturer.contains("vivo")) {
      if (Build.VERSION.SDK_INT < 28) {
        Logger.log("检测到OPPO/Vivo老设备，禁用硬件加速: " + model);
        return true;
      }
    }
    // Plain substring checks, so any hardware name that contains "mt" also forces software
    // rendering.
    String hardware = Build.HARDWARE.toLowerCase();
    if (hardware.contains("mt") || hardware.contains("mediatek")) {
      Logger.log("检测到联发科芯片设备，禁用硬件加速: " + hardware);
      return true;
    }
    // Example: a device reporting 3,113,000,000 bytes gives 3,113,000,000 / 1,048,576 = 2968 MB,
    // which is below 3072, so it renders in software.
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (am != null) {
      ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
      am.getMemoryInfo(memInfo);
      long totalMemMB = memInfo.totalMem / (1024 * 1024);
      if (totalMemMB < 3072) {
        Logger.log("低内存设备 (" + totalMemMB + "MB)，禁用硬件加速");
        return true;
      }
    }
    // Only devices that pass every earlier check reach here; API 26 to 28 still fall back to
    // software.
    if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 29) {
      Logger.log("Android 8-9设备，Vulkan支持不完善，禁用硬件加速");
      return true;
    }
    return false;
  }

  /**
   * Uses a sliding five-minute window. For example, crashes at 0, 2 and 4 minutes reach a count of
   * 3 and force software mode. Crashes at 0 and 6 minutes reset the count first, so the second one
   * only brings it to 1.
   */
  private static synchronized void countGpuCrash() {
    long now = System.currentTimeMillis();
    if (now - lastCrashTime > 5 * 60 * 1000) {
      gpuCrashCount = 0;
      Logger.log("GPU崩溃计数已重置");
    }
    gpuCrashCount++;
    lastCrashTime = now;
    Logger.log("⚠️ GPU崩溃次数: " + gpuCrashCount + "/3");
    if (gpuCrashCount >= 3) {
      gpuForcedSoftware = true;
      Logger.log("⚠️⚠️⚠️ GPU频繁崩溃，已强制禁用所有WebView的硬件加速！");
    }
  }

  /**
   * Chooses the layer type in priority order: the forced-software flag, then the device
   * heuristics, then API 29 or higher for hardware; anything older gets software. Any exception
   * falls back to a software layer so construction can still finish.
   */
  private void configureLayerType() {
    try {
      if (gpuForcedSoftware) {
        Logger.log("⚠️ 检测到频繁GPU崩溃，强制禁用硬件加速");
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        return;
      }
      String manufacturer = Build.MANUFACTURER.toLowerCase();
      String model = Build.MODEL.toLowerCase();
      int sdkVersion = Build.VERSION.SDK_INT;
      if (needsSoftwareRendering(manufacturer, model)) {
        Logger.log("检测到GPU问题设备，使用软件渲染: " + manufacturer + " " + model);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        return;
      }
      if (sdkVersion >= 29) {
        Logger.log("Android 10+设备，尝试硬件加速: " + manufacturer + " " + model);
        setLayerType(LAYER_TYPE_HARDWARE, null);
      } else {
        Logger.log("老版本Android，使用软件渲染: SDK " + sdkVersion);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
      }
    } catch (Exception e) {
      Logger.error("GPU配置异常，回退到软件渲染", e);
      try {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
      } catch (Exception e2) {
        Logger.error("软件渲染设置也失败", e2);
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Drops pending link-info messages so onPageInfo cannot fire after the view has left its
    // window.
    titleHandler.removeCallbacksAndMessages(null);
  }

  /**
   * The order matters: context, self and listener must be set before configureSettings, which
   * reads them through the long-click, find and client callbacks, the layer checks and the
   * activity casts.
   */
  public CustomWebView(Context context, boolean incognito, boolean noPicture, WebViewListener listener) {
    super(unwrapContext(context));
    this.context = context;
    self = this;
    this.listener = listener;
    // Takes the shared certificate-decision store, so "don't ask again" choices carry over to
    // other views that use the same policy.
    this.sslPolicy = CipherStateB.getUrlPolicy();
    configureSettings(incognito, noPicture);
  }

  /**
   * Switches form saving, database and DOM storage, and the cache mode together. It does not touch
   * restrictedMode, so geolocation and mixed-content settings keep their construction-time values.
   */
  public void setIncognito(boolean inc) {
    WebSettings settings = getSettings();
    if (inc) {
      settings.setSaveFormData(false);
      settings.setDatabaseEnabled(false);
      settings.setDomStorageEnabled(false);
      settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    } else {
      settings.setSaveFormData(true);
      settings.setDatabaseEnabled(true);
      settings.setDomStorageEnabled(true);
      settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
  }

  /**
   * Read on each intercepted request; when true, URLs that AdBlocker flags get an empty response
   * instead of a network load.
   */
  public void setNoAd(boolean b) {
    noAd = b;
  }

  /**
   * Blocks only images loaded from the network; images already present in the page are unaffected.
   */
  public void setNoPicture(boolean noPicture) {
    WebSettings settings = getSettings();
    if (noPicture) {
      settings.setBlockNetworkImage(true);
    } else {
      settings.setBlockNetworkImage(false);
    }
  }

  public void setUserAgent(String uaString) {
    WebSettings settings = getSettings();
    settings.setUserAgentString(uaString);
  }

  /**
   * Runs once from the constructor. It applies the base settings, then the incognito and image
   * flags, then installs the clients, listeners and cookie policy. It ends with the layer type,
   * the third-party helper and the JavaScript bridge.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void configureSettings(boolean incognito, boolean noPicture) {
    restrictedMode = incognito;
    WebSettings settings = getSettings();
    // Saves the stock user agent before any setUserAgent call can replace it, so other code can
    // restore it.
    StoragePaths.defaultUserAgent = settings.getUserAgentString();
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    settings.setAllowContentAccess(true);
    settings.setDefaultTextEncodingName("utf-8");
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    // When the user has disabled JavaScript, pages also cannot open windows on their own. The
    // injected sniffing scripts then have nothing to run in.
    if (Settings.GetDisableJavaScript()) {
      settings.setJavaScriptEnabled(false);
      settings.setJavaScriptCanOpenWindowsAutomatically(false);
    } else {
      settings.setJavaScriptEnabled(true);
      settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
    settings.setSupportMultipleWindows(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    if (restrictedMode) {
      settings.setGeolocationEnabled(false);
    } else {
      settings.setGeolocationEnabled(true);
    }
    // Geolocation permissions are stored in the app's private files directory.
    settings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
    settings.setMediaPlaybackRequiresUserGesture(true);
    settings.setAllowFileAccess(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      settings.setAllowFileAccessFromFileURLs(false);
      settings.setAllowUniversalAccessFromFileURLs(false);
    }
    int fontSize = Settings.GetFontSize();
    // Maps the saved font step to a text-zoom percentage. For example, step 10 gives 50 + 10 × 5 =
    // 100%, and step 0 gives 50%.
    settings.setTextZoom(50 + fontSize * 5);
    setIncognito(incognito);
    setNoPicture(noPicture);
    // Normal mode loads mixed content in compatibility mode, while incognito never allows it;
    // below API 21 this is left unset.
    if (Logger.sdkInt >= 21 && !restrictedMode) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    } else if (Logger.sdkInt >= 21) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
    // A new client instance is made per view, so each view keeps its own handler state.
    setWebViewClient(new BrowserWebClient());
    setWebChromeClient(new ChromeClientImpl());
    setDownloadListener(downloadListener);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_YES);
    }
    setLongClickable(true);
    setOnLongClickListener(new OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        // Without a listener the long press falls through to the default behavior.
        if (listener == null) return false;
        CustomWebView webView = (CustomWebView) v;
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result != null) {
          int type = result.getType();
          // Image hits report the image URL through onImageFound. Plain link hits ask WebView for
          // the focused link's details, which come back later as a message to titleHandler.
          if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            listener.onImageFound(result.getExtra());
            return true;
          } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            requestFocusNodeHref(titleHandler.obtainMessage());
            return true;
          }
        }
        return false;
      }
    });
    setFindListener(new FindListener() {
      @Override
      public void onFindResultReceived(int curPosition, int count, boolean done) {
        // Find results go straight to the hosting activity, which therefore must be an AcyMain.
        AcyMain activity = (AcyMain)context;
        activity.onFindResult(curPosition, count, done);
      }
    });
    // Cookies, including third-party ones, are accepted even in incognito; the cookie store is
    // process-wide.
    CookieManager manager = CookieManager.getInstance();
    manager.setAcceptCookie(true);
    manager.setAcceptThirdPartyCookies(this, true);
    configureLayerType();
    thirdAppHelper = new ThirdAppHelper((AppCompatActivity) context);
    // Exposes JsBridge to page scripts as window.jsbridge, which the injected sniffing scripts
    // call back into.
    addJavascriptInterface(new JsBridge(), "jsbridge");
  }

  /**
   * Forwards chrome events to the listener and, when a page reaches full progress, injects scripts
   * that look for media URLs.
   */
  private class ChromeClientImpl extends WebChromeClient {
    /**
     * Last progress value seen, used so the full-progress work runs once per climb to 100 and not
     * on repeated 100 reports.
     */
    private int lastProgress;

    /**
     * Returns a blank 10×10 bitmap so video elements show no default poster image.
     */
    @Nullable
    @Override
    public Bitmap getDefaultVideoPoster() {
      return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onCloseWindow(WebView window) {
      super.onCloseWindow(window);
    }

    /**
     * Always returns true. The listener takes the message and is expected to attach and send the
     * new window; without a listener or message the request is simply claimed.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      if (listener == null || resultMsg == null) {
        return true;
      }
      listener.onNewWindowRequested(resultMsg);
      return true;
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
      super.onGeolocationPermissionsHidePrompt();
    }

    /**
     * Permission decisions are left to the listener; with no listener the callback is never
     * invoked.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      if (listener != null) listener.onGeolocationPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
      if (listener != null) listener.onHideCustomView2();
    }

    /**
     * Shows the alert text as a toast and cancels the result, so the page's alert() returns at
     * once without a dialog.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      ToastUtil.show2(context, message, false);
      result.cancel();
      return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      if (listener != null) listener.onProgressChanged2(view, newProgress);
      // The assignment runs only when the value changed, so progress 40, 100, 100 triggers the
      // block once. A new run such as 30, 100 triggers it again.
      if (lastProgress != newProgress && (lastProgress = newProgress) == 100) {
        // Collects href values of link elements preloaded as fetch, video or audio and returns
        // them as an array.
        String js_sniff_webResourceUrl = "javascript:function grab() {var result = [];var links = document.getElementsByTagName('link');if (links != null) {for (var i = 0; i < links.length; i++) {var link = links[i];if (link.rel == \"preload\" && (link.as == \"fetch\" || link.as == \"video\" || link.as == \"audio\")) {result.push(link.href);}}}return result}grab();";
        view.evaluateJavascript(js_sniff_webResourceUrl, new ValueCallback() {
          @Override
          public void onReceiveValue(Object value) {
            handleResult((String)value);
          }

          private void handleResult(String value) {
            // evaluateJavascript returns the array as JSON text. An empty array "[]" or a
            // non-array result is skipped here.
            if (TextUtils.isEmpty(value) || !value.startsWith("[\"") || !value.endsWith("\"]")) {
              return;
            }

            try {
              // Strips the outer [" and "], then splits on ",". For example, ["a.m3u8","b.mp4"]
              // becomes a.m3u8","b.mp4, which splits into a.m3u8 and b.mp4.
              String[] videoSources = value.substring(2, value.length() - 2).split("\",\"");
              if (videoSources == null || videoSources.length == 0) {
                Log.w("CLWebkit", "Empty video source array from JavaScript");
                return;
              }

              for (int i = 0; i < videoSources.length; i++) {
                StringBuffer sb = new StringBuffer();
                String backup = view.getUrl();
                // Each source is reported with the page URL as Referer and the current user agent,
                // packed in the listener's header format.
                sb.append("Referer").append("[=+v+=]").append(backup).append("[this<>map<>list]");
                String userAgent = getSettings().getUserAgentString();
                sb.append("User-Agent").append("[=+v+=]").append(userAgent);

                if (listener != null) {
                  listener.onVideoSourceFound(videoSources[i], sb.toString());
                }
              }
            } catch (Exception e) {
              Log.e("CLWebkit", "Error processing JavaScript video sources: " + value, e);
            }
          }
        });
        // Resets JsBridge's duplicate filter on every page completion, so the same media URL can
        // be reported again on a new page.
        seenUrls.clear();
        // Posted so the extra scripts run after the current progress callback returns.
        view.post(new Runnable() {
          @Override
          public void run() {
            // On hosts containing ".facebook.", polls every five seconds for div elements with
            // data-video-url and passes each one to jsbridge.onInfo with the page origin as
            // referer.
            String js_sniff_facebook = "javascript:function grab_facebook() {Array.from(document.getElementsByTagName('div')).forEach(function(d){if(d.hasAttribute('data-video-url')){var txt = d.getAttribute('data-video-url');window.jsbridge.onInfo(txt, document.location.origin, txt);}});}if (document.location.host.includes('.facebook.')){setInterval(function(){grab_facebook()}, 5000);}";
            view.evaluateJavascript(js_sniff_facebook, null);
            String url = view.getUrl();
            // Runs only when the current URL contains one specific host. It polls inline scripts
            // every five seconds for a marker prefix and suffix and sends the text between them to
            // jsbridge.onInfo.
            if (url != null && url.contains("www.pornlulu.com")) {
              String js_sniff_pornlulu = "javascript:function grab_pornlulu() {Array.from(document.getElementsByTagName('script')).forEach(function(d){var str = d.innerHTML;var indexLocation = str.indexOf('window.location');if (indexLocation != -1) {var indexWebKeyStringStart = str.indexOf('https://www.m3u8hls.com#');var indexWebKeyStringEnd = str.indexOf('index.m3u8');if (indexWebKeyStringStart != -1 && indexWebKeyStringEnd != -1) {indexWebKeyStringStart += 'https://www.m3u8hls.com#'.length;indexWebKeyStringEnd += 'index.m3u8'.length;var txt = str.substr(indexWebKeyStringStart,(indexWebKeyStringEnd-indexWebKeyStringStart));window.jsbridge.onInfo(txt, document.location.origin, txt);}}});};console.log('=======11111222=========>');if (document.location.host.includes('.pornlulu.')){console.log('================>');setInterval(function(){grab_pornlulu()}, 5000);}";
              view.evaluateJavascript(js_sniff_pornlulu, null);
            }
          }
        });
      }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
      if (listener != null) listener.onIconReceived(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      if (listener != null) listener.onTitleReceived(view, title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      if (listener != null) listener.onShowCustomView2(view, callback);
    }

    /**
     * Returning true means WebView waits for the callback, so the listener must eventually
     * complete it, or with no listener no chooser appears.
     */
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback callback, FileChooserParams fileChooserParams) {
      if (listener != null) listener.onFileChooserRequested(callback);
      return true;
    }
  }

  /**
   * Created during construction, so it is bound to the looper of the thread that built the view.
   * It receives the focused-link reply requested by the long-click listener.
   */
  private Handler titleHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      String title = msg.getData().getString("title");
      String url = msg.getData().getString("url");
      // The reply bundle carries "title" and "url". Nothing is reported once the view is detached.
      if (listener != null && isAttachedToWindow()) listener.onPageInfo(title, url);
    }
  };
  /**
   * URLs already reported through JsBridge on the current page, kept in insertion order. It is
   * cleared when progress reaches 100 and filled from JavaScript-bridge calls.
   */
  private LinkedHashSet seenUrls = new LinkedHashSet();
  /**
   * Polls every five seconds on hosts containing ".instagram." and sends each video element's src
   * to jsbridge.onReceiveBlob.
   */
  private final String js_sniff_instagram = "javascript:function grab_instagram() {Array.from(document.getElementsByTagName('video')).forEach(function(d){if(d.hasAttribute('src')){var txt = d.getAttribute('src');console.log(txt);window.jsbridge.onReceiveBlob(txt);}});}if (document.location.host.includes('.instagram.')){setInterval(function(){grab_instagram()}, 5000);}";

  /**
   * Handles navigation, auth, certificate errors, renderer loss and request interception, passing
   * page lifecycle events to the listener.
   */
  private class BrowserWebClient extends WebViewClient {
   /**
    * Bound to the main looper so work started from request-interception threads can touch the
    * WebView and the listener safely.
    */
   private Handler mainHandler = new Handler(Looper.getMainLooper()){
      @Override
      public void handleMessage(Message message) {
        super.handleMessage(message);
      }
    };

    /**
     * Maps each error flag the certificate error carries to a string resource, in a fixed order.
     * It returns an empty list when no known flag is set.
     */
    @NonNull
    private List getSslErrorMessages(SslError sslError) {
      List messages = new ArrayList<Integer>(1);
      if (sslError.hasError(SslError.SSL_DATE_INVALID)) {
        messages.add(R.string.str_message_certificate_date_invalid);
      }
      if (sslError.hasError(SslError.SSL_EXPIRED)) {
        messages.add(R.string.str_message_certificate_expired);
      }
      if (sslError.hasError(SslError.SSL_IDMISMATCH)) {
        messages.add(R.string.str_message_certificate_domain_mismatch);
      }
      if (sslError.hasError(SslError.SSL_NOTYETVALID)) {
        messages.add(R.string.str_message_certificate_not_yet_valid);
      }
      if (sslError.hasError(SslError.SSL_UNTRUSTED)) {
        messages.add(R.string.str_message_certificate_untrusted);
      }
      if (sslError.hasError(SslError.SSL_INVALID)) {
        messages.add(R.string.str_message_certificate_invalid);
      }
      return messages;
    }

    /**
     * The negative button resends nothing, so the page load stops. Dismissing the dialog without a
     * button answers neither message.
     */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, final Message resend) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle("Form resubmission");
      builder.setMessage("Would you like to resend the entity?").setCancelable(true).setPositiveButton("confirm", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          resend.sendToTarget();
        }
      }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dontResend.sendToTarget();
        }
      });
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
    }

    /**
     * If a start came before this finish, it sets the flag back and reports onFirstPageFinished. A
     * finish with no preceding start reports onPageLoaded.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      if (listener != null) {
        if (!CustomWebView.this.initialLoad) {
          CustomWebView.this.initialLoad = true;
          CustomWebView.this.listener.onFirstPageFinished(view, url);
          return;
        }
        listener.onPageLoaded(view, url);
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap icon) {
      initialLoad = false;
      if (listener != null) listener.onPageStarted2(view, url, icon);
    }

    /**
     * Builds a two-field login dialog in code. Cancelling with back or an outside tap answers
     * neither proceed nor cancel.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      final EditText etUsername = new EditText(context);
      final EditText etPassword = new EditText(context);
      LinearLayout linearLayout = new LinearLayout(context);
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      linearLayout.addView(etUsername);
      linearLayout.addView(etPassword);
      etUsername.setHint("Username");
      etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
      etPassword.setTransformationMethod(new PasswordTransformationMethod());
      etPassword.setHint("Password");
      builder.setTitle("Login");
      builder.setView(linearLayout);
      builder.setCancelable(true).setPositiveButton("login", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          String username = etUsername.getText().toString();
          String password = etPassword.getText().toString();
          // Whitespace is trimmed from both fields before they are sent, so leading or trailing
          // spaces in a password are lost.
          handler.proceed(username.trim(), password.trim());
        }
      }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          handler.cancel();
        }
      });
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
    }

    /**
     * Decides from the page's current URL: a null URL cancels, a stored decision applies without
     * asking, and otherwise a warning dialog lists each certificate problem.
     */
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
      String url = view.getUrl();
      if (url == null) {
        handler.cancel();
        return;
      }
      UrlPolicy.Decision decision = sslPolicy.getDecision(url);
      if (decision == UrlPolicy.Decision.PROCEED) {
        handler.proceed();
        return;
      } else if (decision == UrlPolicy.Decision.CANCEL) {
        handler.cancel();
        return;
      }
      // Each problem becomes a " - text" line that is placed into the insecure-connection message
      // template.
      List sslErrorMessages = getSslErrorMessages(error);
      StringBuilder sb = new StringBuilder();
      for (Integer num : (Iterable<Integer>) sslErrorMessages) {
        sb.append(" - ");
        sb.append(context.getString(num));
        sb.append('\n');
      }
      final String message = context.getString(
          R.string.str_message_insecure_connection, sb.toString());
      LayoutInflater inflater = LayoutInflater.from(context);
      View viewInflater = inflater.inflate(R.layout.dialog_ssl_warning, null);
      final CheckBox checkBoxDontAsk = viewInflater.findViewById(R.id.checkBoxDontAskAgain);
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle("Warning");
      builder.setView(viewInflater);
      builder.setMessage(message).setCancelable(true).setPositiveButton(context.getString(R.string.str_ok),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      // With "don't ask again" checked, the choice is saved under the page URL,
                      // and later errors on that URL skip the dialog.
                      if (checkBoxDontAsk.isChecked()) {
                        sslPolicy.setDecision(view.getUrl(), UrlPolicy.Decision.PROCEED);
                      }
                      handler.proceed();
                    }
                  }).setNegativeButton(context.getString(R.string.str_cancel),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      if (checkBoxDontAsk.isChecked()) {
                        sslPolicy.setDecision(view.getUrl(), UrlPolicy.Decision.CANCEL);
                      }
                      handler.cancel();
                    }
                  }).setOnCancelListener(
              new DialogInterface.OnCancelListener() {
                // Dismissing the dialog counts as a refusal, so the handler is always answered.
                public void onCancel(DialogInterface dialog) {
                  handler.cancel();
                }
              });
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
    }

    /**
     * Destroys the dead view and tells the listener, which must drop and replace it because this
     * instance can no longer be used.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      try {
        // 记录崩溃信息
        boolean crashed = detail.didCrash();
        int priority = detail.rendererPriorityAtExit();
        Logger.log("⚠️ WebView渲染进程崩溃 - 优先级: " + priority + " 是否崩溃: " + crashed);
        
        // 记录GPU崩溃
        countGpuCrash();
        
        // 彻底销毁WebView
        try {
          if (view != null) {
            view.destroy();
          }
        } catch (Exception e) {
          Logger.error("销毁WebView时发生异常", e);
        }
        
        // 通知监听器
        if (listener != null) {
          listener.onRenderProcessGone2();
        }
        
        return true; // 返回true表示已处理，防止应用崩溃
      } catch (Exception e) {
        Logger.error("处理WebView渲染进程崩溃时发生异常", e);
        return false;
      }
    }

    /**
     * The string-only overload passes everything through; interception happens in the
     * request-based overload below.
     */
    @Override
    public @Nullable WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return null;
    }
    
    /**
     * handleUrl returning true keeps WebView from loading the URL. Otherwise the default client
     * decides.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      if (handleUrl(view, request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request)) return true;
      return false;
    }

    /**
     * WebView calls this on a background thread for every resource. Each request URL is reported
     * to the listener with its headers, then optionally blocked as an ad.
     */
    @Override
    public @Nullable WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      String videoSource  = request.getUrl().toString();
      Logger.log("shouldInterceptRequest url = " + videoSource);
      Map<String, String> headers = request.getRequestHeaders();
      if(headers != null && headers.containsKey("Referer")) {
        String ref = headers.get("Referer");
        if(ref != null){
          if(ref.contains(".facebook.")) {
          }
        }
      }
      // Header packing happens on the calling thread. Reading the page URL and cookies happens on
      // the main thread, since WebView methods need the UI thread.
      if (listener != null) {
        Logger.log("request url = " + request.getUrl().toString());
        headers = request.getRequestHeaders();
        // Headers are serialized as key[=+v+=]value pairs joined by [this<>map<>list]
        StringBuffer sb = new StringBuffer();
        if(headers.size() > 0){
          for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if(sb.length() > 0) sb.append("[this<>map<>list]");
            sb.append(key);
            sb.append("[=+v+=]");
            sb.append(value);
            Logger.log("request1 url = " + key + ":" + value);
          }
        }
        // The same buffer is finished inside the posted task, so the Cookie pair is appended after
        // the request headers.
        final StringBuffer finalSb = sb;
        final WebView finalView = view;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            String backup = null;
            try{
              backup = finalView.getUrl();
              // Looks up cookies for the page URL, not the resource URL. Any failure, such as a
              // null page URL, just leaves cookies out.
              CookieManager cookieManager = CookieManager.getInstance();
              backup = cookieManager.getCookie(backup);
            }catch (Exception e){
              backup = null;
            }
            if(backup != null && backup.length() > 0) {
              if(finalSb.length() > 0) finalSb.append("[this<>map<>list]");
              finalSb.append("Cookie");
              finalSb.append("[=+v+=]");
              finalSb.append(backup);
            }
            listener.onVideoSourceFound(request.getUrl().toString(), finalSb.toString());
          }
        });
      }
      
      // Blocking is decided independently of reporting, so even blocked requests are passed to
      // onVideoSourceFound.
      if (noAd && AdBlocker.isBlocked(request.getUrl().toString())) {
        return AdBlocker.emptyResponse();
      } else return super.shouldInterceptRequest(view, request);
    }

    /**
     * Used on API levels where WebView calls the string-based overload.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (handleUrl(view, url) || super.shouldOverrideUrlLoading(view, url)) return true;
      return false;
    }
    
    /**
     * Returns true when the URL should not be loaded in the view. Null, malformed and non-http
     * schemes are consumed, and only URLs starting with "http", which includes https, load
     * normally.
     */
    private boolean handleUrl(WebView webView, String url) {
      if (url == null) return true;
      try {
        // Matches "mailto:" anywhere in the URL and opens an email composer, then reloads the
        // current page.
        if (url.contains("mailto:")) {
          MailTo mt = MailTo.parse(url);
          Intent i = new Intent(Intent.ACTION_SEND);
          i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
          i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
          i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
          i.putExtra(Intent.EXTRA_CC, mt.getCc());
          i.setType("message/rfc822");
          context.startActivity(i);
          webView.reload();
          return true;
        } else if (url.startsWith("intent://")) {
          // The parsed intent is limited to browsable targets, with its explicit component and
          // selector removed before use.
          Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
          if (intent != null) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // If the helper cannot open the link, or the prompt is off and direct opening is off,
            // the link is dropped but still consumed.
            if(thirdAppHelper.canOpen(url)){
              if(showPrompt){
                showThirdAppDialog(getContext().getString(R.string.str_open_third_app),
                        getContext().getString(R.string.str_not_tip), new ConfirmCheckDialog.Callback() {
                  @Override
                  public void onCancel(ConfirmCheckDialog dialog) {
                    // Cancelling with the box checked turns off both the prompt and direct
                    // opening, so later intent links are dropped silently.
                    showPrompt = !dialog.isChecked();
                    openDirect = false;
                  }

                  @Override
                  public void onConfirm(ConfirmCheckDialog dialog) {
                    // Confirming with the box checked makes later intent links open straight away
                    // through startActivity, without the dialog.
                    showPrompt = !dialog.isChecked();
                    openDirect = true;
                    thirdAppHelper.open(webView, url);
                    dialog.dismiss();
                  }
                });

              }else if(openDirect){
                context.startActivity(intent);
              }
            }
            // Returned whether or not anything opened. A null parse result falls through to the
            // final scheme check.
            return true;
          }
        } else if (url.startsWith("ed2k://|file|")){
          ToastUtil.show2(context, "not support ed2k download", true);
          return true;
        } else if (url.startsWith("thunder://")){
          try {
            String strUrl = url.replace("thunder://", "");
            String backup = new String(android.util.Base64.decode(strUrl, Base64.DEFAULT));
            if(backup.startsWith("AA") && backup.endsWith("ZZ")){
              int pos = backup.lastIndexOf("ZZ");
              if(pos > 2){
                String newUrl = backup.substring(2, pos);
                if (newUrl.length() > 0 && newUrl.contains("http://")){
                  webView.loadUrl(newUrl);
                }
              }
            }else{
              ToastUtil.show2(context, "not support thunder download", true);
            }
          } catch (Exception e) {
            Log.e("CLWebkit", "Thunder URL decode error: " + url, e);
            ToastUtil.show2(context, "not support thunder download", true);
          }
          return true;
        } else if (url.startsWith("Flashget://")){
          ToastUtil.show2(context, "not support Flashget download", true);
          return true;
        } else if (url.startsWith("qqdl://")){
          ToastUtil.show2(context, "not support qqdl download", true);
          return true;
        }
      } catch (Exception e) {
        return true;
      }
      // Any other custom scheme is consumed, so it never reaches WebView.
      if (!url.startsWith("http")) return true;
      return false;
    }

    /**
     * The hosting context must be a CLActivity, whose fragment manager shows the dialog.
     */
    private void showThirdAppDialog(String title, String content, ConfirmCheckDialog.Callback callback) {
      ConfirmCheckDialog dialog = new ConfirmCheckDialog();
      dialog.setContent(title, content, callback);
      dialog.show(((CLActivity)context).getActivityFragmentManager(), "webkit");
    }
  }

  private class JsBridge {
    @JavascriptInterface
    public void log(String text) {
    }
    /**
     * Must be called on the UI thread; onReceiveBlob posts before calling it.
     */
    private void runJavascript(String javascript) {
      self.evaluateJavascript(javascript, null);
    }
    /**
     * Drops URLs already seen on this page. It posts the report with the given referer and the
     * current user agent in the listener's header format.
     */
    @JavascriptInterface
    public void onInfo(String videoSource, String referer, String text) {
      if(seenUrls.contains(videoSource)) return;
      seenUrls.add(videoSource);
      // The listener is used inside the post without a null check, so this path expects a listener
      // to be set.
      self.post(new Runnable() {
        @Override
        public void run() {
          StringBuffer sb = new StringBuffer();
          sb.append("Referer").append("[=+v+=]").append(referer).append("[this<>map<>list]");
          String userAgent = getSettings().getUserAgentString();
          sb.append("User-Agent").append("[=+v+=]").append(userAgent);
          listener.onVideoSourceFound(text, sb.toString());
        }
      });
    }
    /**
     * Records every URL as seen, but only blob: URLs get a resolver script injected. Other URLs
     * are ignored after being recorded.
     */
    @JavascriptInterface
    public void onReceiveBlob(String blobUrl) {
      if(seenUrls.contains(blobUrl)) return;
      seenUrls.add(blobUrl);
      if (blobUrl.contains("blob:")) {
        String javascript = BlobUrlResolver.createScript(blobUrl);
        self.post(() -> {
          runJavascript(javascript);
        });
      }
    }
  }

  /**
   * Sorts each download by MIME type into an image, media or file callback, after working out an
   * extension and file name.
   */
  private DownloadListener downloadListener = new DownloadListener() {
    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
      Logger.log("onDownloadStart url = " + url);
      Logger.log("onDownloadStart userAgent url = " + url);
      // A download with no MIME type or URL is ignored.
      if (mimeType == null || url == null) return;
      String ext1 = null;
      ext1 = MimeTypeMap.getFileExtensionFromUrl(url);
      // The extension comes from the URL first and the MIME type second; if neither gives one, the
      // download is dropped.
      if (ext1 == null || ext1.isEmpty()) ext1 = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
      if (ext1 == null || ext1.isEmpty()) return;
      String fileName = null;
      try{
        // URLUtil guesses from the URL, Content-Disposition and MIME type. The regex fallback runs
        // only if that guess returns null.
        fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        if(fileName == null && contentDisposition != null && contentDisposition.length() > 0 && contentDisposition.contains("filename=")){
          Pattern pattern = Pattern.compile("filename=?\".*?\"");
          Matcher matcher = pattern.matcher(contentDisposition);
          if(matcher.find()){
            String backup = matcher.group();
            // Takes the text between the first and last quote. For example, filename="clip.mp4"
            // gives clip.mp4.
            fileName = backup.substring(backup.indexOf('"') + 1, backup.lastIndexOf('"'));
          }
        }
      }catch (Exception e){
        fileName = null;
      }
      if(fileName == null || fileName.isEmpty()) {
        // Example fallback name: unnamed123456.mp4, built from the current millisecond time and
        // the extension.
        fileName = "unnamed" + System.currentTimeMillis() + "." + ext1;
      }
      // Images report only the URL, audio and video share onMediaDownload, and everything else
      // goes to onFileDownload with the extension.
      if (mimeType.startsWith("image/")) {
        if (listener != null) listener.onImageFound(url);
      } else if (mimeType.startsWith("video/")) {
        if (listener != null) listener.onMediaDownload(fileName, url);
      } else if (mimeType.startsWith("audio/")) {
        if (listener != null) listener.onMediaDownload(fileName, url);
      } else {
        // The length is narrowed to int by a plain cast, so only sizes up to Integer.MAX_VALUE
        // arrive unchanged.
        if (listener != null) listener.onFileDownload(ext1, url, fileName, (int)contentLength);
      }
    }
  };

}
