/*
 * Performs client start-up and holds the static folder locations used for storage. init brings up
 * analytics, the database, the rule database, settings, folders, the player, the ad blocker and
 * the live service in a fixed order, seeds default quick links, then wires event-bus listeners.
 * The folder fields are resolved by initDirectories or setStoragePath. They are created in
 * initDirectories under scoped storage, by createDirectories, or in checkStoragePermission once
 * write permission is held. All state is static and shared across the process.
 */
package app.startup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.CMProxy;
import com.dratenex.browser.affairs.DB;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.GoogleAdmob;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.primary.SerLive;

import java.io.File;

import app.theme.ThemeManager;
import app.dialog.ConfirmDialog;
import app.download.DownloadEntry;
import app.util.Callback;
import app.util.Logger;
import eventbus.EventBus;
import belderio.CLActivity;
import belderio.db.RuleDatabase;
import belderio.widget.KProgressHUD;
import media.player.PlayerEngine;
import adblock.AdBlocker;
import payload.CallResult;

public abstract class StoragePaths {
    public static String userAgent = "Mozilla/5.0 (Linux; Android 10; Redmi 8A Build/QKQ1.191014.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/94.0.4606.85 Mobile Safari/537.36";
    public static File lionDir;
    public static File mediaDir;
    public static File pictureDir;
    public static File otherDir;
    public static File webmhtDir;
    public static File liveDir;
    public static File thumbDir;
    public static boolean mobileDownloadEnabled;
    public static boolean mobileDownload2Enabled = true;
    public static boolean ready;
    public static boolean m3u8AdvancedMerge;
    public static boolean closeLive;
    public static boolean serviceRunning;
    public static ThemeManager rewardAdManager;
    /**
     * Only dismissed by hideProgress, which does nothing while this is null.
     */
    private static KProgressHUD.ProgressHud progressHud;
    /**
     * A Handler built without a Looper binds to the current thread's looper, so this class must
     * first be loaded on a thread that has one.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Clears the rewarded ad reference, cancels any pending post of itself on mainHandler, then
     * dismisses the progress HUD.
     */
    private static Runnable hideHudRunnable = new Runnable() {
        @Override
        public void run() {
            GoogleAdmob.rewardedAd = null;
            getMainHandler().removeCallbacks(getHideHudRunnable());
            StoragePaths.hideProgress();
        }
    };

    static Handler getMainHandler() {
        return mainHandler;
    }

    static Runnable getHideHudRunnable() {
        return hideHudRunnable;
    }

    /**
     * Order matters: Settings.Init runs before initDirectories and seedQuickLinks, which both read
     * Settings, and DB.Init runs before seedQuickLinks uses DB.ShareInstance.
     */
    public static void init(Context context) {
        FlurryAnalytics.Init(context);
        DB.Init(context);
        RuleDatabase.init(context.getDatabasePath("rule.db").getAbsolutePath());
        Settings.Init(context);
        initDirectories(context);
        PlayerEngine.init(context);
        AdBlocker.init(context);
        seedQuickLinks();
        SerLive.init(context);
        Logger.log("ClientInit");
        // Deferred until the bus is ready: three settings are copied into static fields and
        // broadcast on channel 1003. mobileDownload2Enabled is sent with its field value and is
        // not re-read from Settings.
        EventBus.whenReady(new Callback() {
            @Override
            public void invoke() {
                mobileDownloadEnabled = Settings.GetMobileNetworkDownloadStatus();
                m3u8AdvancedMerge = Settings.GetIsM3U8AdVancedMerge();
                closeLive = Settings.GetCloseLive();
                EventBus.send(1003, "mobile_download", CallResult.of(mobileDownloadEnabled));
                EventBus.send(1003, "mobile_download2", CallResult.of(mobileDownload2Enabled));
                EventBus.send(1003, "m3u8_merge", CallResult.of(m3u8AdvancedMerge));
            }
        });
        // Registered after the whenReady callback is queued; channel 1003 is handled by the shared
        // CMProxy instance.
        EventBus.register(1002, new ForegroundProtectionListener());
        EventBus.register(1003, CMProxy.Share());
    }

    /**
     * Reacts only to code 1002 with the message start_foreground_protection. A decodable entry is
     * logged and then dropped with no further action. A null entry does nothing, and a decode
     * exception only produces an error log.
     */
    private static class ForegroundProtectionListener implements EventBus.MessageListener {
        @Override
        public void onResponse(int code, String message, byte[] data) {
            if (code == 1002 && "start_foreground_protection".equals(message)) {
                try {
                    DownloadEntry taskEntry = DownloadEntry.fromBytes(data);
                    if (taskEntry != null) {
                        Logger.log("[M3U8-FG] 🛡️ 收到前台服务保护请求: " + taskEntry.extinfLine);
                        Logger.log("[M3U8-FG] 前台服务保护请求已收到，但现在使用ForegroundDownloadService: " + taskEntry.extinfLine);
                        return;
                    }
                } catch (Exception e) {
                    Logger.log("[M3U8-FG] ⚠️ 处理前台服务保护请求失败: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Before Android Q the folders sit under a custom path or the external storage root, and only
     * webmht is created here; the rest wait for createDirectories or the permission flow. From Q
     * on, every folder sits under the app-specific external files folder and is created at once.
     * If that folder is null, every field keeps its previous value, which may itself be null.
     */
    private static void initDirectories(Context context) {
        if (!isScopedStorage()) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                webmhtDir = new File(file, "webmht");
                if (!webmhtDir.exists()) {
                    webmhtDir.mkdir();
                }
            }

            String path = Settings.GetCustomPath();
            if (TextUtils.isEmpty(path)) {
                // An empty or null custom path falls back to the shared external storage root.
                lionDir = new File(Environment.getExternalStorageDirectory(), "Lion");
            } else {
                lionDir = new File(path, "Lion");
            }

            mediaDir = new File(lionDir, "media");
            pictureDir = new File(lionDir, "picture");
            otherDir = new File(lionDir, "other");
            thumbDir = new File(lionDir, "thumb");
            liveDir = new File(lionDir, "live");
        } else {
            File dir = context.getExternalFilesDir(null);
            if (dir != null) {
                webmhtDir = new File(dir, "webmht");
                if (!webmhtDir.exists()) {
                    webmhtDir.mkdir();
                }
                lionDir = new File(dir, "Lion");
                if (!lionDir.exists()) {
                    lionDir.mkdir();
                }
                mediaDir = new File(lionDir, "media");
                if (!mediaDir.exists()) {
                    mediaDir.mkdir();
                }
                pictureDir = new File(lionDir, "picture");
                if (!pictureDir.exists()) {
                    pictureDir.mkdir();
                }
                otherDir = new File(lionDir, "other");
                if (!otherDir.exists()) {
                    otherDir.mkdir();
                }
                thumbDir = new File(lionDir, "thumb");
                if (!thumbDir.exists()) {
                    thumbDir.mkdir();
                }
                liveDir = new File(lionDir, "live");
                if (!liveDir.exists()) {
                    liveDir.mkdir();
                }
            }
        }
    }

    /**
     * Only repoints the fields: nothing is created and webmhtDir is left unchanged, so call
     * createDirectories afterwards to make the folders exist.
     */
    public static void setStoragePath(String path) {
        File file = new File(path);
        lionDir = new File(file, "Lion");
        mediaDir = new File(lionDir, "media");
        pictureDir = new File(lionDir, "picture");
        otherDir = new File(lionDir, "other");
        thumbDir = new File(lionDir, "thumb");
        liveDir = new File(lionDir, "live");
    }

    /**
     * Requires every folder field to be non-null. Because mkdir is used rather than mkdirs, the
     * parent of lionDir must already exist. liveDir is not created here, but the hidden .download
     * and .thumb folders under lionDir are.
     */
    public static void createDirectories() {
        if (!lionDir.exists()) {
            lionDir.mkdir();
        }
        if (!mediaDir.exists()) {
            mediaDir.mkdir();
        }
        if (!pictureDir.exists()) {
            pictureDir.mkdir();
        }
        if (!otherDir.exists()) {
            otherDir.mkdir();
        }
        if (!thumbDir.exists()) {
            thumbDir.mkdir();
        }
        File downloadDir = new File(lionDir, ".download");
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }
        File thumbFastDir = new File(lionDir, ".thumb");
        if (!thumbFastDir.exists()) {
            thumbFastDir.mkdir();
        }

    }

    /**
     * Runs only while the quick-init flag is unset. The flag is set before the inserts are queued,
     * so if the inserts fail they are not attempted again while the flag stays set.
     */
    private static void seedQuickLinks() {
        if (Settings.GetQuickInitStatus()) {
            return;
        }

        Settings.SetQuickInitOver();

        DB.ShareInstance().execute(new DB.Caller() {
            @Override
            public Void onExecute(SQLiteDatabase database) {
                // Six rows with sequence 0 to 5 fix the display order; the last row stores the
                // literal url jump with a single-space title.
                database.execSQL("INSERT INTO quick (title,url,res_path,sequence)VALUES(?,?,?,?)",
                        new Object[]{"Amazon", "https://www.amazon.com", "file:///android_asset/quick_amazon.png", 0});
                database.execSQL("INSERT INTO quick (title,url,res_path,sequence)VALUES(?,?,?,?)",
                        new Object[]{"ebay", "https://www.ebay.com", "file:///android_asset/quick_ebay.png", 1});
                database.execSQL("INSERT INTO quick (title,url,res_path,sequence)VALUES(?,?,?,?)",
                        new Object[]{"Facebook", "https://www.facebook.com", "file:///android_asset/quick_facebook.png", 2});
                database.execSQL("INSERT INTO quick (title,url,res_path,sequence)VALUES(?,?,?,?)",
                        new Object[]{"Twitter", "https://www.twitter.com", "file:///android_asset/quick_twitter.png", 3});
                database.execSQL("INSERT INTO quick (title,url,res_path,sequence)VALUES(?,?,?,?)",
                        new Object[]{"Instagram", "https://www.instagram.com/", "file:///android_asset/quick_instagram.png", 4});
                database.execSQL("INSERT INTO quick (title,url,res_path,sequence)VALUES(?,?,?,?)",
                        new Object[]{" ", "jump", "file:///android_asset/quick_vip.png", 5});
                return null;
            }
        });
    }

    /**
     * Scoped storage here means API level 29 (Android Q) or higher.
     */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static void refreshDirectories(Context context) {
        initDirectories(context);
    }

    /**
     * Returns true when writing is already possible. On scoped storage that happens at once; when
     * the permission is held, it happens after the folders are created and restart is posted on
     * channel 1002. Otherwise it returns false and either shows a rationale dialog that leads to
     * app settings or requests the permission. In both cases, cancel or denial finishes the
     * activity only if finishOnCancel is set.
     */
    public static boolean checkStoragePermission(final CLActivity activity, final boolean finishOnCancel) {
        if (isScopedStorage()) {
            return true;
        }
        if (!activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (activity.shouldShowPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitleAndCallback(activity.getApplicationContext().getString(R.string.str_permission), new ConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        activity.openAppSettings();
                    }

                    @Override
                    public void onCancel() {
                        if (finishOnCancel) {
                            activity.finish();
                        }
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "perm");
            } else {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new CLActivity.PermissionResultCallback() {
                    @Override
                    public void onResult(String[] permissions, int[] results) {
                        // Counts as granted only when exactly one result comes back and it is
                        // PERMISSION_GRANTED; an empty result array counts as denial.
                        if (results.length == 1 && results[0] == PackageManager.PERMISSION_GRANTED) {
                            if (!lionDir.exists()) {
                                lionDir.mkdir();
                            }
                            if (!mediaDir.exists()) {
                                mediaDir.mkdir();
                            }
                            if (!pictureDir.exists()) {
                                pictureDir.mkdir();
                            }
                            if (!otherDir.exists()) {
                                otherDir.mkdir();
                            }
                            if (!thumbDir.exists()) {
                                thumbDir.mkdir();
                            }
                            if (!liveDir.exists()) {
                                liveDir.mkdir();
                            }
                            EventBus.post(1002, "restart", null);
                            return;
                        }

                        if (finishOnCancel) {
                            activity.finish();
                        }
                    }
                });
            }
            return false;
        } else {
            // Permission already held: the folders are created synchronously before true is
            // returned.
            if (!lionDir.exists()) {
                lionDir.mkdir();
            }
            if (!mediaDir.exists()) {
                mediaDir.mkdir();
            }
            if (!pictureDir.exists()) {
                pictureDir.mkdir();
            }
            if (!otherDir.exists()) {
                otherDir.mkdir();
            }
            if (!thumbDir.exists()) {
                thumbDir.mkdir();
            }
            EventBus.post(1002, "restart", null);
            return true;
        }
    }

    public static void hideProgress() {
        Logger.log("Sam hideWait");
        if (progressHud != null) {
            progressHud.dismiss();
        }
    }
}
