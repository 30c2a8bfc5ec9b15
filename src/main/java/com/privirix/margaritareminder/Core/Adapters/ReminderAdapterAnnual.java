/*
 * Adapter that AdapterManager selects for the Annual view type; it only calls the
 * ReminderAdapterBase default-layout constructor.
 */
package com.privirix.margaritareminder.Core.Adapters;

import android.content.Context;

import com.privirix.margaritareminder.Entities.Reminder;

import java.util.ArrayList;

public class ReminderAdapterAnnual extends ReminderAdapterBase {
    public ReminderAdapterAnnual(Context context, ArrayList<Reminder> reminders) {
        super(context, reminders);
    }
}
