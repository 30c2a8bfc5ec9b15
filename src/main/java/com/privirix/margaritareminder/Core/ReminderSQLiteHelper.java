/*
 * Creates and upgrades the SQLite schema for the Reminders table that ManageReminders reads and
 * writes. SQLiteOpenHelper calls onCreate for a new database, and calls onUpgrade when the stored
 * version is lower than the version passed to the constructor. ID is a plain INTEGER column, so
 * ids stay unique only because ManageReminders checks for an existing row before inserting.
 */
package com.privirix.margaritareminder.Core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privirix.margaritareminder.Utils.DB;

import java.util.Calendar;

public class ReminderSQLiteHelper extends SQLiteOpenHelper{
    /**
     * These column names must match the names used in the INSERT, UPDATE and SELECT statements in
     * ManageReminders.
     */
    String sqlCreate = "CREATE TABLE Reminders (ID INTEGER, Description TEXT, DateTime TEXT, WasLaunched INTEGER," +
            "AdvancedSettingByDay INTEGER,AdvancedSettingByMonth INTEGER,AdvancedSettingBySpecificDay INTEGER," +
            "AdvancedSettingByHour INTEGER,AdvancedSettingDays TEXT, AudioPath TEXT, ImagePath TEXT, Active INTEGER, DayOfMonth INTEGER, CreationDateTime TEXT)";

    public ReminderSQLiteHelper(Context contexto, String nombre,
                         SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 does anything: it adds CreationDateTime and fills every
        // existing row with the time of the upgrade, since those rows have no creation time.
        if(oldVersion == 1 && newVersion >= 2){
            db.execSQL("ALTER TABLE Reminders ADD COLUMN CreationDateTime TEXT");
            db.execSQL("UPDATE Reminders SET CreationDateTime='" + DB.CalendarToDB(Calendar.getInstance()) + "'");
        }
    }
}
