/*
 * Formats epoch milliseconds into date and time strings using SimpleDateFormat with the default
 * locale and time zone. Each getter builds a new formatter per call, so no formatter instance is
 * shared between threads.
 */
package com.evvalin.mobilecleaner.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

	public static SimpleDateFormat getDefaultDateFormatInstance(){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	public static SimpleDateFormat getDefaultDayFormatInstance(){
		return new SimpleDateFormat("yyyy-MM-dd");
	}
	public static SimpleDateFormat getDefaultTime24FormatInstance(){
		return new SimpleDateFormat("HH:mm");
	}

	public static SimpleDateFormat getDefaultTime12FormatInstance(){
		return new SimpleDateFormat("hh:mm");
	}

	public static SimpleDateFormat getDefaultMonthDayTimeFormatInstance(){
		return new SimpleDateFormat("MM-dd HH:mm");
	}
	public static String parseLongTime(long millis){
		return getDefaultDayFormatInstance().format(new Date(millis));
	}

	public static String parseLongTime24(long millis){
		return getDefaultTime24FormatInstance().format(new Date(millis));
	}

	/**
	 * The hh pattern gives hours 01 to 12, so the AM or PM suffix comes from Calendar.AM_PM in the
	 * same default zone. For example, 13:05 becomes "01:05 PM" and 00:30 becomes "12:30 AM".
	 */
	public static String parseLongTime12(long millis){
		GregorianCalendar gCalendar = new GregorianCalendar();
		gCalendar.setTimeInMillis(millis);
		if (gCalendar.get(Calendar.AM_PM) == Calendar.AM) {
			return getDefaultTime12FormatInstance().format(new Date(millis)) + " AM";
		} else {
			return getDefaultTime12FormatInstance().format(new Date(millis)) + " PM";
		}
	}

	public static String parseLongMonthDayTime(long millis){
		return getDefaultMonthDayTimeFormatInstance().format(new Date(millis));
	}

}
