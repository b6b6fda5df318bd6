/*
 * Wraps one SharedPreferences file. Every getter and setter fetches it anew through getPrefs, and
 * each setter stores a single key with apply.
 */
package com.evvalin.mobilecleaner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings of the whole app, all in one private SharedPreferences file so that a value
 * written by one screen or service is read by every other. The 2-argument getters default to
 * false, 0 and 0L.
 */
public class ConfigUtils {
    private static final String PREFS_NAME = "config";

    private static SharedPreferences getPrefs(Context context) {
        // Android caches the preferences object per name within the process, so fetching it on
        // each access does not reload the file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // A key stored under another type makes this throw ClassCastException, so each key must
        // keep one type.
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so an immediate read
        // sees the value, but a crash just after may lose it.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }
}
