/*
 * Wraps android.util.Log so every level logs under the single tag "clean", with the caller's tag
 * in the message; for example, d("Boost", 5) logs "Boost:  5". Nothing is written while EnableLog
 * is false, which is its default.
 */
package com.evvalin.mobilecleaner.utils;

import android.util.Log;

/**
 * 日志
 */
public final class DLog {
	
    private static final String PRE_TAG = "clean";
	
	public static boolean EnableLog;

	public static void d(String tag, Object contents) {
		if (EnableLog) {
			Log.d(PRE_TAG, tag + ":  " + contents);
		}
	}
	
	public static void e(String tag, Object contents) {
		if (EnableLog) {
			Log.e(PRE_TAG, tag + ":  " + contents);
		}
	}
	
	public static void i(Object tag, Object contents) {
		if (EnableLog) {
			Log.i(PRE_TAG, tag + ":  " + contents);
		}
	}
	
	public static void v(String tag, Object contents) {
		if (EnableLog) {
			Log.v(PRE_TAG, tag + ":  " + contents);
		}
	}
	
	public static void w(String tag, Object contents) {
		if (EnableLog) {
			Log.w(PRE_TAG, tag + ":  " + contents);
		}
	}
}
