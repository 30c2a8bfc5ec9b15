/*
 * Schedules and cancels reminder alarms through one shared AlarmManager wrapper, which is created
 * lazily from the first Context passed in. Each alarm is a one-shot broadcast to AlarmReceiver
 * whose request code is the reminder Id. That shared request code is what lets remove find the
 * alarm that add set.
 */
package com.privirix.margaritareminder.Core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.privirix.margaritareminder.Constants.ExtraNames;
import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Utils.SerializableObject;

public class AlarmTimer {
    private static AlarmTimer instance;
    private AlarmManager alarmManager = null;
    private Context context;

    private AlarmTimer(Context context) {
        this.context = context;
        this.alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Synchronized, and checks for null again, so two threads racing through getInstance still
     * build only one instance.
     */
    private synchronized static void createInstance(Context context) {
        if (instance == null) {
            instance = new AlarmTimer(context);
        }
    }

    public static AlarmTimer getInstance(Context context) {
        if (instance == null) createInstance(context);
        return instance;
    }

    public synchronized void add(Reminder item) {
        if (item.WasLaunched || !item.Active) return;

        Intent oIntent = new Intent(this.context, AlarmReceiver.class);
        oIntent.putExtra(ExtraNames.ReminderObject, SerializableObject.SerializeObject(item));
        // With the same Id, an existing PendingIntent is reused and its alarm is replaced; its
        // extras are not updated, which does no harm because AlarmReceiver reloads the reminder by
        // Id.
        PendingIntent oPendingIntet = PendingIntent.getBroadcast(context, item.Id, oIntent, PendingIntent.FLAG_ONE_SHOT);

        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. setExactAndAllowWhileIdle
        // also fires during Doze, and setExact avoids the inexact batching that set uses from
        // KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, item.DateTime.getTimeInMillis(), oPendingIntet);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, item.DateTime.getTimeInMillis(), oPendingIntet);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, item.DateTime.getTimeInMillis(), oPendingIntet);
        }
    }

    public synchronized void remove(Reminder itemToRemove) {
        Intent oIntent = new Intent(context, AlarmReceiver.class);
        oIntent.putExtra(ExtraNames.ReminderObject, SerializableObject.SerializeObject(itemToRemove));
        // Extras are ignored when PendingIntents are matched, so only the component and Id must
        // equal those used in add.
        PendingIntent oPendingIntet = PendingIntent.getBroadcast(context, itemToRemove.Id, oIntent, PendingIntent.FLAG_ONE_SHOT);
        alarmManager.cancel(oPendingIntet);
        oPendingIntet.cancel();
    }
}
