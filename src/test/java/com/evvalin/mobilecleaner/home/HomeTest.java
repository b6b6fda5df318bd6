/*
 * Exercises the Home screen: the free-memory gauge and its face, the rocket boost and the intent
 * it hands to PhoneBoostActivity, the two-minute throttle, the spinner shown while a second boost
 * is busy, the tiles, the side drawer, back-key handling and the start-up permission request.
 * Memory and running apps are seeded through the ActivityManager and package-manager shadows
 * before Home is built. Home is built through a controller kept in a field, so a test can later
 * pause and destroy it. Tests switch between fake main-looper time and real sleeps while the boost
 * runs on another thread.
 */
package com.evvalin.mobilecleaner.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.AboutActivity;
import com.evvalin.mobilecleaner.activity.AppsManagerActivity;
import com.evvalin.mobilecleaner.activity.CpuCoolerActivity;
import com.evvalin.mobilecleaner.activity.DevicesActivity;
import com.evvalin.mobilecleaner.activity.HomeActivity;
import com.evvalin.mobilecleaner.activity.JunkCleanActivity;
import com.evvalin.mobilecleaner.activity.LargeFilesActivity;
import com.evvalin.mobilecleaner.activity.NotificationCleanActivity;
import com.evvalin.mobilecleaner.activity.PhoneBoostActivity;
import com.evvalin.mobilecleaner.activity.SettingActivity;
import com.evvalin.mobilecleaner.dialog.ScreenLockDialog;
import com.evvalin.mobilecleaner.model.IgnoreInfo;
import com.evvalin.mobilecleaner.utils.BoostUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.IgnoreListUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The Home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The five permissions Home asks for at start, in the order its request lists them, which
     * assertArrayEquals depends on.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so the spinner test can drive Home through pause, stop and destroy.
     */
    private ActivityController<HomeActivity> controller;

    /**
     * Runs main-looper messages due within the next ms of fake time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the drawer slide: the device draws frames, which runs DrawerLayout's computeScroll. */
    private static void frames(Activity activity) {
        // 40 frames of 16 ms give the drawer about 640 ms to settle open or closed.
        for (int i = 0; i < 40; i++) {
            idle(16);
            activity.getWindow().getDecorView().draw(new Canvas());
        }
    }

    /**
     * Back is delivered as a down then an up event, as a key press arrives on a device.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Home as after the start-up permissions were granted. */
    private HomeActivity home() {
        // Granting all five first keeps Home from requesting them at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    /** Home with perMille/1000 of the RAM free, after the gauge has counted down. */
    private HomeActivity launchHome(long perMille) throws InterruptedException {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = BoostUtils.getRuntimeTotalMemory();
        // availMem is perMille/1000 of the total: 500 gives half free and the gauge reads "50",
        // 295 gives 29.5 %.
        memory.availMem = memory.totalMem * perMille / 1000;
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setMemoryInfo(memory);
        HomeActivity home = home();
        TextView face = home.findViewById(R.id.tv_faceName);
        // Waits up to 300 rounds of 10 ms real and 50 ms fake time for the face name to appear,
        // then 1200 ms more fake time for the count-down to finish.
        for (int i = 0; i < 300 && face.getText().length() == 0; i++) {
            Thread.sleep(10);
            idle(50);
        }
        idle(1200);
        return home;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Class name of the next activity Home started, or null; each call takes one started intent
     * off the shadow's queue.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Unlike PhoneBoostTest.install, sets no label or source path.
     */
    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningServiceInfo service(String pkg, int pid) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(pkg, pkg + ".S");
        info.pid = pid;
        return info;
    }

    /** A user app (101), a system app (102), an updated system app (103), an ignored app (104, also
     * with a service), this app (105), an app not installed (106) and a service-only app (201). */
    private void seedRunningApps() {
        install("com.t.user", 0);
        install("com.t.sys", ApplicationInfo.FLAG_SYSTEM);
        install("com.t.upd", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install("com.t.ign", 0);
        install("com.t.svc", 0);
        IgnoreInfo ignored = new IgnoreInfo();
        ignored.packageName = "com.t.ign";
        IgnoreListUtils.getInstance().addIgnore(app, ignored);
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        String[] pkgs = {"com.t.user", "com.t.sys", "com.t.upd", "com.t.ign", app.getPackageName(), "com.t.missing"};
        ActivityManager.RunningAppProcessInfo[] processes = new ActivityManager.RunningAppProcessInfo[pkgs.length];
        for (int i = 0; i < pkgs.length; i++) {
            // Pids run from 101 in the order of pkgs, so this app is 105 and the uninstalled
            // package 106.
            processes[i] = new ActivityManager.RunningAppProcessInfo(pkgs[i], 101 + i, new String[]{pkgs[i]});
        }
        am.setProcesses(Arrays.asList(processes));
        // Service pid 104 belongs to the ignored app and 101 repeats the user app's process; 201
        // has no process entry.
        am.setServices(Arrays.asList(service("com.t.svc", 201), service("com.t.user", 101), service("com.t.ign", 104)));
    }

    /** Taps the rocket and waits (bounded) until it opens the boost result. */
    private Intent rocket(HomeActivity home) throws InterruptedException {
        View rocket = home.findViewById(R.id.iv_boost);
        rocket.performClick();
        // The rocket is disabled as soon as it is tapped.
        assertFalse(rocket.isEnabled());
        Intent next = null;
        // Polls up to 100 rounds of 100 ms real and 300 ms fake time until Home starts an
        // activity, since the boost runs off the main thread.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            idle(300);
            next = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(PhoneBoostActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_main", false));
        // After the rocket the face reads excellent.
        assertEquals(text(home, R.id.tv_faceName), app.getString(R.string.face_excellent));
        return next;
    }

    @Test
    public void gaugeCountsDownToFreePercentageAndShowsFace() throws Exception {
        HomeActivity home = launchHome(500);
        assertEquals("50", text(home, R.id.tv_progress));
        assertEquals(app.getString(R.string.face_good), text(home, R.id.tv_faceName));
    }

    /** Below 30 % free is bad (from 30 % good: the gauge test; 100 % excellent: after the rocket). */
    @Test
    public void belowThirtyPercentFreeTheFaceIsBad() throws Exception {
        assertEquals(app.getString(R.string.face_bad), text(launchHome(295), R.id.tv_faceName));
    }

    @Test
    public void rocketKillsBackgroundAppsNotIgnoredAndHandsOnFreedBytes() throws Exception {
        seedRunningApps();
        long before = System.currentTimeMillis();
        Intent result = rocket(launchHome(500));
        // Same outcome as the boost screen: the user app 101, updated system app 103 and
        // service-only app 201 are killed, while the system, ignored, own and uninstalled pids are
        // spared.
        for (int pid : new int[]{101, 103, 201}) {
            assertTrue("killed " + pid, ShadowProcess.wasKilled(pid));
        }
        for (int pid : new int[]{102, 104, 105, 106}) {
            assertFalse("spared " + pid, ShadowProcess.wasKilled(pid));
        }
        assertEquals("com.t.svc", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        // Robolectric reports no process memory, so the freed bytes are 0, but they are handed on.
        assertTrue(result.hasExtra("totalSize"));
        assertEquals(0L, result.getLongExtra("totalSize", -1));
        // The rocket stamps the boost time as the phone boost screen does.
        assertTrue(ConfigUtils.getLong(app, "last_phone_boost_time") >= before);
    }

    @Test
    public void rocketWithinTwoMinutesKillsNothingAndScanWithoutKillOnlyCounts() throws Exception {
        seedRunningApps();
        long last = System.currentTimeMillis() - 60_000;
        ConfigUtils.setLong(app, "last_phone_boost_time", last);
        // With the stored time one minute old the rocket still opens the result, but kills nothing
        // and hands on 0.
        Intent result = rocket(launchHome(500));
        assertEquals(0L, result.getLongExtra("totalSize", -1));
        // phoneBoost with false counts the apps it would kill without killing them; index 1 holds
        // that count.
        assertEquals(3L, BoostUtils.phoneBoost(app, false)[1]); // com.t.user, com.t.upd, com.t.svc
        for (int pid : new int[]{101, 103, 201}) {
            assertFalse(ShadowProcess.wasKilled(pid));
        }
        assertNull(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        // Neither the rocket nor the counting call moves the stored time.
        assertEquals(last, ConfigUtils.getLong(app, "last_phone_boost_time"));
    }

    /** Draws the view and returns {arcs drawn, start angle of the first}. */
    private static float[] arcs(View view) {
        // seen[0] counts drawArc calls and seen[1] keeps the first call's start angle, so two
        // draws a moment apart show whether the spinner turned.
        final float[] seen = {0, 0};
        view.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
                if (seen[0]++ == 0) {
                    seen[1] = start;
                }
            }
        });
        return seen;
    }

    @Test
    public void secondRocketSpinsUntilItsBoostIsDoneAndClosingHomeStopsTheSpinner() throws Exception {
        HomeActivity home = launchHome(500);
        rocket(home);
        View spinner = home.findViewById(R.id.boostProgressView);
        // The second tap comes while a boost still runs, so the spinner keeps turning.
        home.findViewById(R.id.iv_boost).performClick();
        idle(2200); // the pulse, then more than one turn while the boost still runs
        assertEquals(256, arcs(spinner)[0], 0);

        // After Home is destroyed the spinner's start angle must stay the same over 100 ms of fake
        // time.
        controller.pause().stop().destroy();
        float angle = arcs(spinner)[1];
        idle(100);
        assertEquals(angle, arcs(spinner)[1], 0);
        // Real and fake waits let the running boost end and its posted messages run before the
        // test returns.
        Thread.sleep(3500);
        idle(3000);
    }

    @Test
    public void tilesOpenTheirScreens() {
        HomeActivity home = home();
        // Tiles and expected screens are paired by index.
        int[] tiles = {R.id.ll_junk_clean, R.id.ll_phone_clean, R.id.ll_cpu_cooler, R.id.ll_app_manager};
        Class<?>[] screens = {JunkCleanActivity.class, PhoneBoostActivity.class, CpuCoolerActivity.class, AppsManagerActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), started(home));
        }
    }

    @Test
    public void sideMenuOpensFromMenuButtonAndEachEntryOpensItsScreen() {
        HomeActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View menu = home.findViewById(R.id.left_drawer);
        home.findViewById(R.id.iv_banner_menu).performClick();
        frames(home);
        assertTrue(drawer.isDrawerOpen(menu));
        // Entries and expected screens are paired by index.
        int[] entries = {R.id.menu_setting, R.id.menu_device_Info, R.id.menu_notification_clean, R.id.menu_files};
        Class<?>[] screens = {SettingActivity.class, DevicesActivity.class, NotificationCleanActivity.class, LargeFilesActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), started(home));
        }
        // Feedback opens a chooser wrapping a message/rfc822 mail intent addressed to one fixed
        // recipient.
        home.findViewById(R.id.menu_feedback).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The drawer is reopened first, and the rating entry closes it.
        home.findViewById(R.id.iv_banner_menu).performClick();
        frames(home);
        home.findViewById(R.id.menu_rating_us).performClick();
        frames(home);
        assertFalse(drawer.isDrawerOpen(menu));
        // no store app: the store's web page
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        home.findViewById(R.id.menu_rating_us).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesDrawerThenOffersChargeScreenOnceThenExitsOnSecondPress() {
        // An unrelated activity created first shows that exiting from Home also finishes other
        // open activities.
        Activity other = Robolectric.buildActivity(AboutActivity.class).create().get();
        HomeActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View menu = home.findViewById(R.id.left_drawer);
        home.findViewById(R.id.iv_banner_menu).performClick();
        frames(home);
        assertTrue(drawer.isDrawerOpen(menu));
        pressBack(home);
        frames(home);
        assertFalse(drawer.isDrawerOpen(menu));

        // The first back with the drawer closed shows the ScreenLockDialog and no exit toast.
        pressBack(home);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScreenLockDialog);
        assertNull(ShadowToast.getLatestToast());

        // The next back shows the exit-tips toast and keeps Home open; only the press after it
        // finishes.
        pressBack(home);
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.exit_tips), R.id.toast_message_textview));
        assertFalse(home.isFinishing());

        pressBack(home);
        assertTrue(home.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void permissionsAskedAtStartOnlyWhenNotAllGranted() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without grants Home requests all five permissions in one request.
        assertArrayEquals(PERMISSIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(home).getLastRequestedPermission());
    }
}
