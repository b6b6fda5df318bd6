/*
 * Drives the phone boost screen under Robolectric against a seeded set of running apps and checks
 * which pids it kills, what its result view shows and how the stored last-boost time gates a
 * second boost. Each test builds PhoneBoostActivity from an intent, then advances the main
 * looper's fake clock with idle while the scan runs on a real thread. The seed step installs five
 * packages, marks one ignored and lists six processes and three services, so every test starts
 * from the same kill candidates. TemperatureTest imports the static idle helper.
 */
package com.evvalin.mobilecleaner.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.CpuCoolerActivity;
import com.evvalin.mobilecleaner.activity.JunkCleanActivity;
import com.evvalin.mobilecleaner.activity.PhoneBoostActivity;
import com.evvalin.mobilecleaner.model.AdInfo;
import com.evvalin.mobilecleaner.model.IgnoreInfo;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.IgnoreListUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Arrays;

/** Phone boost from the Home tile, its two-minute throttle and the Home rocket's result view. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBoostTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager holds the seeded processes and services and records the last
     * package passed to killBackgroundProcesses.
     */
    private ActivityManager am;

    /**
     * Registers a package with the shadow package manager; the label becomes the name the result
     * view shows, as "Svc" below, and the flags mark it as a user, system or updated system app.
     */
    static void install(Application app, String pkg, String label, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = flags;
        pi.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /**
     * Adds pkg to the app's ignore list through the IgnoreListUtils singleton, and the boost then
     * spares it.
     */
    static void ignore(Context ctx, String pkg) {
        IgnoreInfo info = new IgnoreInfo();
        info.packageName = pkg;
        IgnoreListUtils.getInstance().addIgnore(ctx, info);
    }

    /**
     * Advances the main looper's fake clock by ms and runs every message due by then; background
     * threads keep real time, so callers pair it with Thread.sleep.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A process entry whose process name and only package are both pkg.
     */
    private static RunningAppProcessInfo proc(int pid, String pkg) {
        return new RunningAppProcessInfo(pkg, pid, new String[]{pkg});
    }

    /**
     * A service of pkg running in process pid, with the component class pkg + ".S".
     */
    private static RunningServiceInfo svc(int pid, String pkg) {
        RunningServiceInfo s = new RunningServiceInfo();
        s.pid = pid;
        s.service = new ComponentName(pkg, pkg + ".S");
        return s;
    }

    @Before
    public void seed() {
        // Killed pids are kept in static ShadowProcess state, so they are cleared before each
        // test's checks.
        ShadowProcess.clearKilledProcesses();
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        install(app, "com.t.user", "User", 0);
        install(app, "com.t.sys", "Sys", ApplicationInfo.FLAG_SYSTEM);
        install(app, "com.t.upd", "Upd", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install(app, "com.t.ign", "Ign", 0);
        install(app, "com.t.svc", "Svc", 0);
        ignore(app, "com.t.ign");
        // Expected outcome per pid: 101 user app killed, 102 system app spared, 103 updated system
        // app killed, 104 ignored app spared, 105 this app spared, 106 not installed spared, 201
        // service-only app killed.
        shadowOf(am).setProcesses(Arrays.asList(proc(101, "com.t.user"), proc(102, "com.t.sys"),
                proc(103, "com.t.upd"), proc(104, "com.t.ign"), proc(105, app.getPackageName()),
                proc(106, "com.t.missing")));
        // The ignored app also runs a service in its own pid, which the process loop skipped.
        shadowOf(am).setServices(Arrays.asList(svc(201, "com.t.svc"), svc(101, "com.t.user"),
                svc(104, "com.t.ign")));
    }

    private static String text(PhoneBoostActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void boostKillsBackgroundAppsButSparesSystemSelfAndIgnored() {
        PhoneBoostActivity a = Robolectric.buildActivity(PhoneBoostActivity.class,
                new Intent(app, PhoneBoostActivity.class)).setup().get();
        View result = a.findViewById(R.id.ll_result_layout);
        // Polls up to 100 times, each advancing 200 ms of fake time and sleeping 20 ms real, so a
        // scan thread that posts late is still seen; the loop stops as soon as the result layout
        // shows.
        for (int i = 0; i < 100 && result.getVisibility() != View.VISIBLE; i++) {
            idle(200); // the scan thread runs in real time; its result message waits on the fake clock
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_boost_layout).getVisibility());
        // Pid 201 is killed though it has only a service, and 103 though it has FLAG_SYSTEM,
        // because FLAG_UPDATED_SYSTEM_APP is also set; the ignored app's service in pid 104 is
        // spared with it.
        for (int pid : new int[]{101, 103, 201}) assertTrue("killed " + pid, ShadowProcess.wasKilled(pid));
        for (int pid : new int[]{102, 104, 105, 106}) assertFalse("spared " + pid, ShadowProcess.wasKilled(pid));
        // The shadow keeps only the last package given to killBackgroundProcesses, so the last one
        // killed was the service-only app.
        assertEquals("com.t.svc", shadowOf(am).getBackgroundPackage());
        assertEquals("Svc", text(a, R.id.app_name));
        assertEquals(1000, ((ProgressBar) a.findViewById(R.id.pb_bottom_progressbar)).getProgress());
        // The boost stamps last_phone_boost_time with the wall clock; allowing up to a minute
        // covers the polling time.
        assertTrue(System.currentTimeMillis() - ConfigUtils.getLong(app, "last_phone_boost_time") < 60_000);

        idle(3000); // rocket, cleaned info, then the final list
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_finish_result_layout).getVisibility());
        // The finish view repeats the size shown in the cleaned-info view.
        assertEquals(text(a, R.id.tv_cleaned_size), text(a, R.id.tv_boost_size));
        ListView list = a.findViewById(R.id.functional_list);
        // The final list offers two other tools, junk clean first and CPU cooler second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(JunkCleanActivity.class, ((AdInfo) list.getAdapter().getItem(0)).localAd.activityClass);
        assertEquals(CpuCoolerActivity.class, ((AdInfo) list.getAdapter().getItem(1)).localAd.activityClass);
    }

    @Test
    public void boostWithinTwoMinutesShowsAlreadyBoostedWithoutKilling() throws Exception {
        // One minute ago is inside the two-minute window, so the screen skips the scan.
        long last = System.currentTimeMillis() - 60_000;
        ConfigUtils.setLong(app, "last_phone_boost_time", last);
        PhoneBoostActivity a = Robolectric.buildActivity(PhoneBoostActivity.class,
                new Intent(app, PhoneBoostActivity.class)).setup().get();
        idle(100);
        Thread.sleep(300); // a scan thread, if one were started, would have killed by now
        idle(3000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_result_layout).getVisibility());
        // The result shows the already-boosted texts and hides the size, since nothing was
        // measured.
        assertEquals(a.getString(R.string.device_has_been_boosted), text(a, R.id.tv_cleaned_info_summary));
        assertEquals(a.getString(R.string.boost_down), text(a, R.id.tv_boost_summary));
        assertEquals(View.GONE, a.findViewById(R.id.tv_boost_size).getVisibility());
        assertFalse(ShadowProcess.wasKilled(101));
        assertNull(shadowOf(am).getBackgroundPackage());
        // The stored time keeps its seeded value, so a skipped boost does not extend the window.
        assertEquals(last, ConfigUtils.getLong(app, "last_phone_boost_time"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_finish_result_layout).getVisibility());
    }

    @Test
    public void rocketResultShowsTheSizeHomePassedWithoutScanning() throws Exception {
        // from_main with totalSize is how Home's rocket hands on freed bytes: 157286400 bytes is
        // 150 × 1048576, shown as "150.0" with unit "MB".
        Intent intent = new Intent(app, PhoneBoostActivity.class)
                .putExtra("from_main", true).putExtra("totalSize", 157286400L);
        PhoneBoostActivity a = Robolectric.buildActivity(PhoneBoostActivity.class, intent).setup().get();
        idle(100);
        // The size already shows after 100 ms of fake time, before the later animation steps.
        assertEquals("150.0", text(a, R.id.tv_cleaned_size));
        assertEquals("MB", text(a, R.id.tv_cleaned_size_unit));
        Thread.sleep(300);
        idle(3000);
        assertEquals("150.0", text(a, R.id.tv_boost_size));
        assertEquals("MB", text(a, R.id.tv_boost_size_unit));
        assertFalse(ShadowProcess.wasKilled(101));
        // No scan ran, so no boost time was stored and getLong returns 0.
        assertEquals(0, ConfigUtils.getLong(app, "last_phone_boost_time"));
    }
}
