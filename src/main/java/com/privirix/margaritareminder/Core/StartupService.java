/*
 * Re-schedules alarms for every stored reminder. onCreate loads the reminders from the database
 * once and obtains AlarmTimer through getInstance. Each onStartCommand then passes every reminder
 * to AlarmTimer.add, so repeated starts re-add the list loaded when the service was created,
 * without reloading it. START_STICKY_COMPATIBILITY is returned.
 */
package com.privirix.margaritareminder.Core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Utils.LogToFile;

// Servicio encargado de cargar los reminders y programar las alarmas correspondientes
public class StartupService extends Service {
    private AlarmTimer mngAlarms;
    private ManageReminders mngReminder;

    @Override
    public void onCreate() {
        super.onCreate();
        LogToFile.write("Cargando reminders y alarmas", true);
        mngReminder = new ManageReminders(getApplicationContext());
        mngAlarms = AlarmTimer.getInstance(getApplicationContext());
        LogToFile.write("Finalizo inicio de servicio", true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // getReminders returns clones, so AlarmTimer receives copies rather than the manager's own
        // objects.
        for(Reminder rem : mngReminder.getReminders()){
            mngAlarms.add(rem);
        }
        LogToFile.write("Agrego alarmas desde servicio de arranque", true);
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
