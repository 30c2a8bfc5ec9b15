/*
 * Mutable reminder record kept in public fields: when it fires, its text, whether it is active,
 * optional audio and image paths, and the advanced repeat settings. The four-argument constructor
 * derives IsNew from the id. equals compares every field except IsNew, and toString prints one
 * field per line. clone makes a shallow copy whose Calendar objects are shared with the source.
 */
package com.privirix.margaritareminder.Entities;

import com.privirix.margaritareminder.Utils.CommonDateTime;

import java.util.Calendar;

public class Reminder {
    public int Id;
    public Calendar DateTime;
    public String Description;
    public boolean Active;
    /**
     * A reminder built with the no-argument constructor counts as new until a caller changes this
     * flag.
     */
    public boolean IsNew = true;
    public String AudioPath; // soporte se audio
    public String ImagePath; // soporte de iamgen (path)
    public boolean WasLaunched = false;
    public boolean AdvancedSettingByDay;
    public boolean AdvancedSettingByMonth;
    public boolean AdvancedSettingBySpecificDay;
    public int AdvancedSettingByHour;
    public String AdvancedSettingDays = "";
    public int DayOfMonth = 0;
    /**
     * Both constructors leave this at the moment the object is built; clone replaces it with the
     * source's own Calendar instance.
     */
    public Calendar CreationDateTime = Calendar.getInstance();

    public Reminder(){

    }
    public Reminder(int id, Calendar datetime, String description, boolean active) {
        Id = id;
        DateTime = datetime;
        Description = description;
        Active = active;
        // An id of 0 makes IsNew true; any other id, such as 5, makes it false.
        IsNew = id == 0;
    }

    /**
     * True when any of the three flags is set or AdvancedSettingByHour is above 0.
     * AdvancedSettingDays and DayOfMonth are not consulted, so a reminder with only DayOfMonth =
     * 15 returns false.
     */
    public boolean hasAdvancedSettings(){
        return AdvancedSettingByDay || AdvancedSettingByMonth || AdvancedSettingBySpecificDay || AdvancedSettingByHour > 0;
    }

    @Override
    public String toString() {
        // DateTime and CreationDateTime are formatted through getTime, so both must be non-null
        // before this is called.
        return "\n Id:" + String.valueOf(Id) +
                "\n DateTime: " + CommonDateTime.DateToString(DateTime.getTime(), CommonDateTime.DATETIME_FORMAT) +
                "\n Description: " + Description +
                "\n Active: " + Active+
                "\n AudioPath: " + AudioPath+
                "\n ImagePath: " + ImagePath+
                "\n WasLaunched: " + WasLaunched+
                "\n AdvancedSettingByDay: " + AdvancedSettingByDay+
                "\n AdvancedSettingByMonth: " + AdvancedSettingByMonth+
                "\n AdvancedSettingBySpecificDay: " + AdvancedSettingBySpecificDay+
                "\n AdvancedSettingByHour: " + AdvancedSettingByHour+
                "\n AdvancedSettingDays: " + AdvancedSettingDays+
                "\n DayOfMonth" + DayOfMonth +
                "\n CreationDateTime" + CommonDateTime.DateToString(CreationDateTime.getTime(), CommonDateTime.DATETIME_FORMAT) ;


    }

    /**
     * Id, DateTime, Description and Active are compared first, and the remaining fields only when
     * those match; IsNew never takes part.
     */
    @Override
    public boolean equals(Object obj) {
        Reminder other = (Reminder)obj;

        if (this.Id == other.Id
                && this.DateTime.equals(other.DateTime)
                && this.Description.equals(other.Description)
                && this.Active == other.Active){
            // The paths match when both are null or both hold equal strings; a null on only one
            // side returns false.
            if (this.AudioPath != null || other.AudioPath != null) {
                if(this.AudioPath == null || !this.AudioPath.equals(other.AudioPath))
                    return false;
            }
            if (this.ImagePath != null || other.ImagePath != null) {
                if(this.ImagePath == null || !this.ImagePath.equals(other.ImagePath))
                    return false;
            }
            // CreationDateTime must be non-null on this object, otherwise the result is false even
            // when the other object's value is also null.
            return (this.WasLaunched == other.WasLaunched)
                    && (this.AdvancedSettingByDay == other.AdvancedSettingByDay)
                    && (this.AdvancedSettingByMonth == other.AdvancedSettingByMonth)
                    && (this.AdvancedSettingBySpecificDay == other.AdvancedSettingBySpecificDay)
                    && (this.AdvancedSettingByHour == other.AdvancedSettingByHour)
                    && ((this.AdvancedSettingDays == null && other.AdvancedSettingDays == null)
                        || (this.AdvancedSettingDays != null && this.AdvancedSettingDays.equals(other.AdvancedSettingDays)))
                    && (this.DayOfMonth == other.DayOfMonth)
                    && (this.CreationDateTime != null && this.CreationDateTime.equals(other.CreationDateTime));
        }

        return false;
    }

    /**
     * Field-by-field shallow copy: DateTime and CreationDateTime refer to the same Calendar
     * objects, so calling set on the clone's DateTime also changes the source.
     */
    public Reminder clone(){
        Reminder nReminder = new Reminder();
        nReminder.AdvancedSettingByDay= AdvancedSettingByDay;
        nReminder.AdvancedSettingByMonth= AdvancedSettingByMonth;
        nReminder.AdvancedSettingByHour= AdvancedSettingByHour;
        nReminder.AdvancedSettingBySpecificDay= AdvancedSettingBySpecificDay;
        nReminder.AdvancedSettingDays= AdvancedSettingDays;
        nReminder.ImagePath=ImagePath;
        nReminder.AudioPath= AudioPath;
        nReminder.DateTime= DateTime;
        nReminder.Description= Description;
        nReminder.CreationDateTime=CreationDateTime;
        nReminder.Active =Active;
        nReminder.DayOfMonth = DayOfMonth;
        nReminder.Id= Id;
        nReminder.IsNew = IsNew;
        nReminder.WasLaunched = WasLaunched;
        return  nReminder;
    }
}
