/*
 * Sends the device's android_id and package_name as a JSON POST to the user endpoint and hands the
 * parsed RegisterAction to the caller's callback.
 */
package com.evvalin.mobilecleaner.network;

import com.evvalin.mobilecleaner.utils.Constants;
import com.evvalin.mobilecleaner.utils.GlobleUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterRequest extends Request {

    private String URL = Constants.apiHost() + "/api/v_mc/user";

    @Override
    public String url() {
        return URL;
    }

    @Override
    public int method() {
        return Request.POST;
    }

    public void listen(RequestCallback cb) {
        setListener(cb);
        inFlight(RegisterAction.class);
    }

    /**
     * Both values go into the JSON body, because the base class turns params into JSON only when
     * the method is POST.
     */
    protected Map<String, String> params() {
        Map<String, String> params = new HashMap();
        params.put("android_id", GlobleUtils.getAndroidID());
        params.put("package_name", GlobleUtils.getPackageName());
        return params;
    }


}
