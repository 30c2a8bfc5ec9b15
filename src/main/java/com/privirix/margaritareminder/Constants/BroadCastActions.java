/*
 * Holds the custom broadcast action strings for a fired alarm and for message delivery.
 */
package com.privirix.margaritareminder.Constants;

public class BroadCastActions {
    public static final String ACTION_ALARMRECEIVED = "privirix.margaritareminder.ActionAlarmReceived";
    public static final String ACTION_MESSAGE_DELIVER = "privirix.margaritareminder.ActionMessageDeliver";
}
