/*
 * Operation code that a notification intent carries to tell MainActivity to view the reminder.
 */
package com.privirix.margaritareminder.Constants;

public class NotificationOperations {
    public final static int VIEW = 2;
}
