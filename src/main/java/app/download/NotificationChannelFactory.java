/*
 * Wraps the NotificationChannel constructor, passing the id, display name and importance level
 * straight through.
 */
package app.download;

import android.app.NotificationChannel;

/**
 * 通知渠道工厂类
 * 用于创建NotificationChannel
 */
public abstract class NotificationChannelFactory {
    
    /**
     * 创建NotificationChannel
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
