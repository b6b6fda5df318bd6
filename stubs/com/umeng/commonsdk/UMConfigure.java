// Stand-in for Umeng's UMConfigure: calls are logged, nothing is sent.
package com.umeng.commonsdk;

import android.util.Log;

public class UMConfigure {

    public static void setLogEnabled(boolean enabled) {
        Log.d("UMConfigure", "setLogEnabled " + enabled);
    }
}
