/*
 * Turns taps on app notifications into actions and then closes itself. onCreate reads the "id"
 * extra to tell the resident notification from the high-CPU one. For the resident notification it
 * picks a branch by the "fuction" string extra. A branch either opens a feature screen, changes a
 * device setting through ResidenNotifyUtil and starts ResidentNotifyService, or sends a
 * flashlight-state broadcast. The static closeStatusBar collapses the notification shade after the
 * flashlight and Wi-Fi branches.
 */
package com.evvalin.mobilecleaner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.evvalin.mobilecleaner.notification.model.NotificationCenter;
import com.evvalin.mobilecleaner.service.ResidentNotifyService;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.Constants;
import com.evvalin.mobilecleaner.utils.ResidenNotifyUtil;

import java.lang.reflect.Method;

/**
 * 常驻通知栏，点击按钮事件
 */
public class ResidentNotificationOnClick extends Activity {
    /**
     * Notification id read from the launching Intent; it is 0 when the extra is absent.
     */
    int id = 0;

    /**
     * Gets the status bar system service by its string name and calls its collapse method through
     * reflection: SDK 16 and below expose "collapse", later versions "collapsePanels". Any
     * failure, such as a missing service or method, is caught and only printed, so callers never
     * see an exception.
     */
    public static void closeStatusBar(Context context) {
        try {
            Object service = context.getSystemService("statusbar");
            Class<?> statusBarManager = service.getClass();
            int version = Build.VERSION.SDK_INT;
            Method collapseStatusBar;
            if (version <= 16) {
                collapseStatusBar = statusBarManager.getMethod("collapse");
            } else {
                collapseStatusBar = statusBarManager.getMethod("collapsePanels");
            }

            collapseStatusBar.invoke(service);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(-1, -1);
        id = getIntent().getIntExtra("id", 0);

        if (id == NotificationCenter.notify_id_resident_notify) {
            // Every branch tests the same "fuction" extra, and a value matching none of them
            // leaves the chain with no action taken.
            if (getIntent().getStringExtra("fuction").equals("clean")) {// 垃圾清理
                Intent notifyIntent = new Intent(this, JunkCleanActivity.class);
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Every screen opened from this Activity gets "from_notify" set to true.
                notifyIntent.putExtra("from_notify", true);
                startActivity(notifyIntent);
                finish();
            } else if (getIntent().getStringExtra("fuction").equals("boost")) { // 手机加速
                Intent boostIntent = new Intent(this, PhoneBoostActivity.class);
                boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boostIntent.putExtra("from_notify", true);
                startActivity(boostIntent);
                finish();
                return;
            } else if (getIntent().getStringExtra("fuction").equals("cooler")) { // 冷却功能
                Intent cpuCoolerIntent = new Intent(this, CpuCoolerActivity.class);
                cpuCoolerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cpuCoolerIntent.putExtra("from_notify", true);
                startActivity(cpuCoolerIntent);
                finish();
                return;
            } else if (getIntent().getStringExtra("fuction").equals("audio")) { // 切换音频（静音，震动，有声音）
                // The audio mode is changed before ResidentNotifyService is started, so the new
                // mode is already set when the service starts.
                ResidenNotifyUtil.setAudioState(this);
                startService(new Intent(ResidentNotificationOnClick.this,
                        ResidentNotifyService.class));
                finish();
                return;
            } else if (getIntent().getStringExtra("fuction").equals("flashlight")) {// 闪光灯
                // The current flashlight state is read first. When Constants.isOpenFlight is set,
                // the "com.refresh.lightstate" broadcast carries the opposite state: on gives
                // false, off gives true. Otherwise FlashLightActivity is opened with "state" true.
                boolean isOpen = ResidenNotifyUtil.getFlashLightState(this);

                if (Constants.isOpenFlight) {
                    Intent intent = new Intent("com.refresh.lightstate");
                    if (isOpen) {
                        intent.putExtra("state", false);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        intent.putExtra("state", true);
                        sendBroadcast(intent);
                        finish();
                    }
                    closeStatusBar(this);

                } else {
                    Intent intent = new Intent(this, FlashLightActivity.class);
                    intent.putExtra("state", true);
                    startActivity(intent);
                    finish();
                    closeStatusBar(this);
                }
                return;
            } else if (getIntent().getStringExtra("fuction").equals("wifi")) { // wifi开关
                ResidenNotifyUtil.swichWifiState(this);
                // The Handler is created on the main thread, so the Runnable runs there 2000 ms
                // later, after finish() below has already been called. The service start then uses
                // this finished Activity as its context.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startService(new Intent(ResidentNotificationOnClick.this,
                                ResidentNotifyService.class));

                    }
                }, 2000);

                finish();
                closeStatusBar(this);
                return;
            }
        } else if (id == NotificationCenter.notify_id_cpu_high) {
            // Stores the tap time in milliseconds under "last_show_cpu_high_notification" before
            // opening CpuCoolerActivity.
            ConfigUtils.setLong(ResidentNotificationOnClick.this,
                    "last_show_cpu_high_notification", System.currentTimeMillis());

            Intent mainIntent = new Intent(ResidentNotificationOnClick.this, CpuCoolerActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.putExtra("from_notify", true);
            startActivity(mainIntent);
            finish();
        }
    }
}
