/*
 * Stores captured notifications and a quiet-app white list as LitePal rows. addNotificationInfo
 * and the item delete keep the rows and the in-process key map in step. getNotificationInfos reads
 * every row, sorts the rows and reattaches any StatusBarNotification still held for each key. The
 * white-list methods read all QuietAppInfo rows and turn them into a package-name list.
 */
package com.evvalin.mobilecleaner.utils;

import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.evvalin.mobilecleaner.model.NotificationChild;
import com.evvalin.mobilecleaner.model.QuietAppInfo;

import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Lazily created singleton. It holds no instance fields, so every instance behaves the same. The
 * posted StatusBarNotifications are kept by key for this process only, while their rows stand; the
 * store keeps plain fields.
 */
public class DBNotificationUtils {
    private static DBNotificationUtils dbNotificationUtils;
    private static final HashMap<String, StatusBarNotification> postedNotifications = new HashMap<>();

    public static DBNotificationUtils getInstance() {
        if (dbNotificationUtils == null) {
            dbNotificationUtils = new DBNotificationUtils();
        }
        return dbNotificationUtils;
    }

    public void addNotificationInfo(Context context, NotificationChild item) {
        item.save();
        // A later item with the same key replaces the StatusBarNotification held for that key.
        postedNotifications.put(item.key, item.statusBarNotification);
    }

    public void deleteNotificationInfo(Context context, NotificationChild item) {
        item.delete();
        postedNotifications.remove(item.key);
    }

    public void deleteNotificationInfo(Context context, String packageName) {
        // Removes matching rows only. Map entries under their keys stay, but getNotificationInfos
        // no longer returns them, since it starts from the rows.
        LitePalSupport.deleteAll(NotificationChild.class, "packageName = ?", packageName);
    }

    public int getNotificationCount(Context context) {
        // Loads every row just to count them.
        return LitePalSupport.findAll(NotificationChild.class).size();
    }

    /** Newest first, as NotificationChild.compareTo orders them. */
    public ArrayList<NotificationChild> getNotificationInfos(Context context) {
        ArrayList<NotificationChild> list = new ArrayList<>(LitePalSupport.findAll(NotificationChild.class));
        Collections.sort(list);
        for (NotificationChild item : list) {
            // Rows saved before this process started have no map entry and get a null
            // statusBarNotification.
            item.statusBarNotification = postedNotifications.get(item.key);
        }
        return list;
    }


    public void deleteAll(Context context) {
        LitePalSupport.deleteAll(NotificationChild.class);
        postedNotifications.clear();
    }

    public boolean isQuietWhiteApp(Context context, String packageName) {

        // Reads the whole white list on each call and checks it with a linear contains.
        return getQuietWhiteAppInfos(context).contains(packageName);
    }

    public void deleteQuietWhiteApp(Context context, String packageName) {
        LitePalSupport.deleteAll(QuietAppInfo.class, "packageName = ?", packageName);
    }


    /** The white list is kept as QuietAppInfo rows holding only the package name. */
    public void addQuietWhiteApp(Context context, String packageName) {
        // This check keeps one row per package when the same name is added twice.
        if (!isQuietWhiteApp(context, packageName)) {
            QuietAppInfo info = new QuietAppInfo();
            info.packageName = packageName;
            info.save();
        }
    }

    public void addQuietWhiteApps(Context context, ArrayList<String> list) {
        for (String packageName : list) {
            addQuietWhiteApp(context, packageName);
        }
    }

    public ArrayList<String> getQuietWhiteAppInfos(Context context) {
        ArrayList<String> packageNames = new ArrayList<>();
        for (QuietAppInfo info : LitePalSupport.findAll(QuietAppInfo.class)) {
            packageNames.add(info.packageName);
        }
        return packageNames;
    }


}
