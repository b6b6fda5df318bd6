// Stand-in for Branch's LinkProperties: a referral link's control parameters (no referral ever arrives).
package io.branch.referral.util;

import java.util.HashMap;

public class LinkProperties {
    private final HashMap<String, String> controlParams = new HashMap<>();

    public HashMap<String, String> getControlParams() {
        return controlParams;
    }
}
