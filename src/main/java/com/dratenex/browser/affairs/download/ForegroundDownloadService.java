/*
 * Runs downloads inside a started Android foreground service and mirrors their progress in
 * notifications. Start and resume intents are unpacked into a DownloadEntry and handed to the
 * DownloadManager singleton. Progress arrives separately, as Messages on a main-thread Handler
 * reached through the static Messenger. Each progress message creates or updates a DownloadTask in
 * activeDownloads, keyed by download id, and then redraws one summary notification plus one
 * notification per task. Stop and completion intents remove a task by id or, lacking an id, by
 * file name, and the service stops itself once activeDownloads is empty.
 */
package com.dratenex.browser.affairs.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.core.app.NotificationCompat;

import app.download.DownloadEntry;
import app.download.DownloadManager;
import app.download.NotificationChannelFactory;

import com.dratenex.browser.R;
import com.dratenex.browser.primary.AcyMain;

import app.util.Logger;

import storage.StoragePaths;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 前台下载服务 - 多文件下载版本
 * 负责执行下载、进度反馈和生命周期管理
 *
 * 支持多文件同时下载和独立通知显示
 */
public class ForegroundDownloadService extends Service {

    /**
     * One channel id is shared by the channel created on API 26+ and by both the summary and
     * per-task builders, so all of those notifications get the sound, vibration and badge settings
     * chosen in createNotificationChannel.
     */
    private static final String CHANNEL_ID = "download_channel";
    /**
     * Id of the summary notification, passed to startForeground and reused for every later summary
     * update; per-task ids from hashNotificationId fall in 2000 to 9999, so they can never replace
     * it.
     */
    private static final int SERVICE_NOTIFICATION_ID = 1001;
    /**
     * Static so other code can reach the service's Handler through getMessenger without binding,
     * since onBind returns null; it is null before onCreate and again after onDestroy.
     */
    private static Messenger messenger;
    /**
     * Set true at the end of onCreate, even if startForeground threw, and set false in onDestroy
     * and when the last tracked download completes.
     */
    private static boolean isRunning = false;
    private NotificationManager notificationManager;
    private Handler handler;
    /**
     * Maps download id to DownloadTask and is raw-typed, so every read casts. Entries are added
     * only in handleProgressMessage, so a download appears here from its first progress message,
     * not from its start intent. ConcurrentHashMap accepts no null keys, and it lets the loops
     * below delete entries through the values iterator.
     */
    private final Map activeDownloads = new ConcurrentHashMap<>();

    /**
     * Returns null so the service cannot be bound; it is reached only through startService intents
     * and the static Messenger.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 添加调试日志：服务生命周期分析
        int sdkVersion = Build.VERSION.SDK_INT;
        Logger.log("🚀 [FG_DEBUG] 前台下载服务启动 - Android " + sdkVersion);

        // Must be fetched before createNotificationChannel and any notify call, because all of
        // them use it.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Logger.log("🔧 [FG_DEBUG] NotificationManager获取: " + (notificationManager != null ? "成功" : "失败"));

        // The channel has to exist before startForeground posts the initial notification, which
        // targets CHANNEL_ID.
        createNotificationChannel();
        initMessenger();

        // Create and start foreground notification immediately
        Notification initialNotification = buildInitialNotification();
        Logger.log("🔔 [FG_DEBUG] 创建通知完成，准备调用startForeground(ID=" + SERVICE_NOTIFICATION_ID + ")");

        // 添加调试日志：startForeground调用分析
        try {
            // From API 34 the three-argument overload is used, passing a foreground service type
            // along with the notification; older versions use the two-argument form. A failure is
            // only logged, so onCreate still finishes and marks the service running.
            if (sdkVersion >= 34) { // Android 14+
                startForeground(SERVICE_NOTIFICATION_ID, initialNotification, 1);
                Logger.log("✅ [FG_DEBUG] startForeground调用成功 (Android " + sdkVersion + " - 使用DATA_SYNC类型)");
            } else { // Android 14以下
                startForeground(SERVICE_NOTIFICATION_ID, initialNotification);
                Logger.log("✅ [FG_DEBUG] startForeground调用成功 (Android " + sdkVersion + " - 标准调用)");
            }
        } catch (Exception e) {
            Logger.log("❌ [FG_DEBUG] startForeground调用失败: " + e.getMessage());
            e.printStackTrace();
        }

        isRunning = true;
        Logger.log("🎯 [FG_DEBUG] 前台服务状态设置为运行中");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearMessenger();
        clearAllNotifications();
        isRunning = false;
        Logger.log("🛑 前台下载服务停止");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored. The intent action selects start, resume or stop. Only when it
        // matches none of them is the "action" extra read, which is how the intents from
        // sendDownloadCompleted, built without an intent action, reach handleDownloadCompleted.
        if (intent != null) {
            String action = intent.getAction();
            if ("START_DOWNLOAD".equals(action)) {
                handleStartRequest(intent);
            } else if ("RESUME_DOWNLOAD".equals(action)) {
                handleResumeRequest(intent);
            } else if ("STOP_DOWNLOAD".equals(action)) {
                handleStopRequest(intent);
            } else {
                String legacyAction = intent.getStringExtra("action");
                if ("DOWNLOAD_COMPLETED".equals(legacyAction)) {
                    handleDownloadCompleted(intent);
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending, so tracked progress is not restored.
        return START_NOT_STICKY;
    }

    /**
     * Handle request to stop downloading.
     */
    private void handleStopRequest(Intent intent) {
        // Looks up the task by download_id when one is given, otherwise takes the first task whose
        // file name equals file_name. Only the tracking entry and its notification are dropped
        // here; nothing is sent to the DownloadManager. Any exception is logged and swallowed.
        try {
            String downloadId = intent.getStringExtra("download_id");
            String fileName = intent.getStringExtra("file_name");

            Logger.log("[FG-STOP] 🛑 处理停止下载请求: " + fileName + " (ID: " + downloadId + ")");

            // 清理指定下载的通知
            DownloadTask task = null;

            // 如果有downloadId，直接通过ID匹配
            if (downloadId != null) {
                task = (DownloadTask) activeDownloads.remove(downloadId);
            } else {
                // 通过文件名匹配
                for (Iterator iterator = activeDownloads.values().iterator(); iterator.hasNext();) {
                    DownloadTask current = (DownloadTask) iterator.next();
                    if (current.fileName.equals(fileName)) {
                        task = current;
                        // Removing through the values iterator deletes the entry from the map
                        // itself, and the break stops at the first match, so of two tasks with the
                        // same file name only one is removed.
                        iterator.remove();
                        break;
                    }
                }
            }

            if (task != null) {
                // 取消该任务的通知
                notificationManager.cancel(task.notificationId);
                Logger.log("[FG-STOP] ✅ 已清理停止下载的独立通知: " + task.fileName + " (通知ID: " + task.notificationId + ")");
            } else {
                Logger.log("[FG-STOP] ⚠️ 未找到对应的下载信息: " + fileName);
            }

            // 检查是否还有活跃下载
            if (activeDownloads.isEmpty()) {
                // Because tasks are added only by progress messages, a stop that arrives before
                // any progress finds the map empty and ends the service; stopForeground(true) also
                // removes the summary notification.
                Logger.log("[FG-STOP] 📴 没有活跃下载，停止前台服务");
                stopForeground(true);
                stopSelf();
            } else {
                Logger.log("[FG-STOP] 🔄 还有 " + activeDownloads.size() + " 个下载，更新管理通知");
                // 更新管理通知
                Notification managerNotification = buildManagerNotification();
                notificationManager.notify(SERVICE_NOTIFICATION_ID, managerNotification);
            }
        } catch (Exception e) {
            Logger.log("[FG-STOP] ❌ 处理停止下载失败: " + e.getMessage());
        }
    }

    /**
     * 在前台服务中执行新下载
     */
    private void submitNewDownload(DownloadEntry entity) {
        // Hands a new entry to the DownloadManager singleton through addDownload. A null manager
        // or any exception is only logged, so the caller gets no signal of failure.
        try {
            Logger.log("[FG-DL] 📁 开始在前台服务中执行下载: " + entity.extinfLine);

            // 获取DLManager实例
            DownloadManager dlManager = DownloadManager.getInstance();
            if (dlManager != null) {
                // 直接在前台服务中执行下载
                dlManager.addDownload(entity);
                Logger.log("[FG-DL] ✅ 下载任务已提交给DLManager");
            } else {
                Logger.log("[FG-DL] ❌ 无法获取DLManager实例");
            }

        } catch (Exception e) {
            Logger.log("[FG-DL] ❌ 在前台服务中执行下载失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 在前台服务中执行继续下载
     */
    private void submitResumeDownload(DownloadEntry entity) {
        // Same as submitNewDownload except that the entry goes to resumeDownload; the log texts
        // are identical on both paths.
        try {
            Logger.log("[FG-DL] 📁 开始在前台服务中执行下载: " + entity.extinfLine);

            // 获取DLManager实例
            DownloadManager dlManager = DownloadManager.getInstance();
            if (dlManager != null) {
                // 直接在前台服务中执行下载
                dlManager.resumeDownload(entity);
                Logger.log("[FG-DL] ✅ 下载任务已提交给DLManager");
            } else {
                Logger.log("[FG-DL] ❌ 无法获取DLManager实例");
            }

        } catch (Exception e) {
            Logger.log("[FG-DL] ❌ 在前台服务中执行下载失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The first foreground notification is the summary notification; with nothing tracked yet, it
     * shows the service-running text.
     */
    private Notification buildInitialNotification() {
        // 显示下载管理通知
        return buildManagerNotification();
    }

    /**
     * 统一的通知构建方法
     */
    private Notification buildProgressNotification(DownloadTask task) {
        // Picks one of three layouts from the task's numbers. With a known total, the text is
        // downloaded over total, so 1536 of 3072 bytes gives "1.5 KB / 3.0 KB", with a determinate
        // bar out of 100. With no total but progress above zero, it shows the percentage, such as
        // "42% (1.5 KB)", adding the byte count only when it is positive. Otherwise an
        // indeterminate bar is shown. Progress is drawn against a maximum of 100, so senders must
        // report it as a percentage.
        Intent intent = new Intent(this, AcyMain.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing AcyMain instance forward and hands it the
        // intent instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Both builders create this same intent with request code 0, so the system resolves them
        // to one PendingIntent; FLAG_IMMUTABLE stops whoever fires it from filling in or altering
        // the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .s(R.drawable.ic_download)
                .h(pendingIntent)
                .o(true)
                .f(NotificationCompat.CATEGORY_PROGRESS)
                .t(null)
                .w(null)
                .p(true)
                .q(NotificationCompat.PRIORITY_DEFAULT);

        builder.j(task.fileName);

        if (task.totalBytes > 0) {
            builder.i(String.format("%s / %s", formatBytes(task.downloadedBytes), formatBytes(task.totalBytes)))
                    .setProgress(100, task.progress, false);
        } else if (task.progress > 0) {
            String progressText = String.format("%d%%", task.progress);
            if (task.downloadedBytes > 0) {
                progressText += String.format(" (%s)", formatBytes(task.downloadedBytes));
            }
            builder.i(progressText)
                    .setProgress(100, task.progress, false);
        } else {
            builder.i("准备下载...")
                    .setProgress(0, 0, true);
        }

        return builder.build();
    }

    /**
     * 构建下载管理通知
     */
    private Notification buildManagerNotification() {
        // 添加调试日志
        Logger.log("🔔 [FG-MANAGER] 创建下载管理通知");
        
        // 创建点击通知打开应用的Intent
        Intent intent = new Intent(this, AcyMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        // 使用NotificationCompat.Builder - 常驻静默通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .s(R.drawable.ic_download)
                .h(pendingIntent)
                .o(true) // 设置为ongoing，不可滑动清除
                .f(NotificationCompat.CATEGORY_SERVICE)
                .t(null) // 禁用声音
                .w(null) // 禁用振动
                .p(true) // 静默通知
                .q(NotificationCompat.PRIORITY_LOW);

        // The count comes from the live map, so it reflects tasks known from progress messages,
        // not downloads merely requested. Both branches use the same title and hide the bar by
        // passing a zero maximum; only the body text differs.
        int downloadCount = activeDownloads.size();

        if (downloadCount > 0) {
            builder.j(getString(R.string.str_foreground_manager))
                    .i(getString(R.string.str_download_Managing) + downloadCount + getString(R.string.str_download_tasks))
                    .setProgress(0, 0, false); // 无进度条
        } else {
            // 无下载任务时显示服务运行中
            builder.j(getString(R.string.str_foreground_manager))
                    .i(getString(R.string.str_download_service_running))
                    .setProgress(0, 0, false);
        }

        return builder.build();
    }

    /**
     * Rebuilds a DownloadEntry from the same extras that handleStartRequest reads and passes it to
     * submitResumeDownload. Missing int extras fall back to 0, except entity_thread_type, which
     * defaults to 1; missing strings stay null. The extra keys do not match the field names
     * (entity_format goes to status, entity_path to remoteName, entity_ident to localPath), so
     * senders must use exactly these keys.
     */
    private void handleResumeRequest(Intent intent) {
        try {
            Logger.log("[FG-DL] 🔄 开始处理RESUME_DOWNLOAD请求");
            DownloadEntry entity = new DownloadEntry();
            entity.status = intent.getIntExtra("entity_format", 0);
            entity.extinfLine = intent.getStringExtra("entity_name");
            entity.uriPath = intent.getStringExtra("entity_url");
            entity.remoteName = intent.getStringExtra("entity_path");
            entity.queueIndex = intent.getIntExtra("entity_type", 0);
            entity.playlistIndex = intent.getIntExtra("entity_category", 0);
            entity.sequence = intent.getIntExtra("entity_id", 0);
            entity.localPath = intent.getStringExtra("entity_ident");
            entity.bitrate = intent.getIntExtra("entity_thread_type", 1);
            Logger.log("[FG-DL] 📋 继续下载信息: " + entity.extinfLine + " (类型:" + entity.queueIndex + ", 分类:" + entity.playlistIndex + ")");
            submitResumeDownload(entity);
        } catch (Exception e) {
            Logger.log("[FG-DL] ❌ 处理RESUME_DOWNLOAD失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Uses the same extra-to-field mapping and defaults as handleResumeRequest; the only
     * difference is that the entry goes to addDownload via submitNewDownload. Failures are logged
     * and the service keeps running.
     */
    private void handleStartRequest(Intent intent) {
        try {
            Logger.log("[FG-DL] 🚀 开始处理START_DOWNLOAD请求");
            DownloadEntry entity = new DownloadEntry();
            entity.extinfLine = intent.getStringExtra("entity_name");
            entity.uriPath = intent.getStringExtra("entity_url");
            entity.status = intent.getIntExtra("entity_format", 0);
            entity.remoteName = intent.getStringExtra("entity_path");
            entity.queueIndex = intent.getIntExtra("entity_type", 0);
            entity.playlistIndex = intent.getIntExtra("entity_category", 0);
            entity.sequence = intent.getIntExtra("entity_id", 0);
            entity.localPath = intent.getStringExtra("entity_ident");
            entity.bitrate = intent.getIntExtra("entity_thread_type", 1);
            Logger.log("[FG-DL] 📋 下载信息: " + entity.extinfLine + " (类型:" + entity.queueIndex + ", 分类:" + entity.playlistIndex + ")");
            submitNewDownload(entity);
        } catch (Exception e) {
            Logger.log("[FG-DL] ❌ 处理START_DOWNLOAD失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Called after every progress message, on the main thread. It reposts the summary and then
     * every tracked task's notification, so the work grows with the number of tracked downloads.
     * Posting with an id that is already shown replaces that notification instead of adding
     * another.
     */
    private void refreshNotifications() {
        try {
            // 更新下载管理通知
            Notification managerNotification = buildManagerNotification();
            notificationManager.notify(SERVICE_NOTIFICATION_ID, managerNotification);

            // 更新每个下载任务的独立通知
            for (Iterator iterator = activeDownloads.values().iterator(); iterator.hasNext();) {
                DownloadTask task = (DownloadTask) iterator.next();
                Notification notification = buildProgressNotification(task);
                notificationManager.notify(task.notificationId, notification);
            }

            activeDownloads.size();
        } catch (Exception e) {
            Logger.log("[FG-INDIVIDUAL] ❌ 更新独立下载通知失败: " + e.getMessage());
        }
    }

    /**
     * Runs when the intent from sendDownloadCompleted arrives. The task is matched by download_id,
     * or by file name when the id is null, and its per-task notification is cancelled. A
     * completion for an unknown download is logged but still reaches the emptiness check, so it
     * stops the service when nothing else is tracked.
     */
    private void handleDownloadCompleted(Intent intent) {
        String fileName = intent.getStringExtra("file_name");
        String downloadId = intent.getStringExtra("download_id");

        Logger.log("✅ [FG-MULTI] 下载完成通知: " + fileName + " (ID: " + downloadId + ")");

        // 从多文件下载跟踪中移除已完成的下载
        DownloadTask task = null;
        if (downloadId != null) {
            // 通过ID精确匹配移除
            task = (DownloadTask) activeDownloads.remove(downloadId);
            if (task != null) {
                // 取消该任务的独立通知
                notificationManager.cancel(task.notificationId);
                Logger.log("✅ [FG-INDIVIDUAL] 已清理完成下载的独立通知: " + task.fileName + " (通知ID: " + task.notificationId + ")");
            }
        } else {
            // 通过文件名匹配移除
            for (Iterator iterator = activeDownloads.values().iterator(); iterator.hasNext();) {
                DownloadTask current = (DownloadTask) iterator.next();
                if (current.fileName.equals(fileName)) {
                    task = current;
                    iterator.remove();
                    notificationManager.cancel(current.notificationId);
                    Logger.log("✅ [FG-INDIVIDUAL] 已清理完成下载的独立通知: " + current.fileName + " (通知ID: " + current.notificationId + ")");
                    break;
                }
            }
        }

        if (task != null) {
            Logger.log("✅ [FG-MULTI] 下载已从跟踪中移除: " + task.fileName + " (剩余下载: " + activeDownloads.size() + ")");
        } else {
            Logger.log("⚠️ [FG-MULTI] 未找到对应的下载信息: " + fileName);
        }

        // 检查是否还有活跃下载
        if (activeDownloads.isEmpty()) {
            Logger.log("🛑 [FG-MULTI] 没有活跃下载，停止前台服务");
            // Unlike the stop path, this path also clears isRunning at once instead of leaving it
            // to onDestroy; stopForeground(true) drops the summary notification before stopSelf
            // ends the service.
            stopForeground(true);
            stopSelf();
            isRunning = false;
            Logger.log("✅ [FG-MULTI] 前台下载服务已停止");
        } else {
            // 还有其他下载，更新管理通知
            Notification managerNotification = buildManagerNotification();
            notificationManager.notify(SERVICE_NOTIFICATION_ID, managerNotification);
            Logger.log("🔄 [FG-INDIVIDUAL] 还有 " + activeDownloads.size() + " 个下载，已更新管理通知");
        }
    }

    /**
     * 清理所有通知
     */
    private void clearAllNotifications() {
        // Cancels every per-task notification and then empties the map; an exception partway is
        // logged, leaving any remaining entries in place.
        try {
            for (Iterator iterator = activeDownloads.values().iterator(); iterator.hasNext();) {
                DownloadTask task = (DownloadTask) iterator.next();
                notificationManager.cancel(task.notificationId);
            }
            activeDownloads.clear();
            Logger.log("[FG-CLEANUP] ✅ 已清理所有下载通知");
        } catch (Exception e) {
            Logger.log("[FG-CLEANUP] ❌ 清理所有下载通知失败: " + e.getMessage());
        }
    }

    // ==================== IPC机制实现 ====================
    /**
     * 初始化前台服务Messenger用于接收下载进度
     */
    private void initMessenger() {
        try {
            // The Handler uses the main looper, the same thread that runs the service callbacks,
            // so progress updates, intent handling and notification rebuilds never run
            // concurrently with each other.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Message code 1001 marks a progress update; every other code goes to the
                    // default Handler path.
                    if (msg.what == 1001) {
                        // 下载进度更新
                        handleProgressMessage(msg);
                    } else {
                        super.handleMessage(msg);
                    }
                }
            };

            messenger = new Messenger(handler);
            Logger.log("🔧 [FG-PROGRESS] Messenger已初始化");

        } catch (Exception e) {
            Logger.log("⚠️ [FG-PROGRESS] 初始化Messenger失败: " + e.getMessage());
        }
    }

    /**
     * 处理下载进度消息
     */
    private void handleProgressMessage(Message msg) {
        // Reads the id, name, url, percent and byte counts from the message's data bundle; absent
        // int and long keys read as 0. The first message for an id creates a DownloadTask, whose
        // name, url and notification id then stay fixed; later messages only overwrite progress
        // and the two byte counts. A null download_id cannot be a ConcurrentHashMap key, so such a
        // message fails and is only logged.
        try {
            BaseBundle progressBundle = msg.getData();
            String downloadId = progressBundle.getString("download_id");
            String fileName = progressBundle.getString("download_name");
            String downloadUrl = progressBundle.getString("download_url");
            int progress = progressBundle.getInt("progress");
            long downloadedBytes = progressBundle.getLong("downloaded_bytes");
            long totalBytes = progressBundle.getLong("total_bytes");

            // 更新下载任务状态
            DownloadTask task = (DownloadTask) activeDownloads.get(downloadId);
            if (task == null) {
                task = new DownloadTask(downloadId, fileName, downloadUrl);
                activeDownloads.put(downloadId, task);
                Logger.log("[FG-PROGRESS] 🆕 新增下载跟踪: " + fileName);
            }

            task.progress = progress;
            task.downloadedBytes = downloadedBytes;
            task.totalBytes = totalBytes;

            // 同步更新通知
            refreshNotifications();

        } catch (Exception e) {
            Logger.log("⚠️ [FG-PROGRESS] 处理进度消息失败: " + e.getMessage());
        }
    }

    /**
     * 获取Messenger给外部使用
     */
    public static Messenger getMessenger() {
        // Returns null when no service instance is running, so senders must check the result
        // before calling send.
        return messenger;
    }

    /**
     * 清理Messenger
     */
    private void clearMessenger() {
        // Clearing the static field stops new senders from obtaining the Messenger; messages
        // already queued on the Handler are not removed.
        try {
            messenger = null;
            handler = null;
            Logger.log("🔧 [FG-PROGRESS] Messenger已清理");
        } catch (Exception e) {
            Logger.log("⚠️ [FG-PROGRESS] 清理Messenger失败: " + e.getMessage());
        }
    }

    // ==================== 其他方法 ====================

    /**
     * 发送下载完成通知
     */
    public static void sendDownloadCompleted(Context context, String fileName, String downloadId) {
        // Does nothing when StoragePaths.foregroundServiceEnabled is false. Otherwise the
        // completion travels as an "action" extra on an intent without an intent action. Because
        // it goes through startService, a missing instance is created first, posts its summary in
        // onCreate, then finds no tracked task and stops.
        if (!StoragePaths.foregroundServiceEnabled) {
            return;
        }

        Logger.log("[FG-DOWNLOAD_COMPLETED] 📊 收到下载完成: " + fileName + "(ID: " + downloadId + ")");

        Intent intent = new Intent(context, ForegroundDownloadService.class);
        intent.putExtra("action", "DOWNLOAD_COMPLETED");
        intent.putExtra("file_name", fileName);
        intent.putExtra("download_id", downloadId);
        context.startService(intent);
    }

    /**
     * 计算通知ID，用于多文件同时显示不同通知
     */
    private static int hashNotificationId(String downloadId) {
        // Maps a download id into 2000 to 9999. Java's remainder keeps the sign of the hash, so
        // abs is applied afterwards: a hash of -12345 gives -4345, then 4345, then 6345.
        return Math.abs(downloadId.hashCode() % 8000) + 2000;
    }

    private void createNotificationChannel() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Channels exist only from API 26; below that, NotificationCompat ignores the builder's
        // channel id.
        if (sdkVersion >= 26) {
            Logger.log("📱 [FG_DEBUG] Android 8.0+，创建通知渠道: " + CHANNEL_ID);
            Logger.log("📱 [FG_DEBUG] 使用默认重要性通知 (SDK:" + sdkVersion + ", Release:" + Build.VERSION.RELEASE + ")");

            // Sound and vibration are disabled on the channel itself, which on API 26+ governs
            // every notification posted to it. Once created, a channel's importance and sound can
            // be changed only by the user, not by editing this code.
            NotificationChannel channel = NotificationChannelFactory.createNotificationChannel(CHANNEL_ID, "下载服务", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("后台下载文件通知");
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);

            Logger.log("🔧 [FG_DEBUG] 标准通知配置");
            Logger.log("🔧 [FG_DEBUG] 通知渠道配置 - 重要性: " + channel.getImportance() + ", 名称: " + channel.getName() + ", 声音: 禁用, 振动: 禁用");

            notificationManager.createNotificationChannel(channel);
            Logger.log("✅ [FG_DEBUG] 通知渠道创建完成");
        } else {
            Logger.log("📱 [FG_DEBUG] Android 8.0以下，跳过通知渠道创建");
        }
    }

    /**
     * Picks the unit from the base-1024 logarithm and prints one decimal: for 1536 bytes,
     * log10(1536)/log10(1024) is about 1.06, truncated to 1, giving "1.5 KB", while 500 bytes
     * gives "500.0 B". Zero and negatives return "0 B", values of 1024^5 bytes or more are clamped
     * to TB, and the default locale decides the decimal separator.
     */
    private String formatBytes(long bytes) {
        if (bytes <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        if (digitGroups >= units.length) digitGroups = units.length - 1;
        return String.format("%.1f %s", bytes / Math.pow(1024, digitGroups), units[digitGroups]);
    }

    /**
     * Mutable per-download state held in activeDownloads; it is written on the Handler path and
     * read when notifications are built or tasks are matched, all on the main thread.
     */
    private static class DownloadTask {
        String downloadId;
        String fileName;
        String downloadUrl;
        int progress;
        long downloadedBytes;
        long totalBytes;
        long startTimeMillis;
        int notificationId;

        /**
         * The notification id is computed once here from the download id, so every later update
         * for that download reuses it.
         */
        DownloadTask(String downloadId, String fileName, String downloadUrl) {
            this.downloadId = downloadId;
            this.fileName = fileName;
            this.downloadUrl = downloadUrl;
            this.progress = 0;
            this.downloadedBytes = 0;
            this.totalBytes = 0;
            this.startTimeMillis = System.currentTimeMillis();
            this.notificationId = hashNotificationId(downloadId);
        }
    }

}
