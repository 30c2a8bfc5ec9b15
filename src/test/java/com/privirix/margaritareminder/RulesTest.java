/*
 * Tests the scheduling and ordering rules. ManageReminders.getNextExecutionDateTime is checked for
 * annual, monthly, week-day and hourly reminders, a date is round-tripped through CalendarToDB and
 * DBToCalendar, and AdapterManager.orderList is run for each order option. All dates are built
 * from the current clock by now, which clears seconds and milliseconds so that results can be
 * compared to the millisecond. Most cases go through launched, because a reminder that has not
 * fired yet keeps its stored date.
 */
package com.privirix.margaritareminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.privirix.margaritareminder.Core.Adapters.AdapterManager;
import com.privirix.margaritareminder.Core.Adapters.ReminderAdapterAll;
import com.privirix.margaritareminder.Core.Adapters.ReminderAdapterAnnual;
import com.privirix.margaritareminder.Core.Adapters.ReminderAdapterDaily;
import com.privirix.margaritareminder.Core.Adapters.ReminderAdapterMonthly;
import com.privirix.margaritareminder.Core.ManageReminders;
import com.privirix.margaritareminder.Entities.Enums;
import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Utils.DB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

/** The rules the jobs rest on: next execution dates, the database's dates, the list orders. */
public class RulesTest extends AppTestBase {

    /**
     * Reminder with id 1 and the given DateTime, marked as already fired so that
     * getNextExecutionDateTime computes a new date instead of returning the stored one.
     */
    private static Reminder launched(Calendar when) {
        Reminder r = new Reminder(1, when, "r", true);
        r.WasLaunched = true;
        return r;
    }

    /**
     * Seconds and milliseconds are cleared before the offset is added, so two calls with the same
     * arguments in the same minute give equal millis. For example, at 10:17:42.500,
     * now(HOUR_OF_DAY, -1) gives 09:17:00.000.
     */
    private static Calendar now(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(field, amount);
        return c;
    }

    @Test
    public void nextExecutionOfAnAnnualOrMonthlyReminderIsItsNextYearOrMonth() {
        // A reminder that has not fired yet gets its own DateTime back, even two years in the
        // past. assertSame checks that it is the same object, not an equal copy.
        Reminder pending = new Reminder(1, now(Calendar.YEAR, -2), "r", true);
        pending.AdvancedSettingByMonth = true;
        assertSame(pending.DateTime, ManageReminders.getNextExecutionDateTime(pending));

        // Stored three years back at "an hour ago". This year's anniversary passed an hour ago, so
        // the expected result is the same clock time one year from now, not the first anniversary
        // after the stored date.
        Reminder annual = launched(now(Calendar.HOUR_OF_DAY, -1));
        annual.DateTime.add(Calendar.YEAR, -3);
        annual.AdvancedSettingByMonth = true;
        Calendar next = ManageReminders.getNextExecutionDateTime(annual);
        Calendar expected = now(Calendar.HOUR_OF_DAY, -1);
        expected.add(Calendar.YEAR, 1);
        assertEquals(expected.getTimeInMillis(), next.getTimeInMillis());

        // DayOfMonth 31 must clamp to the last day of the resulting month. For example, a result
        // in April lands on the 30th. The result must also be in the future and less than 32 days
        // away.
        Reminder monthly = launched(now(Calendar.MONTH, -1));
        monthly.AdvancedSettingByDay = true;
        monthly.DateTime.set(Calendar.DAY_OF_MONTH, 1);
        monthly.DayOfMonth = 31;
        next = ManageReminders.getNextExecutionDateTime(monthly);
        assertEquals(next.getActualMaximum(Calendar.DAY_OF_MONTH), next.get(Calendar.DAY_OF_MONTH));
        assertTrue(next.after(Calendar.getInstance()));
        assertTrue(next.before(now(Calendar.DAY_OF_MONTH, 32)));

        // DayOfMonth is taken from inAnHour, not from today, so the case still holds when an hour
        // from now is already tomorrow. The expected result is that exact moment, because it is
        // still ahead.
        Calendar inAnHour = now(Calendar.HOUR_OF_DAY, 1);
        Reminder elevenMonthsAgo = launched(now(Calendar.HOUR_OF_DAY, 1));
        elevenMonthsAgo.DateTime.add(Calendar.MONTH, -11);
        elevenMonthsAgo.AdvancedSettingByDay = true;
        elevenMonthsAgo.DayOfMonth = inAnHour.get(Calendar.DAY_OF_MONTH);
        assertEquals(inAnHour.getTimeInMillis(), ManageReminders.getNextExecutionDateTime(elevenMonthsAgo).getTimeInMillis());
    }

    /**
     * Seven-character mask indexed by DAY_OF_WEEK - 1, so Sunday is index 0 and Saturday index 6.
     * A Friday alone gives "0000010".
     */
    private static String onlyDays(Calendar... days) {
        char[] week = "0000000".toCharArray();
        for (Calendar day : days)
            week[day.get(Calendar.DAY_OF_WEEK) - 1] = '1';
        return new String(week);
    }

    @Test
    public void nextExecutionOfAWeekDaysReminderIsTheNextChosenDay() {
        // Only today's weekday is chosen and its time passed a minute ago, so the next run is the
        // same time a week later. The one-hour delta allows for a daylight-saving shift within
        // that week.
        Reminder today = launched(now(Calendar.MINUTE, -1));
        today.AdvancedSettingBySpecificDay = true;
        today.AdvancedSettingDays = onlyDays(today.DateTime);
        assertEquals(now(Calendar.MINUTE, -1).getTimeInMillis() + 7 * 86400000L,
                ManageReminders.getNextExecutionDateTime(today).getTimeInMillis(), 3600000L);

        // The time is still two minutes ahead on a chosen day, so today counts and the value must
        // match exactly.
        Reminder laterToday = launched(now(Calendar.MINUTE, 2));
        laterToday.AdvancedSettingBySpecificDay = true;
        laterToday.AdvancedSettingDays = onlyDays(laterToday.DateTime);
        assertEquals(now(Calendar.MINUTE, 2).getTimeInMillis(), ManageReminders.getNextExecutionDateTime(laterToday).getTimeInMillis());

        // Only the day of the year is compared: the chosen weekday is three days ahead, so the
        // result must land on that date.
        Reminder inThreeDays = launched(now(Calendar.MINUTE, -1));
        inThreeDays.AdvancedSettingBySpecificDay = true;
        inThreeDays.AdvancedSettingDays = onlyDays(now(Calendar.DAY_OF_MONTH, 3));
        Calendar next = ManageReminders.getNextExecutionDateTime(inThreeDays);
        assertEquals(now(Calendar.DAY_OF_MONTH, 3).get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void nextExecutionOfAnHourlyReminderIsTheNextStepAfterNow() {
        // Every 3 hours, starting yesterday at 23:59. The result must be the first step after now,
        // so no more than 3 hours ahead, and must keep minute 59, which shows that the steps are
        // counted from the start time.
        Reminder hourly = launched(now(Calendar.DAY_OF_MONTH, -1));
        hourly.DateTime.set(Calendar.HOUR_OF_DAY, 23);
        hourly.DateTime.set(Calendar.MINUTE, 59);
        hourly.AdvancedSettingByHour = 3;
        Calendar next = ManageReminders.getNextExecutionDateTime(hourly);
        long now = Calendar.getInstance().getTimeInMillis();
        assertTrue(next.getTimeInMillis() > now);
        assertTrue(next.getTimeInMillis() <= now + 3 * 3600000L);
        assertEquals(hourly.DateTime.get(Calendar.MINUTE), next.get(Calendar.MINUTE));
    }

    @Test
    public void databaseDatesComeBackAsTheyWereWritten() {
        // Hours 0, 11, 12 and 23 sit on both sides of midnight and noon. Millisecond fields are
        // not set by set(...), so the comparison is done in whole seconds.
        for (int hour : new int[]{0, 11, 12, 23}) {
            Calendar written = Calendar.getInstance();
            written.set(2027, Calendar.MARCH, 5, hour, 45, 30);
            Calendar read = DB.DBToCalendar(DB.CalendarToDB(written));
            assertEquals(written.getTimeInMillis() / 1000, read.getTimeInMillis() / 1000);
        }
    }

    @Test
    public void eachOrderOptionSortsTheList() {
        ArrayList<Reminder> reminders = new ArrayList<>();
        // Each row is description, audio path and image path. Reminder i is due in 3 - i days (b
        // +3, c +2, a +1) and was created i minutes from now (b first, a last). Only c has audio
        // and only a has an image.
        String[][] rows = {{"b", "", ""}, {"c", "/a.3gp", ""}, {"a", "", "/a.jpg"}};
        for (int i = 0; i < rows.length; i++) {
            Reminder r = new Reminder(i + 1, now(Calendar.DAY_OF_MONTH, 3 - i), rows[i][0], true);
            r.AudioPath = rows[i][1];
            r.ImagePath = rows[i][2];
            r.CreationDateTime = now(Calendar.MINUTE, i);
            reminders.add(r);
        }
        MainActivity main = startMain();
        // Only the all-reminders adapter gets data, and it gets a copy of the list so that sorting
        // does not touch the local list.
        AdapterManager manager = new AdapterManager(new ListView(main), new ReminderAdapterAll(main, new ArrayList<>(reminders)),
                new ReminderAdapterDaily(main, new ArrayList<>()), new ReminderAdapterMonthly(main, new ArrayList<>()),
                new ReminderAdapterAnnual(main, new ArrayList<>()));

        // Expected order for each option, by index. Anything and CreationDate keep b, c, a.
        // Description is alphabetical. ExecutionDate puts the soonest first: a (+1), c (+2), b
        // (+3).
        String[][] expected = {{"b", "c", "a"}, {"b", "c", "a"}, {"a", "b", "c"}, {"a", "c", "b"}};
        Enums.ReminderOrderOptions[] options = {Enums.ReminderOrderOptions.Anything, Enums.ReminderOrderOptions.CreationDate,
                Enums.ReminderOrderOptions.Description, Enums.ReminderOrderOptions.ExecutionDate};
        for (int i = 0; i < options.length; i++) {
            manager.orderList(options[i]);
            assertEquals(Arrays.asList(expected[i]), descriptions(manager));
        }
        // b has no attachment, so it must be last. c and a each have one, so the order between
        // them is not checked.
        manager.orderList(Enums.ReminderOrderOptions.Attachments);
        assertEquals("b", descriptions(manager).get(2));

        ArrayList<Reminder> many = new ArrayList<>();
        // Audio on every third item and an image on every fourth. Both paths are 6 characters, so
        // the summed lengths are 12 for i divisible by 12, then 6, then 0.
        for (int i = 0; i < 40; i++) {
            Reminder r = new Reminder(10 + i, now(Calendar.DAY_OF_MONTH, 1), "m" + i, true);
            r.AudioPath = i % 3 == 0 ? "/m.3gp" : "";
            r.ImagePath = i % 4 == 0 ? "/m.jpg" : "";
            many.add(r);
        }
        manager.updateSource(many);
        manager.orderList(Enums.ReminderOrderOptions.Attachments);
        // After updateSource the list must be ordered by non-increasing total attachment path
        // length.
        for (int i = 1; i < many.size(); i++) {
            Reminder before = manager.getReminderList().get(i - 1), r = manager.getReminderList().get(i);
            assertTrue(before.AudioPath.length() + before.ImagePath.length() >= r.AudioPath.length() + r.ImagePath.length());
        }
    }

    /**
     * Descriptions of the manager's current list, in the order it is displayed.
     */
    private static java.util.List<String> descriptions(AdapterManager manager) {
        java.util.List<String> result = new ArrayList<>();
        for (Reminder r : manager.getReminderList())
            result.add(r.Description);
        return result;
    }
}
