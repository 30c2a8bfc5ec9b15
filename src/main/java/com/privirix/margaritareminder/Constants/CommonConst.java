/*
 * App-wide constants: storage subpaths for audios, images, export, import, alerts and logs, the
 * base notification channel id, reminder and day limits, and the preferences and database names.
 */
package com.privirix.margaritareminder.Constants;

public class CommonConst {
    public final static String PathAudios = "/MargaritaReminder/Audios/";
    public final static String PathImages = "/MargaritaReminder/Images/";
    public final static String PathToExport = "/MargaritaReminderExport/";
    public final static String PathToImport = "/MargaritaReminderImport/";
    public final static String PathReminderAlerts = "/MargaritaReminder/Alerts/";
    public final static String LogPath = "/MargaritaReminder/Logs/";
    /**
     * AlarmReceiver uses this as the channel id, and appends the alert sound's file name when it
     * finds a custom mp3.
     */
    public final static String NotificationChannelId = "MargaritaReminderChannel";

    public final static int MAX_REMINDERS_FREE = 5;
    public final static int AMOUNT_OF_DAYS_TO_CLEAN_FILES = 7;
    public final static int AMOUNT_OF_DAYS_TO_OFFER_VIDEO = 90;
    public final static int AMOUNT_REMINDER_ADDBYVIDEO = 10;

    public static final String SharePref_Name = "MargaritaReminder";
    public static final String DB_NAME = "DBReminders";
    public static final int DB_VERSION = 2;
}
