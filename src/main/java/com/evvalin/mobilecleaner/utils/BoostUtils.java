/*
 * Memory helpers for the boost feature: one reads a process's PSS, one reads total memory from
 * /proc/meminfo and one reads available memory from ActivityManager. initIgnoreList seeds the
 * ignore list once, and phoneBoost finds running apps, sums their memory and can kill them.
 * phoneBoost takes its skip list from IgnoreListUtils, so the defaults that initIgnoreList adds
 * are skipped only after it has run.
 */
package com.evvalin.mobilecleaner.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;

import com.evvalin.mobilecleaner.model.IgnoreInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BoostUtils {
    /**
     * Default packages for the ignore list, read only by initIgnoreList on its first run.
     */
    private static java.lang.String[] ignores = {
            "com.facebook.katana",
            "com.google.android.apps.plus",
            "com.tencent.mm",
            "com.twitter.android"
    };

    /**
     * Returns total PSS in kB for one pid, or 0 when there is no manager or no result.
     */
    public static int getProcessMemUsage(android.app.ActivityManager activityManager,
                                    int pid) {
        if (activityManager == null) {
            return 0;
        }

        Debug.MemoryInfo[] memoryInfo =
                activityManager.getProcessMemoryInfo(new int[] { pid });

        if (memoryInfo != null) {
            return memoryInfo[0].getTotalPss();
        }
        return 0;
    }

    public static void initIgnoreList(final Context context) {
        // Guarded by the "initIgnoreList" flag, which is set only after the list is written, so
        // the seeding happens once.
        boolean isInitIgnoreList = ConfigUtils.getBoolean(context, "initIgnoreList");
        if (!isInitIgnoreList) {
            ArrayList<IgnoreInfo> list = new ArrayList<IgnoreInfo>();
            IgnoreInfo ignoreInfo;
            for (java.lang.String pkg : ignores) {
                ignoreInfo = new IgnoreInfo();
                ignoreInfo.packageName = pkg;
                list.add(ignoreInfo);
            }

            // Add Default Input Method
            String defInputMethod = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            // The setting holds a component as "package/class"; for example, "pkg.name/.Service"
            // yields "pkg.name". A value without "/" adds nothing.
            if (!TextUtils.isEmpty(defInputMethod) && defInputMethod.contains("/")) {
                String defInputMethodPackage = defInputMethod.substring(
                        0, defInputMethod.indexOf("/"));
                ignoreInfo = new IgnoreInfo();
                ignoreInfo.packageName = defInputMethodPackage;
                list.add(ignoreInfo);
            }

            // Add Launchers
            final PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);

            // Every activity answering HOME is added, so all installed launchers end up on the
            // list.
            List<ResolveInfo> homeActivities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo homeActivity : homeActivities) {
                if (null != homeActivity.activityInfo) {
                    final String packageName = homeActivity.activityInfo.packageName;
                    ignoreInfo = new IgnoreInfo();
                    ignoreInfo.packageName = packageName;
                    list.add(ignoreInfo);
                }
            }
            IgnoreListUtils.getInstance().addIgnoreList(context, list);
            ConfigUtils.setBoolean(context, "initIgnoreList", true);
        }
    }

    //run time available memory
    public static long getRuntimeAvailableMemory(final Context context) {
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(outInfo);
        // availMem is in bytes.
        return outInfo.availMem;
    }

    //run time total memory
    public static long getRuntimeTotalMemory(){
        long total = 0;
        try{
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 4096);
            // The first line reads "MemTotal: N kB"; splitting on whitespace puts N at index 1,
            // and N times 1024 gives bytes, for example 4000000 kB becomes 4096000000. An
            // IOException leaves the result at 0.
            total = Long.parseLong( bufferedReader.readLine().split("\\s+")[1] ) * 1024L;
            bufferedReader.close();
            fileReader.close();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
        return total;
    }

    /**
     * The boost without a screen, by the rules of PhoneBoostActivity's scan: running processes and
     * then running services (each pid once), skipping this app, system apps that were not updated
     * and the ignore list. With kill, each app found is killed and last_phone_boost_time is stored.
     * Returns {bytes freed (PSS in kB times 1000, as the scan counts), number of apps}.
     */
    public static long[] phoneBoost(Context context, boolean kill) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        List<String> ignorePackName = new ArrayList<String>();
        for (IgnoreInfo ignoreInfo : IgnoreListUtils.getInstance().getIgnoreList(context)) {
            ignorePackName.add(ignoreInfo.packageName);
        }
        // Keyed by pid in discovery order; processes are added first, so a service whose pid was
        // already seen keeps the process's package.
        Map<Integer, String> running = new LinkedHashMap<Integer, String>();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
                // Only the first package of a process is used, so a process shared by several
                // packages counts under that one.
                if (info.pkgList != null && info.pkgList.length > 0) {
                    running.put(info.pid, info.pkgList[0]);
                }
            }
        }
        // At most 100 running services are looked at.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        if (serviceList != null) {
            for (ActivityManager.RunningServiceInfo info : serviceList) {
                if (info.service != null && !running.containsKey(info.pid)) {
                    running.put(info.pid, info.service.getPackageName());
                }
            }
        }
        long totalSize = 0;
        // Memory is added per pid but apps are counted per package, so two pids of one package
        // with 10000 kB each add 20,000,000 to the total and 1 to the count.
        Set<String> boosted = new HashSet<String>();
        for (Map.Entry<Integer, String> entry : running.entrySet()) {
            String packageName = entry.getValue();
            if (TextUtils.isEmpty(packageName) || packageName.equals(context.getPackageName())
                    || ignorePackName.contains(packageName)) {
                continue;
            }
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                // Skips system apps unless updated; a package the manager cannot find is skipped
                // too.
                if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                        && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            // PSS is read before any kill, so the total is the memory the processes used just
            // before the boost.
            totalSize += 1000L * getProcessMemUsage(activityManager, entry.getKey());
            boosted.add(packageName);
            if (kill) {
                android.os.Process.killProcess(entry.getKey());
                activityManager.killBackgroundProcesses(packageName);
                activityManager.restartPackage(packageName);
            }
        }
        if (kill) {
            // Written once after the loop on every killing run, even when nothing was killed.
            ConfigUtils.setLong(context, "last_phone_boost_time", System.currentTimeMillis());
        }
        return new long[]{totalSize, boosted.size()};
    }
}
