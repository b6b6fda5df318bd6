/*
 * Holds the parsed reply to the settings GET, mapping its JSON "data" field to a Settings object,
 * and starts that request.
 */
package com.evvalin.mobilecleaner.network;

import com.evvalin.mobilecleaner.model.Settings;
import com.google.gson.annotations.SerializedName;

public class SettingsAction extends Response {

    @SerializedName("data")
    Settings settings = new Settings();

    public Settings getSettings() {
        return settings;
    }

    public static void getResponse(RequestCallback cb) {

        new SettingsRequest().listen(cb);

    }
}
