/*
 * Keeps an in-memory list of reminders in step with the SQLite Reminders table and works out when
 * each reminder should fire next. The constructor that takes a context loads every row through
 * updateRemindersFromDb. After that, saveReminder and removeReminder change the list and the table
 * together through the private save and remove methods, then notify the optional listener. New ids
 * come from a counter kept in shared preferences by getLastId; when that counter reaches
 * Integer.MAX_VALUE, every reminder is renumbered starting from 1. Read methods hand out clones,
 * so a caller must pass a changed reminder back through saveReminder for the change to stick.
 */
package com.privirix.margaritareminder.Core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privirix.margaritareminder.Constants.CommonConst;
import com.privirix.margaritareminder.Constants.ConstSharedPreferences;
import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Interfaces.IManagerReminderEvents;
import com.privirix.margaritareminder.Utils.AppConfigFile;
import com.privirix.margaritareminder.Utils.CommonDateTime;
import com.privirix.margaritareminder.Utils.DB;
import com.privirix.margaritareminder.Utils.LogToFile;

import java.util.ArrayList;
import java.util.Calendar;

public class ManageReminders {

    /**
     * The managed list; updateRemindersFromDb clears and refills this same object rather than
     * replacing it, so the reference held here stays the same for the manager's lifetime.
     */
    private ArrayList<Reminder> reminders;

    private static ManageReminders mngReminders;
    /**
     * Optional callback fired after each save or removal; when it is null, changes happen without
     * notification.
     */
    private IManagerReminderEvents onReminderListChanged;
    private AppConfigFile appConfigFile;
    private Context context;

    /**
     * The context must be assigned before updateRemindersFromDb runs, because that method returns
     * without loading anything when context is null.
     */
    public ManageReminders(Context ctx){
        appConfigFile = new AppConfigFile(ctx, CommonConst.SharePref_Name);
        context = ctx;
        reminders = new ArrayList<Reminder>();
        updateRemindersFromDb();
    }

    // Sin contexto no se accede a la BBDD
   public ManageReminders(ArrayList<Reminder> testReminders){
       // The context field stays null here, so save, load, remove and updateRemindersFromDb all
       // return early and this manager changes only its in-memory list; the given reminders are
       // added by reference.
       appConfigFile = new AppConfigFile(context, CommonConst.SharePref_Name);
        reminders = new ArrayList<Reminder>();
        reminders.addAll(testReminders);
   }

    /**
     * An Id of 0 marks a new reminder, which gets a fresh id, is appended and inserted. Any other
     * Id replaces the list entry with the same Id and updates its row. A non-zero Id that is not
     * in the list gives index -1, and ArrayList.set then throws IndexOutOfBoundsException.
     */
    public synchronized void saveReminder(Reminder reminder){

        if(reminder.Id == 0){
            reminder.Id = getLastId(false);
            // getLastId returns -1 only when the counter sits at Integer.MAX_VALUE; renumbering
            // then gives the existing reminders ids 1..n and returns n+1 for this one.
            if(reminder.Id == -1) // Se llego al tope de ids unicos
                reminder.Id = renumerateReminders();

            reminders.add(reminder);
            save(reminder);
        }
        else {
            int index = getIndexFromReminder(reminder);
            reminders.set(index, reminder);
            save(reminder);
        }

        if(onReminderListChanged != null) onReminderListChanged.onReminderListChanged();
    }

    /**
     * Gives every reminder a new id in list order, starting from 1, and returns the next free id.
     * For example, with 3 reminders they become 1, 2 and 3, the method returns 4, and the stored
     * counter is left at 4. Each removeReminder call fires the listener, but re-adding does not.
     */
    private int renumerateReminders(){
        ArrayList<Reminder> aux = new ArrayList<>();
        // Iterates over a copy because removeReminder changes reminders, and iterating the live
        // list would throw ConcurrentModificationException.
        for (Reminder re: new ArrayList<>(reminders)){
            aux.add(re);
            removeReminder(re);
        }

        // Writes 0 to the counter, increments it, and returns 1 as the first new id.
        int lastId = getLastId(true);

        for (Reminder re: aux){
            re.Id = lastId;
            reminders.add(re);
            save(re);
            // The next id is taken after each save, so when the loop ends lastId is one above the
            // highest id assigned and the counter already stores it.
            lastId = getLastId(false);
        }

        return lastId;

    }

    /**
     * The list entry is removed with ArrayList.remove(Object), which matches by equals, while the
     * table row is deleted by Id.
     */
    public synchronized void removeReminder(Reminder reminder){
        reminders.remove(reminder);
        remove(reminder.Id);

        if(onReminderListChanged != null) onReminderListChanged.onReminderListChanged();
    }

    /**
     * An unknown id returns quietly, without touching the table or notifying the listener.
     */
    public synchronized void removeReminder(int ReminderID){
        Reminder removeReminder = getReminderFromID(ReminderID);
        if(removeReminder==null)return;

        reminders.remove(removeReminder);

        remove(removeReminder.Id);

        if(onReminderListChanged != null) onReminderListChanged.onReminderListChanged();
    }

    public Reminder[] getRemindersArray(){
        return  getReminders().toArray(new Reminder[0]);
    }

    /**
     * Returns clones, so callers can edit what they get back without changing the managed list.
     */
    public ArrayList<Reminder> getReminders(){
        ArrayList<Reminder> aux = new ArrayList<Reminder>();
        for (Reminder re: reminders){
           aux.add(re.clone());
        }
            return aux;
    }

    /**
     * Selects reminders with neither the by-day nor the by-month flag, so by-weekday and hourly
     * reminders are included here as well.
     */
    public ArrayList<Reminder> getRemindersDaily(){
        ArrayList<Reminder> rems = new ArrayList<Reminder>();
        for(Reminder re : getReminders()){
            if(!re.AdvancedSettingByDay && !re.AdvancedSettingByMonth) rems.add(re);
        }
        return rems;
    }
    /**
     * Monthly means AdvancedSettingByDay (a fixed day of the month); a reminder with both flags
     * set appears in both the monthly and the annual list.
     */
    public ArrayList<Reminder> getRemindersMonthly(){
        ArrayList<Reminder> rems = new ArrayList<Reminder>();
        for(Reminder re : getReminders()){
            if(re.AdvancedSettingByDay) rems.add(re);
        }

        return rems;
    }
    public ArrayList<Reminder> getRemindersAnnual(){
        ArrayList<Reminder> rems = new ArrayList<Reminder>();
        for(Reminder re : getReminders()){
            if(re.AdvancedSettingByMonth) rems.add(re);
        }

        return rems;
    }

    // Busca dentro de lista el reminder y devuelve una copia
    public Reminder getReminderFromID(int id){
        // Returns a clone of the first entry with a matching Id, or null if there is none.
        for(Reminder r: reminders){
            if(r.Id==id)
                return r.clone();
        }
        return null;
    }

    /**
     * Matches by Id rather than by equals, and returns -1 when no entry matches.
     */
    public int getIndexFromReminder(Reminder reminder){
        for(int i= 0; i < reminders.size();i++){
            if(reminders.get(i).Id == reminder.Id)
                return i;
        }
        return -1;
    }

    /**
     * Reads all IDs first, then loads each row through the same open database with load(id, db),
     * so the database is closed once after the loop. With a null context the list is left as it
     * was, because the method returns before clearing.
     */
    public void updateRemindersFromDb(){
        // Consultamos reminders existentes
        synchronized (this) {
            // Rellena la variable sin sobreescribir el puntero original
            if(context == null) return;
            reminders.clear();

            ReminderSQLiteHelper dbReminder = new ReminderSQLiteHelper(context, CommonConst.DB_NAME, null, CommonConst.DB_VERSION);
            SQLiteDatabase db = dbReminder.getReadableDatabase();

            if (db != null) {
                // Only the IDs are selected here; each full row is read separately by load.
                Cursor c = db.rawQuery("SELECT ID FROM Reminders", null);

                Reminder temp;
                //Nos aseguramos de que existe al menos un registro
                if (c.moveToFirst()) {
                    do {
                        temp = load(c.getInt(c.getColumnIndex("ID")), db);
                        reminders.add(temp);
                    } while (c.moveToNext());
                }
                c.close();

                db.close();
            }
        }
    }

    /**
     * The counter persists in shared preferences across runs. For example, a stored value of 41 is
     * written back as 42 and 42 is returned. At Integer.MAX_VALUE the method returns -1 without
     * writing, so the increment can never overflow. With reset true, 0 is written first, so the
     * call returns 1.
     */
    private synchronized int getLastId(boolean reset){

        if(reset)
            appConfigFile.setConfigAsInt(ConstSharedPreferences.SharedPref_Field_LastId, 0);

        int id = appConfigFile.getConfigAsInt(ConstSharedPreferences.SharedPref_Field_LastId);

        if(id == Integer.MAX_VALUE)
            return -1;
        id++;

        appConfigFile.setConfigAsInt(ConstSharedPreferences.SharedPref_Field_LastId, id);

        return id;
    }

    public void setOnReminderListChanged(IManagerReminderEvents onReminderListChanged) { this.onReminderListChanged = onReminderListChanged; }

    /**
     * Chooses between INSERT and UPDATE by checking whether a row with this Id exists. Free-text
     * fields are bound as query parameters, while numbers are written inline and booleans as 1 or
     * 0.
     */
    private synchronized void save(Reminder reminder){
        if(context == null) return;

        ReminderSQLiteHelper dbReminder = new ReminderSQLiteHelper(context, CommonConst.DB_NAME, null, CommonConst.DB_VERSION);
        SQLiteDatabase db = dbReminder.getWritableDatabase();

        if (db != null) {
            try {
                Cursor c = db.rawQuery("SELECT ID FROM Reminders WHERE ID = " + String.valueOf(reminder.Id), null);
                // Los textos se pasan como parametros de la consulta
                if (!c.moveToFirst()) {
                    db.execSQL("INSERT INTO Reminders (ID, Description, DateTime, WasLaunched, AudioPath, ImagePath, Active, AdvancedSettingByDay , AdvancedSettingByMonth, AdvancedSettingBySpecificDay, AdvancedSettingByHour, AdvancedSettingDays, DayOfMonth, CreationDateTime) " +
                            "VALUES (" + reminder.Id + ", ? , ? , " + (reminder.WasLaunched ? 1 : 0) + ", ? , ? , " + (reminder.Active ? 1 : 0) + ", " + (reminder.AdvancedSettingByDay ? 1 : 0) + ", " + (reminder.AdvancedSettingByMonth ? 1 : 0) + ", " + (reminder.AdvancedSettingBySpecificDay ? 1 : 0) + ", " + reminder.AdvancedSettingByHour + ", ?, " + reminder.DayOfMonth + ", ? )",
                            new Object[]{
                                    String.valueOf(reminder.Description),
                                    String.valueOf(DB.CalendarToDB(reminder.DateTime)),
                                    String.valueOf(reminder.AudioPath),
                                    String.valueOf(reminder.ImagePath),
                                    String.valueOf(reminder.AdvancedSettingDays),
                                    String.valueOf(DB.CalendarToDB(reminder.CreationDateTime))
                            });
                } else {
                    db.execSQL("UPDATE Reminders SET " +
                            " Description = ? , " +
                            "DateTime = ? , " +
                            "WasLaunched = " + (reminder.WasLaunched ? 1 : 0) + ", " +
                            "AudioPath = ? , " +
                            "ImagePath = ? , " +
                            "Active = " + (reminder.Active ? 1 : 0) + ", " +
                            "AdvancedSettingByDay = " + (reminder.AdvancedSettingByDay ? 1 : 0) + ", " +
                            "AdvancedSettingByMonth = " + (reminder.AdvancedSettingByMonth ? 1 : 0) + ", " +
                            "AdvancedSettingBySpecificDay = " + (reminder.AdvancedSettingBySpecificDay ? 1 : 0) + ", " +
                            "AdvancedSettingByHour = " + reminder.AdvancedSettingByHour + ", " +
                            "AdvancedSettingDays = ?, " +
                            "DayOfMonth = " + reminder.DayOfMonth +
                            ", CreationDateTime = ? " +
                            " WHERE ID = " + reminder.Id,
                            new Object[]{
                                    String.valueOf(reminder.Description),
                                    String.valueOf(DB.CalendarToDB(reminder.DateTime)),
                                    (reminder.AudioPath != null ? reminder.AudioPath : ""),
                                    (reminder.ImagePath != null ? reminder.ImagePath : ""),
                                    String.valueOf(reminder.AdvancedSettingDays),
                                    String.valueOf(DB.CalendarToDB(reminder.CreationDateTime))
                            }
                    );
                }
                c.close();
            }
            finally {
                // The finally block closes the database even if execSQL throws.
                db.close();
            }
        }
    }

    private Reminder load(int id){
        if(context == null) return null;

        Reminder rem = null;
        ReminderSQLiteHelper dbReminder = new ReminderSQLiteHelper(context, CommonConst.DB_NAME, null, CommonConst.DB_VERSION);
        SQLiteDatabase db = dbReminder.getReadableDatabase();
        if (db != null) {
            rem = load(id, db);
            db.close();
        }
        return rem;
    }

    /**
     * The caller owns db and closes it. If no row matches, a new Reminder with default field
     * values is returned instead of null.
     */
    private synchronized  Reminder load(int id, SQLiteDatabase db){
        if(context == null) return null;
        Reminder r = new Reminder();

        if (db != null) {
            Cursor c = db.rawQuery("SELECT ID, Description, DateTime, WasLaunched, AudioPath, ImagePath, Active " +
                    ", AdvancedSettingByDay , AdvancedSettingByMonth, AdvancedSettingBySpecificDay, AdvancedSettingByHour, AdvancedSettingDays, DayOfMonth, CreationDateTime " +
                    "FROM Reminders WHERE ID = " + String.valueOf(id), null);

            //Nos aseguramos de que existe al menos un registro
            if (c.moveToFirst()) {
                r.Id = c.getInt(c.getColumnIndex("ID"));
                r.Description = c.getString(c.getColumnIndex("Description"));
                // Convierto de texto a fecha
                r.DateTime = DB.DBToCalendar(c.getString(c.getColumnIndex("DateTime")));
                // Booleans are stored as 1 or 0, so any other stored value reads as false.
                r.WasLaunched = (c.getInt(c.getColumnIndex("WasLaunched")) == 1);

                r.AdvancedSettingByDay = (c.getInt(c.getColumnIndex("AdvancedSettingByDay")) == 1);
                r.AdvancedSettingByMonth = (c.getInt(c.getColumnIndex("AdvancedSettingByMonth")) == 1);
                r.AdvancedSettingBySpecificDay = (c.getInt(c.getColumnIndex("AdvancedSettingBySpecificDay")) == 1);
                r.AdvancedSettingByHour = c.getInt(c.getColumnIndex("AdvancedSettingByHour"));
                r.AdvancedSettingDays = c.getString(c.getColumnIndex("AdvancedSettingDays"));

                r.AudioPath = c.getString(c.getColumnIndex("AudioPath"));
                r.ImagePath = c.getString(c.getColumnIndex("ImagePath"));
                r.Active = (c.getInt(c.getColumnIndex("Active")) == 1);

                r.DayOfMonth = c.getInt(c.getColumnIndex("DayOfMonth"));
                r.CreationDateTime = DB.DBToCalendar(c.getString(c.getColumnIndex("CreationDateTime")));
            }
            c.close();
        }

        return r;
    }

    /**
     * Deletes by Id; an id with no row changes nothing.
     */
    private synchronized void remove(int id){
        if(context == null) return;

        ReminderSQLiteHelper dbReminder = new ReminderSQLiteHelper(context, CommonConst.DB_NAME, null, CommonConst.DB_VERSION);
        SQLiteDatabase db = dbReminder.getWritableDatabase();

        if (db != null) {
            db.execSQL("DELETE FROM Reminders WHERE ID = " + id);
            db.close();
        }
    }

    /**
     * True only when DateTime is strictly before the current instant, compared to the millisecond.
     */
    public boolean isReminderExpired(Reminder rem){
        Calendar actualDate = Calendar.getInstance();
        if(rem.DateTime.compareTo(actualDate) < 0) return true;

        return false;
    }

    // Devuelve el calendario con la fecha a partir de la cual se debe programar el reminder
    public static Calendar getNextExecutionDateTime(Reminder rem){
        // A reminder that has never fired returns its own DateTime object, not a copy, so a caller
        // that changes the result also changes the reminder.
        if(!rem.WasLaunched) return rem.DateTime;

        // Works on a clone so the reminder's stored DateTime is not altered by the adjustments
        // below.
        Calendar nextDateTime = (Calendar) rem.DateTime.clone();
        Calendar actualDate = Calendar.getInstance();


        // Seconds and milliseconds are zeroed on both times, so comparisons happen at minute
        // precision, and a reminder due in the current minute counts as already passed.
        nextDateTime.set(Calendar.SECOND, 0);
        nextDateTime.set(Calendar.MILLISECOND, 0);

        actualDate.set(Calendar.SECOND, 0);
        actualDate.set(Calendar.MILLISECOND, 0);

        int actualYear = actualDate.get(Calendar.YEAR);
        int actualMonth = actualDate.get(Calendar.MONTH);

        // An earlier year is raised to the current year, so every branch below starts from this
        // year.
        if(nextDateTime.get(Calendar.YEAR) < actualYear)
           nextDateTime.set(Calendar.YEAR, actualYear);

        if(rem.AdvancedSettingByMonth){

            // Annual: if this year's month, day and time are now or in the past, the same moment
            // next year is used.
            if(nextDateTime.compareTo(actualDate) <= 0) nextDateTime.add(Calendar.YEAR, 1);

        }
        else if(rem.AdvancedSettingByDay){

            // desde el mes actual, con el dia ya puesto: sin desbordar al mes siguiente
            nextDateTime.set(actualYear, actualMonth, 1);
            // Clamps the chosen day to the current month's length. For example, day 31 in a 30-day
            // month becomes the 30th. If that moment has passed, the month is advanced, and the
            // re-clamp below restores the 31st when the next month has one.
            nextDateTime.set(Calendar.DAY_OF_MONTH, Math.min(rem.DayOfMonth, nextDateTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
            if(nextDateTime.compareTo(actualDate) <= 0) nextDateTime.add(Calendar.MONTH, 1);

            // Re-clamps after advancing, because add keeps the day already clamped for the
            // previous month.
            int maxDays = nextDateTime.getActualMaximum(Calendar.DAY_OF_MONTH);
            if(rem.DayOfMonth <= maxDays) nextDateTime.set(Calendar.DAY_OF_MONTH, rem.DayOfMonth);
            else nextDateTime.set(Calendar.DAY_OF_MONTH, maxDays); // si seleccione 31 y el mes es febrero termina en 28 o 29

        }
        else if(rem.AdvancedSettingBySpecificDay){

            // Moves to today's month and day while keeping the reminder's hour and minute.
            nextDateTime.set(Calendar.MONTH, actualDate.get(Calendar.MONTH));
            nextDateTime.set(Calendar.DAY_OF_MONTH, actualDate.get(Calendar.DAY_OF_MONTH));


            // AdvancedSettingDays is read by position, with index 0 as Sunday through 6 as
            // Saturday, so it needs at least 7 characters. The 1-based DAY_OF_WEEK, used as a
            // 0-based index, already points at tomorrow.
            int startDay = nextDateTime.get(Calendar.DAY_OF_WEEK); //por cierto, esto es en norte americano devuelve 1 = domingo, 2 = lunes , ...
            int index = 1;
            String str = rem.AdvancedSettingDays;

            // If today is enabled and its time is still ahead, today is kept. Otherwise the loop
            // below looks for the next enabled day. For example, on a Wednesday with "0001010" and
            // the time passed, Thursday is skipped and Friday is found with i=1, giving 2 days
            // ahead. When today is the only enabled day, the loop finds it again with i=6, giving
            // 7 days ahead.
            if(str.charAt(startDay - 1) == '1'){
                if(nextDateTime.compareTo(actualDate) <= 0){
                    // empezamos en el siguiente dia actual hasta mandar error o encontrar

                    if(startDay>6) startDay = 0; // paso el sabado, comenzamos el domingo
                    for(int i = 0; i < 7; i++){
                        if(str.charAt(startDay) == '1') {
                            nextDateTime.add(Calendar.DAY_OF_WEEK, i + 1);
                            return nextDateTime;
                        }

                        index = startDay+1;
                        if(index>6) index = 0;

                        startDay = index;
                    }
                    // terminamos la lista no encontro nada es porque debe programar nuevamente para el proximo domingo
                    if(startDay == 0) nextDateTime.add(Calendar.DAY_OF_WEEK, 7);
                }

            }
            else {
                // arrancamos por el siguiente dia del actual

                if(startDay>6) startDay = 0; // paso el sabado, comenzamos el domingo
                // Today is not enabled, so the scan starts tomorrow; if no weekday is enabled at
                // all, no match is found and the date stays today.
                for(int i = 0; i < 7; i++){
                    if(str.charAt(startDay) == '1') {
                        nextDateTime.add(Calendar.DAY_OF_WEEK, i + 1);
                        break;
                    }

                    index = startDay+1;
                    if(index>6) index = 0;

                    startDay = index;
                }
            }

        }
        else if(rem.AdvancedSettingByHour > 0 ){

            // Si la fecha ya paso
            if(nextDateTime.compareTo(actualDate) <= 0){

                // Hourly: once the time has passed, the original hour and minute are placed on
                // today, stepped back a day if that lands in the future, and then the interval is
                // added until the result is after now. For example, 08:15 every 3 hours at 14:00
                // gives 11:15, then 14:15. At 07:00 it starts from yesterday's 08:15 and ends at
                // 08:15 today.
                int hourTemp = nextDateTime.get(Calendar.HOUR_OF_DAY);
                int minuteTemp = nextDateTime.get(Calendar.MINUTE);

                LogToFile.write("\n\nReminder por hora expirado", true);
                LogToFile.write("\n" + rem.toString(), false);

                nextDateTime = (Calendar) actualDate.clone();
                nextDateTime.set(Calendar.HOUR_OF_DAY, hourTemp);
                nextDateTime.set(Calendar.MINUTE, minuteTemp);
                if(nextDateTime.compareTo(actualDate) > 0) nextDateTime.add(Calendar.DAY_OF_MONTH, -1);

                do{
                    nextDateTime.add(Calendar.HOUR_OF_DAY, rem.AdvancedSettingByHour);
                }while(nextDateTime.compareTo(actualDate) <= 0);

                LogToFile.write("\nReminder reprogramado a " + CommonDateTime.DateToString(nextDateTime.getTime(), CommonDateTime.DATETIME_FORMAT), false);
            }
        }

        // With no flag set and an hourly interval of 0, the result is the reminder's DateTime with
        // its year raised and its seconds cleared.
        return nextDateTime;
    }

    // Verifica si es una imagen o audio que esta siendo utilizado por algun recordatorio
    public boolean ExistAttachInReminder(String NameAttach){
        // Uses substring matching on both paths, so a name that occurs inside any stored image or
        // audio path counts as in use.
        for (Reminder rec : reminders){
            if(rec.ImagePath.contains(NameAttach) || (rec.AudioPath.contains(NameAttach))) return true;
        }
        return false;
    }
}
