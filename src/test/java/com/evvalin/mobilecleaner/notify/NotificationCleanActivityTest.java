/*
 * Robolectric tests for the notification cleaner screen: its guide, list, tap, swipe, clean-all
 * and completion flow. Stored notifications come from collect, which feeds posts through a real
 * NotificationMonitorService so they land in the DBNotificationUtils store that the screen reads.
 * Listener access is granted by writing the service's component into the secure enabled-listener
 * setting. Without that access, or with quiet mode off, the screen shows a guide instead of the
 * list. Tests open the screen, wait for the list with waitForList, act through clicks or the swipe
 * helper, then check the store, the broadcasts sent and the activities started next.
 */
package com.evvalin.mobilecleaner.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.HomeActivity;
import com.evvalin.mobilecleaner.activity.NotificationCleanActivity;
import com.evvalin.mobilecleaner.activity.NotificationCleanCompleteActivity;
import com.evvalin.mobilecleaner.activity.OpenAppControlNotificationsActivity;
import com.evvalin.mobilecleaner.service.NotificationMonitorService;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.DBNotificationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The cleaner screen: guide, list, open, swipe, clean all, completion count. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBNotificationUtils db = DBNotificationUtils.getInstance();

    @Before
    public void setUp() {
        db.deleteAll(app);
        ConfigUtils.setBoolean(app, "quiet_notification_on", true);
        // A 24-hour clock makes the date column read HH:mm, as the list test expects; the 12-hour
        // test overrides it.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        // NotificationManagerCompat keeps the last non-null listener list in a static field.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    /**
     * The secure setting holds the flattened component names of enabled listeners, so writing the
     * monitor service's name is what the access check sees.
     */
    private void grantListenerAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
    }

    /** Opens the cleaner as HomeActivity's side menu does. */
    private NotificationCleanActivity open() {
        // No extras are set, so from_notify is absent here, unlike in the last test.
        return Robolectric.buildActivity(NotificationCleanActivity.class,
                new Intent(app, NotificationCleanActivity.class)).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ListView waitForList(Activity a) throws InterruptedException {
        View list = a.findViewById(R.id.rl_notifications);
        // The list becomes visible only after loading; each round sleeps 10 ms of real time and
        // advances the looper 20 ms, for up to 200 rounds, followed by one more 100 ms idle before
        // the visibility is asserted.
        for (int i = 0; i < 200 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle(20);
        }
        idle(100);
        assertEquals(View.VISIBLE, list.getVisibility());
        return a.findViewById(R.id.lv_notifications);
    }

    /** Posts notifications of another app through the listener, one per time given. */
    private void collect(String pkg, long... times) {
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        for (long time : times) {
            // The id is the time in seconds, and it sets the text: 1700000000000 gives id
            // 1700000000, so the title is Title 1700000000 and the body is Body 1700000000; these
            // values all fit the int cast.
            NotificationMonitorServiceTest.post(service, pkg, (int) (time / 1000), time, 0);
        }
    }

    /** A finger drag of dx pixels across the row at position. */
    private static void swipe(ListView lv, int position, int dx) {
        // The adapter position is turned into a child index, since getChildAt counts only the rows
        // laid out on screen.
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // The drag is centred on the list: with a width of 400 and a dx of 300, x starts at 50 and
        // moves to 125 and 200 before lifting at 350; a negative dx runs right to left.
        float x = lv.getWidth() / 2f - dx / 2f;
        long t = SystemClock.uptimeMillis();
        float[] xs = {x, x + dx / 4f, x + dx / 2f, x + dx};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // Events are 20 ms apart and share one down time; each is recycled once dispatched to
            // return it to MotionEvent's pool.
            MotionEvent ev = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0);
            lv.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // Half a second of looper time lets any swipe animation and the removal after it finish.
        idle(500);
    }

    @Test
    public void withoutListenerAccessTheGuideOpensTheListenerSetting() {
        NotificationCleanActivity a = open();
        // Without access the guide scroll view shows, and the settings icon that comes with the
        // list stays hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollview).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ic_notification_setting).getVisibility());

        a.findViewById(R.id.clean_now).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void withAccessButQuietOffTheGuideTurnsQuietModeOnAndLeadsBackToTheList() {
        grantListenerAccess();
        ConfigUtils.setBoolean(app, "quiet_notification_on", false);
        NotificationCleanActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollview).getVisibility());

        a.findViewById(R.id.clean_now).performClick();
        // With access but quiet mode off, clean now stores quiet mode on, finishes the cleaner and
        // opens the confirmation screen, which in turn starts the cleaner again.
        assertTrue(ConfigUtils.getBoolean(app, "quiet_notification_on", false));
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OpenAppControlNotificationsActivity.class.getName(), next.getComponent().getClassName());

        Activity confirm = Robolectric.buildActivity(OpenAppControlNotificationsActivity.class, next).setup().get();
        assertEquals(NotificationCleanActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsCollectedNewestFirstAndTapOpensTheAppAndRemovesIt() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.chat";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(pi);
        // A launcher activity with a MAIN/LAUNCHER filter gives Chat a launch intent, which the
        // tap on its row must resolve.
        ComponentName launcher = new ComponentName(pi.packageName, "com.example.chat.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // Chat is collected first and Mail 300 s later, so in the newest-first list Mail is at
        // position 0 and Chat at position 1.
        collect("com.example.chat", 1700000000000L);
        collect("com.example.mail", 1700000300000L);
        grantListenerAccess();

        NotificationCleanActivity a = open();
        ListView lv = waitForList(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ic_notification_setting).getVisibility());
        assertEquals(2, lv.getAdapter().getCount());
        // getView builds the row directly, so the check does not depend on which rows are laid
        // out.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Body 1700000000", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(1700000000000L)),
                ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertNotNull(row.findViewById(R.id.icon).getBackground());
        // The mail app is not installed, so its row keeps the notification's own title.
        View newest = lv.getAdapter().getView(0, null, lv);
        assertEquals("Title 1700000300", ((TextView) newest.findViewById(R.id.title)).getText().toString());

        // Clicking Chat's row starts its launcher activity and deletes that entry from both the
        // adapter and the store, leaving only Mail.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertEquals(launcher, shadowOf(a).getNextStartedActivity().getComponent());
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("com.example.mail", db.getNotificationInfos(app).get(0).packageName);
        assertEquals(1, db.getNotificationCount(app));
    }

    @Test
    public void tapSendsTheNotificationsOwnContentIntent() throws Exception {
        Intent conversation = new Intent().setClassName("com.example.chat", "com.example.chat.Conversation");
        // Unlike the notifications from collect, this one carries a PendingIntent to a
        // conversation screen, and a tap must send that intent instead of launching the app.
        Notification n = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Ann").setContentText("Hi")
                .setContentIntent(PendingIntent.getActivity(app, 0, conversation, PendingIntent.FLAG_IMMUTABLE)).build();
        StatusBarNotification sbn = new StatusBarNotification("com.example.chat", "com.example.chat", 1, null,
                10001, 0, n, Process.myUserHandle(), null, 1000L);
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        grantListenerAccess();

        ListView lv = waitForList(open());
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Sending the PendingIntent records the started activity on the application, so the intent
        // is read from the application's shadow, not the activity's.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(conversation.getComponent(), sent.getComponent());
    }

    @Test
    public void twelveHourTimeTakesAmPmFromTheNotificationsOwnTime() throws Exception {
        Calendar other = Calendar.getInstance();
        boolean nowPm = other.get(Calendar.AM_PM) == Calendar.PM;
        // The notification is set to 9:00 on today's date, in the half of the day opposite to now:
        // at 14:30, a PM time, it becomes 09:00 and must read 09:00 AM, so an AM/PM marker taken
        // from the current time would fail.
        other.set(Calendar.HOUR_OF_DAY, nowPm ? 9 : 21);
        other.set(Calendar.MINUTE, 0);
        collect("com.example.mail", other.getTimeInMillis());
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        grantListenerAccess();

        ListView lv = waitForList(open());
        assertEquals(nowPm ? "09:00 AM" : "09:00 PM",
                ((TextView) lv.getChildAt(0).findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void swipeRightAndCleanAllEmptyTheStoreAndShowTheCount() throws Exception {
        collect("com.example.mail", 1000000L, 2000000L, 3000000L);
        grantListenerAccess();
        NotificationCleanActivity a = open();
        ListView lv = waitForList(a);

        // A leftward drag of three quarters of the width leaves all three entries; only a
        // rightward drag removes the row.
        swipe(lv, 0, -lv.getWidth() * 3 / 4);
        assertEquals(3, db.getNotificationCount(app));
        swipe(lv, 0, lv.getWidth() * 3 / 4);
        // The right swipe removes the top row, the newest at 3000000, and broadcasts its package
        // name for the listener; the store's first entry is then 2000000, so the store is also
        // kept newest first.
        assertEquals(2, db.getNotificationCount(app));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.example.mail", sent.get(sent.size() - 1).getStringExtra("packageName"));
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(2000000L, db.getNotificationInfos(app).get(0).time);

        // Clean all empties the store, finishes the cleaner and hands the count of the two
        // remaining entries to the completion screen.
        a.findViewById(R.id.iv_clean_all).performClick();
        assertEquals(0, db.getNotificationCount(app));
        assertTrue(a.isFinishing());
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(NotificationCleanCompleteActivity.class.getName(), done.getComponent().getClassName());
        Activity complete = Robolectric.buildActivity(NotificationCleanCompleteActivity.class, done).setup().get();
        assertEquals("2 notifications cleaned",
                ((TextView) complete.findViewById(R.id.item_count_tip)).getText().toString());
    }

    @Test
    public void swipingTheLastEntryAwayOpensTheCompletionScreen() throws Exception {
        collect("com.example.mail", 1000000L);
        grantListenerAccess();
        NotificationCleanActivity a = open();
        // Removing the only entry opens the completion screen at once, with the count passed as
        // the string extra notificationcount.
        swipe(waitForList(a), 0, 300);

        assertEquals(0, db.getNotificationCount(app));
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(NotificationCleanCompleteActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("1", done.getStringExtra("notificationcount"));

        // The check mark's second stroke climbs at 45 degrees from the end of the first.
        View hook = Robolectric.buildActivity(NotificationCleanCompleteActivity.class, done).setup().get()
                .findViewById(R.id.drawHookView);
        // After 2100 ms of looper time the view is drawn 60 times, and the anonymous Canvas keeps
        // only the last drawLine call, which should be the finished second stroke.
        idle(2100);
        final float[] line = new float[4];
        Canvas canvas = new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                line[0] = startX; line[1] = startY; line[2] = stopX; line[3] = stopY;
            }
        };
        for (int i = 0; i < 60; i++) {
            hook.draw(canvas);
        }
        // Screen y grows downward, so a climbing stroke has stopY above startY; at 45 degrees the
        // run, stopX minus startX, equals the rise, startY minus stopY, within 4 pixels.
        assertEquals(line[2] - line[0], line[1] - line[3], 4);
    }

    @Test
    public void openedFromANotificationItOpensHomeOnlyWhenLeft() throws Exception {
        collect("com.example.mail", 1000000L);
        grantListenerAccess();
        Intent fromNotify = new Intent(app, NotificationCleanActivity.class).putExtra("from_notify", true);
        ActivityController<NotificationCleanActivity> c = Robolectric.buildActivity(NotificationCleanActivity.class, fromNotify).setup();
        // Recreating the activity, as on rotation, must not start Home.
        c.recreate();
        assertNull(shadowOf(app).getNextStartedActivity());
        swipe(waitForList(c.get()), 0, 300);
        // Once the last entry is swiped away, destroying the activity starts only the completion
        // screen, and no Home follows it.
        c.pause().stop().destroy();
        assertEquals(NotificationCleanCompleteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        c = Robolectric.buildActivity(NotificationCleanActivity.class, fromNotify).setup();
        // Leaving without cleaning is the case that opens Home when the activity is destroyed.
        c.get().finish();
        c.pause().stop().destroy();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Quiet mode off: clean now hands over to the guide, which Home must not cover.
        ConfigUtils.setBoolean(app, "quiet_notification_on", false);
        c = Robolectric.buildActivity(NotificationCleanActivity.class, fromNotify).setup();
        c.get().findViewById(R.id.clean_now).performClick();
        c.pause().stop().destroy();
        // Only the guide is started, and the second null check shows that Home did not follow it.
        assertEquals(OpenAppControlNotificationsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
