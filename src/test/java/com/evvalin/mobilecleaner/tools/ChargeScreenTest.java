/*
 * Robolectric tests for the charge screen, following it from the switch in SettingActivity through
 * ScreenLockService to ScreenLockActivity. openChargeScreen switches the setting on, starts the
 * service from the intent Settings started, then sends a charging battery level and a
 * power-connected broadcast. It then builds the activity that the broadcast started. Battery
 * changes are sticky broadcasts with a scale of 100, and the tests check the level text, the
 * progress ring, the time left and how the screen closes. setUp turns the charge screen off and
 * clears the battery-protector flag, and tearDown restores the default time zone that one test
 * changes.
 */
package com.evvalin.mobilecleaner.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evvalin.mobilecleaner.CleanApplication;
import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.ScreenLockActivity;
import com.evvalin.mobilecleaner.activity.SettingActivity;
import com.evvalin.mobilecleaner.dialog.ScreenLockDialog;
import com.evvalin.mobilecleaner.service.ScreenLockService;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.GlobleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The charge screen, from the setting through the service to the screen. */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private SettingActivity settings;
    private ScreenLockService service;
    private ActivityController<ScreenLockActivity> screen;

    @Before
    public void setUp() {
        GlobleUtils.setChargeScreenDisplay(app, false);
        CleanApplication.getInstance().setBatteryProtectorShow(false);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendBattery(int level) {
        // The broadcast is sticky, so a receiver registered later, such as the screen built after
        // power connects, still gets the latest level; a scale of 100 makes the level read
        // directly as a percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("scale", 100).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
    }

    private Intent powerConnected() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // Returns the activity that the connection started, or null when the charge screen is off.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Settings switches the charge screen on and starts its service; then power is connected. */
    private ScreenLockActivity openChargeScreen(int level) {
        settings = Robolectric.setupActivity(SettingActivity.class);
        shadowOf(app).clearStartedServices();
        // setUp left the setting off, so this click turns it on.
        settings.findViewById(R.id.cb_open_chargescreen).performClick();
        assertTrue(GlobleUtils.isChargeScreenDisplay(app));
        Intent start = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and a start id of 1; the service must be running
        // before the battery and power broadcasts arrive.
        service = Robolectric.buildService(ScreenLockService.class, start).create().startCommand(0, 1).get();
        sendBattery(level);
        Intent shown = powerConnected();
        assertEquals(ScreenLockActivity.class.getName(), shown.getComponent().getClassName());
        screen = Robolectric.buildActivity(ScreenLockActivity.class, shown).setup();
        return screen.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void powerConnectedOpensChargeScreenWithBatteryLevel() {
        // the device's own time, in a zone far from GMT+8, read just before or just after
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The minute may change while the screen opens, so the clock may match the time read
        // either before or after.
        String before = new SimpleDateFormat("H:mm").format(new Date());
        ScreenLockActivity a = openChargeScreen(45);
        String after = new SimpleDateFormat("H:mm").format(new Date());
        // The service runs in the foreground with notification id 3.
        assertEquals(3, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("45%", text(a, R.id.tv_progress));
        String clock = text(a, R.id.tv_time);
        assertTrue(clock, clock.equals(before) || clock.equals(after));
        // The screen opens on page 1; the next test shows that moving to page 0 closes it.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        Canvas ring = new Canvas();
        a.findViewById(R.id.chargeProgressView).draw(ring);
        // 45 %: the green arc takes 162 degrees, the pale rest of the ring the other 198
        assertEquals(162f, shadowOf(ring).getDrawnArc(0).sweepAngle, 0f);
        assertEquals(198f, shadowOf(ring).getDrawnArc(1).sweepAngle, 0f);
        // full hides the ring; a lower level brings it back
        sendBattery(100);
        assertEquals(View.GONE, a.findViewById(R.id.chargeProgressView).getVisibility());
        sendBattery(99);
        assertEquals(View.VISIBLE, a.findViewById(R.id.chargeProgressView).getVisibility());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back does not close the screen; only the close-system-dialogs broadcast with reason
        // homekey does.
        assertFalse(a.isFinishing());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void swipeClosesAndTheSettingOffKeepsItClosed() {
        ScreenLockActivity a = openChargeScreen(80);
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        idle();
        assertTrue(a.isFinishing());
        // Closing the screen by swipe is counted once in USER_PRESENT_COUNT.
        assertEquals(1, ConfigUtils.getInt(app, "USER_PRESENT_COUNT"));

        settings.findViewById(R.id.cb_open_chargescreen).performClick();
        assertFalse(GlobleUtils.isChargeScreenDisplay(app));
        // With the setting switched off again, connecting power starts nothing.
        assertNull(powerConnected());
    }

    @Test
    public void timeLeftComesFromTheSampledChargingRate() {
        ScreenLockActivity a = openChargeScreen(39);
        screen.pause().resume(); // the screen is turned off and on before the level moves
        sendBattery(40);
        // the app samples wall-clock time: move the sample's start 4 minutes back
        ConfigUtils.setLong(app, "firsttime", ConfigUtils.getLong(app, "firsttime") - 240000);
        sendBattery(41);
        sendBattery(42);
        // 2 % in 240 s: 120 s a percent, 200 minutes for 100 %, 114 minutes for the 57 % left
        sendBattery(43);
        assertEquals("43%", text(a, R.id.tv_progress));
        // The text puts each unit's word after its number: 114 minutes is 1 hour and 54 minutes.
        assertEquals("1Hour54Minute", text(a, R.id.tv_charge_left));

        // unplugged, then a second charge at 30 s a percent measures from its own start point
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        powerConnected();
        sendBattery(43);
        ConfigUtils.setLong(app, "firsttime", ConfigUtils.getLong(app, "firsttime") - 60000);
        sendBattery(44);
        sendBattery(45);
        // 2 % in 60 s: 50 minutes for 100 %, 27 minutes for the 54 % left
        sendBattery(46);
        // At 27 minutes the time is under an hour, so the hour part reads 0.
        assertEquals("0Hour27Minute", text(a, R.id.tv_charge_left));
    }

    @Test
    public void promptDialogEnablesTheChargeScreenOnce() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The first call shows the prompt and returns true.
        assertTrue(ScreenLockDialog.showDialog(host));
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.action_mode_bar_stub)).setChecked(true);
        shadowOf(app).clearStartedServices();
        // With the box ticked, the button turns the charge screen on, starts ScreenLockService and
        // finishes the host.
        d.findViewById(R.id.accessibility_custom_action_7).performClick();
        assertTrue(GlobleUtils.isChargeScreenDisplay(app));
        assertEquals(ScreenLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(host.isFinishing());
        GlobleUtils.setChargeScreenDisplay(app, false);
        // The setting is off again, yet the second call returns false, so the prompt is shown only
        // once.
        assertFalse(ScreenLockDialog.showDialog(host));
    }
}
