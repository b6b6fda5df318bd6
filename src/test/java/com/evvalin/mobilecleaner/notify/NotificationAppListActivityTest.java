/*
 * Robolectric tests that drive the quiet-notification app list screen against the real
 * DBNotificationUtils store and ConfigUtils settings. setUp turns quiet mode on, empties the white
 * list and installs two fake apps, Chat and Mail, into the shadow package manager. open builds the
 * activity and waits for its loading view to go away; the tests then find rows by title through
 * row. One test ties each row's checkbox to white-list membership and checks the search box and
 * its clear button. The other checks that the master switch is stored, hides the list and is read
 * back when the screen opens again.
 */
package com.evvalin.mobilecleaner.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.NotificationAppListActivity;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.DBNotificationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The quiet-app white list screen, its master switch, checkboxes and search. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAppListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBNotificationUtils db = DBNotificationUtils.getInstance();

    @Before
    public void setUp() {
        // Quiet mode must be on for the list to show, and the white list is emptied through its
        // own query so every app starts quiet, whatever an earlier test stored.
        ConfigUtils.setBoolean(app, "quiet_notification_on", true);
        for (String pkg : db.getQuietWhiteAppInfos(app)) {
            db.deleteQuietWhiteApp(app, pkg);
        }
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");
    }

    /**
     * Each fake app gets a label, which becomes the row title that row matches on, and a sourceDir
     * path.
     */
    private void install(String pkg, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    private NotificationAppListActivity open() throws InterruptedException {
        NotificationAppListActivity a = Robolectric.buildActivity(NotificationAppListActivity.class,
                new Intent(app, NotificationAppListActivity.class)).setup().get();
        View progress = a.findViewById(R.id.ll_progress);
        // Loading does not finish in one looper pass, so each round sleeps 10 ms of real time and
        // drains the main looper; after 200 rounds, about 2 s, it gives up and leaves any failure
        // to the assertions.
        for (int i = 0; i < 200 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return a;
    }

    /**
     * Only the ListView's laid-out children are searched, so the row must be on screen; a missing
     * title fails the test instead of returning null.
     */
    private static View row(ListView lv, String title) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void checkboxesShowAndStoreTheWhiteListAndSearchFilters() throws Exception {
        db.addQuietWhiteApp(app, "com.example.mail");
        NotificationAppListActivity a = open();
        ListView lv = a.findViewById(R.id.lv_apps);
        assertEquals(2, lv.getAdapter().getCount());
        CheckBox chat = row(lv, "Chat").findViewById(R.id.iv_checked);
        CheckBox mail = row(lv, "Mail").findViewById(R.id.iv_checked);
        // A checked box means the app is quiet, not white-listed: Mail, added to the white list
        // above, shows unchecked.
        assertTrue(chat.isChecked());
        assertFalse(mail.isChecked());

        chat.performClick();
        mail.performClick();
        assertTrue(db.isQuietWhiteApp(app, "com.example.chat"));
        assertFalse(db.isQuietWhiteApp(app, "com.example.mail"));
        // A size of 1 confirms that unchecking Mail took it off the list and did not leave a
        // second entry.
        assertEquals(1, db.getQuietWhiteAppInfos(app).size());

        ((EditText) a.findViewById(R.id.et_search)).setText("MA");
        // The upper-case query still finds Mail, so filtering ignores case; the filtered row shows
        // Mail checked, matching its store state after the clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, lv.getAdapter().getCount());
        assertFalse(db.isQuietWhiteApp(app, "com.example.mail"));
        assertTrue(((CheckBox) row(lv, "Mail").findViewById(R.id.iv_checked)).isChecked());

        a.findViewById(R.id.search_content_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void masterSwitchStoresQuietModeAndHidesTheList() throws Exception {
        NotificationAppListActivity a = open();
        CheckBox master = a.findViewById(R.id.cb_swich);
        assertTrue(master.isChecked());

        master.performClick();
        // The default of true here, and of false when reading it back below, makes each assertion
        // depend on the value actually stored.
        assertFalse(ConfigUtils.getBoolean(app, "quiet_notification_on", true));
        assertEquals(View.GONE, a.findViewById(R.id.lv_apps).getVisibility());

        // A fresh instance reads the stored switch: off means unchecked with the search bar
        // hidden, and clicking it turns quiet mode back on.
        NotificationAppListActivity again = open();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_swich)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.rl_search).getVisibility());
        ((CheckBox) again.findViewById(R.id.cb_swich)).performClick();
        assertTrue(ConfigUtils.getBoolean(app, "quiet_notification_on", false));
    }
}
