/*
 * Hosts the browser's main screen as one activity that owns every tab through a MutilWindowManager
 * and feeds it input from the bottom bar, the main menu, the search layer and the find bar. Layers
 * call its public members back (showSearcher, showVideoFullScreen, playMedia, showFileChooser,
 * doScan) to reach activity-level features such as the overlay stack, activity results and
 * permissions. A local receiver registered in onCreate and removed in onDestroy lets other screens
 * open addresses, start find in page, ask for tab screenshots or add quick-start tiles. Back
 * presses close overlays before any page history is used.
 */
package com.dratenex.browser.primary;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.EvaluateHelper;
import com.dratenex.browser.affairs.MutilWindowManager;
import com.dratenex.browser.affairs.QuickBroadcast;
import com.dratenex.browser.affairs.SearchEngine;
import com.dratenex.browser.affairs.UpdateClient;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.bus.MenuBus;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.affairs.sniffer.SnifferResultEntity;
import com.dratenex.browser.databinding.AcyMainBinding;
import com.dratenex.browser.entities.ResourceEntity;
import com.dratenex.browser.databinding.SearchWebTxtBinding;
import com.dratenex.browser.layer.InterfaceCheckPermission;
import com.dratenex.browser.layer.MainLayout;
import com.dratenex.browser.layer.SearchLayer;
import com.dratenex.browser.layer.VideoFullScreenLayer;
import com.dratenex.browser.views.DialogExitClear;
import com.dratenex.browser.views.DialogFontSize;
import com.dratenex.browser.views.DialogMainMenu;
import com.dratenex.browser.views.GuideNovice;
import com.dratenex.browser.widget.NavBottomBar;

import java.util.HashMap;

import app.util.CommonUtil;
import belderio.CL;
import belderio.CLActivity;
import belderio.CLCB;
import belderio.CLToast;
import belderio.media.IPlayer;
import belderio.media.Manager;
import belderio.media.StreamRender;

/**
 * The browser's main screen: the tabs (MutilWindowManager over MainLayout), the search layer, the
 * bottom bar, the main menu, find in page and full-screen video. It also answers the local
 * broadcasts the layers send (open a URL, find in page, screenshots for the tab switcher, a page
 * or a scan result to open, a page to add as a quick-start tile).
 */
public class AcyMain extends CLActivity implements InterfaceCheckPermission {
    /**
     * Request codes keep the three startActivityForResult callers apart; REQUEST_BILLING is the
     * only public one and is used by launchIntent.
     */
    public static final int REQUEST_BILLING = 3001;
    private static final int REQUEST_FILE_CHOOSER = 3002;
    private static final int REQUEST_SCAN = 3003;
    /**
     * Cap on open tabs, checked before a background open and before a page's window.open; the
     * first tab in onCreate and the replacement tab in closeWindow are created without this check.
     */
    private static final int MAX_WINDOWS = 15;
    /**
     * Milliseconds within which a second back press finishes the activity: presses at t=0 and
     * t=1500 exit, while presses at t=0 and t=2500 only show the tip again and re-arm the timer at
     * 2500.
     */
    private static final long EXIT_INTERVAL = 2000;

    private AcyMainBinding binding;
    private SearchWebTxtBinding findBar;
    private NavBottomBar bottomBar;
    private MutilWindowManager<MainLayout> windows;
    private VideoFullScreenLayer videoLayer;
    /**
     * Non-null while a layer has opened the search layer with its own callback; the submitted text
     * then goes to that callback instead of loading in the current tab. closeSearcher clears it.
     */
    private CLCB.CBO<String> searchCallback;
    /**
     * The page's pending file-input callback, held until the picker answers; an earlier one is
     * answered with null before it is replaced, so no request is left without an answer.
     */
    private ValueCallback<Uri[]> fileCallback;
    private DialogMainMenu mainMenu;
    /**
     * Time of the last back press that showed the exit toast; it starts at zero, so the first
     * press always gives the gap check a large value and only shows the tip.
     */
    private long lastBackTime = 0;
    /**
     * True while the full-screen layer holds a StreamRender from playMedia rather than a page's
     * HTML5 video; backFromVideo and closeVideoFullScreen branch on it.
     */
    private boolean playingStream = false;
    /**
     * Created in onCreate and handed the activity's resume, pause and destroy calls.
     */
    private EvaluateHelper evaluateHelper;

    /** The remote configuration's update flag shows the force-update overlay. */
    private final UpdateClient.UpdateEvent updateEvent = new UpdateClient.UpdateEvent() {
        @Override
        public void onEvent() {
            // Re-checks the update flag each time the event fires; onCreate also calls
            // showForceUpdate once directly after registering the event.
            showForceUpdate();
        }
    };

    /**
     * Handles the six actions added to the filter in onCreate; each branch reads its own extras,
     * and a missing url or text ends quietly because openUrl, addQuick and openText return on
     * empty input.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Global.INTENT_OPEN_URL.equals(action)) {
                // inBack true creates a new tab for the address without a show call; false loads
                // it into the current tab.
                openUrl(intent.getStringExtra("url"), intent.getBooleanExtra("inBack", false));
            } else if (Global.INTENT_SEARCH_WEBPAGE.equals(action)) {
                if (intent.getBooleanExtra("find_webpage", false)) {
                    showFindBar();
                }
            } else if (Global.INTENT_NEED_SCREENSHOT.equals(action)) {
                if (intent.getBooleanExtra("need", false)) {
                    sendScreenshots();
                }
            } else if (Global.INTENT_ADD_QUICK_FROM_HF.equals(action)) {
                addQuick(intent.getStringExtra("title"), intent.getStringExtra("url"));
            } else if (Global.INTENT_SCAN_RESULT.equals(action)) {
                openText(intent.getStringExtra("camera_scan"));
            } else if (Global.INTENT_OPEN_MHT.equals(action)) {
                String path = intent.getStringExtra("path");
                if (path != null) {
                    openUrl("file://" + path, false);
                }
            }
        }
    };

    /**
     * A theme change repaints every tab first, then the activity's own background.
     */
    private final ThemeBus themeBus = new ThemeBus() {
        @Override
        public void onThemeChange(int theme) {
            for (MainLayout window : windows.getAllWindows()) {
                window.onTheme();
            }
            applyTheme();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AcyMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The bottom bar is added in code and pinned to the bottom; the tab container's layout
        // params take the same bar height as their last offset, which keeps pages clear of the
        // bar.
        int barHeight = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
        bottomBar = new NavBottomBar(this);
        bottomBar.setListener(listenerBottomBar);
        binding.root.addView(bottomBar, CL.GetFLLP(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM, 0, 0, 0, 0));
        binding.mutilRoot.setLayoutParams(CL.GetFLLP(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP, 0, 0, 0, barHeight));

        // Inflated without attaching, then added with explicit params; the bar stays hidden until
        // a find broadcast calls showFindBar.
        findBar = SearchWebTxtBinding.inflate(getLayoutInflater(), binding.root, false);
        binding.root.addView(findBar.getRoot(), CL.GetFLLP(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP, 0, 0, 0, 0));
        findBar.getRoot().setVisibility(View.GONE);
        initFindBar();

        binding.search.setListener(new SearchLayer.SearchListener() {
            @Override
            public void onSearch(String url) {
                // A layer that called showSearcher with a callback gets the text and the search
                // layer stays open; without one, the text loads in the current tab and the layer
                // closes.
                if (searchCallback != null) {
                    searchCallback.onCB(url);
                } else {
                    windows.loadUrl(url);
                    closeSearcher();
                }
            }

            @Override
            public void onDismiss() {
                closeSearcher();
            }
        });

        // The first tab starts from a VIEW intent's address, or with a null address on a normal
        // launch.
        windows = new MutilWindowManager<>(this, binding.mutilRoot);
        windows.create(getStartUrl(getIntent()), null);

        binding.btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.btnGuide.setVisibility(View.GONE);
                new GuideNovice().show(getSupportFragmentManager(), "guide");
            }
        });
        // the guide is offered on the first start only
        binding.btnGuide.setVisibility(Settings.GetRunCount() <= 1 ? View.VISIBLE : View.GONE);

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Global.INTENT_OPEN_URL);
        filter.addAction(Global.INTENT_SEARCH_WEBPAGE);
        filter.addAction(Global.INTENT_NEED_SCREENSHOT);
        filter.addAction(Global.INTENT_ADD_QUICK_FROM_HF);
        filter.addAction(Global.INTENT_SCAN_RESULT);
        filter.addAction(Global.INTENT_OPEN_MHT);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        themeBus.register(this);
        applyTheme();
        evaluateHelper = new EvaluateHelper(this);
        // Tapping the force-update overlay opens a store VIEW address for this app's own package
        // name.
        binding.forceUpdateContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
        // Registered here and unregistered in onDestroy; the direct call below applies the flag's
        // current value at start.
        updateEvent.register();
        showForceUpdate();
        // Applies the saved full-screen choice at start; closeVideoFullScreen returns to the same
        // setting after a video.
        CL.SetFullScreen(this, Settings.GetFullscreenStatus());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only VIEW intents with data yield an address; any other intent leaves the tabs as they
        // are. The address replaces the current tab's page rather than opening a new tab.
        String url = getStartUrl(intent);
        if (url != null) {
            openUrl(url, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        windows.activityOnResume();
        evaluateHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        windows.activityOnPause();
        evaluateHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before super.onDestroy, so no broadcast, theme change or update
        // event reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        themeBus.unregister();
        evaluateHelper.onDestroy();
        updateEvent.unregister();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // videoLayer is non-null exactly while a full-screen video is shown, so it is tested ahead
        // of the visibility checks for the search layer and the find bar, and page history comes
        // only after all three.
        if (videoLayer != null) {
            backFromVideo();
        } else if (binding.search.getVisibility() == View.VISIBLE) {
            closeSearcher();
        } else if (findBar.getRoot().getVisibility() == View.VISIBLE) {
            closeFindBar();
        } else if (windows.canGoBack()) {
            windows.goBack();
        } else {
            exitApp();
        }
    }

    private void showForceUpdate() {
        // bringToFront runs even while hidden, so once shown the overlay sits above the tabs, the
        // bars and the search layer.
        binding.forceUpdate.setVisibility(UpdateClient.Share().isHaveUpdate() ? View.VISIBLE : View.GONE);
        binding.forceUpdate.bringToFront();
    }

    /** A VIEW intent's address, or null. */
    private static String getStartUrl(Intent intent) {
        // A VIEW intent carrying an http address returns that string; a launcher start, or a VIEW
        // intent without data, returns null.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            return intent.getDataString();
        }
        return null;
    }

    // ------ members the layers call ------------------------------------------------------------//
    public void showSearcher(CLCB.CBO<String> callback) {
        // The callback stays in force until closeSearcher; bringToFront lifts the layer above the
        // tabs and the bottom bar.
        searchCallback = callback;
        binding.search.setVisibility(View.VISIBLE);
        binding.search.bringToFront();
    }

    public void closeSearcher() {
        searchCallback = null;
        binding.search.setVisibility(View.GONE);
        hideKeyboard(binding.search);
    }

    public void updateSearchUrl(String url) {
        // A null address is shown as empty text.
        binding.search.setUrl(url == null ? "" : url);
    }

    public void showVideoFullScreen(View view) {
        // Only one full-screen layer exists at a time; an open one is closed before the new one is
        // built.
        if (videoLayer != null) {
            closeVideoFullScreen();
        }
        videoLayer = new VideoFullScreenLayer(this, new CLCB.CB() {
            @Override
            public void onCB() {
                backFromVideo();
            }
        });
        videoLayer.setBackgroundColor(0xff000000);
        // A view can have only one parent, so a view still attached elsewhere is detached before
        // it goes into the layer.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        videoLayer.addView(view, CL.GetLPMM());
        binding.getRoot().addView(videoLayer, CL.GetLPMM());
        videoLayer.requestFocus();
        // Video is always full screen, whatever the saved setting.
        CL.SetFullScreen(this, true);
    }

    /** Back on a full-screen video: a page's HTML5 video closes through the page's own hide path. */
    private void backFromVideo() {
        // A page video is closed through the selected tab's hideCustomView; a stream has no page
        // view to hide, so only closeVideoFullScreen runs for it.
        for (MainLayout window : windows.getAllWindows()) {
            if (window.uiSelected && !playingStream) {
                window.hideCustomView();
            }
        }
        closeVideoFullScreen();
    }

    public void closeVideoFullScreen() {
        // Returns at once when no layer is shown, so both the back path and the player's close
        // event can call it.
        if (videoLayer == null) {
            return;
        }
        binding.getRoot().removeView(videoLayer);
        videoLayer.removeAllViews();
        videoLayer = null;
        if (playingStream) {
            // StreamRender may have turned the screen to landscape
            playingStream = false;
            Manager.ShareTwo().release();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Returns to the saved full-screen choice rather than simply leaving full screen.
        CL.SetFullScreen(this, Settings.GetFullscreenStatus());
    }

    /** Plays a sniffed media address online in a full-screen StreamRender. */
    public void playMedia(SnifferResultEntity entity) {
        // The shared player gets its render before the layer is shown. playingStream is set only
        // after showVideoFullScreen because that call may close an earlier layer, and closing
        // clears the flag.
        final Manager player = Manager.ShareTwo();
        StreamRender render = new StreamRender(this);
        render.setTitle(entity.title);
        // Only onCloseScreen is acted on; the other player events are ignored.
        render.setPlayerListener(new IPlayer.OnPlayEvent() {
            @Override
            public void onTriggerUI(boolean isShow) {
            }

            @Override
            public void onFullScreen() {
            }

            @Override
            public void onSmallScreen() {
            }

            @Override
            public void onCloseScreen() {
                closeVideoFullScreen();
            }

            @Override
            public void onPlayerChangeSource(ResourceEntity source) {
            }
        });
        player.setRender(render);
        showVideoFullScreen(render);
        playingStream = true;
        HashMap<String, String> headers = new HashMap<>();
        // A Referer header is added only when the sniffer recorded a non-empty referer; otherwise
        // start gets an empty map.
        if (!TextUtils.isEmpty(entity.referer)) {
            headers.put("Referer", entity.referer);
        }
        player.start(entity.realUrl, headers);
    }

    public void closeWindow(MainLayout window) {
        // Closing the last tab opens and shows a fresh one with a null address, so closing through
        // here never leaves zero tabs.
        windows.delete(window);
        if (windows.getWindowSize() == 0) {
            windows.show(windows.create(null, null));
        }
    }

    /** Hides or shows the bottom bar while a page scrolls. */
    public void smoothShowBottomBar(boolean show) {
        // Hiding moves the bar down by its own height, off the bottom edge, and showing moves it
        // back to 0, each over 200 ms; a 56 px bar goes to translationY 56 when hidden.
        bottomBar.animate().translationY(show ? 0 : bottomBar.getHeight()).setDuration(200).start();
    }

    public void updateNavigationState(boolean canGoBack, boolean canGoForward) {
        bottomBar.setBackStatus(canGoBack);
        bottomBar.setForwardStatus(canGoForward);
    }

    public void updateWindowCount(int count) {
        bottomBar.updateWindowCount(count);
    }

    /** Starts a screen whose answer AcyCacheConfig and the home page wait for (the billing screen). */
    public void launchIntent(Intent intent) {
        // Every caller shares REQUEST_BILLING, whatever the intent is.
        startActivityForResult(intent, REQUEST_BILLING);
    }

    /** A page's window.open: the new WebView opens in a new tab. */
    public void openWebviewCreateWindow(Message msg) {
        // The same tab limit as background opens; over it, the request ends with a toast and msg
        // is never handed to a tab.
        if (windows.getWindowSize() >= MAX_WINDOWS) {
            CLToast.Show(this, getString(R.string.tip_create_window_limit), false);
            return;
        }
        windows.show(windows.create(null, msg));
    }

    /** A page's file input: the system picker's answer goes back to the page. */
    public void showFileChooser(ValueCallback<Uri[]> callback) {
        // A pending earlier request is answered with null, as a cancelled pick, before the new
        // callback replaces it.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            // This overload passes the request's result to the EventResult below instead of
            // onActivityResult.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.str_choose_app)), REQUEST_FILE_CHOOSER, new EventResult() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (fileCallback != null) {
                        // Cancel, a missing Intent or a missing Uri all give the page null, and a
                        // pick gives it a one-element array; the field is then cleared so the page
                        // is answered only once.
                        Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
                        fileCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
                        fileCallback = null;
                    }
                }
            });
        } catch (ActivityNotFoundException ex) {
            // No app can pick files: the page is answered with null at once.
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    /** The WebView's find results: "active/total" in the find bar. */
    public void updateFindWebViewCount(int numberOfMatches, int activeMatchOrdinal, boolean isDoneCounting) {
        // activeMatchOrdinal is zero-based, so the first of 5 matches shows 1/5, and no matches
        // shows 0/0. isDoneCounting is not read, so partial counts are shown as they arrive.
        if (numberOfMatches == 0) {
            findBar.findCount.setText("0/0");
        } else {
            findBar.findCount.setText((activeMatchOrdinal + 1) + "/" + numberOfMatches);
        }
    }

    /** The camera scan: asks for the camera, then hands off to a scanner app on the device. */
    @Override
    public void doScan() {
        // Without camera permission it asks for it and calls itself again once granted; a denial
        // ends with a toast, and the scanner is not started without the permission.
        if (!checkPermission(Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, new EventPermissions() {
                @Override
                public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                    // Exactly one result is expected because one permission was asked for.
                    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        doScan();
                    } else {
                        CLToast.Show(AcyMain.this, getString(R.string.str_camera_permission), false);
                    }
                }
            });
            return;
        }
        try {
            // The scanner is started by its SCAN action, and its SCAN_RESULT text is opened the
            // same way as a scan broadcast.
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN, new EventResult() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        openText(data.getStringExtra("SCAN_RESULT"));
                    }
                }
            });
        } catch (ActivityNotFoundException ex) {
            // No app handles the action: a toast is shown instead of a crash.
            CLToast.Show(this, getString(R.string.scan_failed_tip), false);
        }
    }

    // ------ inner ------------------------------------------------------------------------------//
    private void openUrl(String url, boolean inBack) {
        // Null or empty addresses are ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Background opens create a new tab and count against MAX_WINDOWS; foreground opens
        // replace the current tab's page and have no limit.
        if (inBack) {
            if (windows.getWindowSize() >= MAX_WINDOWS) {
                CLToast.Show(this, getString(R.string.tip_create_window_limit), false);
                return;
            }
            windows.create(url, null);
        } else {
            windows.loadUrl(url);
        }
    }

    /** A scanned or typed text: an address opens, other words go to the search engine. */
    private void openText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Text that CommonUtil.isWebUrl accepts loads after ensureHttpScheme; any other text
        // becomes the search address of the engine stored in Settings. Both load in the current
        // tab.
        if (CommonUtil.isWebUrl(text)) {
            openUrl(CommonUtil.ensureHttpScheme(text), false);
        } else {
            openUrl(SearchEngine.GetSearcher(Settings.GetSearchEngin()).getUrl(text), false);
        }
    }

    private void addQuick(String title, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // An empty title falls back to the address as the tile's label; the quick broadcast then
        // tells quick-start listeners about the new tile.
        new DBModel.QuickModel().insert(TextUtils.isEmpty(title) ? url : title, url, null);
        QuickBroadcast.SendQuickUpdateBroadcast(this);
        CLToast.Show(this, getString(R.string.str_add_success), false);
    }

    /** Each tab's picture for the switcher, then one update per tab. */
    private void sendScreenshots() {
        // A tab's thumbnail is captured only when it has none or its bitmap was recycled,
        // otherwise the cached one is reused. Each broadcast carries the tab's hashCode as its
        // tag, so receivers must match tabs by that same value.
        for (MainLayout window : windows.getAllWindows()) {
            if (window.uiThumb == null || window.uiThumb.isRecycled()) {
                window.uiThumb = window.getCurrentThumb();
            }
            Intent intent = new Intent(Global.INTENT_UPDATE_SCREENSHOT);
            intent.putExtra("tag", window.hashCode());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void initFindBar() {
        findBar.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit searches again for the whole text; the match counter is filled in by
                // updateFindWebViewCount.
                windows.goFind(s.toString());
            }
        });
        findBar.searchPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windows.goFindNext(false);
            }
        });
        findBar.searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windows.goFindNext(true);
            }
        });
        findBar.buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFindBar();
            }
        });
    }

    private void showFindBar() {
        // The counter is blanked until the first result arrives.
        findBar.findCount.setText("");
        findBar.getRoot().setVisibility(View.VISIBLE);
        findBar.getRoot().bringToFront();
        findBar.searchEdit.requestFocus();
    }

    private void closeFindBar() {
        // Clearing the text fires afterTextChanged, which runs goFind with an empty string before
        // the bar is hidden.
        findBar.searchEdit.setText("");
        findBar.getRoot().setVisibility(View.GONE);
        hideKeyboard(findBar.searchEdit);
    }

    /**
     * Does nothing when the input service is missing; the view only supplies the window token.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void applyTheme() {
        ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        binding.getRoot().setBackgroundColor(entity.bgColor);
    }

    /** Back on the first tab's home page: the exit tip, or a second press within two seconds. */
    private void exitApp() {
        // With the exit tip on, the dialog decides and the double-press timer is not used;
        // cancelling leaves the app open.
        if (Settings.GetExitTip()) {
            DialogExitClear dialog = new DialogExitClear();
            dialog.setMsgWithCallback(getString(R.string.str_exit_tip), new DialogExitClear.ConfirmEvent() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show(getSupportFragmentManager(), "exit");
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastBackTime < EXIT_INTERVAL) {
            finish();
        } else {
            lastBackTime = now;
            CLToast.Show(this, getString(R.string.str_press_backkey_exit), false);
        }
    }

    /**
     * Back, forward and home act through the tab manager; the menu dialog is built anew on each
     * tap and kept in mainMenu so closeMenu can dismiss it.
     */
    private final NavBottomBar.EventListener listenerBottomBar = new NavBottomBar.EventListener() {
        @Override
        public void onClickBack() {
            windows.goBack();
        }

        @Override
        public void onClickForward() {
            windows.goForward();
        }

        @Override
        public void onClickHome() {
            windows.goHome();
        }

        @Override
        public void onClickMenu() {
            mainMenu = new DialogMainMenu();
            mainMenu.setListener(listenerMenu);
            mainMenu.show(getSupportFragmentManager(), "main_menu");
        }

        @Override
        public void onClickWindow() {
            windows.showMutilWindowSelector();
        }
    };

    private void closeMenu() {
        if (mainMenu != null) {
            // dismissAllowingStateLoss lets the menu close even after state has been saved,
            // without an exception.
            mainMenu.dismissAllowingStateLoss();
            mainMenu = null;
        }
    }

    private void sendLocal(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private final DialogMainMenu.Eventer listenerMenu = new DialogMainMenu.Eventer() {
        @Override
        public void onAdClick() {
            // Each toggle here reads the setting, flips it, stores it and toasts the new state; on
            // is the value after the flip.
            boolean on = !Settings.GetNoAdStatus();
            Settings.SetNoAdStatus(on);
            CLToast.Show(AcyMain.this, getString(on ? R.string.tip_menu_ad_on : R.string.tip_menu_ad_off), false);
            closeMenu();
        }

        @Override
        public void onFavClick() {
            closeMenu();
            startActivity(new Intent(AcyMain.this, AcyFavHistory.class));
        }

        @Override
        public void onMyClick() {
            closeMenu();
            startActivity(new Intent(AcyMain.this, AcyMy.class));
        }

        @Override
        public void onWebStoreClick() {
            closeMenu();
            startActivity(new Intent(AcyMain.this, AcyWebStore.class));
        }

        @Override
        public void onFullScreenClick() {
            boolean on = !Settings.GetFullscreenStatus();
            Settings.SetFullscreenStatus(on);
            CL.SetFullScreen(AcyMain.this, on);
            // Sliding in the tab manager is turned on and off together with full screen.
            windows.setSlideEnable(on);
            CLToast.Show(AcyMain.this, getString(on ? R.string.tip_menu_fullscreen_on : R.string.tip_menu_fullscreen_off), false);
            closeMenu();
        }

        @Override
        public void onRefresh() {
            // The refresh broadcast carries the stored refresh setting as refresh_status.
            sendLocal(new Intent(Global.INTENT_REFRESH).putExtra("refresh_status", Settings.GetRefresh()));
            closeMenu();
        }

        @Override
        public void onTrackClick() {
            boolean on = !Settings.GetIncognitoStatus();
            Settings.SetIncognitoStatus(on);
            // The incognito change reaches its listeners through MenuBus.
            MenuBus.RefreshSpyStatus(AcyMain.this);
            CLToast.Show(AcyMain.this, getString(on ? R.string.tip_menu_track_on : R.string.tip_menu_track_off), false);
            closeMenu();
        }

        @Override
        public void onImageClick() {
            boolean on = !Settings.GetNoPictureStatus();
            Settings.SetNoPictureStatus(on);
            CLToast.Show(AcyMain.this, getString(on ? R.string.tip_menu_picture_on : R.string.tip_menu_picture_off), false);
            closeMenu();
        }

        @Override
        public void onDarkClick() {
            boolean dark = !Settings.GetDarkStatus();
            Settings.SetDarkStatus(dark);
            // The dark toggle keeps the layout: a half theme stays half, so THEME_HALF_WHITE with
            // dark now true becomes THEME_HALF_BLACK, and THEME_WHITE becomes THEME_BLACK.
            boolean half = ThemeBus.GetTheme() == ThemeBus.THEME_HALF_WHITE || ThemeBus.GetTheme() == ThemeBus.THEME_HALF_BLACK;
            int theme = half ? (dark ? ThemeBus.THEME_HALF_BLACK : ThemeBus.THEME_HALF_WHITE)
                    : (dark ? ThemeBus.THEME_BLACK : ThemeBus.THEME_WHITE);
            ThemeBus.SendThemeChange(AcyMain.this, theme);
            closeMenu();
        }

        @Override
        public void onJavascript() {
            // The JavaScript setting is stored before the broadcast, so its receivers see the new
            // value.
            Settings.SetDisableJavaScript(!Settings.GetDisableJavaScript());
            sendLocal(new Intent(Global.INTENT_SWITCH_JS_STATUS));
            closeMenu();
        }

        @Override
        public void onSettingClick() {
            // SetSettingHint(true) runs on every visit, before the settings screen opens.
            Settings.SetSettingHint(true);
            closeMenu();
            startActivity(new Intent(AcyMain.this, AcySetting.class));
        }

        @Override
        public void onClose() {
            closeMenu();
        }

        @Override
        public void onOpenUa() {
            // Flips between PC and Android; any stored value other than PC becomes PC.
            Settings.SetUserAgent(Settings.GetUserAgent() == Settings.UserAgent.PC ? Settings.UserAgent.ANDROID : Settings.UserAgent.PC);
            closeMenu();
        }

        @Override
        public void onExitApp() {
            closeMenu();
            finish();
        }

        @Override
        public void onFontSize() {
            closeMenu();
            DialogFontSize dialog = new DialogFontSize();
            dialog.setSeekbarCallback(new DialogFontSize.Eventer() {
                @Override
                public void onPositonChanger(int position) {
                    // Each seek bar move sends INTENT_FONT_SIZE; the position is not put into the
                    // intent.
                    sendLocal(new Intent(Global.INTENT_FONT_SIZE));
                }
            });
            dialog.show(getSupportFragmentManager(), "font_size");
        }

        @Override
        public void onLive() {
            closeMenu();
            startActivity(new Intent(AcyMain.this, AcyLive.class));
        }
    };
}
