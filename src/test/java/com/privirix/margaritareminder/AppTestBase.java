/*
 * Base class for the Robolectric tests. Before each test it takes the application, opens the
 * settings store, clears AlarmTimer's singleton and makes AsyncTasks run in place. Helpers start
 * activities and hand child results back to their parents, press dialog buttons, send real
 * touches, and seed reminders while keeping the stored count in step. Other helpers write small
 * JPEG files and map each scheduled alarm back to its reminder Id.
 */
package com.privirix.margaritareminder;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.privirix.margaritareminder.Core.AlarmTimer;
import com.privirix.margaritareminder.Core.ManageReminders;
import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Utils.AppConfigFile;
import com.privirix.margaritareminder.Utils.SerializableObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Shared set-up: a fresh app per test, background tasks run in place, alarms and prefs at hand. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected Application app;
    protected AppConfigFile prefs;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Tests read and seed the app's settings through this config object.
        prefs = new AppConfigFile(app, "MargaritaReminder");
        // AlarmTimer keeps the first context it saw: each test's app gets its own
        ReflectionHelpers.setStaticField(AlarmTimer.class, "instance", null);
        // AsyncTask work runs at once on the calling thread, so its effects are visible right
        // after the triggering call. tearDownApp undoes this so later tests are not affected.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDownApp() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * A user name is seeded and the welcome screen turned off so the start does not detour into
     * first-start screens. The test firstStartShowsTheListAndAsksTheUserName covers that path
     * instead.
     */
    protected MainActivity startMain() {
        prefs.setConfig("SharedPref_Field_UserName", "Ana");
        prefs.setConfigAsBool("SharedPref_Field_ShowWelcomeScreen", false);
        return startMain(new Intent(app, MainActivity.class));
    }

    protected MainActivity startMain(Intent intent) {
        // setup() takes the activity through create, start and resume. visible() attaches its
        // window so layout, drawing and touch dispatch work. idle() then runs any posted work.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        idle();
        return main;
    }

    /** Starts the activity that parent started for a result last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startedFor(Activity parent, Class<T> type) {
        // The request is only peeked, so a later returnResult can still consume it. Calling this
        // twice without returnResult restarts the same request.
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T child = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return child;
    }

    /** Hands the finished child's result back to parent. */
    protected void returnResult(Activity parent, Activity child) {
        // This consumes the request that startedFor peeked and delivers the child's result code
        // and intent to the parent.
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    protected static AlertDialog latestDialog() {
        // The cast throws if the latest dialog is not an AlertDialog, such as a date picker.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A finger's touch on the middle of the view, sent through its window; held for the given time. */
    protected static void touch(View view, long holdMillis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 1));
    }

    protected static void tap(View view) {
        // A hold of zero is a plain tap.
        touch(view, 0);
    }

    protected static int iconOf(Activity activity, int viewId) {
        // Returns the resource id the view's drawable was created from, which lets tests compare
        // it with an R.drawable value.
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Empty paths mean the reminder has no audio or image attachments. The count pref is raised by
     * one, the same as adding a reminder through the app.
     */
    protected Reminder saveReminder(String description, Calendar when) {
        Reminder r = new Reminder(0, when, description, true);
        r.AudioPath = "";
        r.ImagePath = "";
        new ManageReminders(app).saveReminder(r);
        prefs.setConfigAsInt("SharedPref_Field_CountReminders", prefs.getConfigAsInt("SharedPref_Field_CountReminders") + 1);
        return r;
    }

    protected static File writeJpeg(File file) throws IOException {
        // Parent folders are created so paths under external storage work. The file holds a 4×4
        // bitmap compressed as JPEG at quality 90.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The seconds are zeroed but the milliseconds are not, so callers compare times in whole
     * seconds. For example, inDays(-1) is this time yesterday.
     */
    protected static Calendar inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    protected List<Reminder> stored() {
        return new ManageReminders(app).getReminders();
    }

    protected List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Each alarm's intent carries its reminder serialized under "ReminderObject", and its Id is
     * read back from there. The result follows the order of alarms().
     */
    protected List<Integer> alarmIds() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            ids.add(((Reminder) SerializableObject.DeserializeObject(saved.getStringExtra("ReminderObject"), Reminder.class)).Id);
        }
        return ids;
    }
}
