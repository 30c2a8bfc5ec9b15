/*
 * Names of Intent extras for image paths, new media file names, reminders passed to editors and
 * notifications, the notification operation and id, and a generic action and message.
 */
package com.privirix.margaritareminder.Constants;

public class ExtraNames {
    public final static String ImagePath = "ImagePath";
    public final static String MultiMediaNewFileName = "MultiMediaNewFileName";

    public final static String ReminderObject = "ReminderObject";
    public final static String EdittedFromNotification = "EdittedFromNotification";

    public final static String ReminderObject_Notif = "ReminderObject_Notif";
    public final static String Operation_Notif = "Operation_Notif";
    public final static String Id_Notif = "Id_Notif";

    public final static String Action = "Action";
    public final static String Message = "Message";
}
