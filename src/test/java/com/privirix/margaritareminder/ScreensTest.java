/*
 * Robolectric tests that drive the app's screens by clicks, touches and results: the name prompt,
 * the welcome splash, the reminder edit screen with its advanced schedule, voice note, camera and
 * gallery attachments, and the About, Help and Settings screens. Each test starts MainActivity
 * through inherited helpers and reaches child activities with startedFor. Results are handed back
 * with returnResult or the shadow's receiveResult. Outcomes are read from shadows, toasts,
 * preferences and the Reminder serialized into the result intent. The alert-sound setting is
 * checked end to end by firing a real alarm and reading the sound of the posted notification.
 */
package com.privirix.margaritareminder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.privirix.margaritareminder.Core.AlarmTimer;
import com.privirix.margaritareminder.Entities.Reminder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class ScreensTest extends AppTestBase {

    @Test
    public void askUserInfoStoresTheNameOrClosesTheApp() {
        // Confirming a name must set result code 4010 and store the name in preferences. Main must
        // keep running after it gets that result.
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        AskUserInfo ask = startedFor(main, AskUserInfo.class);
        ((EditText) ask.findViewById(R.id.edtUserInfoName)).setText("Margarita");
        ask.findViewById(R.id.btnUserInfoOk).performClick();
        assertEquals(4010, shadowOf(ask).getResultCode());
        assertEquals("Margarita", prefs.getConfig("SharedPref_Field_UserName"));
        returnResult(main, ask);
        assertFalse(main.isFinishing());

        // With the stored name cleared, main asks again. Closing the prompt instead gives result
        // 4020, after which main must finish.
        prefs.setConfig("SharedPref_Field_UserName", "");
        main = startMain(new Intent(app, MainActivity.class));
        ask = startedFor(main, AskUserInfo.class);
        ask.findViewById(R.id.btnUserInfoClose).performClick();
        assertEquals(4020, shadowOf(ask).getResultCode());
        returnResult(main, ask);
        assertTrue(main.isFinishing());
    }

    @Test
    public void welcomeSplashShowsNameAndVersionThenCloses() throws Exception {
        prefs.setConfig("SharedPref_Field_UserName", "Margarita");
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        // With a name stored, the first activity main starts is the splash.
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_splash.class.getName(), splashIntent.getComponent().getClassName());

        // setup() runs the full lifecycle. The splash shows the stored name and the version, and
        // it is expected to be finishing only after idle() has run pending tasks.
        Activity_splash splash = Robolectric.buildActivity(Activity_splash.class, splashIntent).setup().get();
        assertEquals("Margarita", ((TextView) splash.findViewById(R.id.txtSplashName)).getText().toString());
        assertEquals("V 1.0", ((TextView) splash.findViewById(R.id.txtSplashAppVersion)).getText().toString());
        idle();
        assertTrue(splash.isFinishing());

        // This splash is only created, not resumed. A tap on the background alone must finish it.
        Activity_splash tapped = Robolectric.buildActivity(Activity_splash.class, splashIntent).create().get();
        tapped.findViewById(R.id.imgBkg).performClick();
        assertTrue(tapped.isFinishing());
    }

    /**
     * Clicks the edit screen's advanced button and returns the schedule activity it started.
     */
    private AdvancedReminderSchedule openAdvancedSchedule(ABMReminderActivity abm) {
        abm.findViewById(R.id.btnAvanzadaABMReminder).performClick();
        return startedFor(abm, AdvancedReminderSchedule.class);
    }

    /**
     * The floating action button on main opens the edit screen for a new reminder.
     */
    private ABMReminderActivity openNewReminder() {
        MainActivity main = startMain();
        main.findViewById(R.id.fab).performClick();
        return startedFor(main, ABMReminderActivity.class);
    }

    /**
     * Deserializes the Reminder that the activity put into its result intent under the
     * "ReminderObject" extra.
     */
    private static Reminder result(Activity activity) {
        return (Reminder) com.privirix.margaritareminder.Utils.SerializableObject.DeserializeObject(
                shadowOf(activity).getResultIntent().getStringExtra("ReminderObject"), Reminder.class);
    }

    @Test
    public void advancedScheduleSetsWeekDaysAndTheEditScreenShowsIt() {
        ABMReminderActivity abm = openNewReminder();
        AdvancedReminderSchedule schedule = openAdvancedSchedule(abm);
        // A new reminder opens the schedule with the by-year option selected.
        assertTrue(((android.widget.RadioButton) schedule.findViewById(R.id.rbSchdByYear)).isChecked());

        View window = schedule.getWindow().getDecorView();
        int[] at = new int[2];
        // Each of the seven day checkboxes must lie fully inside the window and be at least as
        // wide as its check drawable, so no day is clipped.
        for (int id : new int[]{R.id.cbD1, R.id.cbD2, R.id.cbD3, R.id.cbD4, R.id.cbD5, R.id.cbD6, R.id.cbD7}) {
            CheckBox day = (CheckBox) schedule.findViewById(id);
            day.getLocationInWindow(at);
            assertTrue(at[0] >= 0 && at[0] + day.getWidth() <= window.getWidth() && at[1] + day.getHeight() <= window.getHeight());
            assertTrue(day.getWidth() >= day.getButtonDrawable().getIntrinsicWidth());
        }
        // Ticking the sixth and seventh boxes must give "0000011" below. The weekday check further
        // down ties those positions to Friday and Saturday.
        tap(schedule.findViewById(R.id.cbD6));
        tap(schedule.findViewById(R.id.cbD7));
        ((TextView) schedule.findViewById(R.id.txtTimeSchedule)).setText("09:30");
        // The OK button is expected to return result code 1010, which is then passed back to the
        // edit screen.
        tap(schedule.findViewById(R.id.btnAdvRemOk));
        assertEquals(1010, shadowOf(schedule).getResultCode());
        returnResult(abm, schedule);

        ((EditText) abm.findViewById(R.id.edtDescriptionABMReminder)).setText("Yoga class");
        abm.findViewById(R.id.btnOkABMReminder).performClick();
        // The saved reminder must be a week-day schedule on a ticked day, at 09:xx and in the
        // future. The schedule label shows "Week days: " followed by that date.
        Reminder r = result(abm);
        assertTrue(r.AdvancedSettingBySpecificDay);
        assertEquals("0000011", r.AdvancedSettingDays);
        int weekDay = r.DateTime.get(java.util.Calendar.DAY_OF_WEEK);
        assertTrue(weekDay == java.util.Calendar.FRIDAY || weekDay == java.util.Calendar.SATURDAY);
        assertEquals(9, r.DateTime.get(java.util.Calendar.HOUR_OF_DAY));
        assertTrue(r.DateTime.after(java.util.Calendar.getInstance()));
        assertEquals("Week days: " + com.privirix.margaritareminder.Utils.CommonDateTime.DateToString(r.DateTime.getTime(), "dd/MM/yyyy HH:mm"),
                ((TextView) abm.findViewById(R.id.edtDescScheduleABMReminder)).getText().toString());
    }

    @Test
    public void advancedScheduleWarnsWithoutATimeAndSetsAnAnnualDate() {
        AdvancedReminderSchedule schedule = openAdvancedSchedule(openNewReminder());
        ((TextView) schedule.findViewById(R.id.txtTimeSchedule)).setText("");
        schedule.findViewById(R.id.btnAdvRemOk).performClick();
        assertEquals(app.getString(R.string.txt_alert_mustselect_hour), ShadowToast.getTextOfLatestToast());
        assertFalse(schedule.isFinishing());

        ((Spinner) schedule.findViewById(R.id.spMonth)).setSelection(java.util.Calendar.APRIL);
        idle();
        Spinner days = (Spinner) schedule.findViewById(R.id.spDayOfMonthYear);
        days.setSelection(days.getCount() - 1);
        ((TextView) schedule.findViewById(R.id.txtTimeSchedule)).setText("09:30");
        tap(schedule.findViewById(R.id.btnAdvRemOk));
        Reminder r = result(schedule);
        assertTrue(r.AdvancedSettingByMonth);
        assertEquals(java.util.Calendar.APRIL, r.DateTime.get(java.util.Calendar.MONTH));
        assertEquals(30, r.DateTime.get(java.util.Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aVoiceNoteIsRecordedWhileHeldPlayedPausedAndRemoved() throws Exception {
        ABMReminderActivity abm = openNewReminder();
        View rec = abm.findViewById(R.id.btnAudioRecABMReminder);
        // Before permission is granted, a press and release only requests RECORD_AUDIO. After the
        // grant, pressing shows the recording toast, and releasing reveals the remove button.
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(abm).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(app.getString(R.string.txt_record_audio), ShadowToast.getTextOfLatestToast());
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, abm.findViewById(R.id.btnRemoveAudioABMReminder).getVisibility());

        // The note's file name comes from the "MultiMediaNewFileName" extra on the edit screen's
        // intent. The test creates the file itself and registers 5000 ms of media info so the
        // shadow player can open it.
        File note = new File(Environment.getExternalStorageDirectory(), "MargaritaReminder/Audios/"
                + abm.getIntent().getStringExtra("MultiMediaNewFileName") + ".3gp");
        assertTrue(note.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The first click starts playback and shows the pause icon. The second click pauses and
        // shows the play icon again.
        abm.findViewById(R.id.btnPrevAudioABMReminder).performClick();
        assertEquals(R.drawable.ic_pause, iconOf(abm, R.id.btnPrevAudioABMReminder));
        abm.findViewById(R.id.btnPrevAudioABMReminder).performClick();
        assertEquals(R.drawable.ic_play, iconOf(abm, R.id.btnPrevAudioABMReminder));

        // Removing the note deletes the file and hides the button, and the saved reminder has an
        // empty AudioPath.
        abm.findViewById(R.id.btnRemoveAudioABMReminder).performClick();
        assertFalse(note.exists());
        assertEquals(View.INVISIBLE, abm.findViewById(R.id.btnRemoveAudioABMReminder).getVisibility());
        abm.findViewById(R.id.btnOkABMReminder).performClick();
        assertEquals("", result(abm).AudioPath);
    }

    @Test
    public void aCameraPhotoIsAttachedPreviewedAndRemovedWithALongPress() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an activity for ACTION_IMAGE_CAPTURE so that the capture intent resolves in
        // the test.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ABMReminderActivity abm = openNewReminder();

        abm.findViewById(R.id.btnAddCamABMReminder).performClick();
        // The test writes the JPEG to the intent's EXTRA_OUTPUT uri and returns RESULT_OK with
        // null data. The preview therefore has to be loaded from the output uri.
        Intent capture = shadowOf(abm).peekNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = writeJpeg(new File(app.getCacheDir(), "shot.jpg"));
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        shadowOf(abm).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(((ImageView) abm.findViewById(R.id.btnPrevImgABMReminder)).getDrawable() instanceof BitmapDrawable);

        abm.findViewById(R.id.btnPrevImgABMReminder).performClick();
        Intent view = shadowOf(abm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertEquals(photo.length(), in.available());
        }

        // A long press asks for confirmation. After confirming, the placeholder icon returns, the
        // file at the output path is gone and ImagePath is empty.
        abm.findViewById(R.id.btnPrevImgABMReminder).performLongClick();
        assertEquals(app.getString(R.string.txt_dlg_confirmdeleteImageAttach), shadowOf(latestDialog()).getMessage().toString());
        confirm();
        assertEquals(R.drawable.ic_help, iconOf(abm, R.id.btnPrevImgABMReminder));
        assertFalse(new File(output.getPath()).exists());
        abm.findViewById(R.id.btnOkABMReminder).performClick();
        assertEquals("", result(abm).ImagePath);
    }

    @Test
    public void aGalleryImageIsCopiedIntoTheAppsImages() throws Exception {
        File picked = writeJpeg(new File(app.getCacheDir(), "gallery.jpg"));
        Uri uri = Uri.parse("content://com.example.gallery/images/7");
        // The gallery uri streams the picked file. The cursor stub reports column 0, a first row,
        // and the picked file's path for any column.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(picked));
        ABMReminderActivity abm = openNewReminder();
        shadowOf(abm.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return picked.getAbsolutePath();
            }
        });

        abm.findViewById(R.id.btnAddImgABMReminder).performClick();
        Intent pick = shadowOf(abm).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // After the pick result, saving must leave ImagePath under MargaritaReminder/Images, with
        // the same length as the source, so the image was copied there.
        shadowOf(abm).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        abm.findViewById(R.id.btnOkABMReminder).performClick();

        File attached = new File(result(abm).ImagePath);
        assertTrue(attached.getPath().contains("/MargaritaReminder/Images/"));
        assertEquals(picked.length(), attached.length());
    }

    @Test
    public void aboutShowsTheVersionCopiesTheEmailAndOpensThePolicy() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_about);
        About about = startedFor(main, About.class);
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.txtAboutVersion)).getText().toString());

        // Clicking the e-mail puts it on the clipboard and shows a confirmation toast.
        about.findViewById(R.id.txtAboutEmail).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.txt_about_email), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.txt_address_copied), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.txtAboutPolicyPriv).performClick();
        assertEquals(Uri.parse(app.getString(R.string.txt_privacy_policy_url)), shadowOf(about).getNextStartedActivity().getData());
        // Once checkActivities(true) is on, the policy intent has no handler, so the click must
        // fall back to the unhandled-app toast.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.txtAboutPolicyPriv).performClick();
        assertEquals(app.getString(R.string.txt_unhandled_app), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.llAboutBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void helpShowsTheHelpPageFromTheAssets() throws Exception {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_help);
        HelpActivity help = startedFor(main, HelpActivity.class);
        String url = shadowOf((WebView) help.findViewById(R.id.helpWV)).getLastLoadedUrl();
        assertEquals("file:///android_asset/help.html", url);
        app.getAssets().open("help.html").close();
    }

    @Test
    public void settingsTurnTheWelcomeScreenOffAndChooseTheAlertSound() throws Exception {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Settings is started for a result with request code 1030.
        assertEquals(1030, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        SettingActivity settings = startedFor(main, SettingActivity.class);

        CheckBox welcome = (CheckBox) settings.findViewById(R.id.cbSettingShowWelcomeScreen);
        // The preference and the checkbox start as on, so a single click switches both to off.
        prefs.setConfigAsBool("SharedPref_Field_ShowWelcomeScreen", true);
        welcome.setChecked(true);
        welcome.performClick();
        assertFalse(prefs.getConfigAsBool("SharedPref_Field_ShowWelcomeScreen"));
        // Consumes main's pending started activity, so the next check only sees what a freshly
        // started main starts, which must be nothing.
        shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(startMain(new Intent(app, MainActivity.class))).getNextStartedActivity());

        File alerts = new File(Environment.getExternalStorageDirectory(), "MargaritaReminder/Alerts");
        // A documents uri with no display-name cursor takes its file name, a.mp3, from the uri
        // path. A later alarm must then ring with the copy in the Alerts folder.
        chooseSound(settings, Uri.parse("content://com.android.externalstorage.documents/document/primary:Music/a.mp3"), null);
        assertEquals(new File(alerts, "a.mp3").getPath(), soundOfAnAlarm());

        Uri media = Uri.parse("content://com.android.providers.media.documents/document/audio%3A57");
        // With a display name from the provider, the Alerts folder must hold only b.mp3. The
        // preferences keep the file name and the uri path, and the label shows the name.
        chooseSound(settings, media, "b.mp3");
        assertArrayEquals(new String[]{"b.mp3"}, alerts.list());
        assertEquals("b.mp3", prefs.getConfig("SharedPref_Field_FileSound"));
        assertEquals(media.getPath(), prefs.getConfig("SharedPref_Field_PathSound"));
        assertEquals("b.mp3", ((TextView) settings.findViewById(R.id.txtSettingSoundToAlert)).getText().toString());
        assertEquals(new File(alerts, "b.mp3").getPath(), soundOfAnAlarm());

        // The display name "Ringtones/c.mp3" is reduced to c.mp3, which replaces b.mp3 as the only
        // alert file.
        chooseSound(settings, Uri.parse("content://com.android.providers.media.documents/document/audio%3A58"), "Ringtones/c.mp3");
        assertArrayEquals(new String[]{"c.mp3"}, alerts.list());
        assertEquals("c.mp3", prefs.getConfig("SharedPref_Field_FileSound"));
    }

    /**
     * Taps the sound button and takes the picker intent. The uri's content is registered as the
     * bytes of its own string, and a DISPLAY_NAME cursor is added only when a name is given. The
     * picked uri is then delivered as the result.
     */
    private void chooseSound(SettingActivity settings, Uri uri, String providersName) {
        tap(settings.findViewById(R.id.btnSettingSoundToAlert));
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(uri.toString().getBytes()));
        if (providersName != null) {
            RoboCursor cursor = new RoboCursor();
            cursor.setColumnNames(Collections.singletonList(OpenableColumns.DISPLAY_NAME));
            cursor.setResults(new Object[][]{{providersName}});
            shadowOf(settings.getContentResolver()).setCursor(uri, cursor);
        }
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Fires a new reminder's alarm; the sound of the channel its notification is posted on, the only channel. */
    private String soundOfAnAlarm() throws Exception {
        // Saves and schedules a reminder due today.
        Reminder r = saveReminder("Ring", inDays(0));
        AlarmTimer.getInstance(app).add(r);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so that the first posted one belongs to this alarm.
        manager.cancelAll();
        // The pending intent whose alarm id matches the reminder's id is sent directly, and idle()
        // lets it post the notification.
        alarms().get(alarmIds().indexOf(r.Id)).operation.send();
        idle();
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(posted.sound, manager.getNotificationChannel(posted.getChannelId()).getSound());
        assertEquals(1, manager.getNotificationChannels().size());
        return posted.sound.getPath();
    }
}
