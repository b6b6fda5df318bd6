/*
 * Lists notifications kept by DBNotificationUtils so the user can open or dismiss them, or plays a
 * guide animation when cleaning isn't set up. onCreate picks the mode, and GetNotifyThread loads
 * the stored list on a background thread. It fills in each entry's date, icon and app label, then
 * posts message 1 to mHandler, which binds the list on the UI thread. Tapping, swiping right or
 * clearing all deletes the entries from the database and broadcasts "CLEAN_REMOVE_NOTIFY_lite".
 * When the list is emptied this way, it goes to NotificationCleanCompleteActivity with the removed
 * count. The from_notify flag is shared between onCreate, the exit paths and onDestroy.
 */
package com.evvalin.mobilecleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.adapter.NotificationsAdapter;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.model.NotificationChild;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.DBNotificationUtils;
import com.evvalin.mobilecleaner.utils.DateUtils;
import com.evvalin.mobilecleaner.utils.NotificaitonCleanUtils;
import com.evvalin.mobilecleaner.widget.SlideCutListView;

import java.util.ArrayList;

public class NotificationCleanActivity extends BaseActivity implements View.OnClickListener, SlideCutListView.RemoveListener, AdapterView.OnItemClickListener {
    RelativeLayout ntf_guide_collect, rv_clean_notifications, rl_empty, rl_notifications;
    ScrollView scrollView;
    ImageView ntf_guide1, ntf_guide2, ntf_guide3;
    TextView tipContent, tipContent1, ic_notification_setting;
    View dian_Blue, dian_Red, dian_Green;
    Button clean_now;
    LinearLayout iv_clean_all;
    int count;
    ObjectAnimator dian_Blue_Animator, dian_Red_Animator, dian_Green_Animator, guide1Animator;
    AnimatorSet scaleanimSet;
    SlideCutListView lv_notifications;
    NotificationsAdapter notificationsAdapter;
    /**
     * Assigned by GetNotifyThread and read on the UI thread only after message 1 arrives; it stays
     * unassigned in guide mode, where the list panel is never shown.
     */
    ArrayList<NotificationChild> notificationInfos;

    /**
     * Created with the no-argument constructor while the activity is being built, so handleMessage
     * runs on that thread's looper; GetNotifyThread sends message 1 once the list is ready.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A non-empty list shows the list panel and binds a new adapter to it; an
                    // empty list shows rl_empty and hides both the list panel and
                    // rv_clean_notifications.
                    if (notificationInfos.size() > 0) {
                        rl_notifications.setVisibility(View.VISIBLE);
                        rl_empty.setVisibility(View.GONE);
                        rv_clean_notifications.setVisibility(View.VISIBLE);
                        notificationsAdapter = new NotificationsAdapter(
                                NotificationCleanActivity.this, notificationInfos);
                        lv_notifications.setAdapter(notificationsAdapter);
                    } else {
                        rl_notifications.setVisibility(View.GONE);
                        rl_empty.setVisibility(View.VISIBLE);
                        rv_clean_notifications.setVisibility(View.GONE);
                    }
                    break;

            }
        }

        ;
    };
    /**
     * Set from the launching intent in onCreate. Each path that finishes on purpose clears it, so
     * onDestroy opens HomeActivity only when the screen is left some other way.
     */
    private boolean from_notify;

    @Override
    public void initView() {
        ic_notification_setting = findViewById(R.id.ic_notification_setting);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_notification_clean_setting);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ic_notification_setting.setCompoundDrawables(drawable, null, null, null);
        ic_notification_setting.setOnClickListener(this);
        scrollView = findViewById(R.id.scrollview);
        ntf_guide_collect = findViewById(R.id.ntf_guide_collect);
        ntf_guide1 = findViewById(R.id.ntf_guide1);
        ntf_guide2 = findViewById(R.id.ntf_guide2);
        ntf_guide3 = findViewById(R.id.ntf_guide3);
        tipContent = findViewById(R.id.tipcontent);
        tipContent1 = findViewById(R.id.tipcontent2);
        dian_Blue = findViewById(R.id.dian1);
        dian_Red = findViewById(R.id.dian2);
        dian_Green = findViewById(R.id.dian3);
        clean_now = findViewById(R.id.clean_now);
        clean_now.setOnClickListener(this);
        rl_empty = findViewById(R.id.rl_empty);
        rl_notifications = findViewById(R.id.rl_notifications);
        lv_notifications = findViewById(R.id.lv_notifications);
        rv_clean_notifications = findViewById(R.id.rv_clean_notifications);
        iv_clean_all = findViewById(R.id.iv_clean_all);
        iv_clean_all.setOnClickListener(this);

        // A swipe goes to removeItem and a tap goes to onItemClick; both remove the row at the
        // given position.
        lv_notifications.setRemoveListener(this);
        lv_notifications.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View v) {
        boolean isEnable = false;
        Bundle bundle;
        Intent intent;
        switch (v.getId()) {
            case R.id.clean_now:
                if (!isEnable) {
                    // With listener access granted and quiet mode off, it turns quiet mode on and
                    // leaves for OpenAppControlNotificationsActivity. If quiet mode is already on,
                    // nothing happens. Without access, it opens the system setting instead.
                    isEnable = NotificaitonCleanUtils.isEnabled(this);
                    if (isEnable) {
                        boolean isOpen = ConfigUtils.getBoolean(this, "quiet_notification_on", true);
                        if (!isOpen) {
                            ConfigUtils.setBoolean(this, "quiet_notification_on", true);
                            Intent mIntent = new Intent(this, OpenAppControlNotificationsActivity.class);
                            startActivity(mIntent);
                            // Cleared before finish so onDestroy doesn't also open HomeActivity on
                            // top of the next screen.
                            from_notify = false;
                            finish();
                        }
                    } else
                        NotificaitonCleanUtils.openNotificationSetting(this);
                }
                break;
            case R.id.ic_notification_setting:
                startActivity(new Intent(this, NotificationAppListActivity.class));
                break;
            case R.id.iv_clean_all:
                // Taken before the list is cleared so the completion screen gets the number
                // removed; for example, 5 listed entries send "5".
                int dataLength = notificationInfos.size();
                DBNotificationUtils.getInstance().deleteAll(this);
                // This broadcast has no packageName extra, unlike the ones sent on item click and
                // swipe.
                Intent removeAllNotification = new Intent("CLEAN_REMOVE_NOTIFY_lite");
                sendBroadcast(removeAllNotification);
                notificationInfos.clear();
                notificationsAdapter.notifyDataSetChanged();
                iv_clean_all.setVisibility(View.GONE);
                bundle = new Bundle();
                // Sent as a string because NotificationCleanCompleteActivity reads it with
                // getString and puts the text straight into its message.
                bundle.putString("notificationcount", dataLength + "");
                intent = new Intent(this, NotificationCleanCompleteActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                from_notify = false;
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean2);
        BannerUtils.setTitle(this, R.string.menu_notification_clean);
        // Only with listener access granted and quiet mode on does it load the stored list.
        // quiet_notification_on counts as on when the key was never written. Every other case
        // shows the guide scroll view and runs the guide animation.
        boolean isEnable = NotificaitonCleanUtils.isEnabled(this);
        if (isEnable) {
            boolean isOpen = ConfigUtils.getBoolean(this, "quiet_notification_on", true);
            if (isOpen) {
                scrollView.setVisibility(View.GONE);
                ic_notification_setting.setVisibility(View.VISIBLE);
                // Loading runs off the UI thread; the list panel stays as laid out until mHandler
                // receives message 1.
                GetNotifyThread getNotifyThread = new GetNotifyThread();
                getNotifyThread.start();
            } else {
                scrollView.setVisibility(View.VISIBLE);
                rl_notifications.setVisibility(View.GONE);
                rl_empty.setVisibility(View.GONE);
                ic_notification_setting.setVisibility(View.GONE);
                startAnimator();
            }
        } else {
            scrollView.setVisibility(View.VISIBLE);
            rl_notifications.setVisibility(View.GONE);
            rl_empty.setVisibility(View.GONE);
            ic_notification_setting.setVisibility(View.GONE);
            startAnimator();
        }
        // Read after the layout is set up. onDestroy uses it to open HomeActivity when this screen
        // was reached from a notification and is left other than for the completion screen, the
        // quiet-mode guide or a configuration change.
        from_notify = getIntent().getBooleanExtra("from_notify", false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On a configuration change the activity is recreated rather than left, so HomeActivity is
        // not opened then.
        if (from_notify && !isChangingConfigurations())
            startActivity(HomeActivity.class);
    }

    /**
     * Background loader. It writes notificationInfos, and handleMessage on the UI thread reads the
     * field only after the message posted at the end.
     */
    class GetNotifyThread extends Thread {
        public void run() {
            super.run();
            // Only the exact value "24" selects the 24-hour parser. Any other value, including
            // null when the setting was never stored, uses the 12-hour parser.
            String format = android.provider.Settings.System.getString(
                    getContentResolver(), Settings.System.TIME_12_24);
            boolean is24Hour = "24".equals(format);
            notificationInfos = DBNotificationUtils.getInstance().getNotificationInfos(
                    NotificationCleanActivity.this);

            for (int i = 0; i < notificationInfos.size(); i++) {
                NotificationChild dbNotifyInfo = notificationInfos.get(i);
                if (is24Hour) {
                    dbNotifyInfo.date = DateUtils.parseLongTime24(dbNotifyInfo.time);
                } else {
                    dbNotifyInfo.date = DateUtils.parseLongTime12(dbNotifyInfo.time);
                }
                // The stored icon and title are replaced by the installed app's icon and label. If
                // the package is no longer installed, the exception is logged and the stored
                // values are kept.
                String packageName_App = dbNotifyInfo.packageName;
                try {
                    ApplicationInfo info = getPackageManager().getApplicationInfo(packageName_App, 0);
                    dbNotifyInfo.icon = info.loadIcon(getPackageManager());
                    dbNotifyInfo.title = info.loadLabel(getPackageManager()).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Posting to mHandler moves the adapter setup onto the UI thread, since views can't be
            // touched from this thread.
            mHandler.sendEmptyMessage(1);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // First it tries to fire the notification's own contentIntent. If there is none or it was
        // cancelled, it launches the app by package name. The entry is removed either way, even if
        // nothing could be opened.
        StatusBarNotification statusBarNotification = notificationInfos.get(position).statusBarNotification;
        boolean opened = false;
        if (parent != null && statusBarNotification != null) {
            Notification notification = notificationInfos.get(position).statusBarNotification.getNotification();
            if (notification != null && notification.contentIntent != null) {
                try {
                    notification.contentIntent.send();
                    opened = true;
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!opened) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(notificationInfos.get(position).packageName);
            if (intent != null) {
                startActivity(intent);
            }
        }
        // The broadcast and the database delete both read the entry at this position, so they must
        // run before it is removed from the list.
        Intent removeNotification = new Intent("CLEAN_REMOVE_NOTIFY_lite");
        removeNotification.putExtra("packageName", notificationInfos.get(position).packageName);
        sendBroadcast(removeNotification);
        DBNotificationUtils.getInstance().deleteNotificationInfo(this, notificationInfos.get(position));
        notificationInfos.remove(position);
        notificationsAdapter.notifyDataSetChanged();
    }

    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
        switch (direction) {
            case RIGHT:
                removeNotifications(position);
                break;
            case LEFT:
        }
    }

    /**
     * Counts right swipes over this activity's life. The completion screen reports swipes, not the
     * list's original size; for example, three swipes that empty the list send "3".
     */
    int removeNotificationCount = 0;

    public void removeNotifications(int position) {
        ++removeNotificationCount;
        if (notificationInfos.get(position).statusBarNotification != null) {
            Notification notification = notificationInfos.get(position).statusBarNotification.getNotification();
            if (notification != null) {
                PendingIntent contentIntent = notification.contentIntent;
            }
        }

        // The database delete and the broadcast use the entry before remove shifts the later items
        // down one position.
        DBNotificationUtils.getInstance().deleteNotificationInfo(this, notificationInfos.get(position));
        Intent removeNotification = new Intent("CLEAN_REMOVE_NOTIFY_lite");
        removeNotification.putExtra("packageName", notificationInfos.get(position).packageName);
        sendBroadcast(removeNotification);
        notificationInfos.remove(position);
        notificationsAdapter.notifyDataSetChanged();
        // Removing the last row ends the screen; the final count goes to the completion screen in
        // the same way as clean-all.
        if (notificationInfos.size() == 0) {
            iv_clean_all.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putString("notificationcount", removeNotificationCount + "");
            Intent intent = new Intent(this, NotificationCleanCompleteActivity.class);

            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            from_notify = false;
            finish();
        }
    }


    /**
     * Runs as a chain started at the end of this method. After a 500 ms delay, guide3 and then
     * guide2 slide up 90 px at 200 ms each, then guide1 at 200 ms. Next the blue, red and green
     * dots fade in at 500 ms each, and the tip text counts 1, 2, 3. Finally ntf_guide_collect
     * pulses.
     */
    public void startAnimator() {
        dian_Blue_Animator = ObjectAnimator.ofFloat(dian_Blue, "alpha", 0f, 1f);
        dian_Red_Animator = ObjectAnimator.ofFloat(dian_Red, "alpha", 0f, 1f);
        dian_Green_Animator = ObjectAnimator.ofFloat(dian_Green, "alpha", 0f, 1f);
        dian_Blue_Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dian_Blue.setVisibility(View.VISIBLE);
                tipContent.setText(Html.fromHtml("<font color='#f9492b'>1</font> 垃圾通知"));
                dian_Red_Animator.setDuration(500);
                dian_Red_Animator.start();
            }
        });

        dian_Red_Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dian_Red.setVisibility(View.VISIBLE);
                tipContent.setText(Html.fromHtml("<font color='#f9492b'>2</font> 垃圾通知"));
                dian_Green_Animator.setDuration(500);
                dian_Green_Animator.start();
            }
        });
        dian_Green_Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tipContent.setText(Html.fromHtml("<font color='#f9492b'>3</font> 垃圾通知"));
                dian_Green.setVisibility(View.VISIBLE);
                // scaleanimSet is assigned further down in this method, but this listener only
                // reads it when the green fade ends, well after the method has returned.
                scaleanimSet.start();
            }
        });

        // Scales 1 to 1.5 and back to 1 on both axes together, over the 500 ms set on the
        // AnimatorSet.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ntf_guide_collect, "scaleX", 1, 1.5f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ntf_guide_collect, "scaleY", 1, 1.5f, 1);
        scaleanimSet = new AnimatorSet();
        scaleanimSet.play(scaleX).with(scaleY);
        scaleanimSet.setDuration(500);

        ObjectAnimator guide3Animator = ObjectAnimator.ofFloat(ntf_guide3, "translationY", ntf_guide3.getTranslationY(), ntf_guide3.getTranslationY() - 90);
        guide3Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ntf_guide3.setVisibility(View.GONE);
            }
        });

        // Kept in a field because guide2's end listener starts it, which chains guide1 after
        // guide2.
        guide1Animator = ObjectAnimator.ofFloat(ntf_guide1, "translationY", ntf_guide1.getTranslationY(), ntf_guide1.getTranslationY() - 90);
        guide1Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ntf_guide1.setVisibility(View.GONE);
                tipContent1.setVisibility(View.GONE);
                tipContent.setVisibility(View.VISIBLE);
                dian_Blue_Animator.setDuration(500);
                dian_Blue_Animator.start();
            }
        });
        ObjectAnimator guide2Animator = ObjectAnimator.ofFloat(ntf_guide2, "translationY", ntf_guide2.getTranslationY(), ntf_guide2.getTranslationY() - 90);
        guide2Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ntf_guide2.setVisibility(View.GONE);

                guide1Animator.setDuration(200);
                guide1Animator.start();
            }
        });

        AnimatorSet animatorSet1 = new AnimatorSet();
        // guide2 plays only after guide3 ends. The set's 200 ms duration replaces the default
        // duration of both child animators, and the 500 ms start delay holds back the whole chain.
        animatorSet1.play(guide2Animator).after(guide3Animator);
        animatorSet1.setDuration(200);
        animatorSet1.setStartDelay(500);
        animatorSet1.start();


    }
}
