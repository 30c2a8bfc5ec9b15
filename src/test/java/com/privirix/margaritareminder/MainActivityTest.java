/*
 * Robolectric tests of MainActivity and the reminder editor it opens. The tests cover the first
 * start, adding through date and time dialogs, the free-plan limit, editing and the discard
 * prompt, deleting with attachments, multi-select, turning a reminder off and on, the tab and
 * swipe filters, the saved sort order, export and import through external storage, and the
 * periodic file cleanup and video offer. Each test seeds reminders and settings through
 * AppTestBase and drives the screens with clicks or real touches. It then checks stored reminders,
 * scheduled alarms, prefs and the list.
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
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.privirix.margaritareminder.Core.AlarmTimer;
import com.privirix.margaritareminder.Core.StartupService;
import com.privirix.margaritareminder.Entities.Enums;
import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Utils.CommonDateTime;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

public class MainActivityTest extends AppTestBase {

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.lstMainAll);
    }

    private static Reminder row(MainActivity main, int position) {
        return (Reminder) list(main).getAdapter().getItem(position);
    }

    private static View rowView(MainActivity main, int position) {
        // getChildAt counts only attached rows, so positions match adapter positions only while
        // the list is not scrolled.
        return list(main).getChildAt(position).findViewById(R.id.txtDescriptionItemReminder);
    }

    private static void clickRow(MainActivity main, int position) {
        tap(rowView(main, position));
    }

    /** The colour the row is drawn in, read at the edge of its padding. */
    private static int drawnColor(MainActivity main, int position) {
        View row = list(main).getChildAt(position);
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        return bitmap.getPixel(row.getWidth() - 2, 2);
    }

    @Test
    public void firstStartShowsTheListAndAsksTheUserName() {
        // No user name is seeded here, so this is the real first-start path.
        MainActivity main = startMain(new Intent(app, MainActivity.class));

        // The start must launch StartupService, and AskUserInfo must be requested for a result
        // with code 4000.
        assertEquals(StartupService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(4000, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        assertEquals(AskUserInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.app_name), main.getActionBar().getTitle());
        assertTrue(((ToggleButton) main.findViewById(R.id.btnTabMainAll)).isChecked());
        assertFalse(((ToggleButton) main.findViewById(R.id.btnTabMainDaily)).isChecked());
        assertEquals(0, list(main).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fabDelete).getVisibility());
        assertTrue(((android.view.ViewGroup) main.findViewById(R.id.admobMainContainer)).getChildAt(0) instanceof AdView);
        // With nothing stored yet, the free-plan limit is set to 5.
        assertEquals(5, prefs.getConfigAsInt("SharedPref_Field_MaxReminders"));
    }

    @Test
    public void addButtonSavesTheReminderSchedulesItsAlarmAndShowsItsRow() {
        MainActivity main = startMain();
        main.findViewById(R.id.fab).performClick();
        ABMReminderActivity abm = startedFor(main, ABMReminderActivity.class);
        // A new reminder has nothing to delete, so the editor hides its delete button.
        assertEquals(View.INVISIBLE, abm.findViewById(R.id.btnDeleteABMReminder).getVisibility());

        ((EditText) abm.findViewById(R.id.edtDescriptionABMReminder)).setText("Buy flowers");
        abm.findViewById(R.id.txtDateABMReminder).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set to 1 February 2030 and the time to 10:30 through the dialogs' OK
        // buttons, as a user would.
        date.updateDate(2030, Calendar.FEBRUARY, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        abm.findViewById(R.id.txtTimeABMReminder).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        abm.findViewById(R.id.btnOkABMReminder).performClick();
        returnResult(main, abm);

        List<Reminder> saved = stored();
        assertEquals(1, saved.size());
        Reminder r = saved.get(0);
        assertEquals("Buy flowers", r.Description);
        Calendar expected = Calendar.getInstance();
        expected.set(2030, Calendar.FEBRUARY, 1, 10, 30, 0);
        // Times are compared in whole seconds because expected keeps the current milliseconds.
        assertEquals(expected.getTimeInMillis() / 1000, r.DateTime.getTimeInMillis() / 1000);
        assertEquals(1, prefs.getConfigAsInt("SharedPref_Field_CountReminders"));
        assertEquals(Collections.singletonList(r.Id), alarmIds());
        // The alarm must be scheduled for the reminder's own time.
        assertEquals(expected.getTimeInMillis() / 1000, alarms().get(0).triggerAtTime / 1000);
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals("Buy flowers", ((TextView) list(main).getChildAt(0).findViewById(R.id.txtDescriptionItemReminder)).getText().toString());
    }

    @Test
    public void atTheFreeLimitTheAddButtonOffersAVideoAndAddsNothing() {
        // Five stored reminders equal the free-plan limit.
        for (int i = 0; i < 5; i++)
            saveReminder("r" + i, inDays(1));
        MainActivity main = startMain();

        main.findViewById(R.id.fab).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The limit message is filled in with 5 and 10.
        assertEquals(String.format(app.getString(R.string.txt_max_reminder_amount), 5, 10), shadowOf(latestDialog()).getMessage().toString());
        confirm();

        // Confirming the dialog starts no activity and does not raise the limit, so nothing can be
        // added.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(5, stored().size());
        assertEquals(5, prefs.getConfigAsInt("SharedPref_Field_MaxReminders"));
    }

    @Test
    public void tappingARowEditsTheReminderAndReschedulesIt() {
        saveReminder("Dentist visit", inDays(1));
        saveReminder("Pick up laundry", inDays(2));
        Reminder seeded = saveReminder("Call mom", inDays(3));
        MainActivity main = startMain();

        // By default row 0 is the earliest reminder, "Dentist visit", due in one day.
        clickRow(main, 0);
        ABMReminderActivity dentist = startedFor(main, ABMReminderActivity.class);
        assertEquals("Dentist visit", ((EditText) dentist.findViewById(R.id.edtDescriptionABMReminder)).getText().toString());
        // Without attachments, tapping the audio or image preview only shows a help dialog. The
        // editor opens nothing further.
        assertEquals(View.INVISIBLE, dentist.findViewById(R.id.btnRemoveAudioABMReminder).getVisibility());
        tap(dentist.findViewById(R.id.btnPrevAudioABMReminder));
        assertEquals(app.getString(R.string.help_alert_mic), shadowOf(latestDialog()).getMessage().toString());
        tap(dentist.findViewById(R.id.btnPrevImgABMReminder));
        assertEquals(app.getString(R.string.help_alert_photo), shadowOf(latestDialog()).getMessage().toString());
        assertEquals(ABMReminderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(dentist).getNextStartedActivity());
        // With nothing changed, back closes the editor without a prompt.
        dentist.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        returnResult(main, dentist);

        clickRow(main, 2);
        ABMReminderActivity abm = startedFor(main, ABMReminderActivity.class);
        assertEquals("Call mom", ((EditText) abm.findViewById(R.id.edtDescriptionABMReminder)).getText().toString());
        assertEquals(View.VISIBLE, abm.findViewById(R.id.btnDeleteABMReminder).getVisibility());
        ((EditText) abm.findViewById(R.id.edtDescriptionABMReminder)).setText("Call mom and dad");
        ((TextView) abm.findViewById(R.id.txtTimeABMReminder)).setText("18:15");
        abm.findViewById(R.id.btnOkABMReminder).performClick();
        returnResult(main, abm);

        List<Reminder> saved = stored();
        assertEquals(3, saved.size());
        // Editing keeps the reminder's Id and its place in storage.
        assertEquals(seeded.Id, saved.get(2).Id);
        assertEquals("Call mom and dad", saved.get(2).Description);
        assertEquals(18, saved.get(2).DateTime.get(Calendar.HOUR_OF_DAY));
        // An edit leaves the reminder count unchanged.
        assertEquals(3, prefs.getConfigAsInt("SharedPref_Field_CountReminders"));
        // The seeded reminders were never scheduled, so the only alarm is the one set when the
        // edit was saved.
        assertEquals(Collections.singletonList(seeded.Id), alarmIds());
        boolean shown = false;
        // The edited row is searched across the list, since its position in the list is not fixed
        // by this test.
        for (int i = 0; i < 3; i++)
            shown |= row(main, i).Description.equals("Call mom and dad");
        assertTrue(shown);
    }

    @Test
    public void backFromAnEditAsksToConfirmOnlyWhenSomethingChanged() {
        saveReminder("Call mom", inDays(2));
        MainActivity main = startMain();

        clickRow(main, 0);
        ABMReminderActivity abm = startedFor(main, ABMReminderActivity.class);
        abm.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(abm.isFinishing());

        // returnResult was not called, so this reopens the same edit request.
        abm = startedFor(main, ABMReminderActivity.class);
        ((EditText) abm.findViewById(R.id.edtDescriptionABMReminder)).setText("Changed");
        abm.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // A changed editor does not close on back. It first asks for confirmation.
        assertFalse(abm.isFinishing());
        assertEquals(app.getString(R.string.txt_dlg_changedetected), shadowOf(latestDialog()).getMessage().toString());
        confirm();
        assertTrue(abm.isFinishing());
        // Confirming discards the edit with result code -999, so the stored description stays
        // "Call mom".
        assertEquals(-999, shadowOf(abm).getResultCode());
        returnResult(main, abm);
        assertEquals("Call mom", stored().get(0).Description);
    }

    @Test
    public void deleteInTheEditScreenRemovesReminderAlarmAndAttachments() throws Exception {
        Reminder r = saveReminder("With photo", inDays(3));
        java.io.File image = writeJpeg(new java.io.File(app.getFilesDir(), "photo.jpg"));
        r.ImagePath = image.getAbsolutePath();
        File note = new File(app.getFilesDir(), "note.3gp");
        assertTrue(note.createNewFile());
        // Registering a 5000 ms media item lets the shadow MediaPlayer prepare and play the note.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        r.AudioPath = note.getAbsolutePath();
        new com.privirix.margaritareminder.Core.ManageReminders(app).saveReminder(r);
        AlarmTimer.getInstance(app).add(r);
        MainActivity main = startMain();

        clickRow(main, 0);
        ABMReminderActivity abm = startedFor(main, ABMReminderActivity.class);
        assertTrue(((ImageView) abm.findViewById(R.id.btnPrevImgABMReminder)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, abm.findViewById(R.id.btnRemoveAudioABMReminder).getVisibility());
        tap(abm.findViewById(R.id.btnPrevAudioABMReminder));
        // Tapping the audio preview starts playback, and the icon switches to pause.
        assertEquals(R.drawable.ic_pause, iconOf(abm, R.id.btnPrevAudioABMReminder));
        abm.findViewById(R.id.btnDeleteABMReminder).performClick();
        // Delete closes the editor with result code 2, which MainActivity handles by removing the
        // reminder.
        assertEquals(2, shadowOf(abm).getResultCode());
        returnResult(main, abm);

        assertTrue(stored().isEmpty());
        assertTrue(alarms().isEmpty());
        // Deleting the reminder removes both its image file and its audio file.
        assertFalse(image.exists() || note.exists());
        assertEquals(0, prefs.getConfigAsInt("SharedPref_Field_CountReminders"));
        assertEquals(0, list(main).getAdapter().getCount());
    }

    /**
     * Opens the overflow menu and calls its click listener directly with the chosen item. idle()
     * then runs what that item posts.
     */
    private static void popup(MainActivity main, int itemId) {
        main.findViewById(R.id.imgLocalMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    @Test
    public void multiSelectTogglesRowsAndDeletesTheSelectedOnes() {
        saveReminder("one", inDays(1));
        saveReminder("two", inDays(2));
        saveReminder("three", inDays(3));
        MainActivity main = startMain();
        ListView list = list(main);

        // The hold passes the tap and long-press timeouts with 50 ms to spare. The long press
        // selects row 0 and switches the screen into selection mode.
        touch(rowView(main, 0), ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabDelete).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fab).getVisibility());
        // In selection mode each tap toggles a row. Row 1 goes on and then off again, and row 2
        // goes on, so rows 0 and 2 end up selected.
        clickRow(main, 1);
        clickRow(main, 2);
        clickRow(main, 1);
        // While rows are being selected, taps open no editor.
        assertNull(shadowOf(main).getNextStartedActivity());
        int selected = app.getColor(R.color.itemSelected);
        assertEquals(selected, drawnColor(main, 0));
        assertFalse(selected == drawnColor(main, 1));
        assertEquals(selected, drawnColor(main, 2));
        main.findViewById(R.id.fabDelete).performClick();
        // The confirmation message counts the two selected rows.
        assertEquals(String.format(app.getString(R.string.txt_dlg_confirmdelete), 2), shadowOf(latestDialog()).getMessage().toString());
        confirm();
        List<Reminder> left = stored();
        assertEquals(1, left.size());
        // Only the unselected "two" is left, and the stored count drops to match.
        assertEquals("two", left.get(0).Description);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, prefs.getConfigAsInt("SharedPref_Field_CountReminders"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());

        // Select all shows the delete button, and unselect all brings back the add button.
        popup(main, R.id.action_select_all);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabDelete).getVisibility());
        main.findViewById(R.id.fabUnselectAll).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fabDelete).getVisibility());

        popup(main, R.id.action_select_all);
        main.findViewById(R.id.fabDelete).performClick();
        confirm();
        assertTrue(stored().isEmpty());
        assertEquals(0, prefs.getConfigAsInt("SharedPref_Field_CountReminders"));
    }

    @Test
    public void theClockIconTurnsTheReminderAndItsAlarmOffAndOn() {
        Reminder r = saveReminder("Water plants", inDays(1));
        AlarmTimer.getInstance(app).add(r);
        MainActivity main = startMain();

        // The clock icon turns the reminder off and cancels its alarm.
        list(main).getChildAt(0).findViewById(R.id.imgItemReminder).performClick();
        assertFalse(stored().get(0).Active);
        assertTrue(alarms().isEmpty());

        // Pending list work is run before the second click so child 0 is the refreshed row.
        idle();
        list(main).getChildAt(0).findViewById(R.id.imgItemReminder).performClick();
        assertTrue(stored().get(0).Active);
        assertEquals(Collections.singletonList(r.Id), alarmIds());
    }

    @Test
    public void tabsAndSwipesFilterTheListBySchedule() {
        saveReminder("once", inDays(1));
        // Weekly uses all seven specific days, monthly is set by day and annual by month. These
        // are saved directly, so the count pref only reflects the one-off.
        Reminder weekly = new Reminder(0, inDays(1), "weekly", true);
        weekly.AdvancedSettingBySpecificDay = true;
        weekly.AdvancedSettingDays = "1111111";
        Reminder monthly = new Reminder(0, inDays(1), "monthly", true);
        monthly.AdvancedSettingByDay = true;
        Reminder annual = new Reminder(0, inDays(1), "annual", true);
        annual.AdvancedSettingByMonth = true;
        for (Reminder r : new Reminder[]{weekly, monthly, annual}) {
            r.AudioPath = "";
            r.ImagePath = "";
            new com.privirix.margaritareminder.Core.ManageReminders(app).saveReminder(r);
        }
        MainActivity main = startMain();
        assertEquals(4, list(main).getAdapter().getCount());

        // Each schedule tab narrows the list to reminders of that kind and unchecks the All tab.
        main.findViewById(R.id.btnTabMainMonthly).performClick();
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals("monthly", row(main, 0).Description);
        assertFalse(((ToggleButton) main.findViewById(R.id.btnTabMainAll)).isChecked());
        main.findViewById(R.id.btnTabMainAnnual).performClick();
        assertEquals("annual", row(main, 0).Description);
        assertEquals(1, list(main).getAdapter().getCount());
        main.findViewById(R.id.btnTabMainAll).performClick();

        // A right-to-left swipe moves from All to the next tab, Daily, which shows two rows. A
        // left-to-right swipe goes back to All.
        swipe(main, 300, 20);
        assertTrue(((ToggleButton) main.findViewById(R.id.btnTabMainDaily)).isChecked());
        assertEquals(2, list(main).getAdapter().getCount());
        swipe(main, 100, 300);
        assertTrue(((ToggleButton) main.findViewById(R.id.btnTabMainAll)).isChecked());
        assertEquals(4, list(main).getAdapter().getCount());
    }

    /**
     * Only a down and an up event are sent, 50 ms apart at y = 100 with no moves between them, so
     * the swipe is read from the two x positions.
     */
    private static void swipe(MainActivity main, float fromX, float toX) {
        ListView list = list(main);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 100, 0));
        idle();
    }

    @Test
    public void theOrderChoiceSortsTheListAndIsKept() {
        saveReminder("banana", inDays(1));
        saveReminder("cherry", inDays(3));
        saveReminder("apple", inDays(2));
        MainActivity main = startMain();

        main.findViewById(R.id.imgMainOrder).performClick();
        // Sorting by description gives apple, banana, cherry, and the choice is saved as OrderBy
        // 2.
        shadowOf(latestDialog()).clickOnItem(Enums.ReminderOrderOptions.Description.ordinal());
        idle();
        assertEquals("apple", row(main, 0).Description);
        assertEquals("cherry", row(main, 2).Description);
        assertEquals(2, prefs.getConfigAsInt("SharedPref_Field_OrderBy"));

        popup(main, R.id.action_order);
        // Sorting by execution date gives banana (1 day), apple (2), cherry (3).
        shadowOf(latestDialog()).clickOnItem(Enums.ReminderOrderOptions.ExecutionDate.ordinal());
        idle();
        assertEquals("banana", row(main, 0).Description);
        assertEquals("apple", row(main, 1).Description);

        // A fresh MainActivity starts in the saved date order.
        MainActivity again = startMain();
        assertEquals("banana", row(again, 0).Description);
        assertEquals("cherry", row(again, 2).Description);

        // Banana is selected by long press and the list is then re-sorted. Delete must still
        // remove banana, not whatever row is now first, because the selection follows the reminder
        // and not its position.
        touch(rowView(again, 0), ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
        again.findViewById(R.id.imgMainOrder).performClick();
        shadowOf(latestDialog()).clickOnItem(Enums.ReminderOrderOptions.Description.ordinal());
        idle();
        again.findViewById(R.id.fabDelete).performClick();
        confirm();
        // Storage keeps insertion order whatever the list's sort order.
        assertEquals(Arrays.asList("cherry", "apple"), Arrays.asList(stored().get(0).Description, stored().get(1).Description));
    }

    private File exportFolder() {
        // Exactly one dated folder must exist under MargaritaReminderExport.
        File[] dates = new File(Environment.getExternalStorageDirectory(), "MargaritaReminderExport").listFiles();
        assertEquals(1, dates.length);
        return dates[0];
    }

    private MainActivity exportTwoReminders() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saveReminder("plain", inDays(5));
        Reminder withImage = saveReminder("with image", inDays(6));
        // Only the second reminder gets an image, so only it should have an exported attachment.
        withImage.ImagePath = writeJpeg(new File(app.getFilesDir(), "img.jpg")).getAbsolutePath();
        new com.privirix.margaritareminder.Core.ManageReminders(app).saveReminder(withImage);
        MainActivity main = startMain();
        popup(main, R.id.action_export);
        return main;
    }

    @Test
    public void exportWritesTheRemindersAndTheirAttachments() throws Exception {
        MainActivity main = exportTwoReminders();

        File folder = exportFolder();
        assertEquals(String.format(app.getString(R.string.txt_exportation_ok), folder.getAbsolutePath() + "/"), shadowOf(latestDialog()).getMessage().toString());
        // The export holds a single RemindersExport_*.cfg with a JSON array of the reminders. Each
        // image is copied to Attachments/<Id>.jpg.
        File[] cfg = folder.listFiles((dir, name) -> name.startsWith("RemindersExport_") && name.endsWith(".cfg"));
        assertEquals(1, cfg.length);
        Reminder[] exported = new Gson().fromJson(new String(Files.readAllBytes(cfg[0].toPath()), "UTF-8"), Reminder[].class);
        assertEquals(2, exported.length);
        assertEquals("with image", exported[1].Description);
        assertTrue(new File(folder, "Attachments/" + exported[1].Id + ".jpg").exists());

        // The export folder is replaced by a plain file of the same name, so the next export
        // cannot create its folder and must report an error.
        File exports = folder.getParentFile();
        com.privirix.margaritareminder.Utils.UtilFile.deleteRecursive(exports);
        assertTrue(exports.createNewFile());
        popup(main, R.id.action_export);
        assertEquals(app.getString(R.string.txt_error_title), shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void importAddsTheExportedRemindersWithTheirAttachmentsCopied() throws Exception {
        MainActivity main = exportTwoReminders();
        File cfg = exportFolder().listFiles((dir, name) -> name.endsWith(".cfg"))[0];
        // The exported file is addressed as an external-storage document content URI. Its content
        // is supplied by the stream registered in importFrom.
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:MargaritaReminderExport/"
                + exportFolder().getName() + "/" + cfg.getName());
        importFrom(main, uri, new FileInputStream(cfg));

        List<Reminder> all = stored();
        assertEquals(4, all.size());
        Reminder imported = all.get(3);
        assertEquals("with image", imported.Description);
        // An imported reminder gets a new Id, and its image is copied into
        // MargaritaReminder/Images with the same bytes. Both imported reminders are scheduled.
        assertTrue(imported.Id != all.get(1).Id);
        assertTrue(imported.ImagePath.contains("/MargaritaReminder/Images/"));
        assertArrayEquals(Files.readAllBytes(new File(all.get(1).ImagePath).toPath()), Files.readAllBytes(new File(imported.ImagePath).toPath()));
        assertTrue(alarmIds().containsAll(Arrays.asList(all.get(2).Id, imported.Id)));
        assertEquals(4, list(main).getAdapter().getCount());
        assertEquals(app.getString(R.string.txt_importation_ok), shadowOf(latestDialog()).getMessage().toString());

        // A plain file URI to the same export also imports, adding two more reminders.
        importFrom(main, Uri.fromFile(cfg), new FileInputStream(cfg));
        all = stored();
        assertEquals(6, all.size());
        assertTrue(all.get(5).ImagePath.contains("/MargaritaReminder/Images/"));
        assertEquals(app.getString(R.string.txt_importation_ok), shadowOf(latestDialog()).getMessage().toString());

        // Content that is not an export shows an error dialog and adds nothing.
        importFrom(main, Uri.parse("content://com.android.externalstorage.documents/document/primary:Download/notes.cfg"),
                new java.io.ByteArrayInputStream("shopping list".getBytes()));
        assertEquals(6, stored().size());
        assertEquals(app.getString(R.string.txt_error_title), shadowOf(latestDialog()).getTitle().toString());
    }

    /**
     * The stream is registered for the URI before the import menu item starts the
     * ACTION_OPEN_DOCUMENT picker. The picked URI is then fed back as a RESULT_OK result.
     */
    private void importFrom(MainActivity main, Uri uri, java.io.InputStream content) {
        shadowOf(app.getContentResolver()).registerInputStream(uri, content);
        popup(main, R.id.action_import);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    @Test
    public void startCleansUnusedFilesAtMostOnceInSevenDays() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        Reminder r = saveReminder("keeps its image", inDays(1));
        // The files are seeded so that one image is referenced by a reminder and one alert is
        // named in the FileSound pref. The other image, the audio and the other alert are
        // referenced by nothing.
        File used = writeJpeg(new File(storage, "MargaritaReminder/Images/used.jpg"));
        r.ImagePath = used.getAbsolutePath();
        new com.privirix.margaritareminder.Core.ManageReminders(app).saveReminder(r);
        File unused = writeJpeg(new File(storage, "MargaritaReminder/Images/unused.jpg"));
        File audio = new File(storage, "MargaritaReminder/Audios/old.3gp");
        File chosen = new File(storage, "MargaritaReminder/Alerts/chosen.mp3");
        File oldAlert = new File(storage, "MargaritaReminder/Alerts/old.mp3");
        for (File f : new File[]{audio, chosen, oldAlert}) {
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        prefs.setConfig("SharedPref_Field_FileSound", "chosen.mp3");

        // A cleanup six days ago is too recent, so starting removes nothing.
        prefs.setConfig("SharedPref_Field_LastDateCleanFiles", daysAgo(6));
        startMain();
        assertTrue(unused.exists() && audio.exists() && oldAlert.exists());

        // After eight days the start removes unreferenced files, keeps the used image and the
        // chosen alert, and records today as the cleanup date.
        prefs.setConfig("SharedPref_Field_LastDateCleanFiles", daysAgo(8));
        startMain();
        assertFalse(unused.exists());
        assertFalse(audio.exists());
        assertFalse(oldAlert.exists());
        assertTrue(used.exists() && chosen.exists());
        assertEquals(daysAgo(0), prefs.getConfig("SharedPref_Field_LastDateCleanFiles"));
    }

    @Test
    public void startOffersTheVideoAtMostOnceInNinetyDays() {
        // Thirty days after the last offer, no dialog appears even after 11 seconds.
        prefs.setConfig("SharedPref_Field_LastDateVideoOffered", daysAgo(30));
        startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(ShadowDialog.getLatestDialog());

        // After 91 days the offer is shown within 11 seconds of the start, and today is recorded
        // as the offer date.
        prefs.setConfig("SharedPref_Field_LastDateVideoOffered", daysAgo(91));
        MainActivity main = startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(app.getString(R.string.txt_video_after_days), shadowOf(latestDialog()).getMessage().toString());
        assertEquals(daysAgo(0), prefs.getConfig("SharedPref_Field_LastDateVideoOffered"));
        confirm();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Dates are compared as dd/MM/yyyy strings, the form the date prefs are given in, so only the
     * calendar day matters.
     */
    private static String daysAgo(int days) {
        return CommonDateTime.DateToString(inDays(-days).getTime(), "dd/MM/yyyy");
    }
}
