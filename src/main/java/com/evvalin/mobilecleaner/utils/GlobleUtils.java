package com.evvalin.mobilecleaner.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.evvalin.mobilecleaner.CleanApplication;

/**
 * The feature switches of the settings screen, kept in the ConfigUtils store, plus the device id,
 * package name and main-thread Handler used by the network requests.
 */
public class GlobleUtils {
    private static final String KEY_BOOST_REMIND = "boost_remind";
    private static final String KEY_JUNK_FILE_REMIND = "junk_file_remind";
    private static final String KEY_NOTIFICATION_DISPLAY = "notification_display";
    private static final String KEY_CHARGE_SCREEN_DISPLAY = "charge_screen_display";
    private static final String KEY_CPU_TEMP_NTF_DISPLAY = "cpu_temp_ntf_display";
    private static final String KEY_RECENT_CALL_ENABLE = "recent_call_enable";
    private static final String KEY_INSTALL_REMIND = "install_remind";

    private static Handler handler;

    public static boolean isBoostRemind(Context context) {
        return ConfigUtils.getBoolean(context, KEY_BOOST_REMIND, true);
    }

    public static void setBoostRemind(Context context, boolean enable) {
        ConfigUtils.setBoolean(context, KEY_BOOST_REMIND, enable);
    }

    public static boolean isJunkFileRemind(Context context) {
        return ConfigUtils.getBoolean(context, KEY_JUNK_FILE_REMIND, true);
    }

    public static void setJunkFileRemind(Context context, boolean enable) {
        ConfigUtils.setBoolean(context, KEY_JUNK_FILE_REMIND, enable);
    }

    /**
     * On by default: MainActivity starts ResidentNotifyService on every launch, and the resident
     * bar is its main job.
     */
    public static boolean isNotificationDisplay(Context context) {
        return ConfigUtils.getBoolean(context, KEY_NOTIFICATION_DISPLAY, true);
    }

    public static void setNotificationDisplay(Context context, boolean enable) {
        ConfigUtils.setBoolean(context, KEY_NOTIFICATION_DISPLAY, enable);
    }

    /**
     * Off by default: ScreenLockDialog offers to switch it on only while it is off.
     */
    public static boolean isChargeScreenDisplay(Context context) {
        return ConfigUtils.getBoolean(context, KEY_CHARGE_SCREEN_DISPLAY, false);
    }

    public static void setChargeScreenDisplay(Context context, boolean enable) {
        ConfigUtils.setBoolean(context, KEY_CHARGE_SCREEN_DISPLAY, enable);
    }

    public static boolean isCpuTempNtfDisplay(Context context) {
        return ConfigUtils.getBoolean(context, KEY_CPU_TEMP_NTF_DISPLAY, true);
    }

    public static void setCpuTempNtfDisplay(Context context, boolean enable) {
        ConfigUtils.setBoolean(context, KEY_CPU_TEMP_NTF_DISPLAY, enable);
    }

    /**
     * Off by default: only the settings screen reads it, no call reminder exists.
     */
    public static boolean isRecentCallEnable(Context context) {
        return ConfigUtils.getBoolean(context, KEY_RECENT_CALL_ENABLE, false);
    }

    public static void setRecentCallEnable(Context context, boolean enable) {
        ConfigUtils.setBoolean(context, KEY_RECENT_CALL_ENABLE, enable);
    }

    public static boolean isInstallRemind(Context context) {
        return ConfigUtils.getBoolean(context, KEY_INSTALL_REMIND, true);
    }

    public static void setInstallRemind(Context context, boolean enable) {
        ConfigUtils.setBoolean(context, KEY_INSTALL_REMIND, enable);
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(CleanApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName() {
        return CleanApplication.getInstance().getPackageName();
    }

    /**
     * One Handler on the main looper, so posted callbacks run on the UI thread.
     */
    public static synchronized Handler getHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
