/*
 * Notification record extending LitePal's base class, with display fields, the raw
 * StatusBarNotification and an icon.
 */
package com.evvalin.mobilecleaner.model;

import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;

import org.litepal.crud.LitePalSupport;

public class NotificationChild extends LitePalSupport implements Comparable<NotificationChild> {
    public String date;
    public String title;
    public String content;
    public String packageName;
    public boolean isClearable;
    public Drawable icon;
    public StatusBarNotification statusBarNotification;
    public long time;

    public int id;
    public String tag;
    public String key;

    @Override
    public int compareTo(NotificationChild o) {
        if (time == o.time) {
            return 0;
        }

        if (time > o.time) {
            return -1;
        }

        return 1;
    }
}
