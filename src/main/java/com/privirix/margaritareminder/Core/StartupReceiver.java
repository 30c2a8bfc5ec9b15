package com.privirix.margaritareminder.Core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Utils.LogToFile;

// Receptor encargado de detectar el evento del sistema operativo startup y programar los reminder correspondientes
public class StartupReceiver extends BroadcastReceiver {

    private AlarmTimer mngAlarms;
    private ManageReminders mngReminder;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogToFile.write("Boot receiver recibido", true);

        //- cargo arreglo de reminders
        mngReminder = new ManageReminders(context);
        //- programo alarmas
        mngAlarms = AlarmTimer.getInstance(context);
        // Every stored reminder is handed to AlarmTimer, inactive ones included. Any filtering is
        // left to add.
        for(Reminder rem : mngReminder.getReminders()){
            mngAlarms.add(rem);
        }

        // getReminders builds a second cloned list just to get the count.
        LogToFile.write("Boot receiver recibido termino carga de alarmas con " + mngReminder.getReminders().size(), true);
    }
}
