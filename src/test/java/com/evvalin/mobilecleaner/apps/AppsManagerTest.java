/*
 * Tests the app manager screen and its backup history against three packages installed on the
 * shadow package manager before each test: two user apps and one system app. All three use a copy
 * of the build's resource archive as their APK. The manager scans on a worker thread, so each test
 * polls the list adapter before asserting, alternating short sleeps with main looper idles. The
 * tests drive the UI through view clicks, popup items and dialogs. They check list order, the
 * stored sort value, the intents started, and the files under external storage.
 */
package com.evvalin.mobilecleaner.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.AppsManagerActivity;
import com.evvalin.mobilecleaner.activity.BackupHistoryActivity;
import com.evvalin.mobilecleaner.adapter.AppManagerAdapter;
import com.evvalin.mobilecleaner.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** App manager and backup history. */
@RunWith(RobolectricTestRunner.class)
public class AppsManagerTest {
    private Application app;
    private File apk;

    @Before
    public void installApps() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A real package archive (this project's own resources), so the backup is a parsable APK.
        apk = new File(app.getCacheDir(), "alpha.apk");
        // Needs target/resources.ap_ from a prior build; Files.copy throws if that file is
        // missing.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
        // The sizes and times set up the orders checked later. Alpha is 3 MB (3 << 20 = 3145728
        // bytes) and was installed at 2000. Beta is 20 MB and was installed at 1000. Sys carries
        // FLAG_SYSTEM, and every list below counts only 2 apps, so it must stay out.
        install("com.ex.a", "Alpha", 0, 3L << 20, 2000L, apk.getPath());
        install("com.ex.b", "Beta", 0, 20L << 20, 1000L, apk.getPath());
        install("com.ex.sys", "Sys", ApplicationInfo.FLAG_SYSTEM, 1, 3000L, apk.getPath());
    }

    private void install(String pkg, String label, int flags, long bytes, long installed, String path) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.firstInstallTime = installed;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = flags;
        pi.applicationInfo.sourceDir = path;
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        StorageStats stats = new StorageStats();
        stats.codeBytes = bytes;
        // Only codeBytes is set, for user 0 on the default volume; the "3.0MB" in the first test
        // comes from this value.
        shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(StorageManager.UUID_DEFAULT, pkg, UserHandle.of(0), stats);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls until the scan thread has posted n apps. */
    private static ListView waitForList(AppsManagerActivity activity, int n) throws Exception {
        ListView list = activity.findViewById(R.id.mListView);
        // Up to 200 rounds of 10 ms, about 2 s. The sleep lets the scan thread run and idle() runs
        // what it posted. If n never arrives, the assertion reports the real count.
        for (int i = 0; i < 200 && list.getAdapter().getCount() < n; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(n, list.getAdapter().getCount());
        return list;
    }

    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names come from the adapter's backing list, not from row views, so rows that are not
            // laid out still count.
            sb.append(((AppManagerAdapter) list.getAdapter()).getList().get(i).appName).append(' ');
        }
        return sb.toString().trim();
    }

    private static TextView popupItem(int index) {
        // The latest popup shown on the application; its content view's children are the menu
        // items, by index.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (TextView) ((ViewGroup) popup.getContentView()).getChildAt(index);
    }

    private static View row(ListView list, int position) {
        // Binds a fresh row with no view to recycle, so this works for any position whether or not
        // it is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsUserAppsWithSizeAndVersion_sortsAndSearches() throws Exception {
        AppsManagerActivity activity = Robolectric.buildActivity(AppsManagerActivity.class).setup().get();
        ListView list = waitForList(activity, 2);
        assertEquals("Alpha Beta", names(list));
        // 3 << 20 bytes is shown as 3.0MB, then two spaces, then V and the versionName.
        assertEquals("3.0MB  V1.0", ((TextView) row(list, 0).findViewById(R.id.versions)).getText().toString());

        activity.findViewById(R.id.iv_banner_more).performClick();
        popupItem(0).performClick();
        // Sorting by size puts the 20 MB Beta first and stores 1 under "sort" in ConfigUtils.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.size1).performClick();
        assertEquals("Beta Alpha", names(list));
        assertEquals(1, ConfigUtils.getInt(app, "sort"));
        activity.findViewById(R.id.iv_banner_more).performClick();
        popupItem(0).performClick();
        // Sorting by date puts Alpha, installed at 2000, ahead of Beta at 1000.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.date1).performClick();
        assertEquals("Alpha Beta", names(list));

        EditText search = activity.findViewById(R.id.et_search_content);
        // "bet" matches "Beta", so the filter ignores case.
        search.setText("bet");
        list = activity.findViewById(R.id.mListView);
        assertEquals("Beta", names(list));
        View clear = activity.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        list = activity.findViewById(R.id.mListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void refreshTwice_listsEachAppOnce_thenRemovalDropsIt() throws Exception {
        AppsManagerActivity activity = Robolectric.buildActivity(AppsManagerActivity.class).setup().get();
        waitForList(activity, 2);
        // A second refresh while the first one's scan runs: only the latest scan fills the list.
        activity.findViewById(R.id.iv_banner_more).performClick();
        popupItem(1).performClick();
        popupItem(1).performClick();
        ListView list = waitForList(activity, 2);
        // The extra 300 ms and idle give a slower, superseded scan time to post. The list must
        // still hold each app once.
        Thread.sleep(300);
        idle();
        assertEquals("Alpha Beta", names(list));

        // The package is removed from the shadow manager before the broadcast is sent. idle() then
        // delivers ACTION_PACKAGE_REMOVED, with its package: URI, to the screen on the main
        // looper.
        shadowOf(app.getPackageManager()).deletePackage("com.ex.a");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.ex.a")));
        idle();
        assertEquals("Beta", names(list));
    }

    @Test
    public void uninstallSelectedApps() throws Exception {
        AppsManagerActivity activity = Robolectric.buildActivity(AppsManagerActivity.class).setup().get();
        ListView list = waitForList(activity, 2);
        // Row 1 is Beta. Its more view selects it, which shows the uninstall bar with a count of
        // 1.
        row(list, 1).findViewById(R.id.more).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_uninstall).getVisibility());
        assertEquals("Uninstall(1)", ((TextView) activity.findViewById(R.id.tv_total)).getText().toString());
        activity.findViewById(R.id.ll_uninstall).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        // Uninstalling goes through the system ACTION_DELETE prompt with a package: URI for the
        // selected app.
        assertEquals("package:com.ex.b", started.getDataString());
    }

    @Test
    public void backupThenHistoryInstallsAndDeletes() throws Exception {
        AppsManagerActivity activity = Robolectric.buildActivity(AppsManagerActivity.class).setup().get();
        ListView list = waitForList(activity, 2);
        // Clicking Alpha's row opens its actions dialog. The backup item copies the APK into
        // BackupApp on external storage, named after the package.
        shadowOf(list).performItemClick(0);
        Dialog actions = ShadowDialog.getLatestDialog();
        actions.findViewById(R.id.ll_backup).performClick();
        assertEquals("Alpha backups successful", ShadowToast.getTextOfLatestToast());
        File backup = new File(Environment.getExternalStorageDirectory(), "BackupApp/com.ex.a.apk");
        // Byte-for-byte equality shows the backup is a copy of the file at sourceDir.
        assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(backup.toPath())));

        activity.findViewById(R.id.iv_backup).performClick();
        Intent historyIntent = shadowOf(activity).getNextStartedActivity();
        // History is built from the intent the manager started, so anything that intent carries
        // reaches it.
        BackupHistoryActivity history = Robolectric.buildActivity(BackupHistoryActivity.class, historyIntent).setup().get();
        ListView rows = history.findViewById(R.id.mListView);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("com.ex.a.apk", ((TextView) row(rows, 0).findViewById(R.id.appName)).getText().toString());

        shadowOf(rows).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.getWindow().isFloating());
        assertEquals("Install", ((TextView) dialog.findViewById(R.id.tv_open)).getText().toString());
        dialog.findViewById(R.id.ll_open).performClick();
        Intent install = shadowOf(history).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Install uses a FileProvider content URI with a read grant and the APK MIME type, so the
        // installer can open a file that belongs to this app.
        assertEquals("content://com.evvalin.mobilecleaner.fileprovider/backup/com.ex.a.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", install.getType());

        File notes = new File(backup.getParentFile(), "notes.txt"); // a file that is no package
        // Written before the next click so that, once the APK is deleted, the history still has
        // one row to show.
        Files.write(notes.toPath(), new byte[]{1});
        shadowOf(rows).performItemClick(0);
        // In this dialog ll_uninstall deletes the backup file. After idle() the list refreshes and
        // notes.txt moves to row 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_uninstall).performClick();
        idle();
        assertFalse(backup.exists());
        assertEquals("notes.txt", ((TextView) row(rows, 0).findViewById(R.id.appName)).getText().toString());
        row(rows, 0).findViewById(R.id.more).performClick();
        idle();
        // tv_delete removes the selected file at once. With no files left, the list is hidden and
        // ll_nofiles is shown.
        history.findViewById(R.id.tv_delete).performClick();
        assertFalse(notes.exists());
        assertEquals(View.VISIBLE, history.findViewById(R.id.ll_nofiles).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
    }
}
