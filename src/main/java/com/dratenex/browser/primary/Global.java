/*
 * Holds process-wide state: IPC command IDs, intent keys, storage directory paths, mobile-network
 * flags and one shared progress HUD. ClientInit runs the full client start: databases, settings,
 * directory paths, first-run quick-start rows, then an IPC server whose callback sends the current
 * flags to the peer process. ServerInit only sets directory paths. Paths are computed by
 * CommonInit or CommonInitPath and created on disk by CreateDir or checkSDCard; below API 29,
 * checkSDCard first obtains write permission. showWait, hideWait and hideWaitTask share the hud,
 * hudCtx, handler and runnable1 fields.
 */
package com.dratenex.browser.primary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.AdRuleDao;
import com.dratenex.browser.affairs.CMProxy;
import com.dratenex.browser.affairs.DB;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.GoogleAdmob;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.affairs.ipc.ClientIPC;
import com.dratenex.browser.views.DialogConfirm;

import java.io.File;

import belderio.CL;
import belderio.CLActivity;
import belderio.CLCB;
import belderio.adblock.ADBlock;
import belderio.clipc.IPCParamsTool;
import belderio.db.BaseDaoFactory;
import belderio.media.Manager;
import belderio.widget.KProgressHUD.KProgressHUD;

//! Global system source.
public class Global {
    // ipc command ident
    public static final int CMD_UPDATE = 1000;
    public static final int CMD_SNIFFER = 1001;
    public static final int CMD_DOWNLOAD = 1002;
    /**
     * CMD_MSG carries the settings messages sent from ClientInit, and CMProxy is registered for
     * it.
     */
    public static final int CMD_MSG = 1003;

    public static final float GoldenSection = 0.618f;
    /**
     * The values of these keys, not the field names, are what must match between whoever puts and
     * whoever reads them.
     */
    public static final String INTENT_ADD_QUICK_FROM_HF = "intent_add_quick_from_history_favorite";
    public static final String INTENT_SCAN_RESULT = "intent_scan_result";
    public static final String INTENT_OPEN_URL = "intent_open_url";
    public static final String INTENT_OPEN_MHT = "intent_open_mht";
    public static final String INTENT_REFRESH = "intent_refresh_event";
    public static final String INTENT_SWITCH_JS_STATUS = "intent_switch_js_status";
    public static final String INTENT_SEARCH_WEBPAGE = "intent_search_webpage";
    public static final String INTENT_NEED_SCREENSHOT = "intent_need_screenshot";
    public static final String INTENT_FAVORITE_STATE_UPDATE = "intent_favorite_state_update";
    public static final String INTENT_UPDATE_SCREENSHOT = "intent_update_screenshot";
    public static final String INTENT_FONT_SIZE = "intent_font_size";

    /**
     * These stay null until CommonInit or CommonInitPath assigns them, and CommonInit assigns none
     * of them on API 29+ when getExternalFilesDir returns null; CreateDir and checkSDCard
     * dereference them, so they must run afterwards.
     */
    public static File DirRoot;
    public static File DirMedia;
    public static File DirOther;
    public static File DirPicture;
    public static File DirVideoThumbCache;
    public static File DirWebStore;
    public static File DirLive;

    public static ThemeBus themeEvent;
    public static AdRuleDao ruledao;
    /**
     * Public and not final, so any code may replace these user-agent strings at run time.
     */
    public static String UaPc = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36";
    public static String UaAndroid = "Mozilla/5.0 (Linux; Android 10; Redmi 8A Build/QKQ1.191014.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/94.0.4606.85 Mobile Safari/537.36";

    public static boolean bQuickStartEdit = false;// whether quick start is in edit mode

    /**
     * Nothing in this class changes this flag; ClientInit sends its current value as
     * "mobile_download2".
     */
    public static boolean MobileDownloadHint = true;

    /**
     * These three flags are reloaded from Settings each time the IPC server callback runs, and
     * only then pushed to the peer.
     */
    public static boolean MobileDownloadSwitch = false;
    public static boolean MobileAdvancedMerge = false;
    public static boolean MobileCloseLive = false;

    /**
     * hud is bound to the context in hudCtx; both are set together in showWait and cleared
     * together in hideWait.
     */
    private static KProgressHUD hud = null;
    private static Context hudCtx = null;


    public static void ClientInit(Context context) {
        FlurryAnalytics.Init(context);
        DB.Init(context);
        // The rule DAO factory gets the absolute path of "rule.db" inside the app's own database
        // directory.
        BaseDaoFactory.init(context.getDatabasePath("rule.db").getAbsolutePath());
        Settings.Init(context);
        // Must follow Settings.Init, because below API 29 CommonInit reads the custom storage path
        // from Settings.
        CommonInit(context);
        Manager.Init(context);
        ADBlock.Init(context);

        // Runs after DB.Init and Settings.Init, since it reads a settings flag and writes to the
        // quick table.
        InitQuick();

        SerLive.Luanch(context);

        CL.CLOGI("ClientInit");

        ClientIPC.StartServer(new CLCB.CB() {
            @Override
            public void onCB() {
                // The flags are read inside the callback rather than before StartServer, so the
                // values sent are whatever Settings holds when the callback runs.
                MobileDownloadSwitch = Settings.GetMobileNetworkDownloadStatus();
                MobileAdvancedMerge = Settings.GetIsM3U8AdVancedMerge();
                MobileCloseLive = Settings.GetCloseLive();

                //mobile_download
                ClientIPC.Query(CMD_MSG, "mobile_download",
                        IPCParamsTool.AssembleParams(MobileDownloadSwitch));

                // Note the "mobile_download2" key carries the hint flag, while "mobile_download"
                // carries the switch.
                ClientIPC.Query(CMD_MSG, "mobile_download2",
                        IPCParamsTool.AssembleParams(MobileDownloadHint));

                //for merge
                ClientIPC.Query(CMD_MSG, "m3u8_merge",
                        IPCParamsTool.AssembleParams(MobileAdvancedMerge));
            }
        });

        // Any CMD_MSG traffic arriving at this process is handed to the shared CMProxy instance.
        ClientIPC.RegisterProxy(CMD_MSG, CMProxy.Share());
    }

    /**
     * Sets paths only; below API 29 CommonInit still calls Settings.GetCustomPath, so Settings
     * must already be usable in this process.
     */
    public static void ServerInit(Context context) {
        CommonInit(context);
    }

    /**
     * Below API 29 the root is public external storage (or the custom path) and only the web-store
     * folder is created, the rest waiting for permission; on API 29+ everything sits in the
     * app-specific external directory, which needs no permission, so all folders are created at
     * once.
     */
    private static void CommonInit(Context context) {
        if (!IsAndroid10()) {
            File dir = context.getExternalFilesDir(null);
            if (dir != null) {
                DirWebStore = new File(dir, "webmht");
                if (!DirWebStore.exists())
                    DirWebStore.mkdir();
            }
            // A null or empty custom path falls back to the external storage root; e.g. a custom
            // path "/mnt/x" gives DirRoot "/mnt/x/Lion" and DirMedia "/mnt/x/Lion/media".
            String customPath = Settings.GetCustomPath();
            if (TextUtils.isEmpty(customPath)) {
                DirRoot = new File(Environment.getExternalStorageDirectory(), "Lion");
            } else {
                DirRoot = new File(customPath, "Lion");
            }
            DirMedia = new File(DirRoot, "media");
            DirPicture = new File(DirRoot, "picture");
            DirOther = new File(DirRoot, "other");
            DirVideoThumbCache = new File(DirRoot, "thumb");
            DirLive = new File(DirRoot, "live");
            // Returning here keeps the API 29+ branch from overwriting these paths.
            return;
        }
        // If this is null (external storage unavailable), no directory field is assigned at all.
        File dir = context.getExternalFilesDir(null);
        if (dir != null) {
            DirWebStore = new File(dir, "webmht");
            if (!DirWebStore.exists())
                DirWebStore.mkdir();

            DirRoot = new File(dir, "Lion");
            if (!DirRoot.exists())
                DirRoot.mkdir();

            DirMedia = new File(DirRoot, "media");
            if (!DirMedia.exists())
                DirMedia.mkdir();

            DirPicture = new File(DirRoot, "picture");
            if (!DirPicture.exists())
                DirPicture.mkdir();

            DirOther = new File(DirRoot, "other");
            if (!DirOther.exists())
                DirOther.mkdir();

            DirVideoThumbCache = new File(DirRoot, "thumb");
            if (!DirVideoThumbCache.exists())
                DirVideoThumbCache.mkdir();

            DirLive = new File(DirRoot, "live");
            if (!DirLive.exists())
                DirLive.mkdir();
        }

    }

    /**
     * Recomputes the same subfolder layout under a caller-given base without creating anything and
     * without touching DirWebStore; call CreateDir afterwards to create the folders.
     */
    public static void CommonInitPath(String path) {
        File dir = new File(path);
        DirRoot = new File(dir, "Lion");
        DirMedia = new File(DirRoot, "media");
        DirPicture = new File(DirRoot, "picture");
        DirOther = new File(DirRoot, "other");
        DirVideoThumbCache = new File(DirRoot, "thumb");
        DirLive = new File(DirRoot, "live");
    }


    /**
     * Uses mkdir, not mkdirs, so each parent must already exist; DirRoot is made first for that
     * reason. DirLive is not created here.
     */
    public static void CreateDir() {
        if (!DirRoot.exists())
            DirRoot.mkdir();
        if (!DirMedia.exists())
            DirMedia.mkdir();
        if (!DirPicture.exists())
            DirPicture.mkdir();
        if (!DirOther.exists())
            DirOther.mkdir();
        if (!DirVideoThumbCache.exists())
            DirVideoThumbCache.mkdir();
        // Two hidden folders under the root, created in addition to the visible subfolders.
        File tmpfile = null;
        tmpfile = new File(DirRoot, ".download");
        if (!tmpfile.exists())
            tmpfile.mkdir();
        tmpfile = new File(DirRoot, ".thumb");
        if (!tmpfile.exists())
            tmpfile.mkdir();
    }


    /**
     * Seeds the quick-start table once per install. The done flag is saved before the inserts, so
     * if they fail they are not retried on a later start.
     */
    private static void InitQuick() {
        if (Settings.GetQuickInitStatus())
            return;
        Settings.SetQuickInitOver();
        // Six rows are inserted with sequence 0 to 5, which fixes their order; every icon is
        // loaded from the app's assets.
        DB.ShareInstance().execute(new DB.Caller<Void>() {
            @Override
            public Void onExecute(SQLiteDatabase db) {
                //Amazon
                db.execSQL("INSERT INTO quick (title,url,res_path,sequence)VALUES(?,?,?,?)",
                        new Object[]{"Amazon", "https://www.amazon.com",
                                "file:///android_asset/quick_amazon.png", 0});

                db.execSQL("INSERT INTO quick (title,url,res_path,sequence)VALUES(?,?,?,?)",
                        new Object[]{"ebay", "https://www.ebay.com",
                                "file:///android_asset/quick_ebay.png", 1});
                //Facebook
                db.execSQL("INSERT INTO quick (title,url,res_path,sequence)VALUES(?,?,?,?)",
                        new Object[]{"Facebook", "https://www.facebook.com",
                                "file:///android_asset/quick_facebook.png", 2});
                //Twitter
                db.execSQL("INSERT INTO quick (title,url,res_path,sequence)VALUES(?,?,?,?)",
                        new Object[]{"Twitter", "https://www.twitter.com",
                                "file:///android_asset/quick_twitter.png", 3});
                //instagram
                db.execSQL("INSERT INTO quick (title,url,res_path,sequence)VALUES(?,?,?,?)",
                        new Object[]{"Instagram", "https://www.instagram.com/",
                                "file:///android_asset/quick_instagram.png", 4});

                //add a empty cell for jump to vip page;
                db.execSQL("INSERT INTO quick (title,url,res_path,sequence)VALUES(?,?,?,?)",
                        new Object[]{" ", "jump",
                                "file:///android_asset/quick_vip.png", 5});

                // The Void caller has no result to return.
                return null;
            }
        });
    }

    /**
     * Returns true when storage can be used now: always on API 29+, otherwise only if write
     * permission is already granted, in which case folders are created and the download side is
     * told to restart. Returns false while permission is missing; the outcome then arrives later
     * through the dialog or the permission callback, and close decides whether the activity is
     * finished on denial.
     */
    public static boolean checkSDCard(CLActivity cc, boolean close) {
        if (IsAndroid10()) {
            return true;
        }
        boolean gou = cc.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!gou) {
            // A rationale means the user has already refused, so a dialog offers the app settings
            // page instead of requesting again.
            boolean rationale = cc.checkPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (rationale) {
                DialogConfirm confirm = new DialogConfirm();
                confirm.setMsgWithCallback(cc.getApplicationContext().getString(R.string.str_permission), new DialogConfirm.ConfirmEvent() {
                    @Override
                    public void onCancel() {
                        if (close) {
                            cc.finish();
                        }
                    }

                    @Override
                    public void onConfirm() {
                        cc.goAppSetting();
                    }
                });
                confirm.show(cc.getSupportFragmentManager(), "perm");
            } else {
                cc.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new CLActivity.EventPermissions() {
                    @Override
                    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                        // Only one permission was requested, so exactly one granted result is
                        // required; an empty result array counts as a denial.
                        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                            if (!DirRoot.exists())
                                DirRoot.mkdir();
                            if (!DirMedia.exists())
                                DirMedia.mkdir();
                            if (!DirPicture.exists())
                                DirPicture.mkdir();
                            if (!DirOther.exists())
                                DirOther.mkdir();
                            if (!DirVideoThumbCache.exists())
                                DirVideoThumbCache.mkdir();
                            if (!DirLive.exists()) {
                                DirLive.mkdir();
                            }

                            // Same "restart" request, with no parameters, as the path where
                            // permission was already granted.
                            ClientIPC.Request(Global.CMD_DOWNLOAD, "restart", null);
                        } else {
                            if (close) {
                                cc.finish();
                            }
                        }
                    }
                });
            }
            // False even though a dialog or permission request may still be pending.
            return false;
        }

        if (!DirRoot.exists())
            DirRoot.mkdir();
        if (!DirMedia.exists())
            DirMedia.mkdir();
        if (!DirPicture.exists())
            DirPicture.mkdir();
        if (!DirOther.exists())
            DirOther.mkdir();
        if (!DirVideoThumbCache.exists())
            DirVideoThumbCache.mkdir();

        ClientIPC.Request(Global.CMD_DOWNLOAD, "restart", null);

        return true;
    }


    /**
     * new Handler() with no argument binds to the Looper of the thread that first loads Global,
     * and throws if that thread has no Looper.
     */
    private static Handler handler = new Handler();

    /**
     * Clears the shared rewarded-ad reference, drops any still-queued copies of itself, then
     * closes the HUD.
     */
    private static Runnable runnable1 = new Runnable() {
        //设置为执行任务的方法
        public void run() {
            GoogleAdmob.rewardedAd = null;
            //移除前面发送的消息
            handler.removeCallbacks(runnable1);
            Global.hideWait();
        }
    };

    /**
     * Schedules runnable1 for 10000 ms later. Calls at 0 s and 3 s queue two copies; the first
     * runs at 10 s and removes the one due at 13 s. A direct hideWait does not cancel the queued
     * copy.
     */
    public static void hideWaitTask() {
        if (handler != null) {
            //发送延时消息
            handler.postDelayed(runnable1, 10000);
        }
    }

    /**
     * The HUD is created with the calling context and reused for that context until hideWait; it
     * cannot be cancelled by the user.
     */
    public static void showWait(Context ctx) {
        CL.CLOGI("Corin showWait");
        // A new HUD is built when there is none or when the caller's context differs; otherwise
        // the existing one is shown again.
        if (hud == null || hudCtx != ctx) {
            hud = KProgressHUD.create(ctx)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            hudCtx = ctx;
            hud.setCancellable(false);
        }
        if (hud != null) {
            hud.show();
        }
    }

    /**
     * Clearing both fields makes the next showWait build a fresh HUD.
     */
    public static void hideWait() {
        CL.CLOGI("Corin hideWait");
        if (hud != null) {
            hud.dismiss();
            hud = null;
            hudCtx = null;
        }
    }

    /**
     * API level 29 is Android 10, so this is also true on every later release.
     */
    public static boolean IsAndroid10() {
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }
        return false;
    }
}
