/*
 * Keeps the app's download tasks in two static in-memory lists restored from DownloadDatabase:
 * queue types 101 and 102 in mediaTasks, all others in otherTasks. For each task it picks a
 * downloader, and it starts, stops, resumes or switches them on requests arriving over EventBus2.
 * The callbacks updateState, saveState, onDLRatioChange, updateLength, onDLError and onDLComplete
 * store state codes in each entry's retryCount, persist them and rebroadcast the entry on channel
 * 1002; completion moves the file into its final directory and rekeys the entry. When
 * StoragePaths.useForegroundService is set, start, resume and stop also go through intents to
 * ForegroundDownloadService, and progress goes to its Messenger. init must run before getInstance,
 * and the destroyed flag set by onDestroy suppresses broadcasts.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DB;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.StructUtils;
import com.dratenex.browser.affairs.download.ForegroundDownloadService;

import app.bus.EventBus2;
import app.codec.CallResult;
import app.config.StoragePaths;
import app.prefs.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.util.FileUtils;
import app.util.Logger;
import app.util.ToastUtil;

import th.c0_2;
import th.l_2;
import th.o_2;
import th.z_2;

/**
 * Implements EventBus2.MessageListener, so onEvent, onQuery, onRequest and onDestroy receive bus
 * traffic; the methods that change a task's state or list membership are synchronized on the
 * single instance.
 */
public class DownloadManager implements EventBus2.MessageListener {
    /**
     * Application-side context used to send service intents, show toasts, read strings and check
     * permissions.
     */
    private Context context;
    /**
     * Singleton created once by init; getInstance returns null until then.
     */
    private static DownloadManager instance;
    /**
     * Built lazily by getClient and reused for every later call.
     */
    private static c0_2 client;
    /**
     * Built lazily by getUnsafeClient; it stays null if building fails, so the next call tries
     * again.
     */
    private static c0_2 unsafeClient;
    /**
     * Entries whose queueIndex is 101 or 102, newest at index 0. The list is static and stays null
     * until restoreTasks runs with storage access, so every method that walks it depends on that
     * first load.
     */
    private static ArrayList mediaTasks;
    /**
     * Entries of every other queueIndex, newest at index 0; like mediaTasks it is static and null
     * until the first successful restoreTasks.
     */
    private static ArrayList otherTasks;
    /**
     * rootDir/.download; addDownload builds each new task's working path here from its localPath.
     */
    private File downloadDir;
    /**
     * rootDir/.thumb; thumbnails made while a task is running are named by localPath here, and
     * onDLComplete moves them out.
     */
    private File thumbDir;
    /**
     * Set only by onDestroy; afterwards state, progress, length and thumb callbacks stop
     * broadcasting, and updateState and saveState also skip the database write.
     */
    private boolean destroyed;
    /**
     * PackWorker both waits on this queue's monitor and polls it; without a notify on that monitor
     * the worker only rechecks every 30 seconds.
     */
    private static ConcurrentLinkedQueue packQueue = new ConcurrentLinkedQueue();
    /**
     * Records each finished file under a key of its length and last-modified time, with the source
     * uriPath and a type number.
     */
    private static DBModel.ShareModel shareModel = new DBModel.ShareModel();

    /**
     * Backs the cookie callbacks of the client from getUnsafeClient. It is cleared whole once it
     * holds more than 100 keys, or more than 50 when checkMemory finds memory pressure.
     */
    private static final HashMap cookieStore = new HashMap();

    private DownloadManager(Context context) {
        this.context = context;
        // Reads DownloadDatabase, so DownloadDatabase.init must already have run; init keeps that
        // order.
        restoreTasks();
    }

    /**
     * Hands a new task to the foreground service by calling startForegroundDownload with isResume
     * false, so the service receives START_DOWNLOAD; onRequest uses it for add_download when the
     * foreground flag is on.
     */
    private void stopAllForeground(DownloadEntry downloadEntry) {
        startForegroundDownload(downloadEntry, false);
    }

    /**
     * Does nothing when the foreground flag is off. It copies the entry's fields into entity_*
     * extras so the service can rebuild the task. If sending the intent throws, it falls back to
     * local work: a resume starts the existing downloader, and a new task goes through
     * addDownload.
     */
    private void startForegroundDownload(DownloadEntry downloadEntry, boolean isResume) {
        if (StoragePaths.useForegroundService) {
            try {
                String action = "START_DOWNLOAD";
                if (isResume) {
                    action = "RESUME_DOWNLOAD";
                }
                Logger.log("[FG-DL] 🚀 启动ForegroundDownloadService执行" + (isResume ? "继续" : "新") + "下载: " + downloadEntry.extinfLine);
                Intent intent = new Intent(this.context, ForegroundDownloadService.class);
                intent.setAction(action);
                intent.putExtra("entity_id", downloadEntry.sequence);
                intent.putExtra("entity_type", downloadEntry.queueIndex);
                intent.putExtra("entity_category", downloadEntry.playlistIndex);
                intent.putExtra("entity_format", downloadEntry.status);
                intent.putExtra("entity_name", downloadEntry.extinfLine);
                intent.putExtra("entity_path", downloadEntry.remoteName);
                intent.putExtra("entity_url", downloadEntry.uriPath);
                intent.putExtra("entity_ident", downloadEntry.localPath);
                intent.putExtra("entity_thread_type", downloadEntry.bitrate);
                intent.putExtra("is_resume", isResume);
                // From API 26 a service started this way must be started with
                // startForegroundService, which obliges the service to call startForeground soon
                // after; older versions use plain startService.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.context.startForegroundService(intent);
                } else {
                    this.context.startService(intent);
                }
                Logger.log("[FG-DL] ✅ ForegroundDownloadService启动命令已发送");
            } catch (Exception e) {
                Logger.log("[FG-DL] ❌ 启动ForegroundDownloadService失败: " + e.getMessage());
                Logger.log("[FG-DL] 🔄 回退到原来的下载方式");
                // Resume entries already have a downloader in the list, while new ones have not
                // been inserted yet, so only the new-task path needs addDownload.
                if (isResume) {
                    downloadEntry.state.start();
                } else {
                    addDownload(downloadEntry);
                }
            }
        }
    }

    /**
     * The local downloader is stopped first, then STOP_DOWNLOAD is sent with localPath as
     * download_id. If building or sending the intent throws, the downloader is stopped in the
     * catch as well, so the local stop happens whenever state is not null.
     */
    private void stopForegroundDownload(DownloadEntry downloadEntry) {
        if (StoragePaths.useForegroundService) {
            try {
                Logger.log("[FG-DL] 🛑 停止ForegroundDownloadService下载: " + downloadEntry.extinfLine);
                if (downloadEntry.state != null) {
                    downloadEntry.state.stop();
                    Logger.log("[FG-DL] ✅ 下载器已停止: " + downloadEntry.extinfLine);
                }
                Intent intent = new Intent(this.context, ForegroundDownloadService.class);
                intent.setAction("STOP_DOWNLOAD");
                intent.putExtra("download_id", downloadEntry.localPath);
                intent.putExtra("file_name", downloadEntry.extinfLine);
                this.context.startService(intent);
                Logger.log("[FG-DL] ✅ ForegroundDownloadService停止命令已发送");
            } catch (Exception e) {
                Logger.log("[FG-DL] ❌ 停止ForegroundDownloadService失败: " + e.getMessage());
                if (downloadEntry.state != null) {
                    downloadEntry.state.stop();
                }
            }
        }
    }

    /**
     * Accessor for the anonymous cookie callbacks in getUnsafeClient, which reach the shared map
     * through this static method.
     */
    static HashMap getCookieStore() {
        return cookieStore;
    }

    /**
     * Accessor for PackWorker, which waits on and drains this queue.
     */
    static ConcurrentLinkedQueue getPackQueue() {
        return packQueue;
    }

    /**
     * The null check makes repeated calls no-ops. The order matters: both databases are
     * initialised before the constructor runs restoreTasks, which reads DownloadDatabase, and only
     * then is the single PackWorker thread started.
     */
    public static void init(Context context) {
        if (instance == null) {
            Logger.log("Dev DLManager Init1");
            DownloadDatabase.init(context);
            Logger.log("Dev DLManager Init2");
            DB.Init(context);
            Logger.log("Dev DLManager Init3");
            DownloadManager downloadManager = new DownloadManager(context);
            instance = downloadManager;
            Logger.log("Dev DLManager Init4");
            new PackWorker().start();
        }
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Built on the first call and cached in the static field. Every later caller gets the same
     * instance with the same connection pool and timeouts.
     */
    public static c0_2 getClient() {
        if (client == null) {
            l_2 connectionPool = new l_2(5, 5L, TimeUnit.MINUTES);
            c0_2.a_2 builder = new c0_2.a_2();
            c0_2.a_2 timedBuilder = builder.e(20L, TimeUnit.SECONDS);
            TimeUnit unit = TimeUnit.SECONDS;
            client = timedBuilder.U(10L, unit).Y(50L, unit).f(connectionPool).c();
        }
        return client;
    }

    // Client using the platform's certificate and host name checks, with an in-memory cookie store keyed by host
    public static c0_2 getUnsafeClient() {
        // The trust manager is the first X509TrustManager returned by the default-algorithm
        // factory. Initialising that factory with a null KeyStore selects the platform's default
        // trust store, and an IllegalStateException is thrown if no such manager is returned.
        if (unsafeClient == null) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                X509TrustManager defaultTrustManager = null;
                for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        defaultTrustManager = (X509TrustManager) trustManager;
                        break;
                    }
                }
                if (defaultTrustManager == null) {
                    throw new IllegalStateException("No X509TrustManager available");
                }
                final X509TrustManager[] trustManagers = {defaultTrustManager};
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // An empty KeyManager array means this TLS context presents no client certificate.
                sslContext.init(new KeyManager[0], trustManagers, new SecureRandom());
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                c0_2.a_2 builder = new c0_2.a_2();
                // The socket factory and the same trust manager are passed together, so both sides
                // of the handshake configuration agree.
                builder.X(socketFactory, trustManagers[0]);
                Logger.log("Dev = DLManager5 ");
                l_2 connectionPool = new l_2(5, 5L, TimeUnit.MINUTES);
                // Builds the client with its own pool and timeouts, plus the anonymous o_2 whose
                // two callbacks read and write cookieStore.
                unsafeClient = builder.e(30L, TimeUnit.SECONDS).U(20L, TimeUnit.SECONDS).Y(20L, TimeUnit.SECONDS).f(connectionPool).g(new o_2() {
                    @Override
                    public final void a(final z_2 url, final List cookies) {
                        // The size check runs before the put. With exactly 100 keys, a save for a
                        // new key grows the map to 101; the next save sees 101 > 100, clears the
                        // map and leaves only the key just written.
                        if (DownloadManager.getCookieStore().size() > 100) {
                            DownloadManager.getCookieStore().clear();
                        }
                        // Replaces the whole list stored under the key url.g() returns; lists are
                        // not merged.
                        DownloadManager.getCookieStore().put(url.g(), cookies);
                    }

                    @Override
                    public final List b(final z_2 url) {
                        // Returns the stored list for the key, or a fresh empty ArrayList when
                        // nothing is stored, so callers never get null.
                        final List list = (List) DownloadManager.getCookieStore().get(url.g());
                        if (list != null) {
                            return list;
                        }
                        return new ArrayList();
                    }
                }).c();
            } catch (final Exception ex) {
                // Any setup failure, including a missing trust manager, is rethrown unchecked and
                // unsafeClient stays null.
                throw new RuntimeException(ex);
            }
        }
        return unsafeClient;
    }

    /**
     * Computes the used heap as total minus free and divides it by the maximum heap. For example,
     * 420 MB used of 512 MB gives 0.82, which is above 0.8 and triggers the cleanup; 400 MB gives
     * 0.78 and only logs.
     */
    public static void checkMemory() {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long totalMemory = runtime.totalMemory() - runtime.freeMemory();
        double d = (double) totalMemory / maxMemory;
        Logger.log("📊 内存使用情况: " + String.format("%.1f%%", Double.valueOf(100.0d * d)) + " (已用: " + (totalMemory / 1048576) + "MB, 最大: " + (maxMemory / 1048576) + "MB)");
        if (d > 0.8d) {
            Logger.log("⚠️ 内存使用率过高，开始清理资源...");
            // The cookie map is emptied only when it holds more than 50 keys, so a small store
            // survives memory pressure.
            if (cookieStore.size() > 50) {
                cookieStore.clear();
                Logger.log("🧹 已清理 Cookie 存储");
            }
            // System.gc only requests a collection; the runtime may ignore it.
            System.gc();
            Logger.log("🗑️ 已触发垃圾回收");
        }
    }

    private boolean hasStoragePermission() {
        // checkPermission returns PackageManager.PERMISSION_GRANTED, which is 0, when the package
        // holds the permission.
        return this.context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", this.context.getPackageName()) == 0;
    }

    /**
     * Makes a thumbnail for a task whose remoteName is a folder, from that folder's child named
     * "2"; kind 1 is MINI_KIND. It returns true once a bitmap was produced, whether or not the PNG
     * write succeeded, and false when that child is missing or no frame could be decoded.
     */
    private boolean generateThumbnail(DownloadEntry downloadEntry) {
        File thumbFile = new File(this.thumbDir, downloadEntry.localPath);
        File file = new File(downloadEntry.remoteName, "2");
        if (file.exists()) {
            Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), 1);
            if (videoThumbnail != null && !videoThumbnail.isRecycled()) {
                try {
                    if (videoThumbnail.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(thumbFile))) {
                        // mapData is set, and the UI told through updateThumb, only when compress
                        // reports success.
                        downloadEntry.mapData = thumbFile.getAbsolutePath();
                        updateThumb(downloadEntry);
                    }
                    // The bitmap is recycled on the success path and in both catch paths, so its
                    // pixel memory is freed however the write ends.
                    if (!videoThumbnail.isRecycled()) {
                        videoThumbnail.recycle();
                    }
                    return true;
                } catch (Exception e) {
                    if (!videoThumbnail.isRecycled()) {
                        videoThumbnail.recycle();
                    }
                    return true;
                } catch (Throwable th) {
                    if (!videoThumbnail.isRecycled()) {
                        videoThumbnail.recycle();
                    }
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Has two modes. When either list is null it does a full load: it creates the folders,
     * rebuilds both lists from the database and attaches downloaders. Otherwise it only copies
     * state codes from the database onto the entries already listed.
     */
    private void restoreTasks() {
        // Without storage access or the write permission nothing happens and the lists stay null,
        // so later list operations depend on a restart request after access is granted.
        if (StoragePaths.hasStorageAccess() || hasStoragePermission()) {
            if (mediaTasks == null || otherTasks == null) {
                this.downloadDir = new File(StoragePaths.rootDir, ".download");
                if (!this.downloadDir.exists()) {
                    this.downloadDir.mkdir();
                }
                this.thumbDir = new File(StoragePaths.rootDir, ".thumb");
                if (!this.thumbDir.exists()) {
                    this.thumbDir.mkdir();
                }
                if (!StoragePaths.mediaDir.exists()) {
                    StoragePaths.mediaDir.mkdir();
                }
                if (!StoragePaths.otherDir.exists()) {
                    StoragePaths.otherDir.mkdir();
                }
                if (!StoragePaths.thumbnailDir.exists()) {
                    StoragePaths.thumbnailDir.mkdir();
                }
                if (!StoragePaths.extraDir.exists()) {
                    StoragePaths.extraDir.mkdir();
                }
                // Both lists are replaced even if only one was null.
                mediaTasks = new ArrayList<>();
                otherTasks = new ArrayList<>();
                ArrayList downloadList = DownloadDatabase.getInstance().getDownloadList();
                if (downloadList != null && downloadList.size() > 0) {
                    for (int i = 0; i < downloadList.size(); i++) {
                        DownloadEntry downloadEntry = (DownloadEntry) downloadList.get(i);
                        // Restores progress only when a size is known, which also avoids dividing
                        // by zero; with fileSize 0 the loaded duration is kept.
                        if (downloadEntry.fileSize > 0) {
                            File file = new File(downloadEntry.remoteName);
                            if (file.exists() && file.isFile()) {
                                // For a single file the progress is bytes on disk over the
                                // expected size: a 50 MB partial file of a 200 MB task gives 0.25.
                                downloadEntry.duration = (float) ((file.length() * 1.0d) / downloadEntry.fileSize);
                            } else if (file.exists() && file.isDirectory() && downloadEntry.queueIndex == 101 && downloadEntry.playlistIndex == 2002) {
                                try {
                                    // For an M3U8 task folder fileSize is used as a count, and one
                                    // directory entry is excluded. Eleven entries with fileSize 40
                                    // give 10 / 40 = 0.25. If list() returns null the resulting
                                    // exception sets progress to 0.
                                    downloadEntry.duration = ((float) (file.list().length - 1)) / downloadEntry.fileSize;
                                } catch (Exception e) {
                                    downloadEntry.duration = 0.0f;
                                }
                            }
                        }
                        // Picks the downloader for each entry. For 101, an M3U8 task
                        // (playlistIndex 2002) gets M3u8Downloader, bitrate 2 gets the
                        // single-thread downloader, and anything else gets JsBridgeObject with
                        // bitrate forced to 1. Every 102 entry and every entry of another queue
                        // type gets SingleThreadDownloader.
                        switch (downloadEntry.queueIndex) {
                            case 101:
                                // Reattaches a thumbnail already written during an earlier run, so
                                // onDLRatioChange does not make a new one.
                                File file2 = new File(this.thumbDir, downloadEntry.localPath);
                                if (file2.exists()) {
                                    downloadEntry.mapData = file2.getAbsolutePath();
                                }
                                if (downloadEntry.playlistIndex == 2002) {
                                    if (downloadEntry.bitrate == 1) {
                                        // With the default preference of 5 the M3U8 downloader
                                        // gets 6 threads.
                                        downloadEntry.state = new M3u8Downloader(downloadEntry, Prefs.getInt("thread_count", 5) + 1);
                                    } else {
                                        downloadEntry.state = new M3u8Downloader(downloadEntry);
                                    }
                                } else if (downloadEntry.bitrate == 2) {
                                    downloadEntry.state = new SingleThreadDownloader(downloadEntry);
                                    downloadEntry.bitrate = 2;
                                } else {
                                    // With the default preference of 3 this gets 4 threads.
                                    // Bitrate is normalised to 1, so the switch logic in onQuery
                                    // and updateState only ever sees 1 or 2 here.
                                    downloadEntry.state = new JsBridgeObject(downloadEntry, Prefs.getInt("thread_count", 3) + 1);
                                    downloadEntry.bitrate = 1;
                                }
                                Logger.log("Dev tmp = " + downloadEntry.retryCount);
                                mediaTasks.add(downloadEntry);
                                break;
                            case 102:
                                mediaTasks.add(downloadEntry);
                                downloadEntry.state = new SingleThreadDownloader(downloadEntry);
                                break;
                            default:
                                otherTasks.add(downloadEntry);
                                downloadEntry.state = new SingleThreadDownloader(downloadEntry);
                                break;
                        }
                    }
                }
                // Only the full load clears packing states left over from a previous run.
                resetStuckPacking();
                return;
            }
            // Later calls, for example from a restart request, match entries by sequence and copy
            // only retryCount. Database rows with no listed entry are not added, and downloaders
            // are neither rebuilt nor started.
            ArrayList downloadList2 = DownloadDatabase.getInstance().getDownloadList();
            if (downloadList2 != null && downloadList2.size() > 0) {
                for (int i2 = 0; i2 < downloadList2.size(); i2++) {
                    DownloadEntry downloadEntry2 = (DownloadEntry) downloadList2.get(i2);
                    switch (downloadEntry2.queueIndex) {
                        case 101:
                        case 102:
                            for (int i3 = 0; i3 < mediaTasks.size(); i3++) {
                                DownloadEntry downloadEntry3 = (DownloadEntry) mediaTasks.get(i3);
                                if (downloadEntry3.sequence == downloadEntry2.sequence) {
                                    downloadEntry3.retryCount = downloadEntry2.retryCount;
                                    break;
                                }
                            }
                            break;
                        default:
                            for (int i4 = 0; i4 < otherTasks.size(); i4++) {
                                DownloadEntry downloadEntry4 = (DownloadEntry) otherTasks.get(i4);
                                if (downloadEntry4.sequence == downloadEntry2.sequence) {
                                    downloadEntry4.retryCount = downloadEntry2.retryCount;
                                    break;
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Skipped silently when the foreground flag is off or the service has no Messenger yet; send
     * failures are only logged. The progress is truncated to a whole percent, so f = 0.457 is sent
     * as 45.
     */
    private void sendProgress(DownloadEntry downloadEntry, float f, long downloadedBytes) {
        Messenger messenger;
        if (StoragePaths.useForegroundService) {
            try {
                if ((messenger = ForegroundDownloadService.getMessenger()) != null) {
                    Message obtain = Message.obtain();
                    obtain.what = 1001;
                    Bundle bundle = new Bundle();
                    bundle.putString("download_id", downloadEntry.localPath);
                    bundle.putString("download_name", downloadEntry.extinfLine);
                    bundle.putString("download_url", downloadEntry.uriPath);
                    bundle.putInt("progress", (int) (f * 100.0f));
                    bundle.putLong("downloaded_bytes", downloadedBytes);
                    bundle.putLong("total_bytes", downloadEntry.fileSize);
                    bundle.putInt("format", downloadEntry.status);
                    obtain.setData(bundle);
                    messenger.send(obtain);
                }
            } catch (RemoteException e) {
                Logger.log("[FG-PROGRESS] ❌ 发送Messenger进度失败: " + e.getMessage());
            } catch (Exception e2) {
                Logger.log("[FG-PROGRESS] ❌ 发送进度消息异常: " + e2.getMessage());
            }
        }
    }

    /**
     * Inserts the database row first and works on the entry it returns, with the working file at
     * downloadDir/localPath. It then lists the entry, attaches a downloader, broadcasts it and
     * starts it if the limits allow. Requires the lists to have been loaded by restoreTasks.
     */
    public synchronized void addDownload(DownloadEntry entity) {
        File downloadFile;
        Logger.log("📁 DLManager.addDownload 开始处理: " + entity.extinfLine);

        downloadFile = new File(downloadDir, entity.localPath);
        DownloadEntry downloadEntry = DownloadDatabase.getInstance().insert(
                entity.queueIndex, entity.playlistIndex, entity.status,
                entity.extinfLine, entity.uriPath, entity.programDate,
                entity.fileSize, downloadFile.getAbsolutePath(),
                entity.localPath, entity.mediaSequence, entity.bitrate
        );

        // retryCount holds the state code; new tasks start at 1002, the same code resetPacking and
        // onMergeFailed fall back to.
        downloadEntry.retryCount = 1002;
        switch (downloadEntry.queueIndex) {
            case 101:
                mediaTasks.add(0, downloadEntry);
                break;
            case 102:
                mediaTasks.add(0, downloadEntry);
                break;
            default:
                otherTasks.add(0, downloadEntry);
                break;
        }

        // Checks in this order: M3U8 first, then queue 102, then bitrate 2, and otherwise the
        // multi-thread JsBridgeObject with bitrate forced to 1. resumeDownload repeats the same
        // order.
        if (downloadEntry.playlistIndex == 2002) {
            if (downloadEntry.bitrate == 1) {
                downloadEntry.state = new M3u8Downloader(downloadEntry, Prefs.getInt("thread_count", 5) + 1);
            } else {
                downloadEntry.state = new M3u8Downloader(downloadEntry);
            }
        } else if (downloadEntry.queueIndex == 102) {
            downloadEntry.state = new SingleThreadDownloader(downloadEntry);
        } else if (downloadEntry.bitrate == 2) {
            downloadEntry.state = new SingleThreadDownloader(downloadEntry);
            downloadEntry.bitrate = 2;
        } else {
            downloadEntry.state = new JsBridgeObject(downloadEntry, Prefs.getInt("thread_count", 3) + 1);
            downloadEntry.bitrate = 1;
        }

        // The broadcast happens before either limit is checked, so the UI lists the task even when
        // it is not started.
        EventBus2.send(1002, "add_download", DownloadEntry.toBytes(downloadEntry));

        int runningCount = countRunning(downloadEntry.queueIndex);
        int maxDownloads = Prefs.getInt("download_max", 4);

        // The entry is already inserted and listed when this runs. With 51 combined entries it
        // stays listed but is not started, and the closing toast is skipped.
        int size = mediaTasks.size() + otherTasks.size();
        if (size > 50) {
            ToastUtil.show2(this.context, "下载任务过多，请清理后再试", true);
            Logger.log("⚠️ 下载任务数量超限: " + size);
            return;
        }
        checkMemory();

        // With the default download_max of 4, the task starts while at most 4 others of its list
        // are running (fewer than 5). Otherwise only the limit toast is shown and the task waits
        // for a start request.
        if (runningCount < maxDownloads + 1) {
            downloadEntry.state.start();
        } else {
            ToastUtil.show2(this.context, this.context.getString(R.string.str_download_max_tip), true);
        }
        // Shown for every add that got past the size check, including after the limit toast.
        ToastUtil.show2(this.context, this.context.getString(R.string.str_add_download_tips), true);
    }

    /**
     * Finds media entries left with state 1005 and complete set, the pair updateState sets when
     * packing begins. Each one is put back to 1002 with progress 0, and the change is persisted.
     * The media list is broadcast only when at least one entry was reset.
     */
    public synchronized void resetStuckPacking() {
        int i;
        Logger.log("🔧 检查卡住的打包状态...");
        ArrayList arrayList = mediaTasks;
        int i2 = 0;
        if (arrayList != null) {
            Iterator it = arrayList.iterator();
            i = 0;
            while (it.hasNext()) {
                DownloadEntry entity = (DownloadEntry) it.next();
                if (entity.retryCount == 1005 && entity.complete) {
                    Logger.log("🔧 发现卡住的打包任务: " + entity.extinfLine);
                    entity.retryCount = 1002;
                    entity.complete = false;
                    entity.duration = 0.0f;
                    DownloadDatabase.getInstance().updateState(entity.sequence, entity.retryCount);
                    i++;
                }
            }
        } else {
            i = 0;
        }
        if (i > 0) {
            i2 = i;
            Logger.log("🔧 已重置 " + i2 + " 个卡住的打包任务");
        }
        // i2 stays 0 unless something was reset, which keeps a no-op check from sending a list
        // update.
        if (i2 > 0) {
            EventBus2.send(1002, "get_list:update", DownloadEntry.listToBytes(getList("media")));
        }
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Queue types 101 and 102 count in mediaTasks, and every other value counts in otherTasks.
     * Every listed entry must have a downloader, since state is dereferenced without a null check.
     */
    public synchronized int countRunning(int queueIndex) {
        int count = 0;
        if (queueIndex == 101 || queueIndex == 102) {
            ArrayList arrayList = mediaTasks;
            for (int i = 0; i < arrayList.size(); i++) {
                if (((DownloadEntry) arrayList.get(i)).state.isRunning()) {
                    count++;
                }
            }
        } else {
            ArrayList arrayList2 = otherTasks;
            for (int i = 0; i < arrayList2.size(); i++) {
                if (((DownloadEntry) arrayList2.get(i)).state.isRunning()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the live static list itself, so callers see later changes; any key other than
     * "media" or "other" gives null.
     */
    public synchronized ArrayList getList(String str) {
        if (str.equals("media")) {
            ArrayList arrayList = mediaTasks;
            return arrayList;
        } else if (str.equals("other")) {
            return otherTasks;
        } else {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Only the flag changes; downloaders and lists keep running, and later callbacks simply
        // stop broadcasting.
        this.destroyed = true;
    }

    @Override
    public void onEvent(int i) {
        // Reacts only to event 100, and not at all when network watching is disabled in
        // StoragePaths.
        if (i == 100 && !StoragePaths.networkWatchDisabled) {
            int networkType = Logger.getNetworkType(this.context);
            // On network type 2 with stopOnMobileData set, every entry in either list whose state
            // code is 1001 is stopped. The toast is shown once if at least one entry was stopped.
            if (networkType == 2 && StoragePaths.stopOnMobileData) {
                boolean z = false;
                for (int i2 = 0; mediaTasks != null && i2 < mediaTasks.size(); i2++) {
                    DownloadEntry downloadEntry = (DownloadEntry) mediaTasks.get(i2);
                    if (downloadEntry.state != null && downloadEntry.retryCount == 1001) {
                        downloadEntry.state.stop();
                        z = true;
                    }
                }
                for (int i3 = 0; otherTasks != null && i3 < otherTasks.size(); i3++) {
                    DownloadEntry downloadEntry2 = (DownloadEntry) otherTasks.get(i3);
                    if (downloadEntry2.state != null && downloadEntry2.retryCount == 1001) {
                        downloadEntry2.state.stop();
                        z = true;
                    }
                }
                if (z) {
                    ToastUtil.show2(this.context, this.context.getString(R.string.server_mobile_download_tips), true);
                }
            }
            // On any other positive type with the flag unset, the flag is set and broadcast on
            // channel 1003. Because this runs after the stop check, the new value only affects
            // later events.
            if (networkType > 0 && networkType != 2 && !StoragePaths.stopOnMobileData) {
                StoragePaths.stopOnMobileData = true;
                EventBus2.send(1003, "mobile_download2", CallResult.encode(true));
            }
        }
    }

    @Override
    public byte[] onQuery(int i, String str, byte[] bArr) {
        // Answers only on channel 1002 with a non-empty action and data. Unknown actions, and
        // deletes or switches that match no entry, return null.
        if (i == 1002 && !TextUtils.isEmpty(str) && bArr != null) {
            // Only pauses the matching downloader and answers 200; the entry stays in its list and
            // in the database.
            if (str.equals("delete")) {
                DownloadEntry fromBytes = DownloadEntry.fromBytes(bArr);
                for (int i2 = 0; i2 < mediaTasks.size(); i2++) {
                    DownloadEntry entity = (DownloadEntry) mediaTasks.get(i2);
                    if (entity.sequence == fromBytes.sequence) {
                        if (entity.state != null) {
                            entity.state.pause();
                        }
                        return CallResult.encode(200);
                    }
                }
                for (int i3 = 0; i3 < otherTasks.size(); i3++) {
                    DownloadEntry entity2 = (DownloadEntry) otherTasks.get(i3);
                    if (entity2.sequence == fromBytes.sequence) {
                        if (entity2.state != null) {
                            entity2.state.pause();
                        }
                        return CallResult.encode(200);
                    }
                }
            } else if (str.equals("change_download")) {
                DownloadEntry fromBytes2 = DownloadEntry.fromBytes(bArr);
                for (int i4 = 0; i4 < mediaTasks.size(); i4++) {
                    DownloadEntry downloadEntry = (DownloadEntry) mediaTasks.get(i4);
                    // Only media entries that have a bitrate mode and are not M3U8 can switch
                    // between the multi-thread (1) and single-thread (2) downloader.
                    if (downloadEntry.sequence == fromBytes2.sequence && downloadEntry.bitrate != 0 && downloadEntry.playlistIndex != 2002) {
                        if (downloadEntry.state != null) {
                            // A downloader reporting 1001 is switched in two steps. Here the
                            // bitrate flips, flagV is set and the downloader is stopped; when
                            // updateState later receives 1002 with flagV set, it builds and starts
                            // the downloader for the new bitrate.
                            if (downloadEntry.state.getState() == 1001) {
                                if (downloadEntry.bitrate == 1) {
                                    downloadEntry.bitrate = 2;
                                } else {
                                    downloadEntry.bitrate = 1;
                                }
                                downloadEntry.flagV = true;
                                downloadEntry.state.stop();
                            } else if (downloadEntry.bitrate == 1) {
                                downloadEntry.bitrate = 2;
                                downloadEntry.state = new SingleThreadDownloader(downloadEntry);
                                downloadEntry.state.start();
                            } else {
                                downloadEntry.bitrate = 1;
                                downloadEntry.state = new JsBridgeObject(downloadEntry, Prefs.getInt("thread_count", 3) + 1);
                                downloadEntry.state.start();
                            }
                        }
                        // Answers 200 for a matched entry even when it had no downloader and
                        // nothing changed.
                        return CallResult.encode(200);
                    }
                }
            } else if (str.equals("query_download_max")) {
                // The payload's first decoded value must be an Integer queue type; the answer is
                // countRunning for that type's list.
                return CallResult.encode(Integer.valueOf(countRunning(((Integer) CallResult.decode(bArr)[0]).intValue())));
            } else if (str.equals("query_dl_state")) {
                // Looks the task up in the database by localPath and returns its stored state
                // code, not the in-memory one.
                return CallResult.encode(Integer.valueOf(DownloadDatabase.getInstance().findByIdent2(DownloadEntry.fromBytes(bArr).localPath).retryCount));
            }
        }
        return null;
    }

    @Override
    public void onRequest(EventBus2.BusMessage messageBus) {
        // Dispatches on the action; the list, add, start and stop actions match by prefix, the
        // rest by exact name.
        if (!TextUtils.isEmpty(messageBus.action)) {
            // The text after the first colon selects the list: "get_list:other" answers with
            // otherTasks, on the same channel and action it came in on.
            if (messageBus.action.startsWith("get_list:")) {
                String substring = messageBus.action;
                EventBus2.send(messageBus.channel, messageBus.action, DownloadEntry.listToBytes(getList(substring.substring(substring.indexOf(':') + 1))));
                return;
            }
            if (messageBus.action.startsWith("add_download")) {
                DownloadEntry fromBytes = DownloadEntry.fromBytes(messageBus.data);
                if (fromBytes != null) {
                    // With the foreground service on, a new task goes to the service first, and
                    // addDownload only runs if sending the intent fails.
                    if (StoragePaths.useForegroundService) {
                        stopAllForeground(fromBytes);
                        return;
                    } else {
                        addDownload(fromBytes);
                        return;
                    }
                }
                return;
            }
            if (messageBus.action.startsWith("start_download")) {
                DownloadEntry fromBytes2 = DownloadEntry.fromBytes(messageBus.data);
                // Only queue types 101, 102 and 106 are handled; a start request for any other
                // type is ignored.
                switch (fromBytes2.queueIndex) {
                    case 101:
                    case 102:
                        if (mediaTasks != null) {
                            for (int i = 0; i < mediaTasks.size(); i++) {
                                DownloadEntry entity = (DownloadEntry) mediaTasks.get(i);
                                if (entity.sequence == fromBytes2.sequence) {
                                    // For subscribed users the downloader is set to the configured
                                    // thread number plus one: a setting of 3 gives 4, and setState
                                    // is called only when that differs from getId().
                                    if (Settings.GetSubscriptioned()) {
                                        int threadNumber = Settings.GetThreadNumber() + 1;
                                        if (threadNumber != entity.state.getId()) {
                                            entity.state.setState(threadNumber);
                                        }
                                    }
                                    if (StoragePaths.useForegroundService) {
                                        // With the foreground service on, the listed entry is
                                        // resumed through a RESUME_DOWNLOAD intent instead of
                                        // starting its downloader here.
                                        startForegroundDownload(entity, true);
                                        return;
                                    } else {
                                        entity.state.start();
                                        return;
                                    }
                                }
                            }
                            return;
                        }
                        return;
                    default:
                        if (fromBytes2.queueIndex != 106 || otherTasks == null) {
                            return;
                        }
                        for (int i2 = 0; i2 < otherTasks.size(); i2++) {
                            DownloadEntry downloadEntry = (DownloadEntry) otherTasks.get(i2);
                            if (downloadEntry.sequence == fromBytes2.sequence) {
                                if (StoragePaths.useForegroundService) {
                                    startForegroundDownload(downloadEntry, true);
                                    return;
                                } else {
                                    downloadEntry.state.start();
                                    return;
                                }
                            }
                        }
                        return;
                }
            }
            if (messageBus.action.startsWith("stop_download")) {
                DownloadEntry fromBytes3 = DownloadEntry.fromBytes(messageBus.data);
                // Uses the same matching as start_download: media types search mediaTasks, 106
                // searches otherTasks, and other types are ignored.
                switch (fromBytes3.queueIndex) {
                    case 101:
                    case 102:
                        if (mediaTasks != null) {
                            for (int i3 = 0; i3 < mediaTasks.size(); i3++) {
                                DownloadEntry entity2 = (DownloadEntry) mediaTasks.get(i3);
                                if (entity2.sequence == fromBytes3.sequence) {
                                    if (StoragePaths.useForegroundService) {
                                        stopForegroundDownload(entity2);
                                        return;
                                    }
                                    if (entity2.state != null) {
                                        entity2.state.stop();
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    default:
                        if (fromBytes3.queueIndex != 106 || otherTasks == null) {
                            return;
                        }
                        for (int i4 = 0; i4 < otherTasks.size(); i4++) {
                            DownloadEntry downloadEntry2 = (DownloadEntry) otherTasks.get(i4);
                            if (downloadEntry2.sequence == fromBytes3.sequence) {
                                if (StoragePaths.useForegroundService) {
                                    stopForegroundDownload(downloadEntry2);
                                    return;
                                }
                                if (downloadEntry2.state != null) {
                                    downloadEntry2.state.stop();
                                }
                                return;
                            }
                        }
                        return;
                }
            }
            // Re-runs restoreTasks, which does a full load if the lists are still null (for
            // example once storage access was granted) and otherwise only syncs state codes.
            if (messageBus.action.equals("restart")) {
                Logger.log("Dev restart1");
                restoreTasks();
                Logger.log("Dev restart2");
            } else if (messageBus.action.equals("reset_packing_state")) {
                DownloadEntry fromBytes4 = DownloadEntry.fromBytes(messageBus.data);
                if (fromBytes4 != null && mediaTasks != null) {
                    Iterator it = mediaTasks.iterator();
                    while (it.hasNext()) {
                        DownloadEntry downloadEntry3 = (DownloadEntry) it.next();
                        if (downloadEntry3.sequence == fromBytes4.sequence) {
                            resetPacking(downloadEntry3);
                            return;
                        }
                    }
                }
            } else if (messageBus.action.equals("manual_trigger_merge")) {
                DownloadEntry fromBytes5 = DownloadEntry.fromBytes(messageBus.data);
                if (fromBytes5 != null) {
                    Logger.log("🔧 收到手动触发合并请求: " + fromBytes5.extinfLine);
                    if (mediaTasks != null) {
                        Iterator it2 = mediaTasks.iterator();
                        while (it2.hasNext()) {
                            DownloadEntry downloadEntry4 = (DownloadEntry) it2.next();
                            if (downloadEntry4.sequence == fromBytes5.sequence) {
                                // Only an M3U8 task can be merged on demand; for any other
                                // downloader the request is just logged.
                                if (downloadEntry4.state instanceof M3u8Downloader) {
                                    ((M3u8Downloader) downloadEntry4.state).triggerMerge();
                                    Logger.log("✅ 已触发M3U8手动合并: " + downloadEntry4.extinfLine);
                                } else {
                                    Logger.log("⚠️ 不是M3U8下载器，无法手动触发合并: " + downloadEntry4.extinfLine);
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves a finished download to its final place and rekeys the entry. Media tasks go to
     * mediaDir with the format's extension and a thumbnail; other tasks go to otherDir under their
     * own name. The entry is then marked 1003, persisted, recorded in shareModel, removed from its
     * list and broadcast.
     */
    synchronized void onDLComplete(DownloadEntry entity) {
        Logger.log("🚀🚀🚀 DLManager.onDLComplete 被调用！entity.name=" + entity.extinfLine + ", state=" + entity.retryCount + " 🚀🚀🚀");

        Logger.log("🔍 DLManager完成时详细信息:");
        Logger.log("🔍 - entity.name: '" + entity.extinfLine + "'");
        Logger.log("🔍 - entity.url: '" + entity.uriPath + "'");
        Logger.log("🔍 - entity.ident: '" + entity.localPath + "'");
        Logger.log("🔍 - entity.path: '" + entity.remoteName + "'");
        Logger.log("🔍 - entity.state: " + entity.retryCount);

        File targetDir;
        int shareType;

        Logger.log("Dev onDLComplete entity " + entity.retryCount);

        // The shareModel type is 1 for queue 101, 2 for queue 102, and 4 for other queue types in
        // the branch below.
        switch (entity.queueIndex) {
            case 101:
                targetDir = StoragePaths.mediaDir;
                shareType = 1;
                break;
            case 102:
                targetDir = StoragePaths.mediaDir;
                shareType = 2;
                break;
            default:
                // Other queue types finish here and return. Nothing changes if otherDir or the
                // working file is missing, or the rename fails, and the entry then stays listed
                // with its old state.
                File otherDir = StoragePaths.otherDir;
                if (otherDir != null && otherDir.exists()) {
                    File tmpFile = new File(entity.remoteName);
                    if (tmpFile.exists()) {
                        File targetFile = new File(otherDir, entity.extinfLine);
                        // Collisions are resolved with a numeric prefix: if "a.zip" exists the
                        // next tries are "1_a.zip", "2_a.zip" and so on.
                        for (int i = 1; targetFile.exists(); i++) {
                            targetFile = new File(otherDir, i + "_" + entity.extinfLine);
                        }
                        if (tmpFile.renameTo(targetFile)) {
                            String oldIdent = entity.localPath;
                            // The old localPath is kept in oldIdent because the foreground
                            // service's completion notice is sent with it, while the entry and
                            // database now use the key built from the final file.
                            entity.localPath = CacheKeys.build(targetFile.lastModified(), targetFile.length());
                            entity.extinfLine = targetFile.getName();
                            entity.remoteName = targetFile.getAbsolutePath();
                            entity.isPreload = true;
                            // 1003 marks completion in memory; markComplete stores the new key in
                            // the task's database row.
                            entity.retryCount = 1003;
                            DownloadDatabase.getInstance().markComplete(entity.sequence, entity.localPath);
                            // The share key is the final length and modification time joined by an
                            // underscore: 5000 bytes and time 1234 give "5000_1234".
                            String shareKey = targetFile.length() + "_" + targetFile.lastModified();
                            if (shareModel != null) {
                                shareModel.insert(shareKey, entity.uriPath, 4);
                            }
                            otherTasks.remove(entity);

                            if (!this.destroyed) {
                                EventBus2.send(1002, "update_dl:state", DownloadEntry.toBytes(entity));
                                if (StoragePaths.useForegroundService) {
                                    ForegroundDownloadService.sendDownloadCompleted(getContext(), entity.extinfLine, oldIdent);
                                }
                                Logger.log("🎉 DLManager.onDLComplete: 其他类型下载完成: " + entity.extinfLine);
                                Settings.SetFirstDownload(true);
                            }
                        }
                    }
                }
                return;
        }

        // For media tasks nothing happens, and the entry stays listed, when the target folder or
        // the working path is missing.
        if (targetDir != null && targetDir.exists()) {
            File tmpFile = new File(entity.remoteName);
            if (tmpFile.exists()) {
                // Collisions append a number before the extension: if "clip.ext" exists the next
                // tries are "clip1.ext", "clip2.ext" and so on. The name is chosen before the M3U8
                // source is switched to the merged file.
                File targetFile = new File(targetDir, entity.extinfLine + "." + StructUtils.GetStringByFormat(entity.status, true));
                for (int i = 1; targetFile.exists(); i++) {
                    targetFile = new File(targetDir, entity.extinfLine + i + "." + StructUtils.GetStringByFormat(entity.status, true));
                }
                // M3U8 downloads keep the merged file inside the task folder
                if (entity.queueIndex == 101 && entity.playlistIndex == 2002) {
                    // For M3U8 tasks remoteName is the task folder, so the first existence check
                    // only saw the folder, and the merged file inside must be checked separately.
                    tmpFile = new File(entity.remoteName, "target");
                }
                if (!tmpFile.exists()) {
                    return;
                }
                // A rename can still fail after the collision loop picks a free name, so this
                // retries once with a "cache" plus current-millis name and gives up if that
                // also fails.
                if (!tmpFile.renameTo(targetFile)) {
                    targetFile = new File(targetDir, "cache" + System.currentTimeMillis() + "." + StructUtils.GetStringByFormat(entity.status, true));
                    if (!tmpFile.renameTo(targetFile)) {
                        Logger.log("⚠️ 移动文件失败: " + entity.extinfLine);
                        return;
                    }
                }
                // The size is reset to the merged file's length, since for these tasks fileSize
                // was a count used for progress. The whole task folder is then removed.
                if (entity.queueIndex == 101 && entity.playlistIndex == 2002) {
                    entity.fileSize = targetFile.length();
                    FileUtils.delete(new File(entity.remoteName));
                }

                // A thumbnail from thumbDir is moved to thumbnailDir as "v" followed by the mtime
                // and length (mtime 1234 and length 5000 give "v12345000"). If that rename fails
                // the old thumbnail is deleted.
                File thumbFile = new File(this.thumbDir, entity.localPath);
                if (thumbFile.exists()) {
                    File newThumbFile = new File(StoragePaths.thumbnailDir, "v" + targetFile.lastModified() + targetFile.length());
                    if (thumbFile.renameTo(newThumbFile)) {
                        entity.mapData = newThumbFile.getAbsolutePath();
                    } else {
                        thumbFile.delete();
                    }
                } else if (entity.queueIndex == 101 && targetFile.exists()) {
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(targetFile.getAbsolutePath(), 1);
                    if (thumb != null && !thumb.isRecycled()) {
                        File newThumbFile = new File(StoragePaths.thumbnailDir, "v" + targetFile.lastModified() + targetFile.length());
                        try {
                            if (thumb.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(newThumbFile))) {
                                entity.mapData = newThumbFile.getAbsolutePath();
                            }
                        } catch (Exception e) {
                        } finally {
                            if (!thumb.isRecycled()) {
                                thumb.recycle();
                            }
                        }
                    }
                }

                // Rekeys the entry from the final file's mtime and length, as the other-type
                // branch does, so the database row and shareModel point at the moved file.
                String oldIdent = entity.localPath;
                entity.localPath = CacheKeys.build(targetFile.lastModified(), targetFile.length());
                entity.extinfLine = targetFile.getName();
                entity.remoteName = targetFile.getAbsolutePath();
                entity.isPreload = true;
                entity.retryCount = 1003;
                DownloadDatabase.getInstance().markComplete(entity.sequence, entity.localPath);
                String shareKey = targetFile.length() + "_" + targetFile.lastModified();
                if (shareModel != null) {
                    shareModel.insert(shareKey, entity.uriPath, shareType);
                }
                // Completed entries leave the in-memory lists, while their database row stays with
                // the completed state.
                switch (entity.queueIndex) {
                    case 101:
                    case 102:
                        mediaTasks.remove(entity);
                        break;
                    default:
                        otherTasks.remove(entity);
                        break;
                }

                // When destroyed, the move, rekey and database update still happen; only the
                // broadcast, the service notice and the first-download flag are skipped.
                if (!this.destroyed) {
                    Logger.log("[M3U8-FG] Dev DLmanager entity " + entity.retryCount);
                    EventBus2.send(1002, "update_dl:state", DownloadEntry.toBytes(entity));
                    if (StoragePaths.useForegroundService) {
                        ForegroundDownloadService.sendDownloadCompleted(getContext(), entity.extinfLine, oldIdent);
                    }
                    Logger.log("🎉 [M3U8-FG] DLManager.onDLComplete: 下载真正完成: " + entity.extinfLine);
                    Settings.SetFirstDownload(true);
                }
                Logger.log("[M3U8-FG] Dev DLmanager entity " + entity.retryCount);
            }
        }
    }

    /**
     * Broadcasts the entry so the UI picks up a new mapData path; nothing is sent after onDestroy.
     */
    synchronized void updateThumb(DownloadEntry downloadEntry) {
        if (!this.destroyed) {
            EventBus2.send(1002, "update_dl:thumb", DownloadEntry.toBytes(downloadEntry));
        }
    }

    /**
     * Removes the entry from its list by equals, deletes its running thumbnail for queue 101 and
     * deletes its database row by sequence. The downloaded data and the downloader are left as
     * they are here.
     */
    public synchronized void deleteDownload(DownloadEntry downloadEntry) {
        switch (downloadEntry.queueIndex) {
            case 101:
                mediaTasks.remove(downloadEntry);
                File file = new File(this.thumbDir, downloadEntry.localPath);
                if (file.exists()) {
                    file.delete();
                    break;
                }
                break;
            case 102:
                mediaTasks.remove(downloadEntry);
                break;
            default:
                otherTasks.remove(downloadEntry);
                break;
        }
        DownloadDatabase.getInstance().delete(downloadEntry.sequence);
        Logger.log("🗑️ 下载已删除: " + downloadEntry.extinfLine);
    }

    /**
     * Only code 2005 shows a failure toast; 2003 and every other code are only logged.
     */
    synchronized void onDLError(DownloadEntry downloadEntry, int i) {
        Logger.log("🚀🚀🚀 DLManager.onDLError 被调用！entity.name=" + downloadEntry.extinfLine + ", error=" + i + " 🚀🚀🚀");
        if (i != 2003) {
            if (i == 2005) {
                ToastUtil.show2(this.context, this.context.getString(R.string.str_download_fail), true);
            }
        }
        Logger.log("⚠️ 下载失败，错误码: " + i + ", 文件: " + downloadEntry.extinfLine);
    }

    synchronized void updateLength(DownloadEntry downloadEntry, long j) {
        // The new length is persisted even after onDestroy; only the broadcast is skipped.
        DownloadDatabase.getInstance().updateLength(downloadEntry.sequence, j);
        if (!this.destroyed) {
            EventBus2.send(1002, "update_dl:length", DownloadEntry.toBytes(downloadEntry));
        }
    }

    /**
     * Stores the progress ratio f and the text str on the entry. It makes a thumbnail once a video
     * passes 10%, then broadcasts progress to the UI and to the foreground service.
     */
    public synchronized void onDLRatioChange(DownloadEntry downloadEntry, float f, String str) {
        File file;
        Logger.log("[FG-PROGRESS] 🚀 onDLRatioChange state = " + downloadEntry.retryCount);
        downloadEntry.duration = f;
        downloadEntry.tag = str;
        // The thumbnail branch needs queue 101, progress above 0.1 and no mapData, plus either a
        // non-M3U8 task whose thumbnail file is absent or an M3U8 task. The file is assigned
        // inside the condition because the non-M3U8 branch writes to it.
        if (downloadEntry.queueIndex == 101 && f > 0.1f && TextUtils.isEmpty(downloadEntry.mapData) && ((!(file = new File(this.thumbDir, downloadEntry.localPath)).exists() && downloadEntry.playlistIndex != 2002) || (downloadEntry.playlistIndex == 2002 && TextUtils.isEmpty(downloadEntry.mapData)))) {
            if (downloadEntry.playlistIndex == 2002) {
                // M3U8 tasks take their frame from a file inside the task folder through
                // generateThumbnail.
                generateThumbnail(downloadEntry);
            } else {
                // Other videos take their frame from the partly written file at remoteName and
                // write it to thumbDir under localPath.
                File file2 = new File(downloadEntry.remoteName);
                if (file2.exists()) {
                    Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(file2.getAbsolutePath(), 1);
                    if (videoThumbnail != null && !videoThumbnail.isRecycled()) {
                        try {
                            if (videoThumbnail.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file))) {
                                downloadEntry.mapData = file.getAbsolutePath();
                                updateThumb(downloadEntry);
                            }
                        } catch (Exception e) {
                        } catch (Throwable th) {
                            if (!videoThumbnail.isRecycled()) {
                                videoThumbnail.recycle();
                            }
                            throw th;
                        }
                        if (!videoThumbnail.isRecycled()) {
                            videoThumbnail.recycle();
                        }
                    }
                }
            }
        }
        if (!this.destroyed) {
            Logger.log("Dev upate UI onDLRatioChange entity.id = " + downloadEntry.sequence + "===entity.state = " + downloadEntry.retryCount);
            
            // 检查通知权限
            if (NotificationPermissionHelper.hasNotificationPermission(this.context)) {
                int progress = (int)(f * 100);
                long downloadedBytes = (long)(downloadEntry.fileSize * f);
                // 清理文件名用于显示（移除扩展名）
                String displayName = downloadEntry.extinfLine;
                // Only a dot after the first character counts, so a name like ".mp4" is kept
                // whole; "Clip.MKV" lowercases to ".mkv" and becomes "Clip".
                int lastDotIndex = displayName.lastIndexOf('.');
                if (lastDotIndex > 0) {
                    String extension = displayName.substring(lastDotIndex).toLowerCase();
                    if (extension.equals(".mp4") || extension.equals(".ts") || 
                        extension.equals(".m4v") || extension.equals(".avi") || 
                        extension.equals(".mkv") || extension.equals(".flv")) {
                        displayName = displayName.substring(0, lastDotIndex);
                    }
                }
                
                Logger.log("🔄 DLManager.onDLRatioChange: " + downloadEntry.extinfLine + " → " + displayName + 
                        " progress=" + f + " (" + progress + "%), downloaded=" + downloadedBytes + 
                        ", total=" + downloadEntry.fileSize + ", speed=" + str);
                
            } else {
                Logger.log("⚠️ DLManager.onDLRatioChange: 无通知权限，跳过WorkManager进度更新: " + downloadEntry.extinfLine);
            }
            
            EventBus2.send(1002, "update_dl:progress", DownloadEntry.toBytes(downloadEntry));
            // Downloaded bytes are estimated from the ratio: a 200,000,000-byte task at 0.25
            // reports 50,000,000.
            sendProgress(downloadEntry, f, (long)(downloadEntry.fileSize * f));
        }
    }


    /**
     * Records a new state code on the entry, handles the bitrate switch started by change_download
     * and the start of packing, then persists and broadcasts. When destroyed, the code changes in
     * memory only.
     */
    public synchronized void updateState(DownloadEntry downloadEntry, int i) {
        Logger.log("DEV_DLmanager state= " + i);
        downloadEntry.retryCount = i;
        // rank is overwritten with the entry's hashCode on every state change.
        downloadEntry.rank = downloadEntry.hashCode();
        if (!this.destroyed) {
            if (i == 1002) {
                // 1002 with a bitrate mode and flagV set completes a switch requested through
                // change_download. flagV is cleared first, so a later 1002 does not rebuild again.
                if (downloadEntry.bitrate == 0 || !downloadEntry.flagV) {
                    Logger.log("⚠️ 下载失败，错误码: 300, 文件: " + downloadEntry.extinfLine);
                } else {
                    downloadEntry.flagV = false;
                    if (downloadEntry.bitrate == 1) {
                        downloadEntry.state = new JsBridgeObject(downloadEntry, Prefs.getInt("thread_count", 3) + 1);
                        downloadEntry.state.start();
                    } else if (downloadEntry.bitrate == 2) {
                        downloadEntry.state = new SingleThreadDownloader(downloadEntry);
                        downloadEntry.state.start();
                    }
                }
            } else if (i == 1005) {
                Logger.log("Dev DLmanager STATE_PACK1");
                for (int i2 = 0; i2 < mediaTasks.size(); i2++) {
                    DownloadEntry entity = (DownloadEntry) mediaTasks.get(i2);
                    if (entity.sequence == downloadEntry.sequence) {
                        entity.retryCount = i;
                        entity.complete = true;
                        break;
                    }
                }
                Logger.log("Dev_DLmanager STATE_PACK2");
                Logger.log("Dev_DLmanager entity.state = " + downloadEntry.retryCount);
            }
            Logger.log("DEV_DLmanager upate UI update_dl:state entity.id = " + downloadEntry.sequence + "===entity.state = " + downloadEntry.retryCount);
            DownloadDatabase.getInstance().updateState(downloadEntry.sequence, downloadEntry.retryCount);
            EventBus2.send(1002, "update_dl:state", DownloadEntry.toBytes(downloadEntry));
        } else {
            Logger.log("DEV_DLmanager isDestroy= " + this.destroyed);
        }
    }

    /**
     * Same update as updateState (code, rank, database and broadcast) without the 1002 switch or
     * 1005 packing handling.
     */
    synchronized void saveState(DownloadEntry downloadEntry, int i) {
        downloadEntry.retryCount = i;
        downloadEntry.rank = downloadEntry.hashCode();
        if (!this.destroyed) {
            DownloadDatabase.getInstance().updateState(downloadEntry.sequence, downloadEntry.retryCount);
            EventBus2.send(1002, "update_dl:state", DownloadEntry.toBytes(downloadEntry));
        }
    }

    /**
     * Does nothing unless the entry is in state 1005. Unlike resetStuckPacking it ignores the
     * complete flag, and it confirms with a toast.
     */
    public synchronized void resetPacking(DownloadEntry downloadEntry) {
        if (downloadEntry != null) {
            if (downloadEntry.retryCount == 1005) {
                Logger.log("🔧 手动重置打包状态: " + downloadEntry.extinfLine);
                downloadEntry.retryCount = 1002;
                downloadEntry.complete = false;
                downloadEntry.duration = 0.0f;
                Logger.log("✅ 重置打包状态完成");
                DownloadDatabase.getInstance().updateState(downloadEntry.sequence, downloadEntry.retryCount);
                EventBus2.send(1002, "update_dl:state", DownloadEntry.toBytes(downloadEntry));
                if (this.context != null) {
                    ToastUtil.show2(this.context, "已重置打包状态，可以重新下载", false);
                }
            }
        }
    }

    /**
     * Sets 1001 in memory only, replaces the first listed entry with the same localPath by this
     * object and puts it at the front. It then builds a downloader with the same rules as
     * addDownload and starts it; any exception, including a null localPath in a listed entry, is
     * only logged.
     */
    public synchronized void resumeDownload(DownloadEntry entity) {
        try {
            Logger.log("[FG-DL] 🔧 为继续下载创建下载器: " + entity.extinfLine);
            
            entity.retryCount = 1001;
            
            switch (entity.queueIndex) {
                case 101:
                case 102:
                    // 安全的移除操作，使用迭代器避免ConcurrentModificationException
                    Iterator<DownloadEntry> mediaIterator = mediaTasks.iterator();
                    while (mediaIterator.hasNext()) {
                        DownloadEntry mediaEntry = mediaIterator.next();
                        if (mediaEntry.localPath.equals(entity.localPath)) {
                            mediaIterator.remove();
                            Logger.log("[FG-DL] 🗑️ 清理重复的dlMedia entity: " + mediaEntry.extinfLine + " (ident: " + mediaEntry.localPath + ")");
                            break;
                        }
                    }
                    mediaTasks.add(0, entity);
                    break;
                default:
                    // 安全的移除操作，使用迭代器避免ConcurrentModificationException
                    Iterator<DownloadEntry> othersIterator = otherTasks.iterator();
                    while (othersIterator.hasNext()) {
                        DownloadEntry othersEntry = othersIterator.next();
                        if (othersEntry.localPath.equals(entity.localPath)) {
                            othersIterator.remove();
                            Logger.log("[FG-DL] 🗑️ 清理重复的dlOthers entity: " + othersEntry.extinfLine + " (ident: " + othersEntry.localPath + ")");
                            break;
                        }
                    }
                    otherTasks.add(0, entity);
                    break;
            }
            
            if (entity.playlistIndex == 2002) {
                if (entity.bitrate == 1) {
                    entity.state = new M3u8Downloader(entity, Prefs.getInt("thread_count", 5) + 1);
                } else {
                    entity.state = new M3u8Downloader(entity);
                }
            } else if (entity.queueIndex == 102) {
                entity.state = new SingleThreadDownloader(entity);
            } else if (entity.bitrate == 2) {
                entity.state = new SingleThreadDownloader(entity);
                entity.bitrate = 2;
            } else {
                entity.state = new JsBridgeObject(entity, Prefs.getInt("thread_count", 3) + 1);
                entity.bitrate = 1;
            }
            
            if (entity.state != null) {
                entity.state.start();
                Logger.log("[FG-DL] ✅ 下载器已启动: " + entity.extinfLine);
            } else {
                Logger.log("[FG-DL] ❌ 无法创建下载器: " + entity.extinfLine);
            }
            
        } catch (Exception e) {
            Logger.log("[FG-DL] ❌ 创建下载器失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Background thread that drains the pack queue, waking at least every 30 seconds
    private static class PackWorker extends Thread {
        /**
         * Static and shared by every PackWorker; when it is set, an interrupt reports a merge
         * failure for that entry.
         */
        private static DownloadEntry pendingEntity;

        private PackWorker() {
        }

        /**
         * Puts the entry back to 1002 with progress 0 and goes through updateState, so the code is
         * persisted and broadcast. An entry that still has flagV set would also get a new
         * downloader there.
         */
        private void onMergeFailed(DownloadEntry downloadEntry, String str) {
            Logger.log("❌ 视频合并失败: " + downloadEntry.extinfLine + ", 原因: " + str);
            downloadEntry.retryCount = 1002;
            downloadEntry.complete = false;
            downloadEntry.duration = 0.0f;
            DownloadManager.getInstance().updateState(downloadEntry, 1002);
            Context context = DownloadManager.getInstance().getContext();
            if (context != null) {
                ToastUtil.show2(context, "视频合并失败: " + str, true);
            }
        }

        @Override
        public void run() {
            // The outer loop starts over after an interrupt, so the thread keeps serving the queue
            // for the life of the process.
            while (true) {
                try {
                    while (true) {
                        ConcurrentLinkedQueue queue = DownloadManager.getPackQueue();
                        // wait must be called while holding the queue's monitor; wait(30000)
                        // releases it while sleeping, and the loop then rechecks for items.
                        synchronized (queue) {
                            if (DownloadManager.getPackQueue().isEmpty()) {
                                DownloadManager.getPackQueue().wait(30000L);
                                continue;
                            }
                            // Takes one item per pass and hands it on while still holding the
                            // monitor.
                            android.support.v4.media.session.b_2.a(DownloadManager.getPackQueue().poll());
                        }
                    }
                } catch (InterruptedException e) {
                    Logger.log("⚠️ PackWorker线程被中断: " + e.getMessage());
                    DownloadEntry entity = pendingEntity;
                    if (entity != null) {
                        onMergeFailed(entity, "线程被中断");
                    }
                }
            }
        }
    }
}
