/*
 * Holds the string names of custom events, such as resume and the notification show or click
 * events for boost, clean, wifi, call, temperature, install and uninstall. It also offers two
 * commitEvent entry points, taking either a class name, key and value, or a single event name.
 */
package com.evvalin.mobilecleaner.utils;

/**
 * 说明：自定义事件
 */
public class CustomEventUtils {
	
	public static String EVENT_KEY_CLASS = "CLASS";

	public static String EVENT_RESUME = "EVENT_RESUME";

	/**
	 * 根据key自定义事件值
	 */
	public static void commitEvent(String className, String key, String value) {
	}
	
	public static void commitEvent(String Event) {
	}
	
	/**
	 * 触发通知栏提醒的展示及点击事件
	 */
	public static String EVENT_NOTIFY_BOOST = "EVENT_NOTIFY_BOOST";
	public static String EVENT_NOTIFY_CLEAN = "EVENT_NOTIFY_CLEAN";
	public static String EVENT_NOTIFY_WIFI = "EVENT_NOTIFY_WIFI";
	public static String EVENT_NOTIFY_CALL = "EVENT_NOTIFY_CALL";
	public static String EVENT_NOTIFY_TEMPERATURE = "EVENT_NOTIFY_TEMPERATURE";

	/**
	 * 触发通知栏提醒的展示及点击事件
	 */
	public static String EVENT_NOTIFY_INSTALL = "EVENT_NOTIFY_INSTALL";
	public static String EVENT_NOTIFY_UNINSTALL = "EVENT_NOTIFY_UNINSTALL";

}
