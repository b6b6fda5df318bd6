/*
 * Keeps a record of installed apps that are not plain system apps, in a private SharedPreferences
 * file named "app_list", with the package name as key and the label as value. initApps builds it
 * on a background thread from PackageManager; the instance methods add, count, look up and remove
 * entries. getInstance lazily creates a singleton without locking; the class has no fields, so any
 * instance behaves the same.
 */
package com.evvalin.mobilecleaner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evvalin.mobilecleaner.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListUtils {
    public static final String TAG = "AppListUtils";
    private static AppListUtils dbAppListUtils = null;

    public static AppListUtils getInstance() {
        if (dbAppListUtils == null) {
            dbAppListUtils = new AppListUtils();
        }
        return dbAppListUtils;
    }

    /**
     * Scans when the "install_apps_init" flag is unset or the store is empty, so a cleared store
     * is rebuilt even after a successful first run.
     */
    public static void initApps(final Context context) {
        DLog.d(TAG, "initApps");
        if ( !ConfigUtils.getBoolean(context,"install_apps_init")
                || getInstance().getCount(context) == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PackageManager pm = context.getPackageManager();
                    List<PackageInfo> pkgList = pm.getInstalledPackages(0);
                    ArrayList<AppInfo> list = new ArrayList<AppInfo>();
                    boolean isSystemApp;
                    boolean isSystemUpdateApp;
                    for (int i = 0; i < pkgList.size(); i++) {
                        PackageInfo pi = pkgList.get(i);

                        ApplicationInfo applicationInfo = pi.applicationInfo;
                        // Skips packages with no sourceDir and this app itself.
                        if (applicationInfo.sourceDir == null
                                || applicationInfo.packageName.equals(context.getPackageName())) {
                            continue;
                        }
                        // Updated system apps are treated like user apps
                        isSystemUpdateApp = (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                        // Example: flags SYSTEM plus UPDATED_SYSTEM_APP give isSystemApp false, so
                        // the app is recorded; SYSTEM alone gives true, so it is skipped.
                        isSystemApp = isSystemUpdateApp ? false : ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

                        if (!isSystemApp) {
                            AppInfo app = new AppInfo();
                            app.packageName = applicationInfo.packageName;
                            app.appName = applicationInfo.loadLabel(pm).toString();
                            list.add(app);
                        }
                    }

                    // The flag is set only when at least one app was found, so an empty scan is
                    // retried on the next call.
                    if (list.size() > 0) {
                        AppListUtils.getInstance().addApps(context, list);
                        ConfigUtils.setBoolean(context, "install_apps_init", true);
                    }

                }
            }).start();
        }
    }

    // Installed apps are kept as package name -> label, so the label is still known after the app
    // is gone.
    private SharedPreferences getStore(Context context) {
        return context.getSharedPreferences("app_list", Context.MODE_PRIVATE);
    }

    /**
     * Writes all entries through one editor with a single apply; if a package appears twice, the
     * later label wins.
     */
    public void addApps(Context context, ArrayList<AppInfo> list) {
        SharedPreferences.Editor editor = getStore(context).edit();
        for (AppInfo app : list) {
            editor.putString(app.packageName, app.appName);
        }
        editor.apply();
    }

    public void addApp(Context context, String packageName, String appName) {
        getStore(context).edit().putString(packageName, appName).apply();
    }

    public int getCount(Context context) {
        // Counts every key in the file.
        return getStore(context).getAll().size();
    }

	public String getAppName(Context context, String packageName) {
        // Returns an empty string for a package that is not stored.
        return getStore(context).getString(packageName, "");
	}
	public void deleteApp(Context context, String packageName) {
        // Removing a package that is not stored changes nothing.
        getStore(context).edit().remove(packageName).apply();
	}
}
