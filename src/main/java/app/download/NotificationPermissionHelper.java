/*
 * Decides whether the app may post notifications and, if not, asks for POST_NOTIFICATIONS before
 * starting a download. On Android 13 and later a missing grant leads to an optional rationale
 * dialog, then a system request whose answer arrives through onPermissionResult and is routed to a
 * callback kept in a static field; below Android 13 permission counts as granted.
 * ensureNotificationPermission runs the given task whether the permission is granted or declined,
 * and on a decline also points the user to app settings.
 */
package app.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.util.Logger;

/**
 * 通知权限辅助类
 * 负责处理Android 13+通知权限的申请和管理
 */
public abstract class NotificationPermissionHelper {
    
    /**
     * Receives the final decision; it can be invoked at once on the caller's thread or later from
     * onPermissionResult.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }
    
    /**
     * 确保通知权限
     * 如果权限已有，直接执行下载任务
     * 如果权限没有，先请求权限，无论结果如何都执行下载任务；被拒绝时再提示前往设置
     */
    public static void ensureNotificationPermission(Activity activity, Runnable startBackgroundDownload) {
        // Granted and declined branches run the same task, so the download itself does not depend
        // on the answer; only a decline adds the settings dialog.
        if (hasNotificationPermission(activity)) {
            // 已有权限，启动前台模式（带通知）
            Logger.log("✅ 已有通知权限，启动前台下载模式");
            if (startBackgroundDownload != null) {
                startBackgroundDownload.run();
            }
        } else {
            // 没有权限，先请求权限
            requestNotificationPermission(activity, (granted) -> {
                if (granted) {
                    Logger.log("✅ 用户授予通知权限，启动前台下载模式");
                    if (startBackgroundDownload != null) {
                        startBackgroundDownload.run();
                    }
                } else {
                    // 用户拒绝权限，后台下载
                    Logger.log("⚠️ 用户拒绝通知权限，启动后台下载模式");
                    if (startBackgroundDownload != null) {
                        startBackgroundDownload.run();
                    }
                    // The dialog is shown after the task has started, so the download is already
                    // underway when the user sees it.
                    showSettingsDialog(activity);
                }
            });
        }
    }
    
    /**
     * 检查是否有通知权限
     */
    public static boolean hasNotificationPermission(Context context) {
        // TIRAMISU is API 33, the level that introduced the runtime POST_NOTIFICATIONS permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 需要运行时权限
            boolean hasPermission = androidx.core.content.a_2.checkSelfPermission(context, 
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            Logger.log("🔐 [PERM_DEBUG] Android 13+ 通知权限检查: " + (hasPermission ? "已授予" : "未授予"));
            return hasPermission;
        }
        // Android 13以下默认有通知权限
        Logger.log("🔐 [PERM_DEBUG] Android 13以下，默认有通知权限");
        return true;
    }
    
    /**
     * 检查是否需要通知权限
     */
    public static boolean needsPermissionRequest(Context context) {
        // The inverse of hasNotificationPermission on Android 13+, without logging; below 13 a
        // request is never needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return androidx.core.content.a_2.checkSelfPermission(context, 
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }
    
    /**
     * 请求通知权限
     */
    public static void requestNotificationPermission(Activity activity, PermissionCallback callback) {
        // With nothing to ask for, the callback receives true immediately.
        if (!needsPermissionRequest(activity)) {
            if (callback != null) callback.onResult(true);
            return;
        }
        
        // 显示权限说明对话框
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, 
                Manifest.permission.POST_NOTIFICATIONS)) {
            // The rationale flag is true after an earlier denial, so an explanation dialog comes
            // first; otherwise the system prompt appears directly.
            showRationaleDialog(activity, callback);
        } else {
            // 直接请求权限
            launchPermissionRequest(activity, callback);
        }
    }
    
    /**
     * Holds the callback of the one outstanding request; a second launch before the result arrives
     * replaces the first, whose callback then never fires.
     */
    private static PermissionCallback pendingCallback;
    
    private static void launchPermissionRequest(Activity activity, PermissionCallback callback) {
        pendingCallback = callback;
        // The request code 1001 must match the check in onPermissionResult; the system delivers
        // the answer to the Activity, not to this class.
        ActivityCompat.requestPermissions(activity, 
            new String[]{Manifest.permission.POST_NOTIFICATIONS}, 
            1001);
    }
    
    /**
     * 处理权限请求结果
     * 需要在Activity的onRequestPermissionsResult中调用
     */
    public static void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1001) {
            // An empty grantResults, as when the request is interrupted, is treated as a denial.
            boolean granted = grantResults.length > 0 && 
                grantResults[0] == PackageManager.PERMISSION_GRANTED;
            
            if (granted) {
                Logger.log("✅ 通知权限已授予");
            } else {
                Logger.log("❌ 通知权限被拒绝");
            }
            
            if (pendingCallback != null) {
                pendingCallback.onResult(granted);
                // Clearing after delivery keeps a repeated result for code 1001 from invoking the
                // callback a second time.
                pendingCallback = null;
            }
        }
    }
    
    /**
     * 显示权限说明对话框
     */
    private static void showRationaleDialog(Activity activity, PermissionCallback callback) {
        new androidx.appcompat.app.b_2.a_2(activity)
            .n("需要通知权限")
            .h("为了在后台下载时显示进度通知，需要您授予通知权限。\n\n" +
                       "这将帮助您：\n" +
                       "• 实时查看下载进度\n" +
                       "• 了解下载完成状态\n" +
                       "• 确保下载服务稳定运行")
            .l("授予权限", (dialog, which) -> {
                // Starts the system request, whose answer later comes through onPermissionResult.
                launchPermissionRequest(activity, callback);
            })
            .i("暂不授予", (dialog, which) -> {
                Logger.log("🔔 用户拒绝授予通知权限");
                // Reports false without asking the system, so ensureNotificationPermission still
                // starts the download and shows the settings dialog.
                if (callback != null) callback.onResult(false);
            })
            .d(false)
            .o();
    }
    
    /**
     * 显示前往设置的对话框
     */
    public static void showSettingsDialog(Activity activity) {
        new androidx.appcompat.app.b_2.a_2(activity)
            .n("下载已开始")
            .h("下载已在后台开始，但无法显示下载进度通知。\n\n" +
                       "如需查看下载进度，您可以：\n" +
                       "• 在下载页面查看进度\n" +
                       "• 或在系统设置中开启通知权限\n\n" +
                       "设置路径：设置 > 应用 > DrateNex > 通知")
            .l("去设置", (dialog, which) -> {
                // 打开应用设置页面
                try {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: URI targets this app's own details page in system settings.
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // If starting the settings screen throws, for example because no activity
                    // handles the intent, the failure is only logged.
                    Logger.log("⚠️ 无法打开应用设置: " + e.getMessage());
                }
            })
            .i("稍后再说", null)
            .o();
    }
}
