/*
 * Date formatting, parsing and Calendar building helpers, plus the pattern strings they use.
 * Formatting and parsing create a new SimpleDateFormat on each call. Each BuildCalendar starts
 * from the current time, overwrites fields and clears milliseconds.
 */
package com.privirix.margaritareminder.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonDateTime {
    public static final String DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
    public static final String TIME_FORMAT = "HH:mm";
    public static final String TIME_FORMAT_LONG =  "HH:mm:ss";
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final String DATE_FORMAT_LOG = "ddMMyyyy";
    public static final String DATE_FORMAT_EXPORT = "ddMMyyyy_HHmmss" ;

    public static String DateToString(Date date, String format) {
        // Uses the device's default locale, unlike StringToDate, which parses with English.
        DateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }
    public static Date StringToDate(String value, String format) {
        Date date = null;
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.ENGLISH);
        try {
            date = df.parse(value);
        } catch (ParseException ex) {
            // Text the pattern cannot parse yields null instead of an exception, so callers must
            // check for null.
            return null;
        }

        return date;
    }

    public static Calendar BuildCalendar(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // month is zero-based as in Calendar, so 0 is January, and the time is set to midnight.
        cal.set(year,month,day, 0,0,0);
        cal.set(Calendar.MILLISECOND, 0);


        return  cal;
    }

    public static Calendar BuildCalendar(int hour, int minutes) {
        Calendar cal = Calendar.getInstance();
        // Keeps today's date and sets only the time, so BuildCalendar(9, 30) gives today at
        // 09:30:00.000.
        cal.set(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE),
                hour,minutes,0);
        cal.set(Calendar.MILLISECOND, 0);

        return  cal;
    }

    public static Calendar BuildCalendar(int year, int month,int day, int hour, int min, int sec) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day,  hour, min, sec);
        c.set(Calendar.MILLISECOND, 0);

        return c;
    }
}
