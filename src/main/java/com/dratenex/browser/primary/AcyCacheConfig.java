/*
 * Settings screen for download and cache options. It shows stored values, lets the user change
 * them through menus, toggles and a folder picker, and pushes several changes to another component
 * through ClientIPC. One click listener serves every clickable row and branches on which view was
 * clicked. Values live in two stores, Settings and SPHelper, and several toggles are also mirrored
 * into static fields on Global, so handlers write the store first and then read it back into
 * Global and the checkbox. Thread count and custom download path are gated on the subscription
 * flag, which billing results and BillingViewModel observers update.
 */
package com.dratenex.browser.primary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.ipc.ClientIPC;
import com.dratenex.browser.databinding.AcyCacheConfigBinding;
import com.dratenex.browser.utils.DialogMenu;
import com.dratenex.browser.views.DialogWait;
import com.sphelper.SPHelper;

import app.dialog.ConfirmDialog;
import app.util.FolderPickerDialog;
import app.util.PathSelectListener;

import gp.BillingActivity;
import gp.BillingActivity.BillingViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import belderio.CLActivity;
import belderio.clipc.IPCParamsTool;
import belderio.widget.CLCheckBox;

import app.theme.ThemeManager;

/**
 * Extends BaseActivity, whose checkPermission, checkPermissionRationale, requestPermissions and
 * goAppSetting helpers drive the storage permission flow in checkAndCreateDirs.
 */
public class AcyCacheConfig extends BaseActivity {

    /**
     * Set to this in onCreate. Handlers use it as the Context and for the fragment manager, so it
     * is null until onCreate has run.
     */
    private BaseActivity activity;
    private ImageView btnBack;
    private View btnClean;
    private View btnDownloadPath;
    private TextView cachePathText;
    private View btnMobileDownload;
    private View btnM3u8Merge;
    private CLCheckBox checkM3u8Merge;
    private View btnCloseLive;
    private CLCheckBox checkCloseLive;
    private TextView textThreadMode;
    private CLCheckBox checkMobileDownload;
    private View btnThreadMode;
    private View btnThreadCount;
    private TextView textThreadCount;
    private View btnDownloadMax;
    private TextView textDownloadMax;
    /**
     * Both VIP badges are hidden whenever the subscription flag is seen as true: on create, on a
     * billing result or on a subscriptionState change. Nothing in this class makes them visible
     * again.
     */
    private ImageButton vipBadgeThreadCount;
    private ImageButton vipBadgeDownloadPath;

    /**
     * Compares v by reference with the bound fields, so a view not assigned in bindViews, or one
     * with no listener set, falls through with no effect.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnBack) {
                finish();
            } else if (v == btnThreadCount) {
                // Only subscribers get the menu. Others are sent to BillingActivity, and the
                // stored count is left unchanged.
                boolean isVip = Settings.GetSubscriptioned();
                if(isVip){
                    // Item ids are 0 to 4 while the labels read 1 to 5. The stored value is the
                    // id, so the shown count is the id plus one.
                    ArrayList<DialogMenu.Item> menuList = new ArrayList<>();
                    menuList.add(new DialogMenu.Item(0, "1"));
                    menuList.add(new DialogMenu.Item(1, "2"));
                    menuList.add(new DialogMenu.Item(2, "3"));
                    menuList.add(new DialogMenu.Item(3, "4"));
                    menuList.add(new DialogMenu.Item(4, "5"));
                    DialogMenu menuDialog = new DialogMenu(
                            DialogMenu.Style.SIMPLE, menuList, new DialogMenu.MenuEvent() {
                        @Override
                        public void onItemClick(DialogMenu menu, DialogMenu.Item item) {
                            menu.dismissAllowingStateLoss();
                            // Picking the current value only closes the menu. The default of 2
                            // must match the one in refreshValues and setSelectIndex, or the row
                            // text and the highlighted item disagree when nothing is stored.
                            if (item.id == SPHelper.getInt("thread_count", 2)) {
                                return;
                            }

                            SPHelper.putInt("thread_count", item.id);
                            // Example: picking the item labelled "4" stores id 3 and shows 3 + 1 =
                            // "4". The sum is evaluated left to right as a number before the
                            // string is appended, so the result is "4" rather than "31".
                            textThreadCount.setText(item.id + 1 + "");
                        }
                    });
                    menuDialog.setSelectIndex(SPHelper.getInt("thread_count", 2));
                    menuDialog.show(AcyCacheConfig.this.getSupportFragmentManager(), "thread_count");
                }else {
                    Intent intent = new Intent(activity, BillingActivity.class);
                    activity.startActivity(intent);
                }
            }else if (v == btnMobileDownload) {
                // The status is read, inverted and read back, so Global holds whatever Settings
                // actually stored. The checkbox shows the inverse of that status: a stored true
                // becomes false after the click, and the box is then checked.
                Global.MobileDownloadSwitch = Settings.GetMobileNetworkDownloadStatus();
                Settings.SetMobileNetworkDownloadStatus(Global.MobileDownloadSwitch?false:true);
                Global.MobileDownloadSwitch = Settings.GetMobileNetworkDownloadStatus();
                checkMobileDownload.setCheck(!Global.MobileDownloadSwitch);

                // Sends the new stored value, not the checkbox state, to the other side under the
                // name mobile_download.
                ClientIPC.Query(Global.CMD_MSG, "mobile_download", IPCParamsTool.AssembleParams(Global.MobileDownloadSwitch));
            } else if (v == btnM3u8Merge) {
                // On the first click only a one-time tip is shown and the merge flag is not
                // changed. The tip flag is set so that the next click toggles.
                if (!Settings.GetM3u8Tip()) {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    // Both callbacks are empty because the dialog only informs. With cancel
                    // hidden, the only choice is to acknowledge.
                    confirmDialog.setTitleAndCallback(activity.getString(R.string.str_merge_m3u8_tip), new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    confirmDialog.setCancelVisible(false);
                    confirmDialog.show(AcyCacheConfig.this.getSupportFragmentManager(), "camera");
                    Settings.SetM3u8Tip(true);
                    return;
                }
                // Uses the same read, invert and read-back pattern as the mobile download row, but
                // here the checkbox shows the stored value directly, not its inverse.
                Global.MobileAdvancedMerge = Settings.GetIsM3U8AdVancedMerge();
                Settings.SetIsM3U8AdVancedMerge(Global.MobileAdvancedMerge?false:true);
                Global.MobileAdvancedMerge = Settings.GetIsM3U8AdVancedMerge();
                checkM3u8Merge.setCheck(Global.MobileAdvancedMerge);

                ClientIPC.Query(Global.CMD_MSG, "m3u8_merge", IPCParamsTool.AssembleParams(Global.MobileAdvancedMerge));
            } else if (v == btnThreadMode) {
                // Show a notice first while the single-thread mode is active, then let the user pick a mode
                int mode = SPHelper.getInt("thread_mode", 0);
                if(mode == 0){
                    ConfirmDialog switchThreadDialog = new ConfirmDialog();
                    switchThreadDialog.setTitleAndCallback(activity.getString(R.string.str_switch_thread), new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            // Both buttons call dismissAndSignal, which pairs with the
                            // showAndBlock call below. showThreadModeDialog is reached only after
                            // showAndBlock returns.
                            switchThreadDialog.dismissAndSignal();
                        }

                        @Override
                        public void onCancel() {
                            switchThreadDialog.dismissAndSignal();
                        }
                    });
                    switchThreadDialog.setCancelVisible(false);
                    switchThreadDialog.showAndBlock(activity.getSupportFragmentManager(), "confirm");
                }
                // Runs in both modes. In mode 1 the menu appears without the notice.
                showThreadModeDialog();
            } else if (v == btnDownloadPath) {
                // Non-subscribers go to BillingActivity and never reach the permission or picker
                // steps.
                if(!Settings.GetSubscriptioned()){
                    Intent intent = new Intent(activity, BillingActivity.class);
                    activity.startActivity(intent);
                    return;
                }
                // Choose download cache folder.
                if (!checkAndCreateDirs()) {
                    return;
                }

                // When checkAndCreateDirs returns false, the picker is not opened, even if
                // permission is granted a moment later. The user has to tap the row again.
                pickDownloadPath();
            } else if (v == btnDownloadMax) {
                // Ten items, with ids 0 to 9 labelled 1 to 10. As with thread count, the stored
                // value is the id and the shown number is the id plus one.
                ArrayList<DialogMenu.Item> menuList = new ArrayList<>();
                menuList.add(new DialogMenu.Item(0, "1"));
                menuList.add(new DialogMenu.Item(1, "2"));
                menuList.add(new DialogMenu.Item(2, "3"));
                menuList.add(new DialogMenu.Item(3, "4"));
                menuList.add(new DialogMenu.Item(4, "5"));
                menuList.add(new DialogMenu.Item(5, "6"));
                menuList.add(new DialogMenu.Item(6, "7"));
                menuList.add(new DialogMenu.Item(7, "8"));
                menuList.add(new DialogMenu.Item(8, "9"));
                menuList.add(new DialogMenu.Item(9, "10"));
                DialogMenu menuDialog = new DialogMenu(
                        DialogMenu.Style.SIMPLE, menuList, new DialogMenu.MenuEvent() {
                    @Override
                    public void onItemClick(DialogMenu menu, DialogMenu.Item item) {
                        menu.dismissAllowingStateLoss();
                        // The default is 4 here, in setSelectIndex and in refreshValues, which
                        // displays as 5 when nothing is stored.
                        if (item.id == SPHelper.getInt("download_max", 4)) {
                            return;
                        }

                        SPHelper.putInt("download_max", item.id);
                        textDownloadMax.setText(item.id + 1 + "");
                    }
                });
                menuDialog.setSelectIndex(SPHelper.getInt("download_max", 4));
                menuDialog.show(AcyCacheConfig.this.getSupportFragmentManager(), "download_max");
            } else if (v == btnClean) {
                // Cleaning is done on AcyCleanData. This screen only opens it and does not refresh
                // its own values afterwards.
                Intent toCleanDataPage = new Intent(activity, AcyCleanData.class);
                AcyCacheConfig.this.startActivity(toCleanDataPage);
            } else if (v == btnCloseLive) {
                // Flip the stored flag first, then copy it into Global and the checkbox so
                // all three agree.
                Settings.SetCloseLive(!Settings.GetCloseLive());
                Global.MobileCloseLive = Settings.GetCloseLive();
                checkCloseLive.setCheck(Global.MobileCloseLive);
            }
        }

    };

    /**
     * Fills the count and mode labels from SPHelper, and the path label from Settings or Global.
     * With nothing stored, the defaults of 2 and 4 show as 3 and 5.
     */
    private void refreshValues() {
        textThreadCount.setText((SPHelper.getInt("thread_count", 2) + 1) + "");
        textThreadMode.setText(SPHelper.getInt("thread_mode", 0) == 0 ? activity.getResources().getString(R.string.str_open_thread_download) : activity.getResources().getString(R.string.str_open_multi_download));
        textDownloadMax.setText((SPHelper.getInt("download_max", 4) + 1) + "");
        // When DirRoot is null, the path label keeps its layout text. A non-empty custom path
        // takes precedence over DirRoot.
        if (Global.DirRoot != null) {
            if (TextUtils.isEmpty(Settings.GetCustomPath())) {
                ((TextView)findViewById(R.id.text_download_path)).setText(Global.DirRoot.getAbsolutePath());
            } else {
                ((TextView)findViewById(R.id.text_download_path)).setText(Settings.GetCustomPath());
            }
        }
    }

    /** Let user choose a download directory. */
    private void pickDownloadPath() {
        // With no external storage available, a DialogWait is shown and the picker is not
        // opened.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            new DialogWait().show(activity.getSupportFragmentManager(), "not found SD");
            return;
        }

        // Show path picker dialog.
        String rootPath = Global.DirRoot.isAbsolute() ? Global.DirRoot.getAbsolutePath()
                : new File(Environment.getExternalStorageDirectory(), Global.DirRoot.getAbsolutePath()).getAbsolutePath();
        // rootPath above resolves a relative DirRoot against the external storage directory. The
        // picker then gets two starting points: that root and the external storage directory
        // itself.
        String externPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String[] pathItems = {rootPath, externPath};
        // The listener receives the chosen path as an Object and casts it to String, so the picker
        // must hand back a String.
        FolderPickerDialog d = new FolderPickerDialog(activity, true, pathItems, new PathSelectListener() {
            @Override
            public void onPathSelected(Object o) {
                // Switch directory.
                String newPath = (String) o;
                applyPath(newPath);
            }

            public void applyPath(String newPath) {
                File saveFolder = new File(newPath);
                // A chosen path that does not exist is ignored: the label, the setting and Global
                // stay unchanged, and no IPC message is sent.
                if (saveFolder.exists()) {
                    ((TextView)btnDownloadPath.findViewById(R.id.text_download_path)).setText(saveFolder.getAbsolutePath());
                    // The custom path is persisted, applied to Global and announced on event
                    // 1003 so other screens pick up the new folder.
                    Settings.SetCustomPath(saveFolder.getAbsolutePath());
                    Global.CommonInitPath(saveFolder.getAbsolutePath());
                    // Sent under custom_path as the absolute path, the same string that was stored
                    // in Settings and shown in the label.
                    ClientIPC.Request(Global.CMD_MSG, "custom_path", IPCParamsTool.AssembleParams(saveFolder.getAbsolutePath()));
                }
            }
        });
        // Style and icons are set before show, so the first display already uses them.
        d.setIconResources(R.style.pop_from_bottom, R.mipmap.icon_folder, R.mipmap.icon_folder_add_normal,
                R.mipmap.icon_folder_add_click, R.mipmap.icon_txt_file2);
        d.show();
    }


    /**
     * Returns true when folders can be used right away: whenever Global.IsAndroid10() is true, or
     * otherwise when the storage write permission is already held. In every other case it starts
     * the permission flow and returns false at once. The callback may create the folders later but
     * never reports back to the caller.
     */
    public boolean checkAndCreateDirs() {
        if (!Global.IsAndroid10()) {
            if (activity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // mkdir creates only a single level and its result is not checked, so a folder
                // whose parent is missing stays absent. DirRoot is created first so that any
                // folders inside it can follow.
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

                // Once the folders exist, the download side is asked to restart, with no
                // parameters.
                ClientIPC.Request(Global.CMD_DOWNLOAD, "restart", null);
                return true;
            } else {
                // Built up front so that both the rationale branch and the denial in the callback
                // can show the same instance.
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.setTitleAndCallback(activity.getApplicationContext().getString(R.string.str_permission), new ConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        activity.goAppSetting();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // When Android says a rationale should be shown, an explanation dialog is shown
                // first. Confirming it opens the app's system settings, where the permission can
                // be given; cancelling does nothing.
                if (activity.checkPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    confirmDialog.show(activity.getSupportFragmentManager(), "perm");
                } else {
                    // Without a rationale, the system request runs straight away. Its result
                    // arrives later in the callback below, after this method has already returned
                    // false.
                    activity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new CLActivity.EventPermissions() {
                        @Override
                        public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                            // Folders are created only when exactly one result came back and it is
                            // a grant. A denial with no rationale offers the app's settings.
                            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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

                                // Besides the five folders created above, this branch also creates
                                // DirLive.
                                if(!Global.DirLive.exists()) {
                                    Global.DirLive.mkdir();
                                }

                                ClientIPC.Request(Global.CMD_DOWNLOAD, "restart", null);
                            } else if (!activity.checkPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // A denial while the rationale check is still true shows nothing
                                // further.
                                confirmDialog.show(activity.getSupportFragmentManager(), "perm");
                            }
                        }
                    });
                }
            }

            // Reached on every permission path except the one where the permission was already
            // held.
            return false;
        }

        return true;
    }

    /**
     * Copies the binding's views into fields so the listener and the other methods can compare and
     * update them, and so it must run before any of them. Binding names do not always match field
     * roles; for example, the wifi layout drives mobile download and the enable-live row drives
     * close live.
     */
    protected void bindViews(AcyCacheConfigBinding b) {
        btnBack = b.headBack;
        btnClean = b.btnSettingClear;
        btnDownloadPath = b.btnSettingCachePath;
        cachePathText = b.btnSettingCacheText;
        btnMobileDownload = b.btnSettingWifiLayout;
        btnM3u8Merge = b.btnSettingM3u8Layout;
        checkM3u8Merge = b.btnSettingM3u8Check;
        btnCloseLive = b.btnSettingEnableLive;
        checkCloseLive = b.btnSettingEnableLiveCheck;
        textThreadMode = b.btnMultiThreadTextValue;
        checkMobileDownload = b.btnSettingWifiCheck;
        btnThreadMode = b.btnMultiThread;
        btnThreadCount = b.btnSettingDownload;
        textThreadCount = b.btnSettingDownloadTextCount;
        btnDownloadMax = b.btnSettingDownloadNumber;
        textDownloadMax = b.btnSettingDownloadTxMax;
        vipBadgeThreadCount = b.imgVip;
        vipBadgeDownloadPath = b.imgVip1;
    }

    /**
     * Reads the saved theme and colours the root, the header and each row. Rows get the list item
     * background and labels get the main menu text colour. It uses both bound fields and
     * findViewById, so the layout and bindViews must come first.
     */
    public void applyTheme() {
        ThemeManager.ThemeStyle currentTheme = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        findViewById(R.id.root).setBackgroundColor(currentTheme.backgroundColor);
        ((TextView)findViewById(R.id.head_title)).setTextColor(currentTheme.mainMenuTextColor);
        findViewById(R.id.head_div).setBackgroundColor(currentTheme.surfaceColor);
        btnMobileDownload.setBackgroundResource(currentTheme.searchListItemBackground);
        btnM3u8Merge.setBackgroundResource(currentTheme.searchListItemBackground);
        btnBack.setBackgroundResource(currentTheme.dialogButtonBackground);
        btnThreadCount.setBackgroundResource(currentTheme.searchListItemBackground);
        btnDownloadMax.setBackgroundResource(currentTheme.searchListItemBackground);
        btnClean.setBackgroundResource(currentTheme.searchListItemBackground);
        btnThreadMode.setBackgroundResource(currentTheme.searchListItemBackground);
        ((TextView)findViewById(R.id.btn_setting_cache_text)).setTextColor(currentTheme.mainMenuTextColor);
        ((TextView)findViewById(R.id.text_download_path)).setTextColor(currentTheme.mainMenuTextColor);
        ((TextView)findViewById(R.id.btn_setting_download_number_text)).setTextColor(currentTheme.mainMenuTextColor);
        ((TextView)findViewById(R.id.btn_setting_download_text)).setTextColor(currentTheme.mainMenuTextColor);
        ((TextView)findViewById(R.id.btn_setting_wifi_text)).setTextColor(currentTheme.mainMenuTextColor);
        ((TextView)findViewById(R.id.btn_setting_m3u8_text)).setTextColor(currentTheme.mainMenuTextColor);
        ((TextView)findViewById(R.id.btn_setting_enable_live_text)).setTextColor(currentTheme.mainMenuTextColor);
        ((TextView)findViewById(R.id.btn_multi_thread_text)).setTextColor(currentTheme.mainMenuTextColor);
        ((TextView)findViewById(R.id.btn_multi_thread_text_value)).setTextColor(currentTheme.mainMenuTextColor);
        ((TextView)findViewById(R.id.btn_setting_clear_text)).setTextColor(currentTheme.mainMenuTextColor);

        textThreadCount.setTextColor(currentTheme.mainMenuTextColor);
        textDownloadMax.setTextColor(currentTheme.mainMenuTextColor);
    }

    /**
     * Offers mode 0 and mode 1 with the same strings that refreshValues uses, so the label always
     * matches one of these items.
     */
    protected void showThreadModeDialog() {
        ArrayList<DialogMenu.Item> actionList = new ArrayList<>();
        actionList.add(new DialogMenu.Item(0, activity.getResources().getString(R.string.str_open_thread_download)));
        actionList.add(new DialogMenu.Item(1 , activity.getResources().getString(R.string.str_open_multi_download)));

        DialogMenu menuDialog = new DialogMenu(
                DialogMenu.Style.SIMPLE, actionList, new DialogMenu.MenuEvent() {
            @Override
            public void onItemClick(DialogMenu menu, DialogMenu.Item item) {
                menu.dismissAllowingStateLoss();
                if (item.id == SPHelper.getInt("thread_mode", 0)) {
                    return;
                }

                SPHelper.putInt("thread_mode", item.id);
                // Reads the value back from SPHelper rather than using item.id. The thread count
                // row is then shown only in mode 1 and hidden in mode 0.
                textThreadMode.setText(SPHelper.getInt("thread_mode", 0) == 0 ?
                        activity.getResources().getString(R.string.str_open_thread_download) :
                        activity.getResources().getString(R.string.str_open_multi_download));
                if(SPHelper.getInt("thread_mode", 0) == 0){
                    btnThreadCount.setVisibility(View.GONE);
                }else {
                    btnThreadCount.setVisibility(View.VISIBLE);
                }
            }
        });
        menuDialog.setSelectIndex(SPHelper.getInt("thread_mode", 0));
        menuDialog.show(getSupportFragmentManager(), "thread_mode");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the REQUEST_BILLING code is handled. RESULT_OK marks the user subscribed and hides
        // both badges; any other result clears the flag.
        if(requestCode == AcyMain.REQUEST_BILLING){
            if (resultCode == Activity.RESULT_OK) {
                Settings.SetSubscriptioned(true);
                vipBadgeThreadCount.setVisibility(View.GONE);
                vipBadgeDownloadPath.setVisibility(View.GONE);
            } else {
                Settings.SetSubscriptioned(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // View binding inflates the layout. bindViews runs right after setContentView so the
        // fields are ready before the flags and listeners below.
        AcyCacheConfigBinding b = AcyCacheConfigBinding.inflate(getLayoutInflater());
        setContentView(b.getRoot());

        bindViews(b);

        if(Settings.GetSubscriptioned()){
            vipBadgeThreadCount.setVisibility(View.GONE);
            vipBadgeDownloadPath.setVisibility(View.GONE);
        }

        // When IsAndroid10 is true, the path row is made visible but gets no click listener, so
        // tapping it does nothing. Otherwise a tap leads to the subscription, permission and
        // picker flow.
        if (Global.IsAndroid10()) {
            btnDownloadPath.setVisibility(View.VISIBLE);
        } else {
            btnDownloadPath.setOnClickListener(clickListener);
        }

        btnMobileDownload.setOnClickListener(clickListener);
        btnM3u8Merge.setOnClickListener(clickListener);
        btnCloseLive.setOnClickListener(clickListener);
        btnBack.setOnClickListener(clickListener);
        btnThreadCount.setOnClickListener(clickListener);
        btnDownloadMax.setOnClickListener(clickListener);
        btnClean.setOnClickListener(clickListener);

        // thread_mode is forced to 1 on every create and its row is hidden, so the mode menu
        // cannot be reached from this screen.
        SPHelper.putInt("thread_mode", 1);
        btnThreadMode.setVisibility(View.GONE);

        // With 1 just stored, this reads 1 and leaves the thread count row visible.
        if (SPHelper.getInt("thread_mode", 0) == 0) {
            btnThreadCount.setVisibility(View.GONE);
        }

        btnThreadMode.setOnClickListener(clickListener);
        // These checkboxes ignore direct touches. Their state changes only through the row click
        // handlers, which keep Settings, Global and the box in step.
        checkMobileDownload.setAllowTouch(false);
        // Uses the same inversion as the click handler: the box shows the opposite of the stored
        // mobile download status.
        checkMobileDownload.setCheck(!Settings.GetMobileNetworkDownloadStatus());
        checkM3u8Merge.setAllowTouch(false);
        checkM3u8Merge.setCheck(Settings.GetIsM3U8AdVancedMerge());
        checkCloseLive.setAllowTouch(false);
        checkCloseLive.setCheck(Settings.GetCloseLive());
        // refreshValues reads thread_mode after it was forced to 1, so the mode label shows the
        // multi-thread text. The theme is applied last, over the bound views.
        refreshValues();
        applyTheme();

        // The view model is a static field on BillingActivity and may be null. In that case no
        // observers are added, and only onActivityResult updates the flag on this screen.
        BillingViewModel viewModel = BillingActivity.viewModel;
        if (viewModel != null) {
            // Observers are tied to this activity's lifecycle, so LiveData stops calling them once
            // it is destroyed. Any change to the product list clears the subscription flag; the
            // list content is not examined.
            viewModel.productsLiveData.observe(this, new Observer<List>() {
                @Override
                public void onChanged(List list) {
                    Settings.SetSubscriptioned(false);
                }
            });

            BillingActivity.viewModel.subscriptionState.observe(this, new Observer<String>() {
                @Override
                public void onChanged(String productId) {
                    // Any subscriptionState update sets the flag and hides both badges. The
                    // product id is not checked.
                    Settings.SetSubscriptioned(true);
                    vipBadgeThreadCount.setVisibility(View.GONE);
                    vipBadgeDownloadPath.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Only calls super; the activity holds nothing of its own to release here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
