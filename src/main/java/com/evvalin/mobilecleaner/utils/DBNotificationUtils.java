package com.evvalin.mobilecleaner.utils;

import android.content.Context;

import com.evvalin.mobilecleaner.model.NotificationChild;

import java.util.ArrayList;

/**
 * Lazily created singleton. It holds no fields, so every instance behaves the same.
 */
public class DBNotificationUtils {
    private static DBNotificationUtils dbAppListUtils;

    public static DBNotificationUtils getInstance() {
        if (dbAppListUtils == null) {
            dbAppListUtils = new DBNotificationUtils();
        }
        return dbAppListUtils;
    }

    public void addNotificationInfo(Context context, NotificationChild item) {
        // The item persists itself through its own save(). The context argument is not used here.
        item.save();
    }

    public void deleteNotificationInfo(Context context, NotificationChild item) {
    }

    public void deleteNotificationInfo(Context context, String packageName) {
    }

    public int getNotificationCount(Context context) {
        return 0;
    }

    public ArrayList<NotificationChild> getNotificationInfos(Context context) {
        return new ArrayList<>();
    }


    public void deleteAll(Context context) {

    }

    public boolean isQuietWhiteApp(Context context, String packageName) {

        return false;
    }

    public void deleteQuietWhitetApp(Context context, String packageName) {

    }


    public void addQuietWhiteApp(Context context, String packageName) {

    }

    public void addQuietWhiteApps(Context context, ArrayList<String> list) {

    }

    public ArrayList<String> getQuietWhiteAppInfos(Context context) {

        return new ArrayList<>();
    }


}
