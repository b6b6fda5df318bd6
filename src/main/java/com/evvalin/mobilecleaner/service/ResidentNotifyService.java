/*
 * Keeps a resident notification with six shortcut buttons and a CPU temperature icon, polls CPU
 * temperature every 5 seconds while the screen is on, posts a high-temperature alert at most once
 * every 3 hours, and reacts to app installs and uninstalls. onCreate registers the receivers and
 * schedules the first handler tick. batteryChangeReceiver pauses the loop on screen-off and
 * restarts it on screen-on. Each tick reads the temperature, then calls
 * refreshTempIconNotification, which reuses the builder and RemoteViews that showNofiticationBar
 * creates, and then calls showHighTempNotification. onStartCommand shows or hides the bar from the
 * user setting, and onDestroy undoes the registrations and the pending tick.
 */
package com.evvalin.mobilecleaner.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.AppInstallRemindActivity;
import com.evvalin.mobilecleaner.activity.CpuCoolerActivity;
import com.evvalin.mobilecleaner.activity.ResidentNotificationOnClick;
import com.evvalin.mobilecleaner.notification.model.NotificationCenter;
import com.evvalin.mobilecleaner.utils.AppListUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.CustomEventUtils;
import com.evvalin.mobilecleaner.utils.DLog;
import com.evvalin.mobilecleaner.utils.GlobleUtils;
import com.evvalin.mobilecleaner.utils.PackageUtils;
import com.evvalin.mobilecleaner.utils.ResidenNotifyUtil;
import com.evvalin.mobilecleaner.utils.TempUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;

public class ResidentNotifyService extends Service {

    public ResidentNotifyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs when it is started.
        return null;
    }

    private RemoteViews remoteViews;
    /**
     * The handler loop stops ticking once this reaches 120. It is reset to 0 in onCreate and
     * onDestroy.
     */
    private int tempScanCount;
    /**
     * Last reading from tempUtils.getCpuTempC(). refreshTempIconNotification maps it to an icon
     * band.
     */
    int temperature;
    /**
     * Band drawn last, from 1 to 3. 0 means nothing has been drawn, so the next refresh always
     * redraws and reposts.
     */
    int lastCpuTempIcon;
    /**
     * Null until showNofiticationBar runs. refreshTempIconNotification needs both this and
     * remoteViews to update the icon in place.
     */
    NotificationCompat.Builder builder;
    Context context;
    Notification notification;
    /**
     * Filled by the reflective lookups in onCreate. A null value means that path is unavailable,
     * and the compat methods then fall back to the next option.
     */
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Argument arrays are reused on every call and sized to match the signatures below: one
     * boolean, or an int and a Notification.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    private static final Class<?>[] mSetForegroundSignature = new Class[]{
            boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[]{
            int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[]{boolean.class};
    private boolean isScreenOff = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so this registration delivers the current
        // battery intent at once. The receiver matches neither of its branches for that action and
        // ignores it.
        registerReceiver(batteryChangeReceiver, intentFilter);
        // Created once per service instance. The handler tick skips all work while this is null.
        if (tempUtils == null) {
            tempUtils = new TempUtils(this);
        }

        tempScanCount = 0;
        if (GlobleUtils.isNotificationDisplay(context) || GlobleUtils.isCpuTempNtfDisplay(context)) {
            // Removing first keeps only one pending tick. The first reading comes 5000 ms after
            // creation, and only if either setting is on.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
        }

        try {
            // Normally both lookups succeed and nothing else here runs; the catch path is the only
            // place that calls setForeground and starts foreground with id 1.
            mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            try {
                mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
                try {
                    gainPriority();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The check is strictly greater than 26, so it applies from API 27 upward.
                if(Build.VERSION.SDK_INT>26) {
                    startForeground(1, NotificationCenter.getNotificationBuilder(this).build());
                }
            } catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            }
            // Clearing both forces startForegroundCompat and stopForegroundCompat onto the
            // setForeground fallback, even if one of the two lookups had succeeded.
            mStartForeground = mStopForeground = null;
        }
        // From Android 8 the manifest receiver gets no package broadcasts: listen at runtime.
        if(Build.VERSION.SDK_INT>26) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            registerReceiver(appListenerReceiver, filter);
        }
    }

    BroadcastReceiver appListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Returns early on a null intent before any data string is parsed.
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (action != null) {
                DLog.i("ResidentNotifyService", "action: " + action);
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                //卸载
                String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
                // An app update also sends PACKAGE_REMOVED, with EXTRA_REPLACING set to true. Such
                // updates are skipped by the check below.
                final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                if (GlobleUtils.isJunkFileRemind(context) && !replacing && !TextUtils.isEmpty(packageName)) {
                    // The default of 0 means no stored time, so the 3-minute gate below always
                    // passes. With a stored time t and a current time of t+120000, the gap of
                    // 120000 ms is not above 180000, so nothing starts.
                    long uninstallTime = ConfigUtils.getLong(context, "me_uninstall_" + packageName, 0);
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - uninstallTime > (3 * 60 * 1000)) {
                        Intent startIntent = new Intent(context, AppUninstallservice.class);
                        startIntent.putExtra("packageName", packageName);
                        // From Android O, a service started from the background must go through
                        // startForegroundService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(startIntent);
                        } else {
                            context.startService(startIntent);
                        }
                    }
                }
            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
                // Installs of this app's own package are ignored.
                if (!TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())) {
                    String packageLabel = PackageUtils.getAppName(context,packageName);
                    // A package whose label resolves empty is neither recorded nor announced.
                    if (!TextUtils.isEmpty(packageLabel)) {
                        AppListUtils.getInstance().addApp(context, packageName, packageLabel);
                        if (GlobleUtils.isInstallRemind(context)) {
                            AppInstallRemindActivity.start(context, packageName, packageLabel);
                        }
                    }
                }
            }
        }
    };

    BroadcastReceiver batteryChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Assumes that every delivered intent carries an action.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                DLog.e("屏幕状态", "ACTION_SCREEN_OFF");
                isScreenOff = true;
                // Resetting the band forces the next refresh to redraw the temperature icon.
                lastCpuTempIcon = 0;
                // Drops the pending tick. Nothing reschedules it until screen-on.
                mHandler.removeMessages(0);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                DLog.e("屏幕状态", "ACTION_SCREEN_ON");
                isScreenOff = false;
                lastCpuTempIcon = 0;
                // The loop restarts 5 seconds after the screen comes on, and only if a setting
                // still asks for it.
                if (GlobleUtils.isNotificationDisplay(context) || GlobleUtils.isCpuTempNtfDisplay(context)) {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                }

            }
        }
    };
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning without rescheduling ends the loop. Only the screen-on branch or onCreate
            // starts it again.
            if (isScreenOff) {
                return false;
            }

            // Once the count reaches 120, the loop ends without reading the temperature.
            if (tempScanCount >= 120) {
                return false;
            }
            if (tempUtils != null) {
                temperature = tempUtils.getCpuTempC();
                DLog.e("cpu温度获取", temperature + "cpu温度获取");
                refreshTempIconNotification();
                if (GlobleUtils.isCpuTempNtfDisplay(context)) {
                    showHighTempNotification();
                }
                // A tick reschedules itself only while a setting is on. Turning both settings off
                // ends the loop after the current tick.
                if (GlobleUtils.isNotificationDisplay(context) || GlobleUtils.isCpuTempNtfDisplay(context)) {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                }
            }

            // Returning false lets Handler's own handleMessage run as well. That method is the
            // default here.
            return false;
        }
    });

    //更新CPU的温度通知栏
    public void refreshTempIconNotification() {
        // The in-place icon swap needs the views built by showNofiticationBar. If either is still
        // null and the bar setting is on, the whole bar is built instead.
        if (remoteViews != null && builder != null && GlobleUtils.isNotificationDisplay(context)) {
            int iconTemp;
            // Bands: 59 gives 1, 60 and 64 give 2, and 65 or above gives 3.
            if (temperature < 60) {
                iconTemp = 1;
            } else if (temperature >= 60 && temperature < 65) {
                iconTemp = 2;
            } else {
                iconTemp = 3;
            }
            // The notification is reposted only when the band changes. For example, readings of 61
            // then 63 repost once at most.
            if (lastCpuTempIcon != iconTemp) {
                lastCpuTempIcon = iconTemp;
                if (iconTemp == 1) {
                    remoteViews.setImageViewBitmap(R.id.cb_never_show, BitmapFactory.decodeResource(getResources(), R.drawable.abc_cab_background_top_material));
                } else if (iconTemp == 2) {
                    remoteViews.setImageViewBitmap(R.id.cb_never_show, BitmapFactory.decodeResource(getResources(), R.drawable.abc_control_background_material));
                } else {
                    remoteViews.setImageViewBitmap(R.id.cb_never_show, BitmapFactory.decodeResource(getResources(), R.drawable.abc_cab_background_top_mtrl_alpha));
                }
                builder.setContent(remoteViews);
                notification = builder.build();
                // Flags are set after build, replacing the builder's auto-cancel, so the user
                // cannot swipe the bar away.
                notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                NotificationCenter.showNotify(this, notification, NotificationCenter.notify_id_resident_notify);
            }
        } else {
            if (GlobleUtils.isNotificationDisplay(context)) {
                showNofiticationBar();
            }
        }


    }

    //CPU过高通知
    private void showHighTempNotification() {
        // Holds the time of the last alert in milliseconds. Time is the only gate here, so each
        // tick with the setting on can post once the gap has passed.
        long lastShow = ConfigUtils.getLong(context, "show_hightemp_notification");
        // 3 * 3600 * 1000 is 10,800,000 ms, which is three hours.
        if (System.currentTimeMillis() - lastShow > (3 * 3600 * 1000)) {
            RemoteViews remoteViewsTemp = new RemoteViews(getPackageName(), R.layout.light_small_new);
            // Its own builder: the resident bar keeps the shared builder field.
            NotificationCompat.Builder builder = NotificationCenter.getNotificationBuilder(this);
            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setSmallIcon(R.drawable.cmt_flashlight_close);
            Intent intent = new Intent(context, CpuCoolerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from_notify", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setContent(remoteViewsTemp);
            Notification notification = builder.build();
            // Replaces the flags with AUTO_CANCEL alone, so tapping the alert dismisses it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Posted under its own id, beside the resident bar.
            NotificationCenter.showNotify(this, notification, NotificationCenter.notify_id_cpu_high);
            // The time is recorded after posting, so the next alert waits three hours from this
            // one.
            ConfigUtils.setLong(context, "show_hightemp_notification", System.currentTimeMillis());
            CustomEventUtils.commitEvent(CustomEventUtils.EVENT_NOTIFY_TEMPERATURE);
        }
    }

    //显示常驻通知栏的方法
    private void showNofiticationBar() {

        // Fresh views and a fresh builder are made on every call. They are kept in fields for
        // refreshTempIconNotification to reuse.
        remoteViews = new RemoteViews(getPackageName(), R.layout.notify_layout);
        builder = NotificationCenter.getNotificationBuilder(this);
        builder.setSmallIcon(R.drawable.common_google_signin_btn_icon_dark_normal);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);

        Intent cleanIntent = new Intent(this, ResidentNotificationOnClick.class);
        cleanIntent.putExtra("id", NotificationCenter.notify_id_resident_notify);
        cleanIntent.putExtra("fuction", "clean");
        // Each button uses its own request code, from 1 to 6. PendingIntent matching ignores
        // extras, so with a shared code FLAG_UPDATE_CURRENT would collapse all six buttons into
        // one intent carrying the last "fuction" value.
        PendingIntent cleanPendingIntent = PendingIntent.getActivity(context, 1, cleanIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.decor_content_parent, cleanPendingIntent);

        Intent boostIntent = new Intent(context, ResidentNotificationOnClick.class);
        boostIntent.putExtra("id", NotificationCenter.notify_id_resident_notify);
        boostIntent.putExtra("fuction", "boost");
        PendingIntent boostPendingIntent = PendingIntent.getActivity(context, 2, boostIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.customTabIm, boostPendingIntent);

        Intent coolerIntent = new Intent(context, ResidentNotificationOnClick.class);
        coolerIntent.putExtra("id", NotificationCenter.notify_id_resident_notify);
        coolerIntent.putExtra("fuction", "cooler");
        PendingIntent coolerPendingIntent = PendingIntent.getActivity(context, 3, coolerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.glod_box, coolerPendingIntent);

        Intent audioIntent = new Intent(context, ResidentNotificationOnClick.class);
        audioIntent.putExtra("id", NotificationCenter.notify_id_resident_notify);
        audioIntent.putExtra("fuction", "audio");
        PendingIntent audioPendingIntent = PendingIntent.getActivity(context, 4, audioIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.forever, audioPendingIntent);

        Intent flashlightIntent = new Intent(context, ResidentNotificationOnClick.class);
        flashlightIntent.putExtra("id", NotificationCenter.notify_id_resident_notify);
        flashlightIntent.putExtra("fuction", "flashlight");
        PendingIntent flashlightPendingIntent = PendingIntent.getActivity(context, 5, flashlightIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.direct, flashlightPendingIntent);


        Intent wifiIntent = new Intent(context, ResidentNotificationOnClick.class);
        wifiIntent.putExtra("id", NotificationCenter.notify_id_resident_notify);
        wifiIntent.putExtra("fuction", "wifi");
        PendingIntent wifiPendingIntent = PendingIntent.getActivity(context, 6, wifiIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.home, wifiPendingIntent);

        //接施加某开关的当前状态值，来显示自定义通知栏的图片
        int audiostate = ResidenNotifyUtil.getAudioState(context);  //获得状态值，总共3种状态值
        // A ringer value other than these three leaves the layout's default image and text
        // unchanged.
        if (audiostate == AudioManager.RINGER_MODE_VIBRATE) {  //如果是震动模式
            remoteViews.setImageViewBitmap(R.id.iv_audio_state, BitmapFactory.decodeResource(this.getResources(), R.drawable.notify_shock));//设置通知栏把震动按钮设为震动图标
            remoteViews.setTextViewText(R.id.tv_audio_state, getString(R.string.fuction_vibrate));

        } else if (audiostate == AudioManager.RINGER_MODE_NORMAL) {  //如果是普通模式
            remoteViews.setImageViewBitmap(R.id.iv_audio_state, BitmapFactory.decodeResource(this.getResources(), R.drawable.notify_sound));
            remoteViews.setTextViewText(R.id.tv_audio_state, getString(R.string.fuction_sound));
        } else if (audiostate == AudioManager.RINGER_MODE_SILENT) {
            remoteViews.setImageViewBitmap(R.id.iv_audio_state, BitmapFactory.decodeResource(this.getResources(), R.drawable.notify_mute));
            remoteViews.setTextViewText(R.id.tv_audio_state, getString(R.string.fuction_mute));
        }

        int wifiState = ResidenNotifyUtil.wifiState(context);  //获得状态值
        DLog.e("wifiStatewifiState", wifiState + "wifiStatewifiState");
        // WIFI_STATE_ENABLING also shows the "on" icon, so the icon turns on before Wi-Fi finishes
        // connecting.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {  //如果Wifi开
            remoteViews.setImageViewBitmap(R.id.iv_wifi_state, BitmapFactory.decodeResource(this.getResources(), R.drawable.notify_wifi_on));//第一个参数为按钮id
        } else {  //如果Wifi关
            remoteViews.setImageViewBitmap(R.id.iv_wifi_state, BitmapFactory.decodeResource(this.getResources(), R.drawable.notify_wifi_off));
        }


        if (ResidenNotifyUtil.getFlashLightState(context))  //getFlashLightState方法用于判断手电筒状态
        {  //如果手电筒开
            remoteViews.setImageViewBitmap(R.id.iv_flashlight_icon, BitmapFactory.decodeResource(this.getResources(), R.drawable.notify_lighton));//第一个参数为按钮id
        } else {  //如果手电筒关
            remoteViews.setImageViewBitmap(R.id.iv_flashlight_icon, BitmapFactory.decodeResource(this.getResources(), R.drawable.notify_lightoff));
        }
        builder.setContent(remoteViews);
            notification = builder.build();
            // As in refreshTempIconNotification, the flags make the bar ongoing and not clearable,
            // overriding setAutoCancel above.
            notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            NotificationCenter.showNotify(context, notification, NotificationCenter.notify_id_resident_notify);
    }

    private void gainPriority() {
        // Uses id 64 with a blank Notification. onDestroy calls stopForegroundCompat(64) on API 23
        // and lower.
        startForegroundCompat(64, new Notification());
    }

    private void startForegroundCompat(int id, Notification notification) {
        // Prefers startForeground. If that is unavailable it calls setForeground(true). If neither
        // was found, nothing happens.
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        if (mSetForeground != null) {
            mSetForegroundArgs[0] = Boolean.valueOf(true);
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }
    }

    private void stopForegroundCompat(int id) {
        // The id argument is unused. stopForeground(true) also removes the foreground
        // notification.
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.valueOf(true);
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }

        if (mSetForeground != null) {
            mSetForegroundArgs[0] = Boolean.valueOf(false);
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }
    }

    private void invokeMethod(Method method, Object[] args) {
        try {
            // Exceptions thrown by the target, and access failures, are printed and swallowed.
            // IllegalArgumentException is not caught and propagates.
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Applies only up to API 23.
        if (Build.VERSION.SDK_INT <= 23) {
            stopForegroundCompat(64);
        }
        unregisterReceiver(batteryChangeReceiver);
        try {
            // appListenerReceiver is registered in onCreate above API 26 only; unregistering it
            // when it was never registered throws, and the catch absorbs that.
            unregisterReceiver(appListenerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, this leaves the foreground state and cancels id 1, the id used by
            // the startForeground call in onCreate.
            stopForeground(true);
            NotificationCenter.getNotificationManager(this).cancel(1);
        }
        // Removing the pending tick keeps the handler from reading or posting after the service is
        // gone.
        mHandler.removeMessages(0);
        tempScanCount = 0;
    }

    //该方法或取消掉常驻通知条與Notification
    private void hideNotificationBar() {
        // Only the resident bar is cancelled. remoteViews and builder stay set, but
        // refreshTempIconNotification checks the setting before it reposts.
        NotificationCenter.cancelNotification(this, NotificationCenter.notify_id_resident_notify);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        CustomEventUtils.commitEvent(CustomEventUtils.EVENT_RESUME, CustomEventUtils.EVENT_KEY_CLASS, getClass().getSimpleName());
        // Each start command reads the setting again, so starting the service again applies a
        // changed setting. context is already set because onCreate runs first.
        if (GlobleUtils.isNotificationDisplay(context)) {
            showNofiticationBar();
        } else {
            hideNotificationBar();
        }
        // Service's default return value, START_STICKY for current targets, asks the system to
        // recreate the service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created in onCreate and read by the handler tick.
     */
    TempUtils tempUtils;
}
