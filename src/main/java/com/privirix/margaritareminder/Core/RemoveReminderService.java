/*
 * A started service that deletes one reminder in response to a notification action. It reads the
 * serialized reminder and the notification id from the intent extras. It then deletes the
 * attachment files, cancels the reminder's alarm, removes it from the list and the table, and
 * lowers a stored reminder count. Finally it broadcasts ACTION_ALARMRECEIVED so a listening
 * activity can reload, cancels the notification and stops itself. START_NOT_STICKY means the
 * system does not restart it after it is killed.
 */
package com.privirix.margaritareminder.Core;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.privirix.margaritareminder.Constants.BroadCastActions;
import com.privirix.margaritareminder.Constants.ExtraNames;
import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Utils.AppConfigFile;
import com.privirix.margaritareminder.Utils.SerializableObject;
import com.privirix.margaritareminder.Utils.UtilFile;

public class RemoveReminderService extends Service{

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Reminder reminder = (Reminder) SerializableObject.DeserializeObject(intent.getStringExtra(ExtraNames.ReminderObject_Notif),Reminder.class) ;
        // When the extra is missing, the notification id defaults to -1.
        int notificationId = intent.getIntExtra(ExtraNames.Id_Notif, -1);

        deleteReminder(reminder);

        // Avisamos al activity que se hizo un update de la BBDD
        sendBroadcast(new Intent(BroadCastActions.ACTION_ALARMRECEIVED));

        NotificationManager notifMng = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifMng.cancel(notificationId);

        // stopSelf(startId) stops the service only if no newer start request has arrived since.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void deleteReminder(Reminder reminder){
        // A new manager loads the reminders from the database, so the lookup below sees the saved
        // copy rather than the one carried in the intent.
        ManageReminders mngReminders = new ManageReminders(getApplicationContext());
        AlarmTimer mngAlarm = AlarmTimer.getInstance(getApplicationContext());

        // Los adjuntos se toman del recordatorio guardado en la BBDD
        Reminder stored = mngReminders.getReminderFromID(reminder.Id);
        // When the reminder is already gone, its files are skipped, but the alarm cancel and the
        // removal by id still run, and the removal returns quietly.
        if(stored != null) {
            if(stored.ImagePath != null && !stored.ImagePath.equals("")) UtilFile.removeFile(stored.ImagePath);
            if(stored.AudioPath != null && !stored.AudioPath.equals("")) UtilFile.removeFile(stored.AudioPath);
        }
        mngAlarm.remove(reminder);
        mngReminders.removeReminder(reminder.Id);

        // Se resta uno de la cantidad de recordatorios programados
        AppConfigFile appConfigFile = new AppConfigFile(getApplicationContext(), "MargaritaReminder");
        // The count is lowered only while it is above zero, so it never goes negative.
        if(appConfigFile.getConfigAsInt("SharedPref_Field_CountReminders") > 0)
            appConfigFile.setConfigAsInt("SharedPref_Field_CountReminders", (appConfigFile.getConfigAsInt("SharedPref_Field_CountReminders") - 1));
    }
}
