/*
 * A process-wide holder for one Settings object and one priority list, both static. Every caller
 * in the package sees the same instances until setExternalSetting replaces the Settings.
 */
package com.evvalin.mobilecleaner.utils;

import com.evvalin.mobilecleaner.model.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a util class that incorporates external settings.
 *
 */
class ServerSettingUtil {
    private static Settings settings = new Settings();
    private static List<String> priorityList = new ArrayList<>();

    public static Settings getExternalSetting() {
        return settings;
    }

    public static void setExternalSetting(Settings externalSetting) {
        ServerSettingUtil.settings = externalSetting;
    }

    /**
     * Returns the live list, not a copy, so callers add to it or clear it in place.
     */
    public static List<String> getPriorityList() {
        return priorityList;
    }
}
