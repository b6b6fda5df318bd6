/*
 * A thin static façade that passes text or a string resource id, with or without a duration,
 * straight to the matching CustomToast.showToast overload, so callers depend only on this class.
 */
package com.evvalin.mobilecleaner.utils;

import android.content.Context;

import com.evvalin.mobilecleaner.widget.CustomToast;

public class ToastUtils {
    public static void show(Context context, String text) {
        CustomToast.showToast(context, text);
    }

    public static void show(Context context, String text, int duration) {
        CustomToast.showToast(context, text, duration);
    }

    public static void show(Context context, int resId) {
        CustomToast.showToast(context, resId);
    }

    public static void show(Context context, int resId, int duration) {
        CustomToast.showToast(context, resId, duration);
    }
}
