package com.evvalin.mobilecleaner.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.evvalin.mobilecleaner.CleanApplication;
import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.AppUninstallRemindActivity;
import com.evvalin.mobilecleaner.model.PathModel;
import com.evvalin.mobilecleaner.notification.model.NotificationCenter;
import com.evvalin.mobilecleaner.utils.AppListUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.CustomEventUtils;
import com.evvalin.mobilecleaner.utils.DLog;
import com.evvalin.mobilecleaner.utils.FileUtils;
import com.evvalin.mobilecleaner.utils.PackageUtils;
import com.evvalin.mobilecleaner.utils.SdcardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * After an uninstall, this service scans the stored junk paths for that package on a worker
 * thread. After a 2 s delay the handler picks a reminder, and the message of the latest start
 * stops the service.
 */
public class AppUninstallservice extends Service {
    private ArrayList<String> files;
    public static final String TAG = AppUninstallservice.class.getSimpleName();
    private long size;
    private int fileCount;
    private String name;

    private String packageName;

    /**
     * Created during service construction, so it uses the main looper and startActivity runs on
     * the main thread. Message 1 means leftover files were found; message 2 means none were.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each message carries its own scan's results (see result), as a later start
                    // may already have scanned again into the fields.
                    Bundle result = msg.getData();
                    // The package is checked again after the delay, so a reinstall within that
                    // window shows nothing.
                    if (!PackageUtils.isInstall(AppUninstallservice.this, result.getString("packageName"))) {
                        CustomEventUtils.commitEvent(CustomEventUtils.EVENT_NOTIFY_UNINSTALL);
                        Intent intent = new Intent(getApplicationContext(),
                                AppUninstallRemindActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("size", result.getLong("size"));
                        intent.putExtra("flleSize", result.getInt("flleSize"));
                        intent.putExtra("name", result.getString("name"));
                        // The extras carry totals gathered by showClearRemainFileTips; the
                        // activity reads them under these keys.
                        intent.putStringArrayListExtra("files", result.getStringArrayList("files"));
                        startActivity(intent);
                    }
                    stopSelf(msg.arg1);
                    break;
                case 2:
                    String removed = msg.getData().getString("packageName");
                    if(!PackageUtils.isInstall(AppUninstallservice.this, removed)) {
                        if (uninstallRemindCanShow(AppUninstallservice.this)) {
                            CustomEventUtils.commitEvent(CustomEventUtils.EVENT_NOTIFY_UNINSTALL);
                            String name = AppListUtils.getInstance().getAppName(AppUninstallservice.this, removed);
                            Intent remindIntent = new Intent(getApplicationContext(),
                                    AppUninstallRemindActivity.class);
                            remindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            remindIntent.putExtra("name", name);
                            startActivity(remindIntent);
                            ConfigUtils.setInt(AppUninstallservice.this, "uninstall_remind_show_count", ConfigUtils.getInt(AppUninstallservice.this, "uninstall_remind_show_count", 0) + 1);
                        }
                    }
                    stopSelf(msg.arg1);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Resets the daily show counter; the plain uninstall reminder is shown at most once a day
    private boolean uninstallRemindCanShow(Context context) {
        int uninstallRemindShowDay = ConfigUtils.getInt(context, "uninstall_remind_show_day");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        if (uninstallRemindShowDay != today) {
            ConfigUtils.setInt(context, "uninstall_remind_show_day", today);
            ConfigUtils.setInt(context, "uninstall_remind_show_count", 0);
        }

        return ConfigUtils.getInt(context, "uninstall_remind_show_count", 0) < 1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CustomEventUtils.commitEvent(
                CustomEventUtils.EVENT_RESUME,
                CustomEventUtils.EVENT_KEY_CLASS, getClass().getSimpleName());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Notification id 1010 must match the cancel in onDestroy. A foreground notification
            // needs its channel and a small icon, or the system refuses it and the app crashes.
            NotificationCenter.getNotificationManager(this); // creates the builder's channel
            this.startForeground(1010, NotificationCenter.getNotificationBuilder(this)
                    .setSmallIcon(R.drawable.common_google_signin_btn_icon_dark_normal).build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            this.stopForeground(true);
            NotificationCenter.getNotificationManager(this).cancel(1010);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            // A later start command replaces the field, so each scan keeps its own copy.
            packageName = intent.getStringExtra("packageName");
            final String removed = packageName;
            final int id = startId;
            if(packageName != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Scans fill the shared fields, so they run one at a time.
                        synchronized (AppUninstallservice.this) {
                            if (showClearRemainFileTips(AppUninstallservice.this, removed)) {
                                // The 2000 ms delay is applied to both outcomes.
                                handler.sendMessageDelayed(result(1, removed, id), 2000);
                            }else{
                                handler.sendMessageDelayed(result(2, removed, id), 2000);
                            }
                        }
                    }
                }).start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The message for one scan, with a copy of its results and its start id, so that the service
     * stops only after the last start's message.
     */
    private Message result(int what, String packageName, int startId) {
        Message msg = handler.obtainMessage(what, startId, 0);
        Bundle data = msg.getData();
        data.putString("packageName", packageName);
        data.putLong("size", size);
        data.putInt("flleSize", fileCount);
        data.putString("name", name);
        data.putStringArrayList("files", files);
        return msg;
    }

    /**
     * Returns true only when at least one stored path for the package still exists. A package with
     * no entry, or with an empty list, gives false.
     */
    public boolean showClearRemainFileTips(Context context, String packageName) {
        DLog.i("debug", "showClearRemainFileTips");

        boolean show = true;
        // The file list, total size and file count start fresh on each scan.
        files = new ArrayList<String>();
        size = 0L;
        fileCount = 0;
        ConcurrentHashMap<String, ArrayList<PathModel>> inAppRemindMap = CleanApplication.getInstance()
                .getCleanDBUtils().getJunks();
        String sdcard1 = SdcardUtils.getSdcard1();
        String sdcard2 = SdcardUtils.getSdcard2(context);
        boolean existsSdcard2 = TextUtils.isEmpty(sdcard2) ? false : true;
        ArrayList<PathModel> inAppRemindList = inAppRemindMap.get(packageName);
        if (inAppRemindList != null && inAppRemindList.size() > 0) {
            Iterator<PathModel> iterator = inAppRemindList.iterator();
            while(iterator.hasNext()) {
                PathModel pathModel = iterator.next();

                // The stored path is resolved relative to sdcard1. Each hit adds its byte size and
                // file count, and the last hit sets the name.
                if (new File(sdcard1, pathModel.path).exists()) {
                    size += FileUtils.getFileSize(new File(sdcard1, pathModel.path));
                    fileCount += FileUtils.getFileCount(new File(sdcard1, pathModel.path));
                    files.add(new File(sdcard1, pathModel.path).getAbsolutePath());
                    name = pathModel.name;
                }
                // The same stored path on the second card, only when a second card path is
                // reported.
                if ((existsSdcard2 && new File(sdcard2, pathModel.path).exists())) {
                    size += FileUtils.getFileSize(new File(sdcard2, pathModel.path));
                    files.add(new File(sdcard2, pathModel.path).getAbsolutePath());
                    fileCount += FileUtils.getFileCount(new File(sdcard2, pathModel.path));
                    name = pathModel.name;
                }
            }
        }
        if (files == null || files.size() <= 0) {
            show = false;
        }
        return show;
    }


}
