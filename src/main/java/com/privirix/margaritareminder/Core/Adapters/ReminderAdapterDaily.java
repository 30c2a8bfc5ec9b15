/*
 * Adapter that AdapterManager selects for the Usefull view type; it only calls the
 * ReminderAdapterBase default-layout constructor.
 */
package com.privirix.margaritareminder.Core.Adapters;

import android.content.Context;

import com.privirix.margaritareminder.Entities.Reminder;

import java.util.ArrayList;

public class ReminderAdapterDaily extends ReminderAdapterBase {
    public ReminderAdapterDaily(Context context, ArrayList<Reminder> reminders) {
        super(context,reminders);
    }
}
