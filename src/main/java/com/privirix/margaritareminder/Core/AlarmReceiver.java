/*
 * Handles a fired reminder alarm. It reloads the reminder by id and marks it launched; a repeating
 * reminder is instead rescheduled through AlarmTimer. It then saves the reminder, posts a status
 * bar notification and broadcasts ACTION_ALARMRECEIVED. The notification uses a custom RemoteViews
 * layout with a remove button and a tap intent that opens MainActivity in view mode. Its sound is
 * the first file of the alerts folder when that file is an mp3, otherwise a system default.
 */
package com.privirix.margaritareminder.Core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.privirix.margaritareminder.Constants.BroadCastActions;
import com.privirix.margaritareminder.Constants.CommonConst;
import com.privirix.margaritareminder.Constants.ExtraNames;
import com.privirix.margaritareminder.Constants.NotificationOperations;
import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.MainActivity;
import com.privirix.margaritareminder.R;
import com.privirix.margaritareminder.Utils.LogToFile;
import com.privirix.margaritareminder.Utils.SerializableObject;
import com.privirix.margaritareminder.Utils.UtilFile;

import java.io.File;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Set at the start of onReceive and then read by the notification helpers, which need it for
     * intents, resources and system services.
     */
    private Context thisContext;
    /**
     * Alternating off and on durations in milliseconds: wait 0, vibrate 100, pause 200, vibrate
     * 300, pause 200, vibrate 300. Both the builder and the channel use this pattern.
     */
    private long[] vibrateSequence = new long[]{0, 100, 200, 300, 200, 300};

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.thisContext = context;

            LogToFile.write("Recibo receiver\n", true);

            // Only the Id of the serialized reminder is used; the stored copy is loaded next, so
            // edits saved after the alarm was scheduled are honored.
            Reminder oReminder = (Reminder) SerializableObject.DeserializeObject(intent.getStringExtra(ExtraNames.ReminderObject), Reminder.class);
            ManageReminders oManageReminder = new ManageReminders(thisContext);

            oReminder = oManageReminder.getReminderFromID(oReminder.Id);

            // A one-time reminder stays marked launched, and AlarmTimer.add skips launched
            // reminders, so it is not scheduled again.
            oReminder.WasLaunched = true;

            // A repeating reminder gets its next date, and WasLaunched is reset before
            // AlarmTimer.add, which would otherwise ignore it.
            if (oReminder.hasAdvancedSettings()) {
                oReminder.DateTime = ManageReminders.getNextExecutionDateTime(oReminder);
                oReminder.WasLaunched = false;

                AlarmTimer.getInstance(context).add(oReminder);
            }

            oManageReminder.saveReminder(oReminder);

            LogToFile.write(oReminder.toString() + "\n", true);

            createStatusBarNotification(oReminder);

            thisContext.sendBroadcast(new Intent(BroadCastActions.ACTION_ALARMRECEIVED));

        } catch (Exception ex) {
            // Any exception is printed and dropped, and every step after the failing one is
            // skipped, including the notification and the broadcast.
            ex.printStackTrace();
        }
    }

    private void createStatusBarNotification(Reminder oReminder) {
        LogToFile.write("Creacion notificacion", true);
        int mNotificationId;
        String descriptionNotification = "";
        String notificationChannelId = CommonConst.NotificationChannelId;

        if (oReminder.Description != null)
            descriptionNotification = oReminder.Description;

        // Keeps the low 28 bits of the clock, so the id is a non-negative int. For example,
        // 1,000,000,000,000 ms becomes 77,926,400, and ids repeat about every 3.1 days.
        mNotificationId = (int) (System.currentTimeMillis() & 0xFFFFFFF);

        // The request code is the negated id, so each notification gets its own PendingIntent
        // rather than matching an earlier one that carries other extras. FLAG_ONE_SHOT lets the
        // tap fire once.
        PendingIntent contentIntentView = PendingIntent.getActivity(this.thisContext, -1 * mNotificationId,
                new Intent(this.thisContext, MainActivity.class)
                        .putExtra(ExtraNames.ReminderObject_Notif, SerializableObject.SerializeObject(oReminder))
                        .putExtra(ExtraNames.Operation_Notif, NotificationOperations.VIEW), PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotifyMgr = (NotificationManager) this.thisContext.getSystemService(Context.NOTIFICATION_SERVICE);
        LogToFile.write("notificationManager creado", true);
        Uri soundUri = null;
        String pathSoundAudio = UtilFile.getValidStorage(this.thisContext, CommonConst.PathReminderAlerts);
        File oFilePathSound = new File(pathSoundAudio);
        // A custom sound is used only when the alerts folder holds at least one file and the first
        // file listed has an mp3 extension. listFiles has no guaranteed order, so when there are
        // several files, any of them may be picked.
        if (oFilePathSound.exists() && oFilePathSound.isDirectory() && oFilePathSound.listFiles().length > 0 &&
                UtilFile.getExtensionFromPath(oFilePathSound.listFiles()[0].getName()).equals("mp3")) {
            Uri.Builder myuri = new Uri.Builder();
            myuri.path(oFilePathSound.listFiles()[0].getPath());
            notificationChannelId += oFilePathSound.listFiles()[0].getName(); //Un canal conserva su sonido: uno por sonido
            soundUri = myuri.build();
        } else {
            // Fallback order is the default alarm sound, then the notification sound, then the
            // ringtone; each is tried only when the one before it is null.
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (soundUri == null) {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (soundUri == null) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
            }
        }

        LogToFile.write("Va a tomar el archivo de sonido " + pathSoundAudio, true);
        LogToFile.write("soundUri distinto de null " + (soundUri != null), true);
        RemoteViews remoteView = buildRemoteView(oReminder, descriptionNotification, mNotificationId);

        PendingIntent contentInfoIntentView = PendingIntent.getActivity(this.thisContext, 0,
                new Intent(this.thisContext, MainActivity.class)
                        .putExtra(ExtraNames.ReminderObject_Notif, SerializableObject.SerializeObject(oReminder))
                        .putExtra(ExtraNames.Operation_Notif, NotificationOperations.VIEW), PendingIntent.FLAG_ONE_SHOT);

        LogToFile.write("Creacion notificacion paso 1", true);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel only when it is missing leaves earlier channels as they are. On
            // these versions the channel, not the builder, decides sound, vibration and lights.
            if (mNotifyMgr.getNotificationChannel(notificationChannelId) == null) {
                mNotifyMgr.createNotificationChannel(getNotificationChannel(notificationChannelId, soundUri));
            }

            LogToFile.write("notificationChannelId obtenido desde alarma receiver: " + notificationChannelId, true);
            builder = new NotificationCompat.Builder(this.thisContext, notificationChannelId);
        } else {
            // Before Android O there are no channels, so the setSound, setVibrate and setLights
            // calls below are what take effect.
            builder = new NotificationCompat.Builder(this.thisContext);
        }

        // Auto-cancel removes the notification when it is tapped, and the tap runs
        // contentIntentView to open MainActivity with the reminder and the VIEW operation; the LED
        // blinks red, 300 ms on and 1000 ms off.
        builder.setContentTitle(this.thisContext.getString(R.string.app_name))
                .setContentText(descriptionNotification)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(contentIntentView)
                .setContent(remoteView)
                .setSmallIcon(R.drawable.margarita_circ_notif)
                .setVibrate(vibrateSequence)
                .setLights(Color.RED, 300, 1000);

        // From Lollipop on, the small icon set above is replaced by ic_launcher_notif with a white
        // accent color, and the launcher icon is shown as the large icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.WHITE);
            builder.setSmallIcon(R.drawable.ic_launcher_notif);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.thisContext.getResources(),
                    R.mipmap.ic_launcher));
        }

        mNotifyMgr.notify(mNotificationId, builder.build());

        LogToFile.write("Creacion notificacion finalizado id: " + mNotificationId, true);
    }

    /**
     * Builds the custom layout. Its icons show whether the reminder has audio or an image
     * (img_blank when the path is null or empty), its text shows the description, and its remove
     * button starts RemoveReminderService with the reminder and the notification id.
     */
    private RemoteViews buildRemoteView(Reminder oReminder, String descriptionNotification, int mNotificationId) {
        // Derived the same way as the notification id but negated, which gives the service
        // PendingIntent its own request code.
        int removeId = -1 * ((int) (System.currentTimeMillis() & 0xFFFFFFF));
        PendingIntent contentIntentDelete = PendingIntent.getService(this.thisContext, removeId,
                new Intent(this.thisContext, RemoveReminderService.class)
                        .putExtra(ExtraNames.ReminderObject_Notif, SerializableObject.SerializeObject(oReminder))
                        .putExtra(ExtraNames.Id_Notif, mNotificationId),
                PendingIntent.FLAG_ONE_SHOT);

        RemoteViews oRemoteV = new RemoteViews(this.thisContext.getPackageName(), R.layout.notification_reminder);
        oRemoteV.setImageViewResource(R.id.imgNotifAudio, (oReminder.AudioPath != null && oReminder.AudioPath.length() > 0) ?
                R.drawable.volume_white : R.drawable.img_blank);
        oRemoteV.setImageViewResource(R.id.imgNotifImg, (oReminder.ImagePath != null && oReminder.ImagePath.length() > 0) ?
                R.drawable.ic_insert_photo_white_48dp : R.drawable.img_blank);

        oRemoteV.setTextViewText(R.id.txtNotifDesc, descriptionNotification);
        oRemoteV.setOnClickPendingIntent(R.id.btnNotifRemove, contentIntentDelete);

        return oRemoteV;
    }

    /**
     * Called only inside the Android O branch. Builds a high-importance channel with red lights,
     * the shared vibration pattern, and the chosen sound marked as notification sonification;
     * every per-sound channel shows the same fixed name.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel getNotificationChannel(String notificationChannelId, Uri soundUri) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, "MargaritaReminder_Channel", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(vibrateSequence);
        notificationChannel.setSound(soundUri, audioAttributes);

        return notificationChannel;
    }
}
