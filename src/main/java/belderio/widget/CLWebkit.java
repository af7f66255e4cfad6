/*
 * Turns a WebView into a browser tab. It sets up the WebView settings, incognito and
 * image-blocking modes, the cookie policy and the client objects, and passes their callbacks to
 * one EventLinstener. Page loads go through CLWebViewClient, which routes links, shows the SSL,
 * login and resubmission dialogs, and can block ads, and through CLWebViewChrome, which reports
 * progress, titles, new windows and file choosing. Media URLs come from request headers, from
 * preload links read when progress reaches 100, and from jsbridge script callbacks, and reach
 * listener.onIntercept with header pairs written as key[=+v+=]value and joined by
 * [this<>map<>list]. The constructor needs an activity context, because several members cast it to
 * activity types.
 */
package belderio.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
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

import androidx.appcompat.app.AppCompatActivity;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.primary.AcyMain;
import com.dratenex.browser.primary.Global;
import com.dratenex.browser.utils.IntentUtils;
import com.dratenex.browser.views.DialogCheckConfirm;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belderio.CL;
import belderio.CLActivity;
import belderio.CLToast;
import belderio.adblock.ADBlock;

public class CLWebkit extends WebView {
    /**
     * Holds the context exactly as the caller passed it, not the one given to super. The casts to
     * AcyMain, AppCompatActivity and CLActivity depend on that, so a non-activity context causes a
     * ClassCastException.
     */
    private Context cc;

    /**
     * Refers to this view. CLWebViewClient methods have a parameter also named vw, which hides
     * this field inside those methods.
     */
    private WebView vw;

    /**
     * Set to false by onPageStarted and back to true by the first onPageFinished after it. This
     * lets onPageFinished tell the first finish of a load from any later ones. Starting at true
     * means a finish that arrives with no start before it is reported as a plain onPageFinish.
     */
    private boolean isFinish = true;
    /**
     * Read only in shouldInterceptRequest. When true, URLs that ADBlock.IsAd matches get an empty
     * response.
     */
    private boolean isNoAd; // 是否启动广告拦截
    private boolean isIncognito; // 是否是匿名模式
    /**
     * Receives all page, download, window and interception events. Most call sites check it for
     * null, so a null listener mostly just turns those events off.
     */
    private EventLinstener listener;
    private SslWarningPreferences sslWarningPreferences;
    private String urlWithSslError = null;

    private boolean bOpenThirdAppTip = true;
    /**
     * Stores the user's last answer in that dialog. After the dialog is turned off, intent links
     * are started only if the last answer was confirm.
     */
    private boolean bLastOpenThirdStatus = false;

    private IntentUtils mIntentUtils;

    public CLWebkit(Context context, boolean isIncognito, boolean noPicture, EventLinstener listener) {
        // Java requires the super call to be the first statement, so the context fix is a static
        // method that can run before the object exists.
        super(getFixedContext(context));
        this.cc = context;
        this.vw = this;
        this.listener = listener;
        this.sslWarningPreferences = SessionSslWarningPreferences.getInstance();

        // Runs after listener and sslWarningPreferences are assigned, because the clients and
        // bridge created in init use them.
        init(isIncognito, noPicture);
    }

    /**
     * On API 21 and 22 only, returns a context created with an empty Configuration. On every other
     * level it returns the argument unchanged.
     */
    public static Context getFixedContext(Context paramContext) {
        int i = Build.VERSION.SDK_INT;
        if ((i == 21) || (i == 22)) {
            return paramContext.createConfigurationContext(new Configuration());
        }
        return paramContext;
    }

    /**
     * Receives the message filled by requestFocusNodeHref after an anchor is long-pressed. The
     * WebView puts the link's url and title in the message data bundle before the message is sent.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String title = msg.getData().getString("title");
            String url = msg.getData().getString("url");
            if (listener == null)
                return;
            // The message arrives asynchronously, so the view may be detached by then. In that
            // case the event is dropped and no menu is shown for a view that is gone.
            if (!isAttachedToWindow())
                return;
            listener.onLongClickAnchor(title, url);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes pending anchor messages so none is handled after the view leaves its window.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The script returns the href of every link element whose rel is preload and whose as is
     * fetch, video or audio. evaluateJavascript passes this array back as a JSON string such as
     * ["u1","u2"], and onProgressChanged parses it.
     */
    private final String webPerLoadJS = "javascript:function grab() {" +
        "var result = [];" +
        "var links = document.getElementsByTagName('link');" +
        "if (links != null) {" +
            "for (var i = 0; i < links.length; i++) {" +
                "var link = links[i];" +
                "if (link.rel == \"preload\" && (link.as == \"fetch\" || link.as == \"video\" || link.as == \"audio\")) {" +
                    "result.push(link.href);" +
                "}" +
            "}" +
        "}" +
        "return result" +
    "}" +
    "grab();";

    /**
     * Defines a function that reports the data-video-url attribute of every div to
     * jsbridge.onInfo, together with the page origin. It runs every 5 seconds, but only when the
     * host contains a fixed marker.
     */
    private final String webFinishFacebookJS = "javascript:" +
        "function grab_facebook() {" +
        "Array.from(document.getElementsByTagName('div')).forEach(function(d){" +
        "if(d.hasAttribute('data-video-url')){var txt = d.getAttribute('data-video-url');window.jsbridge.onInfo(txt, document.location.origin, txt);}});}" +
        "if (document.location.host.includes('.facebook.')){setInterval(function(){grab_facebook()}, 5000);}";

    /**
     * Reports the src of every video element to jsbridge.onReceiveBlob every 5 seconds, but only
     * on hosts that contain a fixed marker.
     */
    private final String webFinishInstagramJS = "javascript:" +
            "function grab_instagram() {" +
            "Array.from(document.getElementsByTagName('video')).forEach(function(d){" +
            "if(d.hasAttribute('src')){var txt = d.getAttribute('src');console.log(txt);window.jsbridge.onReceiveBlob(txt);}});}" +
            "if (document.location.host.includes('.instagram.')){setInterval(function(){grab_instagram()}, 5000);}";

    /**
     * Scans inline scripts that mention window.location for the text between two fixed markers,
     * with the end marker included. The result goes to jsbridge.onInfo. onProgressChanged runs
     * this script when the page URL contains a specific host.
     */
    private final String webFinishPornluluJS = "javascript:" +
            "function grab_pornlulu() {" +
            "Array.from(document.getElementsByTagName('script')).forEach(function(d){" +
            "var str = d.innerHTML;var indexLocation = str.indexOf('window.location');if (indexLocation != -1) {" +
            "var indexWebKeyStringStart = str.indexOf('https://www.m3u8hls.com#');" +
            "var indexWebKeyStringEnd = str.indexOf('index.m3u8');" +
            "if (indexWebKeyStringStart != -1 && indexWebKeyStringEnd != -1) {indexWebKeyStringStart += 'https://www.m3u8hls.com#'.length;indexWebKeyStringEnd += 'index.m3u8'.length;var txt = str.substr(indexWebKeyStringStart,(indexWebKeyStringEnd-indexWebKeyStringStart));window.jsbridge.onInfo(txt, document.location.origin, txt);}" +
            "}" +
            "});};console.log('=======11111222=========>');" +
            "if (document.location.host.includes('.pornlulu.')){console.log('================>');setInterval(function(){grab_pornlulu()}, 5000);}";

    /**
     * Keeps the keys already reported through the bridge, so the 5-second polling scripts report
     * each URL once per page. onProgressChanged clears it when progress reaches 100.
     */
    private LinkedHashSet<String> fbVid = new LinkedHashSet<>();

    /**
     * Sets the WebView options in order. Text zoom comes from the font-size setting as size*5+50;
     * for example, size 10 gives 100 percent and size 0 gives 50 percent. setIncognito runs after
     * the cache mode is set to LOAD_DEFAULT, so in incognito mode it replaces that with
     * LOAD_NO_CACHE.
     */
    private void init(boolean isIncognito, boolean noPicture) {
        this.isIncognito = isIncognito;
        WebSettings webSettings = getSettings();

        // Saves the WebView's default user agent globally before any custom agent is set through
        // setUserAgent.
        Global.UaAndroid = webSettings.getUserAgentString();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 放大功能
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // 内容可访问，需要时设置
        webSettings.setAllowContentAccess(true);

        // WebView渲染的时候怎么处理 HTML 页面上编码
        webSettings.setDefaultTextEncodingName("utf-8");

        // 设置此属性，可任意比例缩放
        webSettings.setUseWideViewPort(true);

        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);

        // The jsbridge scripts and webPerLoadJS can only run while JavaScript is enabled, so
        // disabling it in Settings also stops media detection from scripts.
        if (!Settings.GetDisableJavaScript()) {
            // 支持JavaScript
            webSettings.setJavaScriptEnabled(true);

            // 允许JavaScript弹出或打开新的窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        } else {
            // 禁用JavaScript
            webSettings.setJavaScriptEnabled(false);

            // 禁止JavaScript弹出或打开新的窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        }

        // 可以多窗口
        webSettings.setSupportMultipleWindows(true);

        // 设置排版
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // enable navigator.geolocation
        if (!this.isIncognito) {
            webSettings.setGeolocationEnabled(true);
        } else {
            webSettings.setGeolocationEnabled(false);
        }

        // 定位数据库的存放路径
        webSettings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());

        // 媒体播放需要用户手势触发
        webSettings.setMediaPlaybackRequiresUserGesture(true);

        webSettings.setAllowFileAccess(true);    // 支持文件读取
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // 设置字体大小
        webSettings.setTextZoom(Settings.GetFontSize()*5+50);

        setIncognito(isIncognito);
        setNoPicture(noPicture);

        // Mixed HTTP content on HTTPS pages uses compatibility mode in normal tabs and is always
        // blocked in incognito. Both apply only on SDK 21 or higher.
        if (CL.SDK >= 21 && !this.isIncognito) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else if (CL.SDK >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The clients are created here as inner instances, so they share the view's listener,
        // flags and fbVid set.
        setWebViewClient(new CLWebViewClient());
        setWebChromeClient(new CLWebViewChrome());
        setDownloadListener(listenerDownload);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }

        setLongClickable(true);
        // For an image or an image inside a link, the image URL from getExtra goes to
        // onLongClickImage. For a text link, the URL is fetched asynchronously through handler.
        // Returning true takes the event; returning false leaves the default long-press action in
        // place.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null)
                    return false;
                HitTestResult result = getHitTestResult();
                if (result != null) {
                    int type = result.getType();
                    if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        // 处理长按事件
                        listener.onLongClickImage(result.getExtra());
                        return true;

                    } else if (type == HitTestResult.SRC_ANCHOR_TYPE) {
                        // requestFocusNodeHref fills the message data and sends it to handler,
                        // where onLongClickAnchor is called.
                        requestFocusNodeHref(handler.obtainMessage());
                        return true;
                    }
                }
                return false;
            }
        });

        // Passes find-in-page counts to AcyMain, so this view must be created from that activity.
        setFindListener(new FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                ((AcyMain)cc).updateFindWebViewCount(numberOfMatches, activeMatchOrdinal, isDoneCounting);
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        // Accepts first- and third-party cookies for this view in both modes.
        // shouldInterceptRequest reads the cookies later to rebuild request headers.
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(vw, true);

        setLayerType(View.LAYER_TYPE_NONE, null); // 默认图层，不使用离屏缓冲区

        mIntentUtils = new IntentUtils((AppCompatActivity) cc);

        // The scripts call window.jsbridge, so the name given here must match the name they use.
        addJavascriptInterface(new JSBridge(),"jsbridge");
    }

    /**
     * Its methods are called from page JavaScript on a thread other than the UI thread. That is
     * why onInfo and onReceiveBlob post their work to the view.
     */
    private class JSBridge {
        @JavascriptInterface
        public void log(final String msg) {
        }

        @JavascriptInterface
        public void onInfo(final String type, final String referer, final String src) {
            // The first argument is the de-duplication key. Repeated reports from the 5-second
            // polling return here until fbVid is cleared.
            if (fbVid.contains(type)) {
                return;
            } else {
                fbVid.add(type);
                // Posts to the view's thread before reading the settings and calling the listener.
                // The headers carry the page origin as Referer plus the current user agent, for
                // example Referer[=+v+=]origin[this<>map<>list]User-Agent[=+v+=]agent.
                post(new Runnable() {
                    @Override
                    public void run() {
                        StringBuffer sb = new StringBuffer("Referer").append("[=+v+=]").append(referer).append("[this<>map<>list]")
                            .append("User-Agent").append("[=+v+=]").append(getSettings().getUserAgentString());

                        listener.onIntercept(src, sb.toString());
                    }
                });
            }
        }

        @JavascriptInterface
        public void onReceiveBlob(String blobUrl) {
            if (fbVid.contains(blobUrl)) {
                return;
            } else {
                fbVid.add(blobUrl);
                // Only URLs with the blob: scheme are converted. Any other src is recorded in
                // fbVid but nothing else is done with it.
                if (blobUrl.contains("blob:")) {
                    String base64String = blobInterface.getBase64StringFromBlobUrl(blobUrl);
                    // Evaluates the script text returned by getBase64StringFromBlobUrl on the
                    // view's thread. evaluateJavascript must be called from that thread.
                    vw.post(() -> vw.evaluateJavascript(base64String, null));
                }
            }
        }
    }

    private JavaScriptInterface blobInterface;

    /**
     * onPageFirstFinish fires once for each load after onPageStart, and later finishes of the same
     * load call onPageFinish. onIntercept receives a URL plus a header string in the
     * key[=+v+=]value format joined by [this<>map<>list].
     */
    public interface EventLinstener {
        void onPageStart(WebView view, String url, Bitmap favicon);

        void onPageFinish(WebView view, String url);

        void onPageFirstFinish(WebView view, String url);

        void onProgress(WebView view, int progress);

        void onReceivedTitle(WebView view, String title);

        void onReceivedIcon(WebView view, Bitmap icon);

        void onShowCustomview(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomview();

        void onCloseWindow();

        void onCreateWindow(Message resultMsg);

        void onWebkitDownload(String extension, String url, String filename, int contentLength);

        void onDownloadIntercept(String title, String url);

        void onLongClickImage(String url);

        void onLongClickAnchor(String title, String url);

        void onRequestGeolocationPermissions(String origin, GeolocationPermissions.Callback callback);

        void showFileChooser(ValueCallback<Uri[]> filePathCallback);

        void onIntercept(String url, String headers);
    }

    public void setIncognito(boolean isIncognito) {
        WebSettings webSettings = getSettings();
        // Turns off form saving, the web database, DOM storage and the HTTP cache in incognito
        // mode, and turns them back on in normal mode. Calling it after init also changes the
        // cache mode chosen there.
        if (isIncognito) {
            // 保存表单数据
            webSettings.setSaveFormData(false);
            // 并不能清除用户数据
            webSettings.setDatabaseEnabled(false);
            webSettings.setDomStorageEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            // 保存表单数据
            webSettings.setSaveFormData(true);
            // 并不能清除用户数据
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    public void setNoPicture(boolean notPic) {
        if (notPic) {
            // Blocks only images loaded over the network. Images already cached or embedded in the
            // page can still show.
            getSettings().setBlockNetworkImage(true);
        } else {
            getSettings().setBlockNetworkImage(false);
        }
    }

    /**
     * Takes effect on the next intercepted request. Requests already answered are not affected.
     */
    public void setNoAd(boolean isNoAd) {
        this.isNoAd = isNoAd;
    }

    public void setUserAgent(String ua) {
        getSettings().setUserAgentString(ua);
    }

    private class CLWebViewChrome extends WebChromeClient {
        /**
         * The last progress value handled. The 100 percent work runs only when the value changes,
         * so repeated 100 reports for the same load do not run the scripts again.
         */
        private int progress;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The listener receives every progress report, including repeated values.
            if (listener != null) {
                listener.onProgress(view, newProgress);
            }
            if (this.progress != newProgress) {
                this.progress = newProgress;
                if (newProgress == 100) {
                    // The callback receives the script result as JSON. For ["a","b"], the brackets
                    // and outer quotes are cut away, leaving a","b, which is split on "," into a
                    // and b. An empty array "[]" does not start with [" and is ignored.
                    view.evaluateJavascript(webPerLoadJS, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (!TextUtils.isEmpty(value) && value.startsWith("[\"") && value.endsWith("\"]")) {
                                value = value.substring(2, value.length() - 2);

                                String[] urlArray = value.split("\",\"");
                                if (urlArray == null)
                                    return;
                                for (int i = 0; i < urlArray.length; i++) {
                                    StringBuffer sb = new StringBuffer();
                                    // Every preload URL gets the current page URL as its Referer,
                                    // together with this view's user agent.
                                    String res = view.getUrl();
                                    sb.append("Referer[=+v+=]").append(res)
                                            .append("[this<>map<>list]")
                                        .append("User-Agent").append("[=+v+=]").append(getSettings().getUserAgentString());

                                    if (listener != null)
                                        listener.onIntercept(urlArray[i], sb.toString());
                                }
                            }
                        }
                    });
                    // Clears fbVid at 100 percent so a new page can report bridge URLs that an
                    // earlier page already reported.
                    fbVid.clear();
                    String url = view.getUrl();
                    if (url != null && url.contains("www.pornlulu.com")) {
                        view.evaluateJavascript(webFinishPornluluJS, null);
                    }
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (listener != null) {
                listener.onReceivedTitle(view, title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (listener != null) {
                listener.onReceivedIcon(view, icon);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (listener != null) {
                listener.onShowCustomview(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (listener != null) {
                listener.onHideCustomview();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the alert text as a toast instead of a dialog. Cancelling the result and
            // returning true means the page continues and the WebView shows no alert of its own.
            CLToast.Show(cc, message, false);

            result.cancel();
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            if (listener != null && resultMsg != null) {
                // The listener must attach a new WebView to resultMsg and send it. Returning true
                // tells the WebView a window is being created, even when no listener is set.
                listener.onCreateWindow(resultMsg);
            }
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            if (listener != null) {
                listener.onRequestGeolocationPermissions(origin, callback);
            }
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (listener != null) {
                // Returning true commits the app to calling filePathCallback. The listener owns
                // that callback and must eventually give it a result or null.
                listener.showFileChooser(filePathCallback);
            }
            return true;
        }

        /**
         * 视频加载前显示的占位图：10x10 的透明图片
         */
        @Override
        public Bitmap getDefaultVideoPoster() {
            Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            return bitmap;
        }
    }

    /**
     * Picks a file extension and a name, then routes the download by MIME type. Images go to
     * onLongClickImage, video and audio go to onDownloadIntercept, and every other type goes to
     * onWebkitDownload. A null MIME type, a null URL or no usable extension drops the download
     * without any callback.
     */
    private DownloadListener listenerDownload = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            CL.CLOGI("onDownloadStart url = " + url);
            CL.CLOGI("onDownloadStart userAgent url = " + url);
            if (mimetype == null || url == null) {
                return;
            }

            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension == null || extension.isEmpty()) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
            }

            if (extension == null || extension.isEmpty()) {
                return;
            }

            String filename = null;

            try {
                filename = URLUtil.guessFileName(url, contentDisposition, mimetype);

                // Used only when guessFileName returns null. For a header such as attachment;
                // filename="report.pdf", the regex matches filename="report.pdf", and the text
                // between the first and last quote gives report.pdf.
                if (filename == null && contentDisposition != null && contentDisposition.length()>0 && contentDisposition.contains("filename=")) {
                    final Pattern pattern = Pattern.compile("filename=?\".*?\"");
                    Matcher matcher = pattern.matcher(contentDisposition);
                    if (matcher.find()) {
                        String str = matcher.group();
                        filename = str.substring(str.indexOf('"')+1, str.lastIndexOf('"'));
                    }
                }
            } catch (Exception ignored) {}

            if (filename == null || filename.isEmpty()) {
                // Builds a fallback name from "unnamed", the current time in milliseconds, a dot
                // and the extension found above.
                filename = "unnamed" + System.currentTimeMillis() + "." + extension;
            }

            if (mimetype.startsWith("image/")) {
                if (listener != null) {
                    listener.onLongClickImage(url);
                }
            } else if (mimetype.startsWith("video/")) {
                if (listener != null) {
                    listener.onDownloadIntercept(filename, url);
                }
            } else if (mimetype.startsWith("audio/")) {
                if (listener != null) {
                    listener.onDownloadIntercept(filename, url);
                }
            } else {
                if (listener != null) {
                    // The content length is cast to int, so a length above 2147483647 bytes
                    // becomes a different value, often negative.
                    listener.onWebkitDownload(extension, url, filename, (int)contentLength);
                }
            }
        }
    };

    /**
     * Decides which URLs the WebView loads itself, answers SSL, login and form-resubmission
     * prompts with dialogs, and sends each request's headers to the listener before applying ad
     * blocking.
     */
    private class CLWebViewClient extends WebViewClient {
        /**
         * shouldInterceptRequest runs off the UI thread, so listener calls and getUrl are posted
         * through this main-looper handler.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        private void showConfirmMessageDialog(String msg, String checkMsg, final DialogCheckConfirm.ConfirmEvent event) {
            DialogCheckConfirm dialog = new DialogCheckConfirm();
            dialog.setMsgWithCallback(msg, checkMsg, event);
            // Needs cc to be a CLActivity, because the dialog is a fragment shown with its
            // fragment manager.
            dialog.show(((CLActivity)cc).getSupportFragmentManager(), "webkit");
        }

        /**
         * Returns true when the WebView should not load the URL itself: null URLs, mailto, intent,
         * ed2k, thunder, Flashget and qqdl links, any exception, and any URL that does not start
         * with http. Only http and https URLs return false and load normally.
         */
        private boolean shouldOverrideLoading(WebView vw, String url) {
            if (url == null)
                return true;
            try {
                // Checks whether mailto: appears anywhere in the URL, not only at the start. A
                // send intent is built from the parsed recipient, subject, body and cc, and then
                // the current page is reloaded.
                if (url.contains("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL,
                            new String[] { mailTo.getTo() });
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            mailTo.getSubject());
                    intent.putExtra(Intent.EXTRA_TEXT,
                            mailTo.getBody());
                    intent.putExtra(Intent.EXTRA_CC,
                            mailTo.getCc());
                    intent.setType("message/rfc822");
                    cc.startActivity(intent);

                    vw.reload();
                    return true;
                } else if (url.startsWith("intent://")) {

                    Intent intent;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // Adds the browsable category, clears the component and selector, and
                            // removes URI-permission grant flags. This way a page link can only
                            // start the browsable handler that the system chooses.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            // The dialog does not block, so this method returns true before the
                            // user answers. On confirm, IntentUtils starts the URL later.
                            if (mIntentUtils.haveActivityIntent(url)) {
                                if (bOpenThirdAppTip) {
                                    showConfirmMessageDialog(getContext().getString(R.string.str_open_third_app), getContext().getString(R.string.str_not_tip), new DialogCheckConfirm.ConfirmEvent() {
                                        @Override
                                        public void onCancel(DialogCheckConfirm dialog) {
                                            // A checked box stops the dialog from being shown
                                            // again. Cancelling records false, so intent links are
                                            // then ignored until the dialog shows again.
                                            bOpenThirdAppTip = !dialog.isChecked();
                                            bLastOpenThirdStatus = false;
                                        }

                                        @Override
                                        public void onConfirm(DialogCheckConfirm dialog) {
                                            bOpenThirdAppTip = !dialog.isChecked();
                                            bLastOpenThirdStatus = true;

                                            mIntentUtils.startActivityForUrl(vw, url);

                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    if (bLastOpenThirdStatus) {
                                        cc.startActivity(intent);
                                    }

                                }
                            }
                        }
                    } catch (Exception ignored) {

                    }
                    return true;
                } else if (url.startsWith("ed2k://|file|")) {
                    CLToast.Show(cc, "not support ed2k download", true);
                    return true;
                } else if (url.startsWith("thunder://")) {
                    String subUrl = url.replace("thunder://", "");
                    String thurl = new String(Base64.decode(subUrl, Base64.DEFAULT));
                    if (thurl.startsWith("AA") && thurl.endsWith("ZZ")) {
                        thurl = thurl.substring(2, thurl.lastIndexOf("ZZ"));
                        if (thurl.length() > 0 && thurl.contains("http://")) {
                            vw.loadUrl(thurl);
                        }
                    } else {
                        CLToast.Show(cc, "not support thunder download", true);
                    }
                    return true;
                } else if (url.startsWith("Flashget://")) {
                    CLToast.Show(cc, "not support Flashget download", true);
                    return true;
                } else if (url.startsWith("qqdl://")) {
                    CLToast.Show(cc, "not support qqdl download", true);
                    return true;
                }
            } catch (Exception e) {
                // Failures such as a malformed mailto, bad Base64 or a missing activity block the
                // navigation instead of passing it to the WebView.
                return true;
            }

            return !url.startsWith("http");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView vw,
                                                WebResourceRequest request) {

            // Both overloads use the same routing. The super call only matters when
            // shouldOverrideLoading returns false.
            return shouldOverrideLoading(vw, request.getUrl().toString())
                    || super.shouldOverrideUrlLoading(vw, request);
        }

        @Deprecated
        @Override
        public boolean shouldOverrideUrlLoading(WebView vw, String url) {

            return shouldOverrideLoading(vw, url)
                    || super.shouldOverrideUrlLoading(vw, url);
        }

        @Override
        public void onPageStarted(WebView vw, String url, Bitmap favicon) {
            // Marks the load as started, so the next onPageFinished is reported as the first
            // finish.
            isFinish = false;
            if (listener != null) {
                listener.onPageStart(vw, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView vw, String url) {
            super.onPageFinished(vw, url);
            if (listener != null) {
                // Several finishes can arrive for one load. Only the first after onPageStarted
                // goes to onPageFirstFinish.
                if (!isFinish) {
                    isFinish = true;
                    listener.onPageFirstFinish(vw, url);
                } else {
                    listener.onPageFinish(vw, url);
                }
            }
        }

        /**
         * Adds one message string id for each SSL error flag that is set, always in the same
         * order. An error with none of these flags gives an empty list.
         */
        private List<Integer> getAllSslErrorMessageCodes(SslError error) {
            List<Integer> errorCodeMessageCodes = new ArrayList<>(1);

            if (error.hasError(SslError.SSL_DATE_INVALID)) {
                errorCodeMessageCodes.add(R.string.str_message_certificate_date_invalid);
            }
            if (error.hasError(SslError.SSL_EXPIRED)) {
                errorCodeMessageCodes.add(R.string.str_message_certificate_expired);
            }
            if (error.hasError(SslError.SSL_IDMISMATCH)) {
                errorCodeMessageCodes.add(R.string.str_message_certificate_domain_mismatch);
            }
            if (error.hasError(SslError.SSL_NOTYETVALID)) {
                errorCodeMessageCodes.add(R.string.str_message_certificate_not_yet_valid);
            }
            if (error.hasError(SslError.SSL_UNTRUSTED)) {
                errorCodeMessageCodes.add(R.string.str_message_certificate_untrusted);
            }
            if (error.hasError(SslError.SSL_INVALID)) {
                errorCodeMessageCodes.add(R.string.str_message_certificate_invalid);
            }

            return errorCodeMessageCodes;
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error)
        {
            String url = view.getUrl();
            // The remembered choice is looked up by the page URL from view.getUrl(), not by the
            // URL in the SslError. A stored PROCEED or CANCEL answers at once, with no dialog.
            if (sslWarningPreferences.recallBehaviorForDomain(view.getUrl())
                    == SslWarningPreferences.Behavior.PROCEED) {
                handler.proceed();
                return;
            } else if (sslWarningPreferences.recallBehaviorForDomain(view.getUrl())
                    == SslWarningPreferences.Behavior.CANCEL) {
                handler.cancel();
                return;
            }
            List<Integer> allErrorMessageCodes = getAllSslErrorMessageCodes(error);
            StringBuilder stringBuilder = new StringBuilder();

            // Builds one line per error, such as " - <message>\n", which fills the
            // insecure-connection text.
            for (Integer messageCode : allErrorMessageCodes) {
                stringBuilder.append(" - ");
                stringBuilder.append(cc.getString(messageCode));
                stringBuilder.append('\n');
            }

            String alertMessage = cc.getString(R.string.str_message_insecure_connection, stringBuilder.toString());

            LayoutInflater inflater = LayoutInflater.from(cc);
            @SuppressLint("InflateParams")
            View checkBoxView = inflater.inflate(R.layout.dialog_ssl_warning, null);
            final CheckBox dontAskAgain = checkBoxView.findViewById(R.id.checkBoxDontAskAgain);
            final AlertDialog.Builder builder = new AlertDialog.Builder(cc);
            builder.setTitle("Warning");
            builder.setView(checkBoxView);
            builder.setMessage(alertMessage).setCancelable(true)
                    .setPositiveButton(cc.getString(R.string.str_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // A checked box stores the choice for this page URL, so later
                                    // SSL errors there skip the dialog.
                                    if (dontAskAgain.isChecked()) {
                                        sslWarningPreferences.rememberBehaviorForDomain(view.getUrl(),
                                                SslWarningPreferences.Behavior.PROCEED);
                                    }
                                    handler.proceed();
                                }
                            })
                    .setNegativeButton(cc.getString(R.string.str_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    if (dontAskAgain.isChecked()) {
                                        sslWarningPreferences.rememberBehaviorForDomain(view.getUrl(),
                                                SslWarningPreferences.Behavior.CANCEL);
                                    }
                                    handler.cancel();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog with back or an outside tap cancels the load,
                            // as the negative button does.
                            handler.cancel();
                        }
                    });


            final AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Each button sends exactly one of the two messages the WebView supplied, choosing whether
         * the form data is sent again.
         */
        @Override
        public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(cc);
            builder.setTitle("Form resubmission");
            builder.setMessage(
                    "Would you like to resend the entity?")
                    .setCancelable(true)
                    .setPositiveButton("confirm",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    resend.sendToTarget();
                                }
                            })
                    .setNegativeButton("cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dontResend.sendToTarget();
                                }
                            });

            final AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
            AlertDialog.Builder builder = new AlertDialog.Builder(cc);

            final EditText name = new EditText(cc);
            final EditText password = new EditText(cc);
            LinearLayout la = new LinearLayout(cc);
            la.setOrientation(LinearLayout.VERTICAL);
            la.addView(name);
            la.addView(password);

            name.setHint("Username");
            // The password field hides its text with a transformation method and also uses the
            // password input variation.
            password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            password.setTransformationMethod(new PasswordTransformationMethod());
            password.setHint("Password");

            builder.setTitle("Login");
            builder.setView(la);
            builder.setCancelable(true)
                    .setPositiveButton("login",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    String userN = name.getText().toString();
                                    String psw = password.getText().toString();
                                    // Surrounding spaces are removed from both values before the
                                    // credentials go to the WebView.
                                    handler.proceed(userN.trim(), psw.trim());

                                }
                            })
                    .setNegativeButton("cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    handler.cancel();
                                }
                            });

            final AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Always returns true. No code in this file calls it.
         */
        public boolean doesSupportHeaders(){
            return true;
        }

        /**
         * The WebView calls this off the UI thread. Requests whose Referer contains a specific
         * host marker skip both reporting and ad blocking and load unchanged.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request){

            CL.CLOGI("shouldInterceptRequest url = " + request.getUrl().toString());

            Map<String, String> requestHeaderList = request.getRequestHeaders();
            if (requestHeaderList != null && requestHeaderList.containsKey("Referer")) {
                String url = requestHeaderList.get("Referer");
                if (url != null && url.contains(".facebook.")) {
                    return super.shouldInterceptRequest(view, request);
                }
            }

            if (listener != null) {
                CL.CLOGI("request url = " + request.getUrl().toString());
                Map<String, String> requestHeaders = request.getRequestHeaders();
                StringBuffer sb = new StringBuffer();
                if (requestHeaders.size() > 0) {
                    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (sb.length() > 0) {
                            sb.append("[this<>map<>list]");
                        }
                        sb.append(key).append("[=+v+=]").append(value);
                        CL.CLOGI("request1 url = " + key + ":" + value);
                    }
                }
                // Cookie lookup and the listener call run on the main looper, because getUrl must
                // be called on the UI thread. The cookies for the page URL are added as a Cookie
                // pair, and only when they are not empty.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String res = null;
                        try {
                            String url = view.getUrl();
                            res = CookieManager.getInstance().getCookie(url);
                        } catch (Exception e) {
                        }
                        if (res != null && res.length() > 0) {
                            if (sb.length() > 0)
                                sb.append("[this<>map<>list]");
                            sb.append("Cookie").append("[=+v+=]").append(res);
                        }
                        listener.onIntercept(request.getUrl().toString(), sb.toString());
                    }
                });
            }

            // Ad blocking runs after the request was reported, so blocked requests still reach
            // onIntercept.
            if (isNoAd) {
                String url = request.getUrl().toString();
                if (ADBlock.IsAd(url)) {
                    return ADBlock.GetEmptyResource();
                }
            }

            // Returning the default response lets the WebView fetch the resource itself.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url){
            // This older overload returns null, which tells the WebView to load the resource
            // normally.
            return  null;
        }
    }

}
