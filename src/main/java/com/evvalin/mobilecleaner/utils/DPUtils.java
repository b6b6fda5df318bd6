package com.evvalin.mobilecleaner.utils;

import android.content.Context;

public class DPUtils {

    /**
     * Converts dp to pixels for the context's screen density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
