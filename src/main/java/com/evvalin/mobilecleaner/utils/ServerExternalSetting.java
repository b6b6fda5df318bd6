/*
 * A serializable bundle of switches and numbers, plus one ExternalMagicInfo per feature. The
 * primitive fields keep the defaults shown here until something assigns them. The
 * ExternalMagicInfo entries start null, so readers must check them before use.
 */
package com.evvalin.mobilecleaner.utils;

import java.io.Serializable;

public class ServerExternalSetting implements Serializable {
    public boolean is_open = false;
    public boolean is_full_screen = false;
    public int mutex_min = 30;
    public boolean is_block_back = false;
    public boolean is_block_home = false;
    public int interstitial_percent = 0;
    public boolean loadInterstitialWhenClose = true;
    public long showInterstitialWhenCloseDelay = 0;
    public int mDCT = 0;

    public ExternalMagicInfo batterySaverSetting;
    public ExternalMagicInfo batteryRemindSetting;
    public ExternalMagicInfo drinkWaterSetting;
    public ExternalMagicInfo chargeRemindSetting;
    public ExternalMagicInfo wifiConnectSetting;
    public ExternalMagicInfo memoryBoostSetting;
    public ExternalMagicInfo cleanSetting;

}
