/*
 * App entry persisted through LitePal, with a quiet flag and a title used for sorting.
 */
package com.evvalin.mobilecleaner.model;

import android.graphics.drawable.Drawable;

import org.litepal.crud.LitePalSupport;

public class QuietAppInfo extends LitePalSupport implements Comparable<QuietAppInfo> {
    public String packageName;
    public boolean isQuietApp;
    public String title;
    public Drawable icon;

    @Override
    public int compareTo(QuietAppInfo o) {
        if (isQuietApp) {
            if (!o.isQuietApp) {
                return 1;
            } else {
                return title.compareTo(o.title);
            }
        } else {
            if (o.isQuietApp) {
                return -1;
            } else {
                return title.compareTo(o.title);
            }
        }
    }
}
