/*
 * Edits the advanced repeat schedule of one Reminder: annual (month and day), monthly (day of
 * month), on chosen weekdays, or every N hours, each with a time of day. show passes the reminder
 * serialized in an intent extra, iniComponents decodes an edited copy and an untouched copy, and
 * reminderToComponent loads the edited one into the widgets. On OK, componentToReminder writes the
 * widgets back, recomputes the next run and returns the reminder serialized. On back, wasChange
 * compares against the untouched copy and asks before leaving without saving.
 */
package com.privirix.margaritareminder;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.privirix.margaritareminder.Constants.ConstActivityResultCodes;
import com.privirix.margaritareminder.Constants.ExtraNames;
import com.privirix.margaritareminder.Core.ManageReminders;
import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Utils.AdMobUtils;
import com.privirix.margaritareminder.Utils.CommonDateTime;
import com.privirix.margaritareminder.Utils.DialogUtils;
import com.privirix.margaritareminder.Utils.SerializableObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AdvancedReminderSchedule extends AppCompatActivity {

    /**
     * One value per schedule mode; selectTypeProgram maps each value to the radio button it
     * checks.
     */
    enum TypeProgram { tpAnual, tpMonth, tpDaily, tpHour};

    private RadioButton rbSchdByYear;
    private ImageView imgHelpYear;
    private Spinner spMonth;
    private Spinner spDayOfMonthYear;
    private RadioButton rbSchdByMonth;
    private ImageView imgHelpMonth;
    private Spinner spDayOfMonth;
    private RadioButton rbSchdByDay;
    private ImageView imgHelpDay;
    private CheckBox cbD1;
    private CheckBox cbD2;
    private CheckBox cbD3;
    private CheckBox cbD4;
    private CheckBox cbD5;
    private CheckBox cbD6;
    private CheckBox cbD7;
    /**
     * Working copy that the widgets are written into and that is returned to the caller on OK.
     */
    private Reminder reminder;
    /**
     * Baseline for wasChange; it is decoded from the same extra and never written here.
     */
    private Reminder reminderPrev;
    private TextView txtTimeSchedule;
    private Context thisContext;
    private ImageButton btnAdvRemOk;
    private RadioButton rbSchdByHOur;
    private Spinner spHours;
    private ImageView imgHelpByHour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_reminder_schedule);
        // Kept so the anonymous listeners below can pass this activity as the context for dialogs
        // and toasts.
        thisContext = this;
        AdMobUtils.BuildBanner(this, R.id.admobAdvRemContainer, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        iniComponents();
    }

    /**
     * Starts this screen for a result under ADVANCEDREMINDERSCHEDULE_CODE, passing the reminder as
     * a serialized string. A null reminder starts nothing, and parentForm must be an Activity
     * because of the cast.
     */
    public static void show(Context parentForm, Reminder reminder) {
        if (reminder == null) return;
        Intent intent = new Intent(parentForm.getApplicationContext(), AdvancedReminderSchedule.class);
        intent.putExtra(ExtraNames.ReminderObject, SerializableObject.SerializeObject(reminder));
        ((Activity) parentForm).startActivityForResult(intent, ConstActivityResultCodes.ADVANCEDREMINDERSCHEDULE_CODE);
    }

    /**
     * Binds the widgets, decodes the reminder, wires the listeners and fills the spinners before
     * loading the reminder into them, because reminderToComponent sets selections that need the
     * adapters in place.
     */
    private void iniComponents() {
        rbSchdByYear = findViewById(R.id.rbSchdByYear);
        imgHelpYear = findViewById(R.id.imgHelpYear);
        spMonth = findViewById(R.id.spMonth);
        spDayOfMonthYear = findViewById(R.id.spDayOfMonthYear);
        rbSchdByMonth = findViewById(R.id.rbSchdByMonth);
        imgHelpMonth = findViewById(R.id.imgHelpMonth);
        spDayOfMonth = findViewById(R.id.spDayOfMonth);
        rbSchdByDay = findViewById(R.id.rbSchdByDay);
        imgHelpDay = findViewById(R.id.imgHelpDay);
        cbD1 = findViewById(R.id.cbD1);
        cbD2 = findViewById(R.id.cbD2);
        cbD3 = findViewById(R.id.cbD3);
        cbD4 = findViewById(R.id.cbD4);
        cbD5 = findViewById(R.id.cbD5);
        cbD6 = findViewById(R.id.cbD6);
        cbD7 = findViewById(R.id.cbD7);
        txtTimeSchedule = findViewById(R.id.txtTimeSchedule);
        btnAdvRemOk = findViewById(R.id.btnAdvRemOk);
        rbSchdByHOur = findViewById(R.id.rbSchdByHOur);
        imgHelpByHour = findViewById(R.id.imgHelpByHour);
        spHours = findViewById(R.id.spHours);
        // Decoding the extra twice yields two separate objects, so edits to reminder leave
        // reminderPrev unchanged.
        reminder = (Reminder) SerializableObject.DeserializeObject(getIntent().getStringExtra(ExtraNames.ReminderObject), Reminder.class);
        reminderPrev = (Reminder) SerializableObject.DeserializeObject(getIntent().getStringExtra(ExtraNames.ReminderObject), Reminder.class);
        rbSchdByMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTypeProgram(TypeProgram.tpMonth);
            }
        });
        rbSchdByDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTypeProgram(TypeProgram.tpDaily);
            }
        });
        rbSchdByYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTypeProgram(TypeProgram.tpAnual);
            }
        });
        rbSchdByHOur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTypeProgram(TypeProgram.tpHour);
            }
        });
        // The month spinner position equals the Calendar MONTH value, with 0 for the first entry.
        // reminderToComponent and getCalendarFromComponent rely on this.
        String[] spItems = getResources().getStringArray(R.array.Months_array);
        spMonth.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, spItems));
        spMonth.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Rebuilds the annual day list to fit the newly chosen month and reselects
                        // the reminder's stored day. Position p stands for day p+1.
                        String[] spDayOfMonthItems = getDaysNumberByMonth(position);
                        spDayOfMonthYear.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, spDayOfMonthItems));
                        spDayOfMonthYear.setSelection(reminder.DateTime.get(Calendar.DAY_OF_MONTH)-1);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // Initial annual day list, built before reminderToComponent picks the month; the month
        // listener above replaces it once a month is selected.
        String[] spDayOfMonthItems = getDaysNumberByMonth(spMonth.getSelectedItemPosition());
        spDayOfMonthYear.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, spDayOfMonthItems));
        // The monthly day list is always built from month 0, which has 31 days, so days 1 to 31
        // are offered whatever the current month. getCalendarFromComponent later clamps a day that
        // the month lacks.
        spDayOfMonthItems = getDaysNumberByMonth(0);
        spDayOfMonth.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, spDayOfMonthItems));
        // Entries run from 1 to 24, and position p is stored as an interval of p+1 hours.
        spHours.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, getDayHours()));
        // Each touch listener returns false so the spinner still opens normally; it only switches
        // the checked mode to the one that spinner belongs to.
        spMonth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectTypeProgram(TypeProgram.tpAnual);
                return false;
            }
        });
        spDayOfMonthYear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectTypeProgram(TypeProgram.tpAnual);
                return false;
            }
        });
        spDayOfMonth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectTypeProgram(TypeProgram.tpMonth);
                return false;
            }
        });
        spHours.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectTypeProgram(TypeProgram.tpHour);
                return false;
            }
        });
        // Ticking or unticking any weekday box selects the weekday mode.
        cbD1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTypeProgram(TypeProgram.tpDaily);
            }
        });
        cbD2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTypeProgram(TypeProgram.tpDaily);
            }
        });
        cbD3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTypeProgram(TypeProgram.tpDaily);
            }
        });
        cbD4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTypeProgram(TypeProgram.tpDaily);
            }
        });
        cbD5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTypeProgram(TypeProgram.tpDaily);
            }
        });
        cbD6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTypeProgram(TypeProgram.tpDaily);
            }
        });
        cbD7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTypeProgram(TypeProgram.tpDaily);
            }
        });
        // Each help icon opens a dialog with the help text for its own mode.
        imgHelpYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.ShowDialogHelp(thisContext, getString(R.string.help), getString(R.string.txt_help_prg_annual), getString(R.string.help_ok));
            }
        });
        imgHelpMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.ShowDialogHelp(thisContext, getString(R.string.help), getString(R.string.txt_help_prg_monthly), getString(R.string.help_ok));
            }
        });
        imgHelpDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.ShowDialogHelp(thisContext, getString(R.string.help), getString(R.string.txt_help_prg_daily), getString(R.string.help_ok));
            }
        });
        imgHelpByHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.ShowDialogHelp(thisContext, getString(R.string.help), getString(R.string.txt_help_prg_hour), getString(R.string.help_ok));
            }
        });
        // Opens a 12-hour time picker preset to the reminder's time. The chosen time is only
        // written into the text and reaches the reminder when componentToReminder parses it.
        txtTimeSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = reminder.DateTime.get(Calendar.HOUR_OF_DAY);
                int minute = reminder.DateTime.get(Calendar.MINUTE);
                TimePickerDialog dlg = new TimePickerDialog(thisContext,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                Calendar calendar = Calendar.getInstance();
                                // Today's date serves only to give a full date to format; only the
                                // hour and minute reach the text through TIME_FORMAT.
                                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                                SimpleDateFormat fmt = new SimpleDateFormat(CommonDateTime.TIME_FORMAT);
                                txtTimeSchedule.setText(fmt.format(calendar.getTime()));
                            }
                        }, hour, minute, false);
                dlg.show();
            }
        });
        btnAdvRemOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty time text stops the save, since componentToReminder parses the hour and
                // minute out of it.
                if (txtTimeSchedule.getText().toString().length() == 0) {
                    Toast.makeText(thisContext, getString(R.string.txt_alert_mustselect_hour), Toast.LENGTH_LONG).show();
                    return;
                }
                // Writes the widgets into reminder and recomputes its next run before it is
                // serialized back. The request code is reused as the result code.
                componentToReminder();
                Intent intent = new Intent();
                intent.putExtra(ExtraNames.ReminderObject, SerializableObject.SerializeObject(reminder));
                setResult(ConstActivityResultCodes.ADVANCEDREMINDERSCHEDULE_CODE, intent);
                finish();
            }
        });
        reminderToComponent();
        // A reminder with none of the four mode flags set opens with the annual mode chosen.
        if (!rbSchdByYear.isChecked() && !rbSchdByMonth.isChecked() && !rbSchdByDay.isChecked() && !rbSchdByHOur.isChecked()) {
            rbSchdByYear.setChecked(true);
        }
    }

    /**
     * Unchecks all four mode buttons and then checks only the one for typeProgram, so exactly one
     * mode stays checked.
     */
    private void selectTypeProgram(TypeProgram typeProgram) {
        rbSchdByDay.setChecked(false);
        rbSchdByYear.setChecked(false);
        rbSchdByMonth.setChecked(false);
        rbSchdByHOur.setChecked(false);
        switch (typeProgram){
            case tpAnual:
                rbSchdByYear.setChecked(true);
                break;
            case tpMonth:
                rbSchdByMonth.setChecked(true);
                break;
            case tpDaily:
                rbSchdByDay.setChecked(true);
                break;
            case tpHour:
                rbSchdByHOur.setChecked(true);
                break;
        }
    }

    /**
     * Returns one label per day of the given month in the current year, padded with two spaces on
     * each side, with the count taken from getActualMaximum. For example, month 1 in a leap year
     * gives 29 labels, "  1  " to "  29  ".
     */
    private String[] getDaysNumberByMonth(int month) {
        Calendar mycal = Calendar.getInstance();
        mycal.set(Calendar.MONTH, month);
        int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<String> lst = new ArrayList<String>();
        for (int i = 1; i <= daysInMonth; i++) {
            lst.add("  "+String.valueOf(i)+"  ");
        }
        return lst.toArray(new String[]{});
    }

    /**
     * Hour-interval labels "1" to "24", without the padding used for day labels.
     */
    private String[] getDayHours() {
        ArrayList<String> lst = new ArrayList<String>();
        for (int i = 1; i <= 24; i++) {
            lst.add(String.valueOf(i));
        }
        return lst.toArray(new String[]{});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through the same unsaved-change check as the back key. The other menu
        // items open the settings, about and help screens on top of this one.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            backPressed();
        } else {
            if (id == R.id.action_settings) {
                SettingActivity.show(thisContext);
                return true;
            }
            if (id == R.id.action_about) {
                About.show(thisContext);
                return true;
            }
            if (id == R.id.action_help) {
                HelpActivity.show(thisContext);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If wasChange finds a difference, a cancel/continue dialog is shown and only Continue leaves.
     * With no difference the screen closes at once.
     */
    private void backPressed(){
        if (wasChange())
            DialogUtils.ShowDialogCancelContinue(thisContext, getString(R.string.dlg_warning), getString(R.string.txt_dlg_changedetected), getString(R.string.btn_cancel), getString(R.string.btn_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    backPressedConfirm();
                }
            });
        else backPressedConfirm();
    }

    private void backPressedConfirm(){
        // HOME_PRESS tells the caller the screen was left without saving, and no reminder extra is
        // attached.
        setResult(ConstActivityResultCodes.HOME_PRESS);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so that it always passes through backPressed instead of
        // the default finish.
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Copies the widgets into reminder. The annual button goes to AdvancedSettingByMonth, the
     * monthly one to AdvancedSettingByDay, the weekday one to AdvancedSettingBySpecificDay and the
     * hour spinner to AdvancedSettingByHour. ManageReminders.getNextExecutionDateTime then
     * replaces DateTime with the next run.
     */
    private void componentToReminder() {
        reminder.AdvancedSettingByMonth = rbSchdByYear.isChecked();
        reminder.AdvancedSettingByDay = rbSchdByMonth.isChecked();
        reminder.AdvancedSettingBySpecificDay = rbSchdByDay.isChecked();
        reminder.DateTime = getCalendarFromComponent();
        if (reminder.AdvancedSettingBySpecificDay) {
            // Seven characters, one per box from cbD1 to cbD7, each '1' when ticked. For example,
            // ticking only the first and third boxes gives "1010000".
            reminder.AdvancedSettingDays = ((cbD1.isChecked() ? "1" : "0") + (cbD2.isChecked() ? "1" : "0") + (cbD3.isChecked() ? "1" : "0") + (cbD4.isChecked() ? "1" : "0") + (cbD5.isChecked() ? "1" : "0") + (cbD6.isChecked() ? "1" : "0") + (cbD7.isChecked() ? "1" : "0"));
        } else {
            reminder.AdvancedSettingDays = "";
        }
        // A value of 0 marks the reminder as not hourly; otherwise the interval is the spinner
        // position plus one, so position 5 gives 6 hours.
        reminder.AdvancedSettingByHour = rbSchdByHOur.isChecked() ? spHours.getSelectedItemPosition() + 1 : 0;

        // WasLaunched is true only while getNextExecutionDateTime runs and is reset to false
        // afterwards.
        reminder.WasLaunched = true;
        // An hourly reminder whose start time has already passed today starts from the same time
        // tomorrow.
        if (reminder.AdvancedSettingByHour > 0 && (reminder.DateTime.compareTo(Calendar.getInstance()) < 0))
            reminder.DateTime.add(Calendar.DAY_OF_MONTH, 1);
        if (reminder.AdvancedSettingByDay) {
            // DayOfMonth is updated only in monthly mode; other modes leave the stored value as it
            // was.
            reminder.DayOfMonth = spDayOfMonth.getSelectedItemPosition() + 1;
        }
        reminder.DateTime = ManageReminders.getNextExecutionDateTime(reminder);
        reminder.WasLaunched = false;
    }

    /**
     * Loads reminder into the widgets, the reverse of componentToReminder. The month and both day
     * spinners follow DateTime, and the monthly day and weekday boxes override it when their mode
     * is stored.
     */
    private void reminderToComponent() {
        rbSchdByYear.setChecked(reminder.AdvancedSettingByMonth);
        rbSchdByMonth.setChecked(reminder.AdvancedSettingByDay);
        rbSchdByDay.setChecked(reminder.AdvancedSettingBySpecificDay);
        rbSchdByHOur.setChecked(reminder.AdvancedSettingByHour > 0);
        spMonth.setSelection(reminder.DateTime.get(Calendar.MONTH));
        spDayOfMonthYear.setSelection(reminder.DateTime.get(Calendar.DAY_OF_MONTH)-1);
        spDayOfMonth.setSelection(reminder.DateTime.get(Calendar.DAY_OF_MONTH)-1);
        if (reminder.AdvancedSettingByDay) spDayOfMonth.setSelection(reminder.DayOfMonth - 1);
        // The weekday string is read one character per box, so it must hold at least seven
        // characters whenever the weekday mode is stored.
        if (rbSchdByDay.isChecked() && reminder.AdvancedSettingDays != "") {
            cbD1.setChecked(reminder.AdvancedSettingDays.charAt(0) == '1');
            cbD2.setChecked(reminder.AdvancedSettingDays.charAt(1) == '1');
            cbD3.setChecked(reminder.AdvancedSettingDays.charAt(2) == '1');
            cbD4.setChecked(reminder.AdvancedSettingDays.charAt(3) == '1');
            cbD5.setChecked(reminder.AdvancedSettingDays.charAt(4) == '1');
            cbD6.setChecked(reminder.AdvancedSettingDays.charAt(5) == '1');
            cbD7.setChecked(reminder.AdvancedSettingDays.charAt(6) == '1');
        }
        spHours.setSelection(reminder.AdvancedSettingByHour-1);
        // The time text uses the same TIME_FORMAT that getCalendarFromComponent parses back by
        // character position.
        txtTimeSchedule.setText(CommonDateTime.DateToString(reminder.DateTime.getTime(), CommonDateTime.TIME_FORMAT));
    }

    /**
     * Builds the first run date from now. The hour and minute come from the time text, then the
     * day and month chosen for the annual or monthly mode are applied. The weekday and hourly
     * modes keep today's date.
     */
    private Calendar getCalendarFromComponent() {
        Calendar res = Calendar.getInstance();
        // The hour is read from characters 0-1 and the minute from 3-4, so the text needs a
        // two-digit hour, one separator and a two-digit minute.
        res.set(Calendar.HOUR, Integer.parseInt(txtTimeSchedule.getText().subSequence(0, 2).toString()));
        res.set(Calendar.MINUTE, Integer.parseInt(txtTimeSchedule.getText().subSequence(3, 5).toString()));
        res.set(Calendar.AM_PM, Calendar.AM);
        // With AM forced, the hour goes through the 12-hour field. When that field reads zero and
        // the result has already passed, the date moves one day ahead.
        if (res.get(Calendar.HOUR) == 0 && res.compareTo(Calendar.getInstance()) < 0) {
            res.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (rbSchdByYear.isChecked()) {
            res.set(Calendar.DAY_OF_MONTH, 1); //el dia se fija abajo: sin desbordar al mes siguiente
            res.set(Calendar.MONTH, spMonth.getSelectedItemPosition());
            // Example: day 31 with April selected finds at most 30 days, so the day is set to 30.
            int daysMax = res.getActualMaximum(Calendar.DAY_OF_MONTH);
            if ((spDayOfMonthYear.getSelectedItemPosition() + 1) <= daysMax) {
                res.set(Calendar.DAY_OF_MONTH, spDayOfMonthYear.getSelectedItemPosition() + 1);
            } else res.set(Calendar.DAY_OF_MONTH, daysMax);
        } else if (rbSchdByMonth.isChecked()) {
            // The monthly day is clamped to the month res currently falls in, so day 31 in a
            // 30-day month becomes 30.
            int daysMax = res.getActualMaximum(Calendar.DAY_OF_MONTH);
            if ((spDayOfMonth.getSelectedItemPosition() + 1) <= daysMax) {
                res.set(Calendar.DAY_OF_MONTH, spDayOfMonth.getSelectedItemPosition() + 1);
            } else res.set(Calendar.DAY_OF_MONTH, daysMax);
        }
        return res;
    }

    /**
     * Runs componentToReminder first so that the widget state, with its recomputed DateTime, is
     * what gets compared. This also writes that state into reminder even when the user then stays.
     */
    private boolean wasChange() {
        componentToReminder();
        return !reminderPrev.equals(reminder);
    }
}
