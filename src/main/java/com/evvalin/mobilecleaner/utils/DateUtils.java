package com.evvalin.mobilecleaner.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

	/**
	 * Each call builds a new SimpleDateFormat, so no instance is shared across threads, since
	 * SimpleDateFormat is not thread-safe. Default locale and time zone apply.
	 */
	public static SimpleDateFormat getDefaultDateFormatInstance(){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	public static SimpleDateFormat getDefaultDateFormatInstance2(){
		return new SimpleDateFormat("yyyy-MM-dd");
	}
	public static SimpleDateFormat getDefaultDateFormatInstance3(){
		return new SimpleDateFormat("HH:mm");
	}

	/**
	 * "hh" is the 12-hour field, 01–12, so callers append AM/PM themselves.
	 */
	public static SimpleDateFormat getDefaultDateFormatInstance33(){
		return new SimpleDateFormat("hh:mm");
	}

	public static SimpleDateFormat getDefaultDateFormatInstance4(){
		return new SimpleDateFormat("MM-dd HH:mm");
	}
	public static String parseLongTime(long millis){
		return getDefaultDateFormatInstance2().format(new Date(millis));
	}

	public static String parseLongTime3(long millis){
		return getDefaultDateFormatInstance3().format(new Date(millis));
	}

	public static String parseLongTime33(long millis){
		GregorianCalendar gCalendar = new GregorianCalendar();
		gCalendar.setTimeInMillis(millis);
		if (gCalendar.get(Calendar.AM_PM) == Calendar.AM) {
			return getDefaultDateFormatInstance33().format(new Date(millis)) + " AM";
		} else {
			return getDefaultDateFormatInstance33().format(new Date(millis)) + " PM";
		}
	}

	public static String parseLongTime4(long millis){
		return getDefaultDateFormatInstance4().format(new Date(millis));
	}

}
