/*
 * Builds notifications and posts or cancels them on a single channel. Each call to
 * getNotificationManager creates a silent, non-vibrating channel on Android 8.0 and later, and
 * since every show and cancel goes through it, the channel exists before anything is posted.
 * Creating a channel that already exists does not change the settings the user has made for it.
 * getNotificationBuilder uses the same channel id string, so the builder and the channel must keep
 * matching.
 */
package com.evvalin.mobilecleaner.notification.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationCenter {

    /**
     * 该id号必须大于0
     */
    public static final int notify_id_resident_notify = 1001;

    public static final int notify_id_notify_clean_box = 1002;

    /**
     * cpu 占用高通知
     */
    public static final int notify_id_cpu_high = 4001;

    /**
     * 推广通知
     */
    public static final int notify_boost = 10001;
    public static final int notify_clean = 10002;

    private static final String PUSH_CHANNEL_ID = "清理大师通知";
    private static final String PUSH_CHANNEL_NAME = "清理大师通知";

    public static NotificationCompat.Builder getNotificationBuilder(Context context ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the channel that getNotificationManager registers, because on
            // Android 8.0 and later a notification is tied to its channel.
            return new NotificationCompat.Builder(context, "MobileCleaner Notification");
        } else {
            // Before Android 8.0 there are no channels, so the builder without a channel id is
            // used.
            return new NotificationCompat.Builder(context);
        }
    }

    public static NotificationManager getNotificationManager(Context context ) {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) (context).getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With IMPORTANCE_DEFAULT and the sound set to null, notifications show without a
            // sound; vibration is off and the light is on.
            NotificationChannel channel = new NotificationChannel("MobileCleaner Notification", "MobileCleaner Notification", NotificationManager.IMPORTANCE_DEFAULT);

            channel.enableVibration(false);
            channel.enableLights(true);
            channel.setSound(null, null);

            notificationManager.createNotificationChannel(channel);
        }

        return  notificationManager;
    }

    /**
     * Removes the posted notification with this id; on 8.0 and later it also creates the channel,
     * as a side effect of getNotificationManager.
     */
    public static void cancelNotification(Context context, int id) {
        getNotificationManager(context).cancel(id);
    }


    public static boolean showNotify(Context ctx, Notification notification, int id) {

        // Every branch, default included, posts under the given id and returns true, so posting
        // again with an id replaces the earlier notification with that id.
        switch (id) {
            case notify_id_resident_notify:
                // 常驻通知
                getNotificationManager(ctx).notify(notify_id_resident_notify, notification);
                return true;
            case notify_id_notify_clean_box:
                // 加速弹框通知
                getNotificationManager(ctx).notify(notify_id_notify_clean_box, notification);
                return true;

            case notify_boost:
                getNotificationManager(ctx).notify(notify_boost, notification);
                return true;

            case notify_clean:
                getNotificationManager(ctx).notify(notify_clean, notification);
                return true;

            case notify_id_cpu_high:
                getNotificationManager(ctx).notify(notify_id_cpu_high, notification);
                return true;
            default:
                getNotificationManager(ctx).notify(id, notification);
                return true;
        }

    }

}
