package com.evvalin.mobilecleaner.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.evvalin.mobilecleaner.model.NotificationChild;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.DBNotificationUtils;

/**
 * The notification listener the cleaner relies on. While quiet mode ("quiet_notification_on",
 * default on) is set, a clearable notification of another app that is not on the quiet white list
 * is stored for NotificationCleanActivity and taken off the status bar. The cleaner's
 * "CLEAN_REMOVE_NOTIFY_lite" broadcast takes what is cleaned off the status bar as well: that
 * app's notifications when a packageName comes with it, otherwise those of every quiet app.
 */
public class NotificationMonitorService extends NotificationListenerService {

    private final BroadcastReceiver removeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getStringExtra("packageName");
            StatusBarNotification[] active = getActiveNotifications();
            if (active == null) {
                return;
            }
            for (StatusBarNotification sbn : active) {
                String pkg = sbn.getPackageName();
                boolean cleaned = packageName != null ? packageName.equals(pkg)
                        : !DBNotificationUtils.getInstance().isQuietWhiteApp(context, pkg);
                if (cleaned && sbn.isClearable() && !pkg.equals(getPackageName())) {
                    cancelNotification(sbn.getKey());
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("CLEAN_REMOVE_NOTIFY_lite");
        registerReceiver(removeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(removeReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        if (pkg.equals(getPackageName()) || !sbn.isClearable()
                || !ConfigUtils.getBoolean(this, "quiet_notification_on", true)
                || DBNotificationUtils.getInstance().isQuietWhiteApp(this, pkg)) {
            return;
        }
        Notification notification = sbn.getNotification();
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        NotificationChild child = new NotificationChild();
        child.packageName = pkg;
        child.title = title == null ? null : title.toString();
        child.content = text == null ? null : text.toString();
        child.time = sbn.getPostTime();
        child.isClearable = true;
        child.tag = sbn.getTag();
        child.key = sbn.getKey();
        child.statusBarNotification = sbn;
        DBNotificationUtils.getInstance().addNotificationInfo(this, child);
        cancelNotification(sbn.getKey());
    }
}
