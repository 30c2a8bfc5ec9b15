/*
 * Robolectric tests of what happens when a reminder's alarm goes off. Each test schedules a
 * reminder through AlarmTimer and fires the scheduled PendingIntent as AlarmManager would. It then
 * checks the posted notification and the stored reminder. The tests cover how one-off and monthly
 * reminders change, how the notification reopens the editor, how its remove button deletes the
 * reminder with its files and alarm, and how boot and StartupService schedule reminders. Seeding,
 * activity driving and alarm inspection come from AppTestBase.
 */
package com.privirix.margaritareminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.privirix.margaritareminder.Core.AlarmTimer;
import com.privirix.margaritareminder.Core.ManageReminders;
import com.privirix.margaritareminder.Core.RemoveReminderService;
import com.privirix.margaritareminder.Core.StartupReceiver;
import com.privirix.margaritareminder.Core.StartupService;
import com.privirix.margaritareminder.Entities.Reminder;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

public class AlarmTest extends AppTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Fires the alarm AlarmTimer scheduled for the reminder, as AlarmManager would. */
    private Notification fire(Reminder r) throws Exception {
        // Adding the reminder schedules its alarm. alarms() and alarmIds() list alarms in the same
        // order, so the Id's index picks the matching alarm.
        AlarmTimer.getInstance(app).add(r);
        // If the reminder was not scheduled, indexOf gives -1 and get throws instead of firing
        // some other alarm.
        alarms().get(alarmIds().indexOf(r.Id)).operation.send();
        // The broadcast is only handled once the main looper runs, so the notification exists
        // after idle().
        idle();
        for (Notification posted : shadowOf(notifications()).getAllNotifications()) {
            // Notifications are matched by their text, so two reminders with the same description
            // would match the first one posted.
            if (r.Description.equals(posted.extras.getString(Notification.EXTRA_TEXT))) return posted;
        }
        throw new AssertionError("no notification for " + r.Description);
    }

    @Test
    public void anAlarmMarksAOneOffLaunchedMovesAMonthlyOnAndPostsTheNotification() throws Exception {
        Reminder once = saveReminder("Dentist", inDays(0));
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // The reminder is dated one month back, with DayOfMonth set to that day, so firing it has
        // to move it forward by a month. It is saved directly, so the reminder count pref is not
        // raised.
        Reminder monthly = new Reminder(0, lastMonth, "Pay rent", true);
        monthly.AudioPath = "";
        monthly.ImagePath = "/some/image.jpg";
        monthly.AdvancedSettingByDay = true;
        monthly.DayOfMonth = lastMonth.get(Calendar.DAY_OF_MONTH);
        new ManageReminders(app).saveReminder(monthly);
        // MainActivity is started before the alarm fires so the check on its list shows that the
        // open screen picks up the change.
        MainActivity main = startMain();

        Notification notification = fire(once);
        assertTrue(new ManageReminders(app).getReminderFromID(once.Id).WasLaunched);
        assertEquals("Dentist", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.layout.notification_reminder, notification.contentView.getLayoutId());
        assertTrue(((Reminder) ((ListView) main.findViewById(R.id.lstMainAll)).getAdapter().getItem(0)).WasLaunched);
        // A broadcast with this action must be sent when an alarm is handled.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "privirix.margaritareminder.ActionAlarmReceived".equals(i.getAction())));

        fire(monthly);
        Reminder moved = new ManageReminders(app).getReminderFromID(monthly.Id);
        assertFalse(moved.WasLaunched);
        // The moved date keeps the day of month and must fall after now and before now plus one
        // month and one day. For example, a reminder on the 15th of last month must land on the
        // 15th of this month or next month.
        assertEquals(monthly.DayOfMonth, moved.DateTime.get(Calendar.DAY_OF_MONTH));
        assertTrue(moved.DateTime.after(Calendar.getInstance()));
        Calendar inAMonth = Calendar.getInstance();
        inAMonth.add(Calendar.MONTH, 1);
        inAMonth.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(moved.DateTime.before(inAMonth));
        // A repeating reminder is still scheduled after it fires.
        assertTrue(alarmIds().contains(monthly.Id));
    }

    @Test
    public void theNotificationOpensTheReminderForEditing() throws Exception {
        Reminder r = saveReminder("Dentist", inDays(0));
        Notification notification = fire(r);

        // The notification's content intent restarts MainActivity, which opens the editor for the
        // reminder that fired.
        MainActivity main = startMain(shadowOf(notification.contentIntent).getSavedIntent());
        ABMReminderActivity abm = startedFor(main, ABMReminderActivity.class);
        assertEquals("Dentist", ((EditText) abm.findViewById(R.id.edtDescriptionABMReminder)).getText().toString());
        ((EditText) abm.findViewById(R.id.edtDescriptionABMReminder)).setText("Dentist at 5");
        abm.findViewById(R.id.btnOkABMReminder).performClick();
        returnResult(main, abm);

        assertEquals("Dentist at 5", new ManageReminders(app).getReminderFromID(r.Id).Description);
        // Saving from the notification updates the reminder and adds no second copy.
        assertEquals(1, stored().size());
        assertTrue(main.isFinishing());
    }

    /** AlarmReceiver reads the test's clock: two alarms are delivered 2 ms apart in one quarter second. */
    @Test
    @Config(instrumentedPackages = "com.privirix.margaritareminder.Core")
    public void theNotificationsRemoveButtonDeletesReminderAttachmentsAndAlarm() throws Exception {
        // Both reminders are a day ahead, so only the fire() calls below deliver them.
        Reminder first = saveReminder("Call mom", inDays(1));
        Reminder r = saveReminder("Dentist", inDays(1));
        File image = writeJpeg(new File(app.getFilesDir(), "att.jpg"));
        r.ImagePath = image.getAbsolutePath();
        new ManageReminders(app).saveReminder(r);
        SystemClock.setCurrentTimeMillis(1_000_000_000_000L);
        fire(first);
        // The two alarms are delivered 2 ms apart on the test clock, which the doc comment above
        // ties to how AlarmReceiver reads time.
        SystemClock.setCurrentTimeMillis(1_000_000_000_002L);
        Notification notification = fire(r);
        // Both reminders have a notification posted, so the check at the end can show that only
        // r's notification goes away.
        assertEquals(2, shadowOf(notifications()).size());
        // r is scheduled again so the check below shows that the remove button cancels its alarm.
        AlarmTimer.getInstance(app).add(r);

        int countBefore = prefs.getConfigAsInt("SharedPref_Field_CountReminders");

        FrameLayout shade = new FrameLayout(app);
        // The notification's RemoteViews are inflated into a detached FrameLayout so its remove
        // button can be clicked as it would be in the shade. The click fires a PendingIntent that
        // starts RemoveReminderService.
        notification.contentView.apply(app, shade).findViewById(R.id.btnNotifRemove).performClick();
        idle();
        Intent remove = shadowOf(app).getNextStartedService();
        assertEquals(RemoveReminderService.class.getName(), remove.getComponent().getClassName());
        // Robolectric only records the service start, so the service is built and its
        // onStartCommand is called by hand with that intent.
        RemoveReminderService service = Robolectric.buildService(RemoveReminderService.class, remove).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(remove, 0, 1));

        assertEquals(Collections.singletonList(first.Id), stored().stream().map(s -> s.Id).collect(Collectors.toList()));
        assertFalse(image.exists());
        assertEquals(Collections.singletonList(first.Id), alarmIds());
        // Removing one reminder lowers the stored count by exactly one.
        assertEquals(countBefore - 1, prefs.getConfigAsInt("SharedPref_Field_CountReminders"));
        assertEquals("Call mom", shadowOf(notifications()).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void bootAndTheStartupServiceScheduleEveryActivePendingReminder() {
        // Three reminders are seeded: an active future one, an inactive one, and a past one
        // already marked launched. Only the first should get an alarm.
        Reminder pending = saveReminder("pending", inDays(1));
        Reminder off = saveReminder("off", inDays(1));
        off.Active = false;
        Reminder launched = saveReminder("launched", inDays(-1));
        launched.WasLaunched = true;
        new ManageReminders(app).saveReminder(off);
        new ManageReminders(app).saveReminder(launched);

        List<ResolveInfo> boot = app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
        // The manifest must route BOOT_COMPLETED to StartupReceiver.
        assertEquals(StartupReceiver.class.getName(), boot.get(0).activityInfo.name);
        new StartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Collections.singletonList(pending.Id), alarmIds());

        // The schedule is cleared so the check below sees only what StartupService schedules.
        ShadowAlarmManager.reset();
        Robolectric.buildService(StartupService.class).create().startCommand(0, 1);
        assertEquals(Collections.singletonList(pending.Id), alarmIds());
    }
}
