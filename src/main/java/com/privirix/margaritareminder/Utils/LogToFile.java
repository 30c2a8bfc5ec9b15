/*
 * Appends text to a daily log file under external storage, with an optional date-time stamp, while
 * the static active flag is true. When active is false, write returns at once. Any exception
 * during writing is printed and swallowed.
 */
package com.privirix.margaritareminder.Utils;

import android.os.Environment;

import com.privirix.margaritareminder.Constants.CommonConst;

import java.util.Calendar;

public class LogToFile {

    private static boolean active = false;


    public static void write(String value, boolean printDate) {
        if (!active)
            return;

        try{
            String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+CommonConst.LogPath;
            // Gives one file per day: the name is log, then the ddMMyyyy date, then .txt.
            String FileName = "log" + CommonDateTime.DateToString(Calendar.getInstance().getTime(), CommonDateTime.DATE_FORMAT_LOG) + ".txt";
            if (printDate){
                UtilFile.writeAppendTextFile(folderPath, FileName, "\n" + CommonDateTime.DateToString(Calendar.getInstance().getTime(), CommonDateTime.DATE_FORMAT)+ " " +   CommonDateTime.DateToString(Calendar.getInstance().getTime(), CommonDateTime.TIME_FORMAT_LONG)   + ":     ");

            }

            UtilFile.writeAppendTextFile(folderPath, FileName, value + "\n");

        }
        catch (Exception ex ) {
            ex.printStackTrace();
        }


    }
}
