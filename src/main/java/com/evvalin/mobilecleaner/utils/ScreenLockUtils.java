/*
 * Keeps the charging and power-connected flags in ConfigUtils storage. From the charge-screen
 * display setting, it starts ScreenLockService and broadcasts keyguard enable or disable requests.
 * Power-state changes come in through setPowerConnected and setCharging. The getters only read the
 * stored flags, which default to false when nothing has been saved.
 */
package com.evvalin.mobilecleaner.utils;

import android.content.Context;
import android.content.Intent;

import com.evvalin.mobilecleaner.service.ScreenLockService;

public class ScreenLockUtils
{
    public static final String TAG = "ScreenLockUtils";

    public static boolean isCharging(Context context)
    {
        DLog.d(TAG, "isCharging");
        return ConfigUtils.getBoolean(context,"Charging", false);
    }


    public static boolean isPowerConnected(Context context)
    {
        DLog.d(TAG, "isPowerConnected");
        return ConfigUtils.getBoolean(context,"PowerConnected", false);
    }

    public static boolean isScreenLockEnable(Context context)
    {
        DLog.d(TAG, "isScreenLockEnable");
        return GlobleUtils.isChargeScreenDisplay(context);
    }


    public static void setCharging(Context context,boolean currentCharge)
    {
        DLog.d(TAG, "setCharging: "+currentCharge);
        ConfigUtils.setBoolean(context,"Charging",currentCharge);
    }

    public static void setPowerConnected(Context context,boolean connected)
    {
        DLog.d(TAG, "setPowerConnected: "+connected);
        // Plugging in or unplugging clears the charge screen's start point, so each charge
        // samples its own rate.
        if(connected!=isPowerConnected(context)){
            ConfigUtils.setLong(context,"firsttime",0);
        }
        ConfigUtils.setBoolean(context,"PowerConnected",connected);
        // Losing power also clears the charging flag, so a stale charging state does not outlive
        // the connection.
        if(!connected){
            setCharging(context,false);
        }
    }

    public static void setScreenLockEnable(Context context,boolean enable)
    {
        DLog.d(TAG, "setScreenLockEnable: "+enable);
        // Follows the stored charge-screen setting read through GlobleUtils, and starts the
        // service whenever that setting is on.
        if (isScreenLockEnable(context)){
            context.startService(new Intent(context, ScreenLockService.class));
        }

        // Keyguard broadcasts go out only while power is connected. With the setting on, the
        // DisableKeyguard action is sent; otherwise the EnableKeyguard action is sent.
        if (!isPowerConnected(context)){
        }else{
            if (isScreenLockEnable(context)){
                context.sendBroadcast(new Intent("com.pinapps.clean.booster.DisableKeyguard"));
            }else {
                context.sendBroadcast(new Intent("com.pinapps.clean.booster.EnableKeyguard"));
            }
        }
    }
}
