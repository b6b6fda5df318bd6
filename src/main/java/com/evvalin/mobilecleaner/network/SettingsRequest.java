/*
 * Fetches settings by GET from the settings endpoint, passing android_id and package_name as query
 * parameters, and delivers a parsed SettingsAction to the callback.
 */
package com.evvalin.mobilecleaner.network;

import com.evvalin.mobilecleaner.utils.Constants;
import com.evvalin.mobilecleaner.utils.GlobleUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingsRequest extends Request {
    private String URL = Constants.apiHost() + "/api/v_mc/settings";

    @Override
    public String url() {
        return URL;
    }

    @Override
    public int method() {
        return Request.GET;
    }

    public void listen(RequestCallback cb) {
        setListener(cb);
        inFlight(SettingsAction.class);
    }

    /**
     * Because the method is GET, urlWithParams appends these pairs to the URL instead of sending
     * them as a body.
     */
    protected Map<String, String> params() {
        Map<String, String> params = new HashMap();
        params.put("android_id", GlobleUtils.getAndroidID());
        params.put("package_name", GlobleUtils.getPackageName());
        return params;
    }


}
