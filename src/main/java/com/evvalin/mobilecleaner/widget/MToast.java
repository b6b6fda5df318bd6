/*
 * Forwards each show overload unchanged to the matching CustomToast.showToast overload, giving the
 * same custom toast under a shorter name.
 */
package com.evvalin.mobilecleaner.widget;

import android.content.Context;

public class MToast {

	public static void show(Context context,int resId){
		CustomToast.showToast(context, resId);
	}
	
	public static void show(Context context,int resId,int duration){
		CustomToast.showToast(context, resId,duration);
	}
	
	public static void show(Context context,String text){
		CustomToast.showToast(context, text);
	}
	
	public static void show(Context context,String text,int duration){
		CustomToast.showToast(context, text,duration);
	}
}
