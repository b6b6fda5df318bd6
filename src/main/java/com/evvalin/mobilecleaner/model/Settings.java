/*
 * Configuration tree mapped by Gson and Java serialization: global switches and numbers, then one
 * SettingItem block per feature. DataManager.saveSettings writes the whole object as one JSON
 * string and getSettings parses it back, so each @SerializedName key here is the name that string
 * must use. Every accessor is a plain read or write of one field with no checks.
 */
package com.evvalin.mobilecleaner.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Settings implements Serializable {
    /**
     * Read and written through isOpen and setOpen, not through an is_-prefixed accessor.
     */
    @SerializedName("is_open")
    boolean is_open;

    /**
     * Accessed as getmDCT and setmDCT, which keep the lower-case m.
     */
    @SerializedName("mDCT")
    int mDCT;
    /**
     * This field and showInterstitialWhenCloseDelay use their camel-case names as JSON keys,
     * unlike the snake_case keys around them.
     */
    @SerializedName("loadInterstitialWhenClose")
    boolean loadInterstitialWhenClose;

    @SerializedName("mutex_min")
    int mutex_min;

    @SerializedName("showInterstitialWhenCloseDelay")
    int showInterstitialWhenCloseDelay;

    @SerializedName("is_block_home")
    boolean is_block_home;

    @SerializedName("is_block_back")
    boolean is_block_back;

    @SerializedName("is_full_screen")
    boolean is_full_screen;

    /**
     * Stored exactly as the JSON gives it, with no check that it stays within 0 to 100.
     */
    @SerializedName("interstitial_percent")
    int interstitial_percent;

    /**
     * Each feature block has a capitalised JSON key and is null when that key is absent. For
     * {"is_open":true,"BoostSetting":{"max_times":3}}, isOpen() is true,
     * getBoostSetting().getMax_times() is 3 and getCleanSetting() is null, so callers must check
     * each block for null.
     */
    @SerializedName("BoostSetting")
    SettingItem boostSetting;

    @SerializedName("ChargeRemindSetting")
    SettingItem chargeRemindSetting;

    @SerializedName("CleanSetting")
    SettingItem cleanSetting;

    @SerializedName("DrinkWaterSetting")
    SettingItem drinkWaterSetting;

    @SerializedName("BatteryRemindSetting")
    SettingItem batteryRemindSetting;

    @SerializedName("WifiConnectSetting")
    SettingItem wifiConnectSetting;

    @SerializedName("BatterySaverSetting")
    SettingItem batterySaverSetting;

    /**
     * Three more percentage ints follow, each with its own plain getter and setter; they are not
     * checked against each other or against any total.
     */
    @SerializedName("admob_percent")
    int admob_percent;

    @SerializedName("inmobi_percent")
    int inmobi_percent;

    @SerializedName("facebook_percent")
    int facebook_percent;

    /**
     * The accessors for the seven blocks hand back the stored SettingItem itself, so a change made
     * through a returned block is seen by this Settings object too.
     */
    public SettingItem getBatteryRemindSetting() {
        return batteryRemindSetting;
    }

    public void setBatteryRemindSetting(SettingItem batteryRemindSetting) {
        this.batteryRemindSetting = batteryRemindSetting;
    }

    public SettingItem getBatterySaverSetting() {
        return batterySaverSetting;
    }

    public void setBatterySaverSetting(SettingItem batterySaverSetting) {
        this.batterySaverSetting = batterySaverSetting;
    }

    public SettingItem getBoostSetting() {
        return boostSetting;
    }

    public void setBoostSetting(SettingItem boostSetting) {
        this.boostSetting = boostSetting;
    }

    public SettingItem getChargeRemindSetting() {
        return chargeRemindSetting;
    }

    public void setChargeRemindSetting(SettingItem chargeRemindSetting) {
        this.chargeRemindSetting = chargeRemindSetting;
    }

    public SettingItem getCleanSetting() {
        return cleanSetting;
    }

    public void setCleanSetting(SettingItem cleanSetting) {
        this.cleanSetting = cleanSetting;
    }

    public SettingItem getDrinkWaterSetting() {
        return drinkWaterSetting;
    }

    public void setDrinkWaterSetting(SettingItem drinkWaterSetting) {
        this.drinkWaterSetting = drinkWaterSetting;
    }

    public SettingItem getWifiConnectSetting() {
        return wifiConnectSetting;
    }

    public void setWifiConnectSetting(SettingItem wifiConnectSetting) {
        this.wifiConnectSetting = wifiConnectSetting;
    }

    public int getInterstitial_percent() {
        return interstitial_percent;
    }

    public void setInterstitial_percent(int interstitial_percent) {
        this.interstitial_percent = interstitial_percent;
    }

    public boolean isIs_block_back() {
        return is_block_back;
    }

    public void setIs_block_back(boolean is_block_back) {
        this.is_block_back = is_block_back;
    }

    public boolean isIs_block_home() {
        return is_block_home;
    }

    public void setIs_block_home(boolean is_block_home) {
        this.is_block_home = is_block_home;
    }

    public boolean isIs_full_screen() {
        return is_full_screen;
    }

    public void setIs_full_screen(boolean is_full_screen) {
        this.is_full_screen = is_full_screen;
    }

    /**
     * Reads is_open; SettingItem has its own isOpen for its own "isOpen" key.
     */
    public boolean isOpen() {
        return is_open;
    }

    public void setOpen(boolean open) {
        is_open = open;
    }

    public boolean isLoadInterstitialWhenClose() {
        return loadInterstitialWhenClose;
    }

    public void setLoadInterstitialWhenClose(boolean loadInterstitialWhenClose) {
        this.loadInterstitialWhenClose = loadInterstitialWhenClose;
    }

    public int getmDCT() {
        return mDCT;
    }

    public void setmDCT(int mDCT) {
        this.mDCT = mDCT;
    }

    public int getMutex_min() {
        return mutex_min;
    }

    public void setMutex_min(int mutex_min) {
        this.mutex_min = mutex_min;
    }

    public int getShowInterstitialWhenCloseDelay() {
        return showInterstitialWhenCloseDelay;
    }

    public void setShowInterstitialWhenCloseDelay(int showInterstitialWhenCloseDelay) {
        this.showInterstitialWhenCloseDelay = showInterstitialWhenCloseDelay;
    }

    public int getAdmob_percent() {
        return admob_percent;
    }

    public void setAdmob_percent(int admob_percent) {
        this.admob_percent = admob_percent;
    }

    public int getInmobi_percent() {
        return inmobi_percent;
    }

    public void setInmobi_percent(int inmobi_percent) {
        this.inmobi_percent = inmobi_percent;
    }

    public int getFacebook_percent() {
        return facebook_percent;
    }

    public void setFacebook_percent(int facebook_percent) {
        this.facebook_percent = facebook_percent;
    }
}
