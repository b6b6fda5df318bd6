package com.evvalin.mobilecleaner.utils;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

/**
 * State and switches behind the buttons of the resident notification: ringer mode, Wi-Fi and the
 * flashlight.
 */
public class ResidenNotifyUtil {
    private static final String KEY_FLASHLIGHT_STATE = "flashlight_state";

    /**
     * The ringer mode, one of AudioManager.RINGER_MODE_NORMAL, VIBRATE or SILENT.
     */
    public static int getAudioState(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

    /**
     * Moves the ringer to the next mode: sound, then vibrate, then mute, then sound again. Muting
     * needs Do Not Disturb access on newer systems; without it the ringer goes back to sound.
     */
    public static void setAudioState(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                try {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
                break;
            default:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
        }
    }

    /**
     * WifiManager.getWifiState(): 2 is enabling, 3 is enabled.
     */
    public static int wifiState(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getWifiState();
    }

    /**
     * Switches Wi-Fi off when it is on, and on when it is off.
     */
    public static void swichWifiState(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
    }

    /**
     * The stored flashlight state, false until swichFlashLight stores one.
     */
    public static boolean getFlashLightState(Context context) {
        return ConfigUtils.getBoolean(context, KEY_FLASHLIGHT_STATE, false);
    }

    /**
     * Stores the flashlight state only; FlashLightActivity drives the camera itself.
     */
    public static void swichFlashLight(Context context, boolean open) {
        ConfigUtils.setBoolean(context, KEY_FLASHLIGHT_STATE, open);
    }
}
