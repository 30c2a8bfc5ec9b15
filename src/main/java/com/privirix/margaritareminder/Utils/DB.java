/*
 * Converts Calendar values to and from a 15-character digit string for stored date-times. The
 * string holds the year, the Calendar month index, the day, the 12-hour hour, minute, second and
 * one AM_PM digit.
 */
package com.privirix.margaritareminder.Utils;

import java.util.Calendar;

public class DB {

	/*
		Formato de campo tipo datetime soportados por la DB
	 */
	public static String CalendarToDB(Calendar cal) {

		// MONTH is zero-based, so March writes 02. HOUR is the 12-hour value, so 14:07:09 writes
		// 0207091, with the AM_PM digit 1 last.
		return  String.format("%04d", cal.get(Calendar.YEAR)) +
				String.format("%02d", cal.get(Calendar.MONTH)) +
				String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) +
				String.format("%02d", cal.get(Calendar.HOUR)) +
				String.format("%02d", cal.get(Calendar.MINUTE)) +
				String.format("%02d", cal.get(Calendar.SECOND)) +
				String.format("%01d", cal.get(Calendar.AM_PM));
	}
	
	/**
	 * Reads fixed substrings of that layout, so a shorter string throws
	 * StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
	 */
	public static Calendar DBToCalendar(String value) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.valueOf(value.substring(0, 4)));
		cal.set(Calendar.MONTH, Integer.valueOf(value.substring(4, 6)));
		cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(value.substring(6, 8)));
		cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(value.substring(8, 10)));
		cal.set(Calendar.HOUR, Integer.valueOf(value.substring(8, 10)));
		cal.set(Calendar.MINUTE, Integer.valueOf(value.substring(10, 12)));
		cal.set(Calendar.SECOND, Integer.valueOf(value.substring(12, 14)));
		cal.set(Calendar.AM_PM, Integer.valueOf(value.substring(14, 15)));
        
		return cal;
	}
}
