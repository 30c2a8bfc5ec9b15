/*
 * Key names for values kept in SharedPreferences: the reminder count and limit, user name, alert
 * sound file and path, welcome screen flag, last id, sort order, and the last dates of file
 * cleaning and of the video offer.
 */
package com.privirix.margaritareminder.Constants;

public class ConstSharedPreferences {
    public final static String SharedPref_Field_CountReminders = "SharedPref_Field_CountReminders";
    public final static String SharedPref_Field_UserName = "SharedPref_Field_UserName";
    /**
     * The stored key strings for this field and PathSoundToAlert end in FileSound and PathSound
     * rather than the constant names; changing the strings would make earlier saved values
     * unreadable.
     */
    public final static String SharedPref_Field_FileSoundToAlert = "SharedPref_Field_FileSound";
    public final static String SharedPref_Field_ShowWelcomeScreen = "SharedPref_Field_ShowWelcomeScreen";
    public final static String SharedPref_Field_LastId = "SharedPref_Field_LastId";
    public final static String SharedPref_Field_OrderBy = "SharedPref_Field_OrderBy";
    public final static String SharedPref_Field_MaxReminders = "SharedPref_Field_MaxReminders";
    public final static String SharedPref_Field_LastDateCleanFiles = "SharedPref_Field_LastDateCleanFiles";
    public final static String SharedPref_Field_PathSoundToAlert = "SharedPref_Field_PathSound";
    public final static String SharedPref_Field_LastDateVideoOffered = "SharedPref_Field_LastDateVideoOffered";
}
