/*
 * One browser window: a CLFlipper that shows a Homepage or a Webpage and moves between them with
 * goNext and goPreviously. inWebpage records which one is showing. isOpenBack marks a window
 * opened for a URL or message, where going back past the page closes the window through AcyMain.
 * Back, forward and home requests use web view history first, then the homepage, then closing, and
 * report the result to the Eventer listener. Three local receivers, registered in the constructor
 * and unregistered on detach, keep the favorite star, refresh and font size of the page in step
 * with the app.
 */
package com.dratenex.browser.layer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.primary.AcyAddFavorite;
import com.dratenex.browser.primary.AcyMain;

import belderio.CL;
import belderio.CLCB;
import belderio.widget.CLFlipper;

public class MainLayout extends CLFlipper {
    private AcyMain mAcy;
    private Context cc;

    /**
     * The window gallery reads this to pick its starting card, and the refresh receiver reads it
     * so that only the selected window reacts.
     */
    public boolean uiSelected = false;
    /**
     * This thumbnail is owned by the window and recycled when the window is detached.
     */
    public Bitmap uiThumb = null;

    private Homepage homepage;
    private Webpage webpage;

    private ReceiverForAddFavorite receiverAddFavorite;
    private ReceiverRefreshEvent receiverRefresh;
    private ReceiverForWebViewFontSize receiverFontSize;
    /**
     * Guards onResume and onPause so that a repeated call in the same state does nothing.
     */
    private boolean isOnResume = false;
    //当前显示的是网页而不是主页
    private boolean inWebpage = false;

    private boolean isOpenBack = false;//作为新窗口打开，后退时关闭该窗口
    private boolean needScreenshot = false;
    private Eventer listener;

    /**
     * The context must be an AcyMain because it is cast. A non-null urlBackPage wins over
     * transportMsg; either one starts the window on a Webpage with isOpenBack set, and with
     * neither it starts on a Homepage.
     */
    public MainLayout(Context cc, String urlBackPage, Message transportMsg) {
        super(cc, null);
        mAcy = (AcyMain) cc;
        this.cc = cc;

        receiverAddFavorite = new ReceiverForAddFavorite();
        receiverAddFavorite.bind(mAcy);

        receiverRefresh = new ReceiverRefreshEvent();
        receiverRefresh.bind(mAcy);

        receiverFontSize = new ReceiverForWebViewFontSize();
        receiverFontSize.bind(mAcy);

        if (urlBackPage != null) {
            inWebpage = true;
            isOpenBack = true;
            webpage = new Webpage(mAcy, this);
            webpage.presetUrl(urlBackPage, false);
            goNext(webpage);
        } else if (transportMsg != null) {
            inWebpage = true;
            isOpenBack = true;
            webpage = new Webpage(mAcy, this);
            webpage.presetUrl(urlBackPage, false);
            // The creation message is handed to the Webpage before the page is shown.
            webpage.presetCreateWindowMessage(transportMsg);
            goNext(webpage);
        } else {
            inWebpage = false;
            isOpenBack = false;
            homepage = new Homepage(mAcy, this);
            homepage.setLayoutParams(CL.GetLPMM());
            goNext(homepage);
        }
    }

    /**
     * 代码直接载入网页
     *
     * @param url
     */
    public void loadUrl(String url) {
        // Takes the same path as any load, so from the homepage it first flips to the web page.
        goWebpage(url, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each receiver registered in the constructor is unregistered here, so a closed window
        // stops reacting to app broadcasts.
        receiverAddFavorite.unbind(mAcy);
        receiverRefresh.unbind(mAcy);
        receiverFontSize.unbind(mAcy);
        if (uiThumb != null && !uiThumb.isRecycled())
            uiThumb.recycle();
    }

    public void onResume() {
        if (isOnResume == false) {
            isOnResume = true;

            // The web page resumes only while it is on screen. An existing homepage resumes even
            // when it sits behind the web page. onPause mirrors this in reverse order.
            if (inWebpage && webpage != null) {
                webpage.onResume();
                mAcy.smoothShowBottomBar(true);
            }
            if (homepage != null) {
                homepage.onResume();
            }
        }
    }

    public void onPause() {
        if (isOnResume == true) {
            isOnResume = false;

            if (homepage != null) {
                homepage.onPause();
            }
            if (inWebpage && webpage != null) {
                webpage.onPause();
            }
        }
    }

    // ------event------------------------------------------------------------------------------------------//
    // Event
    public void onWebviewLoadFinish() {

    }

    public interface Eventer {
        public void onStatusUpdate(MainLayout ml, boolean canGoBack, boolean canGoForward);
    }

    public void setListener(Eventer listener) {
        this.listener = listener;
    }

    // ------API----------------------------------------------------------------------------------------------//
    public boolean canGoBack() {
        // Cases: on the homepage there is nothing behind it. On a web page, back is possible if a
        // homepage exists to return to, if the web view has history, or if the window was opened
        // as a new window, where back closes it.
        if (inWebpage == false) {
            return false;
        } else {
            if (homepage != null) {
                return true;
            } else if (webpage != null && webpage.mWebview.canGoBack()) {
                return true;
            } else if (isOpenBack) {
                return true;
            }
        }
        return false;
    }

    public boolean canGoForward() {
        // On a web page this follows the web view's history. On the homepage, forward means
        // returning to a web page that was already created.
        if (inWebpage) {
            return webpage.mWebview.canGoForward();
        } else {
            if (webpage != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void goBack() {
        // Web view history is used first, so the homepage or closing the window is reached only
        // once that history is used up.
        if (inWebpage) {
            if (webpage != null) {
                if (webpage.mWebview.canGoBack()) {
                    webpage.mWebview.goBack();
                    updateStatus(canGoBack(), webpage.mWebview.canGoForward());
                    return;
                }
            }
        }
        // Example: a window that started on the homepage returns to it and reports back false,
        // forward true. A window opened for a URL with no homepage instead plays the close
        // animation and asks AcyMain to close it.
        if (inWebpage && homepage != null) {
            inWebpage = false;
            goPreviously(webpage, false);
            updateStatus(false, true);
            mAcy.smoothShowBottomBar(true);
        } else if (isOpenBack) {
            this.startAnimation(AnimationUtils.loadAnimation(cc,
                    R.anim.close_webview_window));
            mAcy.closeWindow(this);
            mAcy.smoothShowBottomBar(true);
        }
    }

    public void goForward() {
        if (inWebpage) {
            if (webpage == null) {
                return;
            }
            webpage.mWebview.goForward();
        } else {
            if (webpage != null) {
                // Flips back to the existing Webpage through goWebpage with a null address.
                goWebpage(null, false);
            }
        }
    }

    public void goHomepage() {
        // The homepage is created on demand and inserted as child 0, behind the web page. Clearing
        // isOpenBack means back then returns to the homepage instead of closing the window.
        if (homepage == null) {
            homepage = new Homepage(mAcy, this);
            addView(homepage, 0);
            isOpenBack = false;
        }
        if (inWebpage) {
            inWebpage = false;
            goPreviously(webpage, false);
            updateStatus(false, true);
        }
        mAcy.smoothShowBottomBar(true);
    }

    public void goWebpage(String data, boolean isSetGoForward) {
        // The Webpage is created once and reused. From the homepage the address is preset before
        // flipping; on a visible web page it loads immediately.
        if (webpage == null) {
            webpage = new Webpage(mAcy, this);
        }
        if (inWebpage == false) {
            webpage.presetUrl(data, isSetGoForward);
            goNext(webpage);
            inWebpage = true;
        } else {
            webpage.immediatelyLoadUrl(data, isSetGoForward);
        }
    }

    public void goFind(String key) {
        if (webpage != null) {
            webpage.find(key);
        }
    }

    public void goFindNext(boolean isleft) {
        if (webpage != null) {
            webpage.findNext(isleft);
        }
    }

    public void clearWebview() {
        if (webpage != null) {
            webpage.mWebview.loadUrl("about:blank");
        }
    }

    public void updateStatus(boolean canGoBack, boolean canGoForward) {
        if (listener != null) {
            listener.onStatusUpdate(this, canGoBack, canGoForward);
        }
    }


    /**
     * The caller gets a new bitmap. On a web page the drawing cache is copied into a mutable
     * RGB_565 bitmap and the cache is then released. On the homepage the view is drawn at its size
     * if it has been laid out. Otherwise a 100 by 100 grey placeholder is returned instead of
     * null.
     */
    public Bitmap getCurrentThumb() {
        Bitmap bitmap = null;
        if (inWebpage) {
            webpage.mWebview.setDrawingCacheEnabled(true);
            Bitmap tmp = webpage.mWebview.getDrawingCache();
            if (tmp != null) {
                bitmap = tmp.copy(android.graphics.Bitmap.Config.RGB_565, true);
                webpage.mWebview.setDrawingCacheEnabled(false);
                webpage.mWebview.destroyDrawingCache();
                if (!tmp.isRecycled()) {
                    tmp.recycle();
                }
            }
        } else {
            if (homepage.getWidth() > 0 && homepage.getHeight() > 0) {
                bitmap = Bitmap.createBitmap(homepage.getWidth(), homepage.getHeight(),
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                homepage.draw(canvas);
            }
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xff888888);
        }
        return bitmap;
    }

    /**
     * On the homepage a fixed string resource stands in for a page title.
     */
    public String getCurrentTitle() {
        if (inWebpage)
            return webpage.mWebview.getTitle();
        else
            return cc.getString(R.string.str_add_new_windows);
    }

    /**
     * Searcher callback: the chosen URL loads in this window, then the searcher closes.
     */
    private CLCB.CBO<String> cberSearcher = new CLCB.CBO<String>() {
        @Override
        public void onCB(String url) {
            goWebpage(url, false);
            mAcy.closeSearcher();
        }
    };

    /**
     * oldKey is passed to updateSearchUrl after the searcher is shown.
     */
    public void showSearcher(String oldKey) {
        mAcy.showSearcher(cberSearcher);
        mAcy.updateSearchUrl(oldKey);
    }

    public void showAddFavorite(String favoriteTitle, String favoriteUrl) {
        AcyAddFavorite.StartAddFavorite(mAcy, favoriteTitle, favoriteUrl);
    }

    public void showVideoFullScreen(View view) {
        mAcy.showVideoFullScreen(view);
    }

    public void closeVideoFullScreen() {
        mAcy.closeVideoFullScreen();
    }

    public void hideCustomView() {
        if (webpage != null)
            webpage.mWebview.getWebChromeClient().onHideCustomView();
    }

    public void setSlideEnable(boolean isEnable) {
        if (webpage != null)
            webpage.setSlideEnable(isEnable);
    }

    /**
     * Either view may be absent; only the views that exist are rethemed.
     */
    public void onTheme() {
        if (homepage != null)
            homepage.onTheme();
        if (webpage != null)
            webpage.onTheme();
    }

    // --inner---------------------------------------------------------------------------------------------//
    private class ReceiverForAddFavorite extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (webpage == null) {
                return;
            }
            // If the broadcast URL matches the shown page, the star is set. Otherwise, if the star
            // is on, the database is checked for the shown URL, and the star is cleared unless the
            // answer is true; a null answer also clears it.
            if (data.getAction().equals("intent_favorite_state_update")) {
                String url = data.getStringExtra("url");
                String localUrl = webpage.getCurrentUrl();

                if (TextUtils.isEmpty(url) == false && url.equals(localUrl)) {
                    webpage.mAddressBar.animSetFavoriteState(true);
                } else if (webpage.mAddressBar.getFavoriteState() == true) {
                    DBModel.FavoriteModel model = new DBModel.FavoriteModel();
                    Boolean isExists = model.isExists(localUrl);
                    if (isExists != null && isExists == true) {
                        return;
                    } else {
                        webpage.mAddressBar.animSetFavoriteState(false);
                    }
                }
            }
        }

        /**
         * Registration goes through LocalBroadcastManager, so only broadcasts sent within the app
         * arrive.
         */
        public void bind(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("intent_favorite_state_update");
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(this, filter);
        }

        public void unbind(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

    private class ReceiverRefreshEvent extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            // Every window receives this broadcast; only the selected window that has a Webpage
            // acts on it.
            if (webpage == null || !uiSelected) {
                return;
            }
            if (data.getAction().equals("intent_refresh_event")) {
                // Status 1 stops loading; 2, the default, and any other value refresh.
                int refreshStatus = data.getIntExtra("refresh_status", 2);
                if (refreshStatus == 2) {
                    webpage.mAddressBar.RefreshClick();
                } else if (refreshStatus == 1) {
                    webpage.mAddressBar.RefreshStopClick();
                } else {
                    webpage.mAddressBar.RefreshClick();
                }
            }
        }

        public void bind(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("intent_refresh_event");
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(this, filter);
        }

        public void unbind(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }


    private class ReceiverForWebViewFontSize extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            // The font size is reapplied to the web page; a window without one ignores the
            // broadcast.
            if (data.getAction().equals("intent_font_size")) {
                if (webpage != null)
                    webpage.setWebViewFontSize();
            }
        }

        public void bind(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("intent_font_size");
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(this, filter);
        }

        public void unbind(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

}
