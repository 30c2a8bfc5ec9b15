/*
 * Adapter for the full reminder list; it adds nothing to ReminderAdapterBase and uses its default
 * row layout.
 */
package com.privirix.margaritareminder.Core.Adapters;

import android.content.Context;

import com.privirix.margaritareminder.Entities.Reminder;

import java.util.ArrayList;

public class ReminderAdapterAll extends ReminderAdapterBase {

    public ReminderAdapterAll(Context context, ArrayList<Reminder> reminders) {
        super(context, reminders);
    }
}
