/*
 * Handles package broadcasts. On a real uninstall with junk reminders on, it hands the package
 * name to AppUninstallservice, unless that package was handled within the last three minutes. On
 * an install of another app whose label resolves, it records the app and may show the install
 * reminder. Every broadcast then starts the screen lock service when that feature is enabled.
 */
package com.evvalin.mobilecleaner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.evvalin.mobilecleaner.activity.AppInstallRemindActivity;
import com.evvalin.mobilecleaner.service.AppUninstallservice;
import com.evvalin.mobilecleaner.service.ScreenLockService;
import com.evvalin.mobilecleaner.utils.AppListUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.GlobleUtils;
import com.evvalin.mobilecleaner.utils.PackageUtils;
import com.evvalin.mobilecleaner.utils.ScreenLockUtils;

import java.net.URI;

public class AppListenerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();
        if (action != null) {
            Log.i(AppListenerReceiver.class.getSimpleName(), "action: " + action);
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // The data URI has the form package:name, so its scheme-specific part is the package
            // name.
            String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
            // EXTRA_REPLACING is true when the removal is part of an update, and updates get no
            // reminder.
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (GlobleUtils.isJunkFileRemind(context) && !replacing && !TextUtils.isEmpty(packageName)) {
                // A missing key gives 0, so a first uninstall always passes. A time stored 100 s
                // ago gives 100000, which is not above 180000, so nothing starts.
                long uninstallTime = ConfigUtils.getLong(context, "me_uninstall_" + packageName, 0);
                // Only remind if this package was not handled within the last three minutes
                if (System.currentTimeMillis() - uninstallTime > 180000L) {
                    Intent intentService = new Intent(context, AppUninstallservice.class);
                    intentService.putExtra("packageName",packageName);
                    // From Android O a foreground-service start is used, and AppUninstallservice
                    // calls startForeground in onCreate.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        context.startForegroundService(intentService);
                    }else{
                        context.startService(intentService);
                    }
                }
            }
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();

            if(!TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())) {
                String name = PackageUtils.getAppName(context, packageName);
                // An empty label means the name did not resolve, so the app is neither recorded
                // nor announced.
                if (!TextUtils.isEmpty(name)) {
                    AppListUtils.getInstance().addApp(context, packageName, name);
                    if (GlobleUtils.isInstallRemind(context)) {
                        AppInstallRemindActivity.start(context, packageName, name);
                    }
                }
            }

        }
        // This runs for every action, not only add or remove.
        if(ScreenLockUtils.isScreenLockEnable(context)){
            context.startService(new Intent(context, ScreenLockService.class));
        }
    }
}
