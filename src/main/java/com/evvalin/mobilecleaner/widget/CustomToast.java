/*
 * Shows a toast built from an inflated custom layout, placed at bottom centre 80 dp above the
 * bottom edge. The resource-id overloads resolve the string first and the shorter overloads
 * default to Toast.LENGTH_SHORT, so every path ends in the four-argument method.
 */
package com.evvalin.mobilecleaner.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.utils.DPUtils;

public class CustomToast {
	
	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text, int duration) {
		// A new view and a new Toast are built on every call.
		View v = LayoutInflater.from(context).inflate(
				R.layout.layout_toast, null);
		TextView tv = (TextView) v.findViewById(R.id.toast_message_textview);
		tv.setText(text);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				DPUtils.dip2px(context, 80));
		toast.setDuration(duration);
		toast.setView(v);
		toast.show();
	}
}
