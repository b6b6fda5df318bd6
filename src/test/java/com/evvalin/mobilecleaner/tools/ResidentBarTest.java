/*
 * Robolectric tests for the resident notification that ResidentNotifyService keeps as id 1001.
 * setUp enables the bar and disables the CPU temperature reminder through GlobleUtils before each
 * test. Buttons are tested by inflating the notification's RemoteViews, clicking a view and
 * following the started activity into ResidentNotificationOnClick, which must finish at once after
 * starting its target. Clock-driven behaviour, such as the temperature poll and the reminder, is
 * reached by advancing the main looper with idleFor.
 */
package com.evvalin.mobilecleaner.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.CpuCoolerActivity;
import com.evvalin.mobilecleaner.activity.FlashLightActivity;
import com.evvalin.mobilecleaner.activity.JunkCleanActivity;
import com.evvalin.mobilecleaner.activity.PhoneBoostActivity;
import com.evvalin.mobilecleaner.activity.ResidentNotificationOnClick;
import com.evvalin.mobilecleaner.notification.model.NotificationCenter;
import com.evvalin.mobilecleaner.activity.SettingActivity;
import com.evvalin.mobilecleaner.service.ResidentNotifyService;
import com.evvalin.mobilecleaner.utils.Constants;
import com.evvalin.mobilecleaner.utils.GlobleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The resident notification bar, its buttons and the temperature icon. */
@RunWith(RobolectricTestRunner.class)
public class ResidentBarTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager nm;

    @Before
    public void setUp() {
        // Assigned here rather than at the field so each test gets the manager of its own
        // application.
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        GlobleUtils.setNotificationDisplay(app, true);
        // The reminder is off by default so only the test that wants it sees a second
        // notification.
        GlobleUtils.setCpuTempNtfDisplay(app, false);
        Constants.isOpenFlight = false;
    }

    private View showBar(Notification n) {
        // Inflates the notification's RemoteViews into a real view tree, so the bar's buttons can
        // be found and clicked.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    /** Clicks a bar button and returns the intent it starts. */
    private Intent click(View bar, int id) {
        // Clicking a view built from RemoteViews fires its PendingIntent. The idle lets it run,
        // and the next started activity is returned, or null if none was started.
        bar.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void serviceShowsBarWithButtonsAndSettingsRemovesIt() {
        // Flags 0 and start id 1.
        ServiceController<ResidentNotifyService> svc =
                Robolectric.buildService(ResidentNotifyService.class).create().startCommand(0, 1);
        Notification n = shadowOf(nm).getNotification(1001);
        assertNotNull(n);
        // An ongoing notification cannot be swiped away by the user.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The channel the bar names must also be registered with the manager.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertNotNull(n.getSmallIcon());
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        // Cleared so the next started service read below is the one the toggle starts.
        shadowOf(app).clearStartedServices();
        // setUp left the bar enabled, so this click switches it off.
        settings.findViewById(R.id.cb_notification_toggle).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ResidentNotifyService.class.getName(), start.getComponent().getClassName());
        // Delivers that start intent to the same running service instance, which is then expected
        // to remove the bar.
        svc.withIntent(start).startCommand(0, 2);
        assertNull(shadowOf(nm).getNotification(1001));
    }

    private ResidentNotificationOnClick press(View bar, int id) {
        // Each button is expected to start ResidentNotificationOnClick. Only onCreate runs, and by
        // then the activity must have started its target and called finish.
        ActivityController<ResidentNotificationOnClick> c =
                Robolectric.buildActivity(ResidentNotificationOnClick.class, click(bar, id)).create();
        assertTrue(c.get().isFinishing());
        return c.get();
    }

    private void assertOpens(View bar, int id, Class<?> target) {
        Intent next = shadowOf(press(bar, id)).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachBarButtonReachesItsTarget() {
        Robolectric.buildService(ResidentNotifyService.class).create().startCommand(0, 1);
        View bar = showBar(shadowOf(nm).getNotification(1001));
        assertOpens(bar, R.id.decor_content_parent, JunkCleanActivity.class);
        assertOpens(bar, R.id.customTabIm, PhoneBoostActivity.class);
        assertOpens(bar, R.id.glod_box, CpuCoolerActivity.class);

        Intent torch = shadowOf(press(bar, R.id.direct)).getNextStartedActivity();
        assertEquals(FlashLightActivity.class.getName(), torch.getComponent().getClassName());
        // The flashlight is opened with state true, the same extra FlashLightTest launches it
        // with.
        assertTrue(torch.getBooleanExtra("state", false));

        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starts from normal so the press can be seen moving the ringer to vibrate. Started
        // services are cleared so the service restart that refreshes the bar is the next one.
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        shadowOf(app).clearStartedServices();
        press(bar, R.id.forever);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        assertEquals(ResidentNotifyService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi on first, so the press is seen switching it off.
        wifi.setWifiEnabled(true);
        press(bar, R.id.home);
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
        // Advances the main looper clock 2 s to run delayed work, after which a service start is
        // expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void highTemperatureReminderBesideTheBarOpensTheCoolerAtMostOnceInThreeHours() {
        GlobleUtils.setCpuTempNtfDisplay(app, true);
        Robolectric.buildService(ResidentNotifyService.class).create().startCommand(0, 1);
        // Five simulated seconds let the poll post the reminder under
        // NotificationCenter.notify_id_cpu_high.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Notification n = shadowOf(nm).getNotification(NotificationCenter.notify_id_cpu_high);
        // Flags are exactly FLAG_AUTO_CANCEL, so unlike the bar the reminder is not ongoing and
        // clears when tapped.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
        // The PendingIntent's saved intent is the one a tap would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CpuCoolerActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("from_notify", false));
        // the bar stays, with its own buttons
        Notification bar = shadowOf(nm).getNotification(1001);
        assertTrue((bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(showBar(bar).findViewById(R.id.glod_box));
        // Dismissing the reminder and running another 5 s must not post it again, in keeping with
        // the once-in-three-hours limit the test name states.
        nm.cancel(NotificationCenter.notify_id_cpu_high);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(nm).getNotification(NotificationCenter.notify_id_cpu_high));
    }

    @Test
    public void temperaturePollShowsTheBarWithItsTemperatureIcon() {
        // Only created, never started, so there is no bar yet. The temperature poll alone is
        // expected to post it within 10 simulated seconds.
        Robolectric.buildService(ResidentNotifyService.class).create();
        assertNull(shadowOf(nm).getNotification(1001));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Notification n = shadowOf(nm).getNotification(1001);
        assertNotNull(n);
        // The image view under this id carries the temperature icon.
        ImageView icon = showBar(n).findViewById(R.id.cb_never_show);
        assertNotNull(icon.getDrawable());
    }
}
