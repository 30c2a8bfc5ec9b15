/*
 * Exports reminders to a folder as a JSON array plus an Attachments subfolder of audio and image
 * copies named by reminder Id, and imports such an export back into reminder objects. Import
 * copies the chosen file to a temporary folder and parses it. It then copies matching attachments
 * into the app's audio and image folders under fresh UUID names, resets ids and launch state, and
 * deletes the temporary folder. A single shared instance exposes doingExport and doingImport, each
 * true only while its operation runs.
 */
package com.privirix.margaritareminder.Core;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.privirix.margaritareminder.Constants.CommonConst;
import com.privirix.margaritareminder.Entities.Reminder;
import com.privirix.margaritareminder.Utils.CommonDateTime;
import com.privirix.margaritareminder.Utils.UtilFile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class Interoperability {
    private final String INTERNAL_PATH_ATTACHS = "Attachments";
    private static Interoperability thisInstance = null;

    /**
     * Both flags are cleared in finally blocks, so they return to false even when the operation
     * throws.
     */
    public boolean doingExport = false;
    public boolean doingImport = false;

    private static synchronized void createInstance() {
        if (thisInstance == null) {
            thisInstance = new Interoperability();
        }
    }

    public static Interoperability getInstance() {
        if (thisInstance == null) createInstance();
        return thisInstance;
    }

    private Interoperability() {

    }

    public void Export(Context context, String pathToExport, List<Reminder> data) throws Exception {
        doingExport = true;
        try {
            Gson gson = new Gson();

            //Crear la carpeta en mobiles si no existe
            File oFile = new File(pathToExport);
            // mkdir creates only the last path segment, so the parent of pathToExport must already
            // exist.
            if (!oFile.exists()) {
                oFile.mkdir();
            }

            //Crear la carpeta de archivos adjuntos si no existe
            oFile = new File(pathToExport + INTERNAL_PATH_ATTACHS);
            if (!oFile.exists()) {
                oFile.mkdir();
            }

            //Copiar los archivos adjuntos a una carpeta
            for (Reminder oReminder : data) {
                // Each copy has its own try, so a missing or unreadable attachment is printed and
                // skipped without stopping the export.
                try {
                    if (oReminder.AudioPath != null && oReminder.AudioPath.length() > 0) {
                        // pathToExport is joined without a separator, so it must end with a slash.
                        // For example, /sdcard/Exp/ with Id 7 and audio a.3gp gives
                        // /sdcard/Exp/Attachments/7.3gp, and Import later reads the 7 back to find
                        // the reminder.
                        String toExport = pathToExport + INTERNAL_PATH_ATTACHS + "/" + oReminder.Id + "." + UtilFile.getExtensionFromPath(oReminder.AudioPath);
                        UtilFile.copyFile(oReminder.AudioPath, toExport);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    if (oReminder.ImagePath != null && oReminder.ImagePath.length() > 0) {
                        String toExport = pathToExport + INTERNAL_PATH_ATTACHS + "/" + oReminder.Id + "." + UtilFile.getExtensionFromPath(oReminder.ImagePath);
                        UtilFile.copyFile(oReminder.ImagePath, toExport);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // All reminders go into one file named with the current date. The text is appended, so
            // a second export to the same name adds another JSON line.
            UtilFile.writeAppendTextFile(pathToExport, "RemindersExport_" + CommonDateTime.DateToString(Calendar.getInstance().getTime(), CommonDateTime.DATE_FORMAT_EXPORT) + ".cfg", gson.toJson(data.toArray()) + "\n");
        } finally {
            doingExport = false;
        }
    }

    public ArrayList<Reminder> Import(Uri pathToImport, Context context) throws Exception {
        Reminder[] aux;
        ArrayList<Reminder> dataTmp;
        String fileName;
        doingImport = true;

        try {

            dataTmp = new ArrayList<>();
            String pathImport = UtilFile.getValidStorage(context, CommonConst.PathToImport);

            // The file name is whatever follows the last slash of the Uri path.
            fileName = pathToImport.getPath().substring(pathToImport.getPath().lastIndexOf("/") + 1);

            File oFolderTmp = new File(pathImport);
            if (!oFolderTmp.exists()) {
                oFolderTmp.mkdir();
            }

            //Crear la carpeta de archivos adjuntos si no existe
            File oFile = new File(pathImport + INTERNAL_PATH_ATTACHS);
            if (!oFile.exists()) {
                oFile.mkdir();
            }

            // The picked document is copied into the temporary import folder and read from there,
            // and that folder is deleted at the end.
            UtilFile.copyFile(context, pathToImport, pathImport + fileName);
            Gson gson = new Gson();
            aux = gson.fromJson(UtilFile.readAllTextFile(pathImport, fileName), Reminder[].class);

            //Obtengo el path, restandole la parte que indica que es el storage; sin ella, el path es el del archivo
            String preparePath = pathToImport.getPath().contains(":") ? new File(Environment.getExternalStorageDirectory().getPath()) + "/" + pathToImport.getPath().split(":")[1] : pathToImport.getPath();
            // For example, /document/primary:Backup/R.cfg becomes <external storage>/Backup/R.cfg,
            // so attachments are looked for in <external storage>/Backup/Attachments. Only the
            // text between the first and second colons is kept.
            File oDirAttachPath = new File(new File(preparePath).getParent() + "/" + INTERNAL_PATH_ATTACHS);
            // Only names ending in 3gp count as audio, and only names ending in jpg count as
            // images below; other attachments are not imported.
            File[] listAudios = oDirAttachPath.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith("3gp");
                }
            });

            // listFiles returns null when the Attachments folder is missing, and in that case no
            // audio is imported.
            if (listAudios != null) {
                // The name part must be the numeric Id written by Export. A non-numeric name makes
                // getReminderById throw, which aborts the whole import. A file with no matching
                // reminder is skipped.
                for (File oAudio : listAudios) {
                    //Reemplazo el nombre del item que tiene el ID por un nuevo GUID para evitar conflictos
                    String newNameAudio = UUID.randomUUID().toString() + ".3gp";

                    //Cargo el objeto reminder relacionado y le actualizo el path al archivo
                    Reminder oReminder = getReminderById(aux, UtilFile.getFilaNamePartFromFileName(oAudio.getName()));
                    if (oReminder != null) {
                        oReminder.AudioPath = UtilFile.getValidStorage(context, CommonConst.PathAudios) + newNameAudio;

                        //Copio el archivo con el nuevo GUID como nombre
                        UtilFile.copyFile(oAudio, UtilFile.getValidStorage(context, CommonConst.PathAudios) + newNameAudio);
                    }
                }
            }

            File[] listImages = oDirAttachPath.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith("jpg");
                }
            });

            if (listImages != null) {
                for (File oImage : listImages) {
                    //Reemplazo el nombre del item que tiene el ID por un nuevo GUID para evitar conflictos
                    String newNameImage = UUID.randomUUID().toString() + ".jpg";

                    //Cargo el objeto reminder relacionado y le actualizo el path al archivo
                    Reminder oReminder = getReminderById(aux, UtilFile.getFilaNamePartFromFileName(oImage.getName()));
                    if (oReminder != null) {
                        oReminder.ImagePath = UtilFile.getValidStorage(context, CommonConst.PathImages) + newNameImage;

                        //Copio el archivo con el nuevo GUID como nombre
                        UtilFile.copyFile(oImage, UtilFile.getValidStorage(context, CommonConst.PathImages) + newNameImage);
                    }
                }
            }

            // Ids are reset only after the attachments are matched, because the matching relies on
            // the exported Ids.
            for (Reminder rem : aux) {
                rem.Id = 0;

                // A repeating reminder is moved to its next run. A one-time reminder whose date
                // has passed is marked launched, so AlarmTimer.add would skip it.
                if (rem.hasAdvancedSettings()) {
                    rem.DateTime = ManageReminders.getNextExecutionDateTime(rem);
                    rem.WasLaunched = false;
                } else {
                    rem.WasLaunched = rem.DateTime.compareTo(Calendar.getInstance()) < 0;
                }

                dataTmp.add(rem);
            }

            // Only the temporary copy is removed; the attachment files in the chosen folder stay
            // in place.
            UtilFile.deleteRecursive(oFolderTmp);
        } finally {
            doingImport = false;
        }

        return dataTmp;
    }

    /**
     * Linear search that returns the first reminder with the parsed Id, or null if none matches.
     * Integer.parseInt throws NumberFormatException for a non-numeric id.
     */
    private Reminder getReminderById(Reminder[] list, String id) {
        int iId = Integer.parseInt(id);

        for (Reminder item : list) {
            if (item.Id == iId) {
                return item;
            }
        }

        return null;
    }
}
