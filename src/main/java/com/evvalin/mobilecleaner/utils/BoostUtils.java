package com.evvalin.mobilecleaner.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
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
import java.util.List;

public class BoostUtils {
    private static java.lang.String[] ignores = {
            "com.facebook.katana",
            "com.google.android.apps.plus",
            "com.tencent.mm",
            "com.twitter.android"
    };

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
        return outInfo.availMem;
    }

    //run time total memory
    public static long getRuntimeTotalMemory(){
        long total = 0;
        try{
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 4096);
            total = Long.parseLong( localBufferedReader.readLine().split("\\s+")[1] ) * 1024L;
            localBufferedReader.close();
            localFileReader.close();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
        return total;
    }

    public static long[] phonebBoost(Context context, boolean kill) {
        return null;
    }
}
