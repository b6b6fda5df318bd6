/*
 * Robolectric tests that drive the install and uninstall reminders by sending package-added and
 * package-removed broadcasts, once setUp has created the ResidentNotifyService that listens for
 * them. Helpers fake installed packages, permissions and permission groups in the shadow package
 * manager, and plant leftover files with a matching junk-path entry for a package. A removal
 * broadcast must start AppUninstallservice; the tests build that service from the captured intent,
 * call startCommand themselves, then poll for the activity it opens. Each reminder activity is
 * then built from its captured intent so its views and buttons can be checked.
 */
package com.evvalin.mobilecleaner.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.CleanApplication;
import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.AppInstallRemindActivity;
import com.evvalin.mobilecleaner.activity.AppUninstallRemindActivity;
import com.evvalin.mobilecleaner.model.PathModel;
import com.evvalin.mobilecleaner.service.AppUninstallservice;
import com.evvalin.mobilecleaner.service.ResidentNotifyService;
import com.evvalin.mobilecleaner.utils.AppListUtils;
import com.evvalin.mobilecleaner.utils.GlobleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Install reminder and uninstall reminder, entered through the package broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * One application context shared by every helper, so broadcasts, package shadows and the
     * started-activity and started-service queues all go through the same object.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // started by the splash; it listens for the package broadcasts
        Robolectric.buildService(ResidentNotifyService.class).create();
    }

    /**
     * Registers a fake package; the label comes from nonLocalizedLabel, so getAppName can return
     * it without string resources, and sourceDir is a path relative to the test's working
     * directory.
     */
    private void install(String pkg, String label, String... permissions) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "2.0";
        pi.requestedPermissions = permissions;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.sourceDir = "target/resources.ap_";
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /**
     * Adds a permission definition; the scan test below relies on protectionLevel and group to
     * decide which requested permissions count and which group they are listed under.
     */
    private void permission(String name, String group, int level) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.group = group;
        info.protectionLevel = level;
        shadowOf(app.getPackageManager()).addPermissionInfo(info);
    }

    private void group(String name, String label) {
        PermissionGroupInfo info = new PermissionGroupInfo();
        info.name = name;
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addPermissionGroupInfo(info);
    }

    /**
     * The "package:" data URI is the form package broadcasts carry; idling the main looper
     * afterwards lets registered receivers run before this returns.
     */
    private void receive(String action, String pkg) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the service's worker thread and its 2 s delayed message run; null if nothing opened. */
    private Intent nextStartedActivity() throws Exception {
        Intent next = null;
        // Up to 40 rounds, each sleeping 10 ms of real time for background threads and advancing
        // the main looper by 100 ms, so about 4 s of looper time in all; the loop stops at the
        // first started activity.
        for (int i = 0; i < 40 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /**
     * The removal broadcast is expected to start the service rather than run it; the controller is
     * only created here, so onStartCommand runs only when a test calls startCommand.
     */
    private ServiceController<AppUninstallservice> uninstallService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AppUninstallservice.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(AppUninstallservice.class, intent).create();
    }

    @Test
    public void packageAdded_opensInstallReminderOncePerDay_scanListsDangerousGroupsOnce() throws Exception {
        // Four requested permissions: NET is normal with no group, while CAMERA, READ and WRITE
        // are dangerous and spread over two groups.
        group("com.ex.group.CAMERA", "Camera");
        group("com.ex.group.CONTACTS", "Contacts");
        permission("com.ex.perm.NET", null, PermissionInfo.PROTECTION_NORMAL);
        permission("com.ex.perm.CAMERA", "com.ex.group.CAMERA", PermissionInfo.PROTECTION_DANGEROUS);
        permission("com.ex.perm.READ", "com.ex.group.CONTACTS", PermissionInfo.PROTECTION_DANGEROUS);
        permission("com.ex.perm.WRITE", "com.ex.group.CONTACTS", PermissionInfo.PROTECTION_DANGEROUS);
        install("com.ex.new", "New App", "com.ex.perm.NET", "com.ex.perm.CAMERA",
                "com.ex.perm.READ", "com.ex.perm.WRITE");

        receive(Intent.ACTION_PACKAGE_ADDED, "com.ex.new");
        Intent remind = shadowOf(app).getNextStartedActivity();
        assertEquals(AppInstallRemindActivity.class.getName(), remind.getComponent().getClassName());
        assertEquals("com.ex.new", remind.getStringExtra("packageName"));
        assertEquals("New App", AppListUtils.getInstance().getAppName(app, "com.ex.new"));
        // A second add broadcast for the same package on the same day must open no reminder.
        receive(Intent.ACTION_PACKAGE_ADDED, "com.ex.new");
        assertNull(shadowOf(app).getNextStartedActivity());

        AppInstallRemindActivity activity = Robolectric.buildActivity(AppInstallRemindActivity.class, remind)
                .setup().get();
        assertEquals(app.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.tv_banner_title)).getText().toString());
        activity.findViewById(R.id.btn_scan).performClick();
        View result = activity.findViewById(R.id.ll_result_layout);
        // The scan finishes off the main thread, so this polls up to 200 rounds of 20 ms sleep
        // plus 50 ms of looper time until the result layout shows.
        for (int i = 0; i < 200 && result.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        ExpandableListView groups = activity.findViewById(R.id.lv_permission);
        // Two groups, Camera and Contacts; READ and WRITE share Contacts, so it appears once.
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        // Three counted permissions, CAMERA, READ and WRITE; the normal NET permission is left
        // out.
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_permission_count)).getText().toString());
    }

    /** Leaves one file of the given size in folder dir, the stored leftover path of pkg. */
    private File leftovers(String pkg, String name, String dir, int bytes) throws Exception {
        // The folder sits under external storage, and the stored path is the same folder name with
        // a leading slash, relative to that root.
        File leftover = new File(Environment.getExternalStorageDirectory(), dir);
        new File(leftover, "logs").mkdirs();
        Files.write(new File(leftover, "logs/a.log").toPath(), new byte[bytes]);
        PathModel path = new PathModel();
        path.name = name;
        path.path = "/" + dir;
        ArrayList<PathModel> paths = new ArrayList<>();
        paths.add(path);
        // The junk map is keyed by package name, which is how a removal broadcast for pkg finds
        // this folder and label.
        CleanApplication.getInstance().getCleanDBUtils().getJunks().put(pkg, paths);
        return leftover;
    }

    @Test
    public void packageAddedThenGone_installReminderCloses() throws Exception {
        install("com.ex.brief", "Brief App");
        receive(Intent.ACTION_PACKAGE_ADDED, "com.ex.brief");
        Intent remind = shadowOf(app).getNextStartedActivity();
        // The package disappears after the reminder intent was captured but before the activity is
        // built, so setup must make the activity finish itself.
        shadowOf(app.getPackageManager()).deletePackage("com.ex.brief");
        assertTrue(Robolectric.buildActivity(AppInstallRemindActivity.class, remind).setup().get().isFinishing());
    }

    @Test
    public void twoPackagesRemovedTogether_eachReminderShowsItsOwnLeftovers() throws Exception {
        leftovers("com.ex.one", "One App", "OneApp", 100);
        leftovers("com.ex.two", "Two App", "TwoApp", 300);
        receive(Intent.ACTION_PACKAGE_REMOVED, "com.ex.one");
        ServiceController<AppUninstallservice> service = uninstallService();
        // The second removal arrives while the first service instance already exists; its intent
        // is delivered to the same controller with start id 2.
        receive(Intent.ACTION_PACKAGE_REMOVED, "com.ex.two");
        Intent second = shadowOf(app).getNextStartedService();
        service.startCommand(0, 1);
        service.withIntent(second).startCommand(0, 2);
        Set<String> shown = new HashSet<>();
        // A set is compared because the two reminders may open in either order; each pairs its own
        // name with its own byte count, 100 and 300.
        for (Intent remind : new Intent[]{nextStartedActivity(), nextStartedActivity()}) {
            shown.add(remind.getStringExtra("name") + " " + remind.getLongExtra("size", 0));
        }
        assertEquals(new HashSet<>(Arrays.asList("One App 100", "Two App 300")), shown);
    }

    @Test
    public void packageRemovedWithLeftovers_opensReminder_cleanDeletesThem() throws Exception {
        File leftover = leftovers("com.ex.gone", "Gone App", "GoneApp", 2048);

        receive(Intent.ACTION_PACKAGE_REMOVED, "com.ex.gone");
        ServiceController<AppUninstallservice> service = uninstallService();
        service.startCommand(0, 1);
        // The first start command must open some activity; the reminder checked below is the one
        // opened after the second command.
        assertNotNull(nextStartedActivity());
        service.startCommand(0, 2);
        Intent remind = nextStartedActivity();
        assertEquals(AppUninstallRemindActivity.class.getName(), remind.getComponent().getClassName());
        assertEquals("Gone App", remind.getStringExtra("name"));
        // 2048 is the byte length of the single planted log file, and the count extra of 1 is that
        // one file.
        assertEquals(2048L, remind.getLongExtra("size", 0));
        assertEquals(1, remind.getIntExtra("flleSize", 0));

        AppUninstallRemindActivity activity = Robolectric.buildActivity(AppUninstallRemindActivity.class, remind)
                .setup().get();
        activity.findViewById(R.id.btn_right).performClick();
        // The click deletes the folder before returning, while the result layout only shows after
        // 300 ms of looper time.
        assertFalse(leftover.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result_layout).getVisibility());
    }

    @Test
    public void packageRemovedWithoutLeftovers_remindsStoredNameOncePerDay_closeFinishes() throws Exception {
        // With the install reminder off, the add broadcast opens nothing, yet the package name
        // still has to be recorded for the removal reminder below.
        GlobleUtils.setInstallRemind(app, false);
        install("com.ex.plain", "Plain App");
        receive(Intent.ACTION_PACKAGE_ADDED, "com.ex.plain");
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app.getPackageManager()).deletePackage("com.ex.plain");

        receive(Intent.ACTION_PACKAGE_REMOVED, "com.ex.plain");
        ServiceController<AppUninstallservice> service = uninstallService();
        service.startCommand(0, 1);
        Intent remind = nextStartedActivity();
        // The package is already gone from the package manager, so "Plain App" can only come from
        // the name stored at add time.
        assertEquals("Plain App", remind.getStringExtra("name"));
        service.startCommand(0, 2);
        // A second start the same day opens no reminder.
        assertNull(nextStartedActivity());

        AppUninstallRemindActivity activity = Robolectric.buildActivity(AppUninstallRemindActivity.class, remind)
                .setup().get();
        activity.findViewById(R.id.iv_close_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
    }
}
