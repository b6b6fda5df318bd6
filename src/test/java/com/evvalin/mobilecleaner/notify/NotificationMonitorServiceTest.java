/*
 * Robolectric tests for the notification listener, which collects other apps' notifications into
 * DBNotificationUtils and removes them from the status bar. post imitates the system: it registers
 * a notification as active on the service's shadow, then calls onNotificationPosted, so tests can
 * read both the store and what stays active. setUp clears the store, takes Chat off the white
 * list, turns quiet mode on and builds a fresh service. The tests cover storing, the cases that
 * are left alone, and the CLEAN_REMOVE_NOTIFY_lite broadcast that clears one app's remaining
 * notifications.
 */
package com.evvalin.mobilecleaner.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.evvalin.mobilecleaner.model.NotificationChild;
import com.evvalin.mobilecleaner.service.NotificationMonitorService;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.DBNotificationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Collecting: the listener stores and quiets other apps' notifications, by the rules. */
@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBNotificationUtils db = DBNotificationUtils.getInstance();
    private NotificationMonitorService service;

    @Before
    public void setUp() {
        db.deleteAll(app);
        // Only Chat is removed, because it is the one app these tests white-list.
        db.deleteQuietWhiteApp(app, "com.example.chat");
        ConfigUtils.setBoolean(app, "quiet_notification_on", true);
        service = Robolectric.buildService(NotificationMonitorService.class).create().get();
    }

    /** Posts a notification of pkg as the system would, active on the status bar. */
    static StatusBarNotification post(NotificationMonitorService service, String pkg, int id, long time, int flags) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Title " + id).setContentText("Body " + id).build();
        // The extra flags are OR-ed in, so a caller can mark a notification ongoing without losing
        // any flags the builder set.
        n.flags |= flags;
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 10001, 0, n,
                Process.myUserHandle(), null, time);
        // Adding the notification to the active list before posting lets the service's cancel take
        // effect, which shows as a drop in getActiveNotifications.
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    @Test
    public void postedNotificationOfAnotherAppIsStoredAndCancelled() {
        post(service, "com.example.chat", 7, 1700000000000L, 0);

        ArrayList<NotificationChild> stored = db.getNotificationInfos(app);
        assertEquals(1, stored.size());
        assertEquals("com.example.chat", stored.get(0).packageName);
        assertEquals("Title 7", stored.get(0).title);
        assertEquals("Body 7", stored.get(0).content);
        assertEquals(1700000000000L, stored.get(0).time);
        assertEquals(1, db.getNotificationCount(app));
        // No notifications are left active, so the service cancelled the one it stored.
        assertEquals(0, service.getActiveNotifications().length);
    }

    @Test
    public void whiteListedQuietOffOwnOrOngoingNotificationsAreLeftAlone() {
        db.addQuietWhiteApp(app, "com.example.chat");
        post(service, "com.example.chat", 1, 1000L, 0);
        post(service, app.getPackageName(), 2, 2000L, 0);
        // Four cases are skipped: a white-listed app, this app's own package, an ongoing
        // notification and, with quiet mode off, an ordinary one; none is stored and all four stay
        // active.
        post(service, "com.example.music", 3, 3000L, Notification.FLAG_ONGOING_EVENT);
        ConfigUtils.setBoolean(app, "quiet_notification_on", false);
        post(service, "com.example.mail", 4, 4000L, 0);

        assertEquals(0, db.getNotificationCount(app));
        assertEquals(4, service.getActiveNotifications().length);

        // Taking the app off the white list makes it quiet again.
        ConfigUtils.setBoolean(app, "quiet_notification_on", true);
        db.deleteQuietWhiteApp(app, "com.example.chat");
        post(service, "com.example.chat", 5, 5000L, 0);
        assertEquals(1, db.getNotificationCount(app));
    }

    @Test
    public void cleanerBroadcastTakesThatAppsLeftNotificationsOffTheBar() {
        db.addQuietWhiteApp(app, "com.example.chat");
        StatusBarNotification chat = post(service, "com.example.chat", 1, 1000L, 0);
        post(service, app.getPackageName(), 2, 2000L, 0);

        // Mail has nothing active, so a removal for it leaves both Chat's notification and this
        // app's notification.
        app.sendBroadcast(new Intent("CLEAN_REMOVE_NOTIFY_lite").putExtra("packageName", "com.example.mail"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, service.getActiveNotifications().length);

        // Clean-all (no packageName) spares white-listed apps and this app's own bar.
        app.sendBroadcast(new Intent("CLEAN_REMOVE_NOTIFY_lite"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, service.getActiveNotifications().length);

        // When Chat is named outright, its notification is removed even though Chat is
        // white-listed; only this app's own notification stays.
        app.sendBroadcast(new Intent("CLEAN_REMOVE_NOTIFY_lite").putExtra("packageName", "com.example.chat"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals(app.getPackageName(), service.getActiveNotifications()[0].getPackageName());
    }
}
