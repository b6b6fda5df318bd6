/*
 * Robolectric tests for IgnoreListActivity and NotIgnoreListActivity, seeded with two user apps
 * and one system app, two of them ignored, through PhoneBoostTest helpers. Both activities fill
 * their lists on a loader thread, so shown() polls the adapter until it holds the expected number
 * of rows. The tests cover adding from the installed list, the "com.refresh.ignorelist" broadcast
 * reloading an open list, search filtering and removal, and the stored list surviving an activity
 * restart. The SlowPackageManager shadow holds two overlapping reloads inside the package query to
 * check that rows are not doubled.
 */
package com.evvalin.mobilecleaner.boost;

import static com.evvalin.mobilecleaner.boost.PhoneBoostTest.idle;
import static com.evvalin.mobilecleaner.boost.PhoneBoostTest.ignore;
import static com.evvalin.mobilecleaner.boost.PhoneBoostTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.IgnoreListActivity;
import com.evvalin.mobilecleaner.activity.NotIgnoreListActivity;
import com.evvalin.mobilecleaner.model.IgnoreInfo;
import com.evvalin.mobilecleaner.utils.IgnoreListUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The ignore list (Settings -> ignore list) and adding apps from the installed list. */
@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        // Notes and SysApp start ignored and Camera does not; SysApp is installed with
        // FLAG_SYSTEM.
        install(app, "com.t.notes", "Notes", 0);
        install(app, "com.t.cam", "Camera", 0);
        install(app, "com.t.sysapp", "SysApp", ApplicationInfo.FLAG_SYSTEM);
        ignore(app, "com.t.notes");
        ignore(app, "com.t.sysapp");
    }

    /** Waits (bounded) for the list's loader thread, then returns the names shown. */
    private static List<String> shown(Activity a, int listId, int expected) throws InterruptedException {
        ListView list = a.findViewById(listId);
        List<String> names = new ArrayList<>();
        // Each round idles 10 ms of looper time, rebuilds the names from the adapter (none while
        // it is null) and stops on the expected count, else sleeps 20 ms; after 100 rounds the
        // last names are returned so the caller's assertion shows what was actually listed.
        for (int i = 0; i < 100; i++) {
            idle(10);
            ListAdapter ad = list.getAdapter();
            names.clear();
            for (int j = 0; ad != null && j < ad.getCount(); j++) names.add(((IgnoreInfo) ad.getItem(j)).appName);
            if (names.size() == expected) break;
            Thread.sleep(20);
        }
        return names;
    }

    private static void clickRow(Activity a, int listId, int row) {
        ListView list = a.findViewById(listId);
        // A freshly inflated row's app_delete button is clicked; in the installed list it adds the
        // app, in the ignore list it removes it.
        list.getAdapter().getView(row, null, list).findViewById(R.id.app_delete).performClick();
        idle(10);
    }

    private List<String> ignoredPackages() {
        List<String> pkgs = new ArrayList<>();
        // Reads the stored ignore list directly, independent of what either activity shows.
        for (IgnoreInfo i : IgnoreListUtils.getInstance().getIgnoreList(app)) pkgs.add(i.packageName);
        return pkgs;
    }

    @Test
    public void addFromInstalledListReloadsTheIgnoreListAndSurvivesRestart() throws Exception {
        ActivityController<IgnoreListActivity> c = Robolectric.buildActivity(IgnoreListActivity.class,
                new Intent(app, IgnoreListActivity.class)).setup();
        IgnoreListActivity list = c.get();
        // SysApp is ignored but not listed, so only Notes shows.
        assertEquals("[Notes]", shown(list, R.id.ignore_apps, 1).toString()); // system app hidden
        list.findViewById(R.id.add_ignore_apps).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(NotIgnoreListActivity.class.getName(), add.getComponent().getClassName());

        NotIgnoreListActivity other = Robolectric.buildActivity(NotIgnoreListActivity.class, add).setup().get();
        // Notes is already ignored and SysApp is a system app, leaving only Camera.
        assertEquals("[Camera]", shown(other, R.id.not_ignore_apps, 1).toString());
        clickRow(other, R.id.not_ignore_apps, 0);
        assertEquals("[]", shown(other, R.id.not_ignore_apps, 0).toString());
        assertTrue(ignoredPackages().contains("com.t.cam"));
        // The first activity is still alive and must have reloaded after the add.
        assertEquals(2, shown(list, R.id.ignore_apps, 2).size()); // reloaded on "com.refresh.ignorelist"

        // A new instance reads the stored list, so both ignored user apps must still be there.
        c.pause().stop().destroy();
        IgnoreListActivity again = Robolectric.buildActivity(IgnoreListActivity.class,
                new Intent(app, IgnoreListActivity.class)).setup().get();
        assertEquals(2, shown(again, R.id.ignore_apps, 2).size());
    }

    /** Once armed, each loader thread waits in the package query until the test lets it go. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class SlowPackageManager extends ShadowApplicationPackageManager {
        static CountDownLatch arrived, go;

        @Override
        @Implementation
        public List<PackageInfo> getInstalledPackages(int flags) {
            // Only calls off the main looper block, so the initial load on the main thread is
            // unaffected; a plain thread has no looper and so also blocks.
            if (go != null && Looper.myLooper() != Looper.getMainLooper()) {
                arrived.countDown();
                try {
                    go.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            return super.getInstalledPackages(flags);
        }
    }

    @Test
    @Config(shadows = SlowPackageManager.class)
    public void reloadsWhileTheListIsShownKeepOneRowPerApp() throws Exception {
        IgnoreListActivity a = Robolectric.buildActivity(IgnoreListActivity.class,
                new Intent(app, IgnoreListActivity.class)).setup().get();
        assertEquals("[Notes]", shown(a, R.id.ignore_apps, 1).toString());
        // Two arrivals, one per broadcast, prove both reloads are inside the query at the same
        // time before either is released.
        SlowPackageManager.arrived = new CountDownLatch(2);
        SlowPackageManager.go = new CountDownLatch(1);
        app.sendBroadcast(new Intent("com.refresh.ignorelist"));
        app.sendBroadcast(new Intent("com.refresh.ignorelist"));
        idle(10);
        assertTrue(SlowPackageManager.arrived.await(10, TimeUnit.SECONDS));
        SlowPackageManager.go.countDown();
        // Joins every thread whose class name ends with IgnoreListActivity$WhiteListThread, up to
        // 10 s each, so both reloads have finished before the final check.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("IgnoreListActivity$WhiteListThread")) t.join(10000);
        }
        // Both overlapping reloads together must still leave a single Notes row.
        assertEquals("[Notes]", shown(a, R.id.ignore_apps, 1).toString());
    }

    @Test
    public void searchAndRemoveIgnoredApps() throws Exception {
        // Camera is ignored too, so the unfiltered list holds two rows.
        ignore(app, "com.t.cam");
        ActivityController<IgnoreListActivity> c = Robolectric.buildActivity(IgnoreListActivity.class,
                new Intent(app, IgnoreListActivity.class)).setup();
        IgnoreListActivity a = c.get();
        assertEquals(2, shown(a, R.id.ignore_apps, 2).size());
        EditText search = a.findViewById(R.id.et_search);
        // "OT" matches Notes, so matching ignores case.
        search.setText("OT");
        assertEquals("[Notes]", shown(a, R.id.ignore_apps, 1).toString());
        search.setText("zz");
        assertEquals(0, shown(a, R.id.ignore_apps, 0).size());
        // Clearing the search restores the full list and hides the clear button.
        a.findViewById(R.id.search_content_delete).performClick();
        assertEquals(2, shown(a, R.id.ignore_apps, 2).size());
        assertEquals(View.GONE, a.findViewById(R.id.search_content_delete).getVisibility());

        search.setText("cam");
        shown(a, R.id.ignore_apps, 1);
        clickRow(a, R.id.ignore_apps, 0);
        assertEquals(0, shown(a, R.id.ignore_apps, 0).size());
        // Removing the filtered Camera row must take only Camera out of the stored list and keep
        // Notes.
        assertTrue(!ignoredPackages().contains("com.t.cam") && ignoredPackages().contains("com.t.notes"));

        c.pause().stop().destroy();
        IgnoreListActivity again = Robolectric.buildActivity(IgnoreListActivity.class,
                new Intent(app, IgnoreListActivity.class)).setup().get();
        assertEquals("[Notes]", shown(again, R.id.ignore_apps, 1).toString());
    }
}
