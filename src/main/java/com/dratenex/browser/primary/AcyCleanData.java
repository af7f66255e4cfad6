/*
 * A settings screen that lets the user clear browsing history, search history, cookies and cached
 * web files, and switch the exit tip on or off. onCreate resolves the cache folders, binds the
 * views, and hooks every row to one click listener. It then calls initData, which reads the two
 * database counts and starts a worker thread to add up the folder sizes. Each clear action first
 * asks through a ConfirmDialog. The screen tracks what it has already cleared in boolean flags. A
 * shared destroyed flag makes the worker threads stop early and skip their UI updates once the
 * activity is gone.
 */
package com.dratenex.browser.primary;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.Settings;

import com.dratenex.browser.databinding.AcyCleanDataBinding;
import com.dratenex.browser.views.DialogWait;

import app.dialog.ConfirmDialog;
import app.theme.CacheClearController;
import app.theme.ThemeManager;
import app.util.CommonUtil;
import app.util.ToastUtil;

import java.io.File;

import belderio.CLActivity;
import belderio.widget.CLCheckBox;
import belderio.widget.CLWait;

/**
 * 页面:清理数据
 */
public class AcyCleanData extends BaseActivity {

    //控件
    private ImageView backButton;
    private View historyButton;
    private TextView historyCountText;
    private View searchButton;
    private TextView searchCountText;
    private View cookiesButton;
    private View cacheButton;
    private TextView cacheSizeText;
    private CLWait calcLoading;
    private View exitTipButton;
    private CLCheckBox exitTipCheckBox;

    //DB
    private DBModel.HistoryModel historyModel;
    private DBModel.SearchModel searchModel;

    //记录
    private long cacheSize;
    /**
     * Set from the database counts in initData and after a successful clear; while a flag is true,
     * tapping its row only shows the success toast without asking.
     */
    private boolean historyEmpty, searchEmpty, cookiesCleaned;
    /**
     * Guards cleanCache against a second run while its worker thread is still active; it is reset
     * on the UI thread when that thread posts back.
     */
    private boolean cacheCleaning;

    /**
     * Set to this in onCreate and passed to CacheClearController.
     */
    private CLActivity activity;

    /**
     * Set in onDestroy. Both worker threads check it between files and before posting to the UI
     * thread, so they stop early and leave the views of a finished activity alone.
     */
    private boolean destroyed;
    /**
     * Created in onCreate before initData, so it exists before any click can reach cleanCache.
     */
    private DialogWait waitDialog;

    /**
     * The folders the web pages keep their data in: the app's data folder (root), its cache
     * (where the WebView keeps its HTTP cache), the external cache, and the WebView's web storage.
     * Cookies are cleared through CookieManager (their own row), so they have no folder here.
     */
    private File rootPath, applicationCachePath, cachePath, cookiesPath, webStoragePath;

    //绑定点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All six views share this listener, so the row is picked by comparing the tapped view
            // against each field.
            if (v == backButton) {
                finish();
            } else if (v == historyButton) {
                if (!historyEmpty) { //历史记录不为空才询问是否要清除
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitleAndCallback(getString(R.string.str_confirm_clean_history), new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() { //清楚历史记录
                            // clear reports success as a boolean. Only on success are the label
                            // set to "0" and the flag flipped; after a failure the flag stays
                            // false and the next tap asks again.
                            if (historyModel.clear()) {
                                historyEmpty = true;
                                historyCountText.setText("0");
                                //清除成功
                                ToastUtil.show2(AcyCleanData.this, getString(R.string.str_clean_success), true);
                            } else { //失败
                                ToastUtil.show2(AcyCleanData.this, getString(R.string.str_clean_failed), false);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // All four confirm dialogs use the same fragment tag.
                    dialog.show(getSupportFragmentManager(), "clean");
                } else { //历史记录为空就提示清楚成功
                    ToastUtil.show2(AcyCleanData.this, getString(R.string.str_clean_success), true);
                }
            } else if (v == searchButton) {
                if (!searchEmpty) { //搜索记录不为空才询问是否要清楚
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitleAndCallback(getString(R.string.str_confirm_clean_search), new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() { //清楚搜索记录
                            if (searchModel.clear()) {
                                searchEmpty = true;
                                searchCountText.setText("0");
                                //清楚成功
                                ToastUtil.show2(AcyCleanData.this, getString(R.string.str_clean_success), true);
                            } else { //失败
                                ToastUtil.show2(AcyCleanData.this, getString(R.string.str_clean_failed), false);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show(getSupportFragmentManager(), "clean");
                } else { //搜索记录为空就提示清除成功
                    ToastUtil.show2(AcyCleanData.this, getString(R.string.str_clean_success), true);
                }
            } else if (v == cookiesButton) {
                // This flag lives only as long as the activity; it starts false on every create,
                // so reopening the screen asks again.
                if (!cookiesCleaned) { //cookie未清除过才询问是否要清除
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitleAndCallback(getString(R.string.str_confirm_clean_cookies), new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() { //清楚cookie
                            cookiesCleaned = true;
                            CookieManager.getInstance().removeAllCookie();
                            //清除成功
                            ToastUtil.show2(AcyCleanData.this, getString(R.string.str_clean_success), true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show(getSupportFragmentManager(), "clean");
                } else { //cookie已经清除过提示清除成功
                    ToastUtil.show2(AcyCleanData.this, getString(R.string.str_clean_success), true);
                }
            } else if (v == cacheButton) {
                // Unlike the other rows, the cache row has no flag and asks every time, even right
                // after a clean.
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitleAndCallback(getString(R.string.str_confirm_clean_cache), new ConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        cleanCache();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(getSupportFragmentManager(), "clean");
            } else if (v == exitTipButton) {
                // The stored value is flipped, then read back for the checkbox, so the box always
                // shows what Settings holds.
                Settings.SetExitTip(!Settings.GetExitTip());
                exitTipCheckBox.setCheck(Settings.GetExitTip());
            }
        }
    };

    //清除缓存
    private void cleanCache() {
        if (cacheCleaning) { //如果已经在清除就returns
            return;
        }
        cacheCleaning = true;
        // The broadcast goes out before the files are deleted. The wait dialog stays up until the
        // worker thread posts back.
        CacheClearController.sendClearCache(activity);
        waitDialog.show(getSupportFragmentManager(), "wait");
        //清除文件夹中的缓存文件
        new Thread() {
            @Override
            public void run() {
                // Only files are removed; the folders themselves, and any empty subfolders, are
                // left in place.
                deleteRecursively(applicationCachePath);
                deleteRecursively(cachePath);
                deleteRecursively(cookiesPath);
                deleteRecursively(webStoragePath);
                // Sizes are measured again after deleting, so the label shows what survived. For
                // example, if one 4096-byte file could not be deleted, the label shows that file's
                // size rather than zero.
                long newSize = computeSize(applicationCachePath) + computeSize(cachePath) + computeSize(cookiesPath) + computeSize(webStoragePath);
                // Returning here skips the UI update; cacheCleaning stays true, but the activity
                // is already finishing.
                if (destroyed) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cacheCleaning = false;
                        if (waitDialog != null) {
                            if (waitDialog.isShowing()) {
                                // dismissAllowingStateLoss lets the dialog close even if the
                                // activity state has already been saved, where a plain dismiss
                                // would throw.
                                waitDialog.dismissAllowingStateLoss();
                            }
                        }
                        cacheSize = newSize;
                        cacheSizeText.setText(CommonUtil.formatFileSize(cacheSize));
                        ToastUtil.show2(AcyCleanData.this, getString(R.string.str_clean_success), true);
                    }
                });
            }
        }.start();
    }

    //删除所有文件
    private void deleteRecursively(File files) {
        // A null folder, a missing folder, or one that cannot be listed (listFiles returns null)
        // is skipped without error. The result of each delete is ignored.
        if (null == files) {
            return;
        }
        if (!files.exists() || destroyed) {
            return;
        }
        File[] fs = files.listFiles();
        if (null == fs) {
            return;
        }
        // The destroyed check sits in the loop condition, so a deletion in progress stops at the
        // next file once the screen closes.
        for (int i = 0; !destroyed && i < fs.length; i++) {
            if (fs[i].isDirectory()) {
                deleteRecursively(fs[i]);
            } else {
                fs[i].delete();
            }
        }
    }

    //算出指定的文件夹及子文件夹的总大小
    private long computeSize(File files) {
        // Adds up file lengths depth-first. A folder holding a 100-byte file and a subfolder with
        // a 50-byte file gives 150. A plain file passed in yields 0, because listFiles returns
        // null for it. If destroyed is set mid-walk, a partial sum is returned.
        if (null == files) {
            return 0;
        }
        long size = 0;
        if (!files.exists() || destroyed) {
            return 0;
        }
        File[] fs = files.listFiles();
        if (null == fs) {
            return 0;
        }
        for (int i = 0; !destroyed && i < fs.length; i++) {
            if (fs[i].isDirectory()) {
                size += computeSize(fs[i]);
            } else {
                size += fs[i].length();
            }
        }
        return size;
    }

    //初始化数据
    private void initData() {
        // The database counts are read on the UI thread; only the folder sizes move to a worker
        // thread.
        historyModel = new DBModel.HistoryModel();
        searchModel = new DBModel.SearchModel();
        int historyCount = historyModel.getCount();
        int searchCount = searchModel.getCount();
        historyEmpty = historyCount == 0;
        searchEmpty = searchCount == 0;
        String historyCountStr = String.valueOf(historyCount);
        String searchCountStr = String.valueOf(searchCount);
        historyCountText.setText(historyCountStr);
        searchCountText.setText(searchCountStr);
        //异步算出缓存大小
        new Thread() {
            @Override
            public void run() {
                // This local copy shadows the field for the checks below.
                File rootPath = AcyCleanData.this.rootPath;
                // With no data folder, the spinner is hidden and the label shows a raw "0" instead
                // of a formatted size.
                if (null == rootPath || !rootPath.exists()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            calcLoading.setVisibility(View.GONE);
                            cacheSizeText.setText("0");
                        }
                    });
                    return;
                }
                //算出全部缓存大小
                final long sizeIn = computeSize(applicationCachePath);
                final long sizeOut = computeSize(cachePath);
                final long cookies = computeSize(cookiesPath);
                final long storage = computeSize(webStoragePath);
                final long total = sizeIn + sizeOut + cookies + storage;
                // No post happens after destroy, so the spinner is only hidden when the activity
                // is still alive.
                if (destroyed) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //显示总大小
                        calcLoading.setVisibility(View.GONE);
                        cacheSize = total;
                        cacheSizeText.setText(CommonUtil.formatFileSize(cacheSize));
                    }
                });
            }
        }.start();
    }

    /**
     * Copies the generated binding's views into fields. This must run before the listeners are
     * attached and before applyTheme, which both read these fields.
     */
    protected void bindViews(AcyCleanDataBinding binding) {
        backButton = binding.headBack;
        historyButton = binding.btnSettingClearHistory;
        historyCountText = binding.btnSettingClearHistoryContent;
        searchButton = binding.btnSettingClearSearch;
        cookiesButton = binding.btnSettingClearCookies;
        cacheButton = binding.btnSettingClearCache;
        cacheSizeText = binding.btnSettingClearCacheContent;
        calcLoading = binding.btnSettingClearCacheWait;
        exitTipButton = binding.btnExitTip;
        exitTipCheckBox = binding.btnSettingExitTip;
        searchCountText = binding.btnSettingClearSearchContent;
    }

    /**
     * Colors come from the saved theme's style. Some labels are looked up by id here, because no
     * field holds them.
     */
    public void applyTheme() {
        ThemeManager.ThemeStyle s = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        findViewById(R.id.root).setBackgroundColor(s.backgroundColor);
        ((TextView) findViewById(R.id.head_title)).setTextColor(s.mainMenuTextColor);
        findViewById(R.id.head_div).setBackgroundColor(s.surfaceColor);
        findViewById(R.id.div_one).setBackgroundColor(s.popWindowPressedColor);
        backButton.setBackgroundResource(s.dialogButtonBackground);
        historyButton.setBackgroundResource(s.searchListItemBackground);
        searchButton.setBackgroundResource(s.searchListItemBackground);
        cookiesButton.setBackgroundResource(s.searchListItemBackground);
        cacheButton.setBackgroundResource(s.searchListItemBackground);
        ((TextView) findViewById(R.id.btn_clear_history_text)).setTextColor(s.mainMenuTextColor);
        ((TextView) findViewById(R.id.btn_clear_search_text)).setTextColor(s.mainMenuTextColor);
        ((TextView) findViewById(R.id.btn_clear_cookies_text)).setTextColor(s.mainMenuTextColor);
        ((TextView) findViewById(R.id.btn_clear_cache_text)).setTextColor(s.mainMenuTextColor);
        ((TextView) findViewById(R.id.btn_exit_tip_text)).setTextColor(s.mainMenuTextColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The app's data folder, which is also the base for the WebView storage path below.
        rootPath = new File(getApplicationInfo().dataDir);
        applicationCachePath = getCacheDir();
        // getExternalCacheDir can return null when external storage is unavailable; both the size
        // and delete walks treat null as empty.
        cachePath = getExternalCacheDir();
        // A relative path under the data folder; if it does not exist, both walks skip it.
        webStoragePath = new File(rootPath, "app_webview/Default/Local Storage");
        AcyCleanDataBinding binding = AcyCleanDataBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        bindViews(binding);
        backButton.setOnClickListener(clickListener);
        historyButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        cookiesButton.setOnClickListener(clickListener);
        cacheButton.setOnClickListener(clickListener);
        exitTipButton.setOnClickListener(clickListener);
        // The checkbox ignores touches, so only the row's listener changes the setting.
        exitTipCheckBox.setAllowTouch(false);
        exitTipCheckBox.setCheck(Settings.GetExitTip());
        //等待控件初始化
        waitDialog = new DialogWait();
        initData();
        applyTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; running threads see it at their next check.
        destroyed = true;
    }
}
