/*
 * Drives JunkCleanActivity under Robolectric, opened with a plain intent. Each test first sets up
 * the world the scan sees: files written to the shadow external storage, fake installed packages,
 * and running processes and services fed to the ActivityManager shadow. The scan runs on
 * background threads whose classes are named JunkCleanActivity$Scan…, so the tests join those
 * threads by class name and idle the main looper until the posted results reach the views. The two
 * custom shadows hold one scanner at a chosen call behind a pair of latches; this lets a test
 * check what the screen shows before the last scanner reports. Some tests also hold the
 * application's monitor, which keeps the cache, junk and ad scanners waiting for CleanDBUtils.
 */
package com.evvalin.mobilecleaner.junk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.JunkCleanActivity;
import com.evvalin.mobilecleaner.model.IgnoreInfo;
import com.evvalin.mobilecleaner.model.JunkItem;
import com.evvalin.mobilecleaner.utils.CleanDBUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.FormatUtils;
import com.evvalin.mobilecleaner.utils.IgnoreListUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Junk scan and clean, started as Home's tile starts it, over files placed on external
 * storage and the shipped path data (assets adz, caz, apz).
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanActivityTest {
    /**
     * Thirty-two lowercase hex characters, so a folder with this name matches the [0-9a-f]{32}
     * segment of the shipped WeChat path.
     */
    private static final String HEX = "0123456789abcdef0123456789abcdef";
    private Application app;
    private File ext;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Mounts the shadow external storage so that getExternalStorageDirectory returns a folder
        // the test can write into and the scanners can read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ext = Environment.getExternalStorageDirectory();
        // CleanDBUtils keeps the Context of the first test that used it; start from a fresh one.
        Field f = CleanDBUtils.class.getDeclaredField("mCleanDBUtils");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void scanFindsTheGroupsAndCleanDeletesExactlyThem() throws Exception {
        // Only installed packages count as present; Telegram is left uninstalled so that its
        // folder is reported as residual.
        install("com.whatsapp", 0);
        install("com.tencent.mm", 0);
        install("com.example.sys", ApplicationInfo.FLAG_SYSTEM);
        // Each put writes a zero-filled file of the given length, so the sizes asserted below are
        // plain sums of these numbers.
        File residual = put("Telegram/Telegram Documents/t.bin", 4000); // Telegram not installed
        File ad = put("GDTDOWNLOAD/ad.apk", 2000);
        File status = put("WhatsApp/Media/.Statuses/s.jpg", 3000);
        File moments = put("Android/data/com.tencent.mm/MicroMsg/" + HEX + "/sns/m.jpg", 500);
        File thumb = put("DCIM/.thumbnails/t.jpg", 1000);
        // These files sit beside the junk but outside every junk pattern: the camera folder, the
        // WhatsApp images folder, image2 instead of sns, and "avatar", which is not a 32-character
        // hex name.
        File[] kept = {put("DCIM/Camera/p.jpg", 700), put("WhatsApp/Media/WhatsApp Images/i.jpg", 800),
                put("Android/data/com.tencent.mm/MicroMsg/" + HEX + "/image2/x.jpg", 600),
                put("Android/data/com.tencent.mm/MicroMsg/avatar/sns/a.jpg", 300)};

        // The memory scanner: under Robolectric ActivityManager.getProcessMemoryInfo answers null, so
        // a process it measures cannot be fed. Fed here are only processes and a service it must
        // skip (its own package, a system app, an ignored app); this covers those skip rules, and
        // the memory row stays 0.
        IgnoreInfo ignored = new IgnoreInfo();
        // An ignored package the memory scanner must skip. Its process is fed below, but it never
        // shows up in the memory row.
        ignored.packageName = "com.example.ignored";
        ignored.appName = "Ignored";
        IgnoreListUtils.getInstance().addIgnore(app, ignored);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(
                process(app.getPackageName(), 1000), process("com.example.sys", 1001),
                process("com.example.ignored", 1002)));
        shadowOf(am).setServices(Arrays.asList(service(app.getPackageName(), 1003)));

        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class,
                new Intent(app, JunkCleanActivity.class)).setup().get();
        TextView statusText = activity.findViewById(R.id.tv_status);
        ListView list = activity.findViewById(R.id.lv_junk);
        // A busy main thread: the five scanners all finish before their results are handled.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Picks out the activity's scanner threads by class name and gives each up to 10 s to
            // end, so that all results are posted before the looper runs any of them.
            if (t.getClass().getName().startsWith(JunkCleanActivity.class.getName() + "$Scan")) {
                t.join(10000);
            }
        }
        // Idles the main looper until the list gets its adapter, which marks the end of the scan.
        waitFor(() -> list.getAdapter() != null, 10000);
        assertEquals(app.getString(R.string.status_ready_clean), statusText.getText().toString());
        // formatBytesInByte2 returns the number and the unit joined by "##". 10500 is the sum 4000
        // + 2000 + 3000 + 500 + 1000 of the five junk files.
        String[] total = FormatUtils.formatBytesInByte2(10500).split("##");
        assertEquals(total[0], text(activity, R.id.tv_file_size));
        assertEquals(total[1], text(activity, R.id.tv_file_size_unit));
        // Rows in adapter order: residual 4000 from one Telegram folder; 5500 = 2000 + 3000 + 500
        // from the ad, status and moments files; memory 0 with no entries; thumbnails 1000.
        long[] sizes = {4000, 5500, 0, 1000};
        int[] entries = {1, 3, 0, 1};
        for (int i = 0; i < 4; i++) {
            JunkItem item = (JunkItem) list.getAdapter().getItem(i);
            assertEquals("row " + i, sizes[i], item.size);
            assertEquals("row " + i, entries[i], item.junkInfos.size());
        }
        // The residual entry is the package's top folder, not the single file inside it, so
        // cleaning removes the whole Telegram folder.
        assertEquals(new File(ext, "Telegram").getAbsolutePath(),
                ((JunkItem) list.getAdapter().getItem(0)).junkInfos.get(0).path);

        // "Clean now" instead of waiting for the countdown.
        activity.findViewById(R.id.rl_bottom_btn_layout).performClick();
        // Cleaning runs asynchronously; the result layout turning visible is the sign that it has
        // finished.
        waitFor(() -> activity.findViewById(R.id.ll_result_layout).getVisibility() == View.VISIBLE, 15000);
        assertEquals(app.getString(R.string.cleaned_size, FormatUtils.formatBytesInByte(10500)),
                statusText.getText().toString());
        // The counter counts down as items go and ends at "0".
        assertEquals("0", text(activity, R.id.tv_file_size)); // nothing left, never below 0
        for (File gone : new File[]{residual, ad, status, moments, thumb}) {
            assertFalse(gone.getPath(), gone.exists());
        }
        // The folder itself is gone, not only t.bin inside it, because the residual entry names
        // the folder.
        assertFalse(new File(ext, "Telegram").exists());
        for (File keep : kept) {
            assertTrue(keep.getPath(), keep.exists());
        }
        // The clean stamps the time under "last_clean_junk_time"; a later open inside the
        // five-minute window uses it.
        long last = ConfigUtils.getLong(app, "last_clean_junk_time");
        assertTrue(System.currentTimeMillis() - last < 60000);
    }

    @Test
    public void rescanWithinFiveMinutesShowsAlreadyClean() throws Exception {
        File thumb = put("DCIM/.thumbnails/t.jpg", 1000);
        // A clean 4 minutes ago is inside the 5-minute window, so the activity shows the result
        // screen at once and does not scan.
        ConfigUtils.setLong(app, "last_clean_junk_time", System.currentTimeMillis() - 4 * 60 * 1000);
        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class,
                new Intent(app, JunkCleanActivity.class)).setup().get();
        // Five seconds of looper time cover any delayed posts, so the asserts see the settled
        // screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_clean_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result_layout).getVisibility());
        assertEquals(app.getString(R.string.junk_files_cleaned), text(activity, R.id.tv_cleaned_info_summary));
        // Nothing was cleaned this time, so no size line is shown, and the thumbnail file stays.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_clean_files_size).getVisibility());
        assertTrue(thumb.exists());
    }

    /** Measures every pid at 1000 kB; the call for pid 303 waits until the test lets it go. */
    @Implements(ActivityManager.class)
    public static class MeasuringActivityManager extends ShadowActivityManager {
        /**
         * waiting tells the test that pid 303's call has begun; go lets that call return. Each
         * latch opens only once, so the shadow can block one call per test run.
         */
        static final CountDownLatch waiting = new CountDownLatch(1), go = new CountDownLatch(1);

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws InterruptedException {
            // Only the first pid of each call is checked. Every other pid returns at once.
            if (pids[0] == 303) {
                waiting.countDown();
                go.await(10, TimeUnit.SECONDS);
            }
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // With only otherPss set, each measured pid reports a total of 1000.
            info.otherPss = 1000;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    @Config(shadows = MeasuringActivityManager.class)
    public void serviceMemoryIsCountedInTheMemoryRowAndTheTotal() throws Exception {
        // The packages are installed as user apps, so the memory scanner does not skip them as
        // system apps.
        for (String pkg : new String[]{"com.example.p", "com.example.s1", "com.example.s2"}) {
            install(pkg, 0);
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Pids 301, 302 and 303 are measured in that order. The scanner waits in its second
        // service, 303, while the other scanners finish.
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.p", 301)));
        shadowOf(am).setServices(Arrays.asList(service("com.example.s1", 302), service("com.example.s2", 303)));

        JunkCleanActivity activity;
        // The memory scanner reports last: it waits in its second service while the others report.
        // The cache, junk and ad scanners first wait here for the app's CleanDBUtils (synchronized).
        synchronized (app) {
            activity = Robolectric.buildActivity(JunkCleanActivity.class,
                    new Intent(app, JunkCleanActivity.class)).setup().get();
            // Proves the memory scanner is waiting inside the call for 303 before the other
            // scanners are let go.
            assertTrue(MeasuringActivityManager.waiting.await(10, TimeUnit.SECONDS));
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getClass().getName();
            // Joins every scanner but the process scanner, which is still held by the latch, and
            // then idles so that their results are shown first.
            if (name.startsWith(JunkCleanActivity.class.getName() + "$Scan") && !name.endsWith("$ScanProcessThread")) {
                t.join(10000);
            }
        }
        shadowOf(getMainLooper()).idle();
        // Releases pid 303; the ready status appears only after this last scanner has reported.
        MeasuringActivityManager.go.countDown();
        TextView statusText = activity.findViewById(R.id.tv_status);
        waitFor(() -> app.getString(R.string.status_ready_clean).equals(statusText.getText().toString()), 10000);
        // The memory row is the only non-zero one here: 3 pids × 1000 from the shadow, times 1000,
        // gives 3000000, which is also the total.
        String[] total = FormatUtils.formatBytesInByte2(3000000).split("##");
        assertEquals(total[0] + total[1], text(activity, R.id.tv_file_size) + text(activity, R.id.tv_file_size_unit));
        ListView list = activity.findViewById(R.id.lv_junk);
        waitFor(() -> list.getAdapter() != null, 10000);
        // Row 2 is the memory row; it lists one entry per measured pid (301, 302, 303).
        JunkItem memory = (JunkItem) list.getAdapter().getItem(2);
        assertEquals(3000000, memory.size);
        assertEquals(3, memory.junkInfos.size());
    }

    @Test
    public void backDuringTheScanEndsItWithoutACleanStep() throws Exception {
        File thumb = put("DCIM/.thumbnails/t.jpg", 1000);
        // Only this app's own process and service run, and both are skipped, so the memory scanner
        // has nothing to measure.
        runOnlyThisApp();
        JunkCleanActivity activity;
        // The monitor keeps three scanners blocked while Back is pressed and the activity is
        // destroyed, so they can only finish after the screen is gone.
        synchronized (app) { // the cache, junk and ad scanners wait for CleanDBUtils until the screen is gone
            ActivityController<JunkCleanActivity> c = Robolectric.buildActivity(JunkCleanActivity.class,
                    new Intent(app, JunkCleanActivity.class)).setup();
            activity = c.get();
            // Back during the scan is consumed (true) and finishes the activity.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(activity.isFinishing());
            c.pause().stop().destroy();
        }
        // Lets every scanner end and then idles 2 s. With no adapter set, no countdown to an
        // automatic clean started, and the thumbnail stays.
        joinScanners(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(((ListView) activity.findViewById(R.id.lv_junk)).getAdapter()); // no countdown to a clean
        assertTrue(thumb.exists());
    }

    /** One primary volume; each user app's cache reads 1000 bytes; the last package's read waits. */
    @Implements(StorageStatsManager.class)
    public static class CacheStatsManager extends ShadowStorageStatsManager {
        /**
         * calls counts every query across the test; lastCall is the call number the test sets so
         * that one query blocks.
         */
        static int calls, lastCall;
        static final CountDownLatch waiting = new CountDownLatch(1), go = new CountDownLatch(1);

        @Implementation
        protected StorageStats queryStatsForUid(UUID volume, int uid) throws Exception {
            // The pre-increment makes calls start at 1, so lastCall equal to the package count
            // blocks the final query.
            if (++calls == lastCall) {
                waiting.countDown();
                go.await(10, TimeUnit.SECONDS);
            }
            // A negative uid gets an IOException, the same as a query for an unknown package.
            if (uid < 0) {
                throw new IOException("no package with uid " + uid);
            }
            StorageStats stats = new StorageStats();
            // Each answered query reports 1000 bytes of cache.
            stats.cacheBytes = 1000;
            return stats;
        }
    }

    @Test
    @Config(shadows = CacheStatsManager.class)
    public void appCachesCountOnceEachAndTheCleanWaitsForTheLastScanner() throws Exception {
        install("com.example.a", 0);
        install("com.example.b", 0);
        install("com.example.sys", ApplicationInfo.FLAG_SYSTEM);
        // Registers one mounted primary volume; the cache scanner queries stats on the volumes
        // that StorageManager reports.
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolumeBuilder(
                "primary", ext, "Internal", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        // The installed packages minus this app gives the number of queries, so the blocking query
        // is the scanner's last one.
        CacheStatsManager.lastCall = app.getPackageManager().getInstalledPackages(0).size() - 1; // not this app
        runOnlyThisApp();
        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class,
                new Intent(app, JunkCleanActivity.class)).setup().get();
        // The cache scanner waits in its last package, its share of the bar already full.
        assertTrue(CacheStatsManager.waiting.await(10, TimeUnit.SECONDS));
        // Joins every scanner except the cache scanner, which is parked in its last query, and
        // then idles so that their results are posted.
        joinScanners("$ScanCacheThread");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView statusText = activity.findViewById(R.id.tv_status);
        String ready = app.getString(R.string.status_ready_clean);
        // While one scanner is still running, the status must not say ready, even though all the
        // others are done.
        assertNotEquals(ready, statusText.getText().toString());
        CacheStatsManager.go.countDown();
        waitFor(() -> ready.equals(statusText.getText().toString()), 10000);
        // Two user apps at 1000 bytes each give a total of 2000.
        String[] total = FormatUtils.formatBytesInByte2(2000).split("##"); // the two user apps
        assertEquals(total[0] + total[1], text(activity, R.id.tv_file_size) + text(activity, R.id.tv_file_size_unit));
    }

    /**
     * Feeds only this app's own process and service, which the memory scanner skips, so that
     * scanner ends quickly and the memory row stays empty.
     */
    private void runOnlyThisApp() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(process(app.getPackageName(), 1000)));
        shadowOf(am).setServices(Arrays.asList(service(app.getPackageName(), 1001)));
    }

    /**
     * A null argument joins every scanner thread; otherwise the class whose name ends with the
     * given suffix is left running. Each join waits at most 10 s.
     */
    private static void joinScanners(String except) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getClass().getName();
            if (name.startsWith(JunkCleanActivity.class.getName() + "$Scan") && (except == null || !name.endsWith(except))) {
                t.join(10000);
            }
        }
    }

    private static ActivityManager.RunningAppProcessInfo process(String pkg, int pid) {
        // The process lists only its own package.
        return new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
    }

    private static ActivityManager.RunningServiceInfo service(String pkg, int pid) {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        // The service class name "S" is arbitrary; the package and the pid are what the scanner
        // reads.
        service.service = new ComponentName(pkg, "S");
        service.pid = pid;
        return service;
    }

    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        // Gives each fake package a source path under /data/app.
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private File put(String path, int bytes) throws Exception {
        File file = new File(ext, path);
        // Creates the missing parent folders so that nested junk paths can be written in one call.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails the test if the condition is still false after millis. Each pass runs 100 ms of
     * main-looper time, so posted and delayed messages fire, then sleeps 20 ms of real time for
     * the background threads.
     */
    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
