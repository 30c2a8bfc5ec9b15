/*
 * Holds a row's looked-up child views and its bound reminder id, stored as the row's tag for
 * reuse.
 */
package com.privirix.margaritareminder.Core.Adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class ReminderBaseView{
    public TextView txtHourItemReminder;
    public TextView txtDayItemReminder;
    public TextView txtDescriptionItemReminder;
    public ImageView imgItemReminder;
    public int id;
}
