/*
 * Static helpers for file work on Android: copying bytes from files or content URIs into files,
 * deleting files and directory trees, choosing a storage folder, appending and reading text files,
 * splitting names and extensions out of paths, opening a system file picker, and saving or loading
 * objects as UTF-8 JSON with Gson. The text and JSON helpers build the file path by joining
 * dirPath and fileName with no separator, so dirPath must end with one. The class keeps no state
 * between calls.
 */
package com.privirix.margaritareminder.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class UtilFile {

    /**
     * Copies in 1024-byte chunks until read reports no more bytes; the destination is created or
     * truncated. The input is opened before the try, so if opening the output throws, the finally
     * block still closes the input.
     */
    public static void copyFile(File sourceFile, File destFile) throws
            FileNotFoundException, IOException {

        InputStream is = new FileInputStream(sourceFile);
        OutputStream os = null;
        try {
            os = new FileOutputStream(destFile);
            byte[] buff = new byte[1024];
            int len;
            while ((len = is.read(buff)) > 0) {
                os.write(buff, 0, len);
            }
        } finally {
            is.close();
            if (os != null)
                os.close();
        }
    }

    /**
     * Wraps both paths in File objects and hands off to the File-based overload.
     */
    public static void copyFile(String sourcePath, String destPath) throws
            FileNotFoundException, IOException {
        File sourceFile = new File(sourcePath);
        File destFile = new File(destPath);

        copyFile(sourceFile, destFile);
    }

    public static void copyFile(File source, String destPath) throws
            FileNotFoundException, IOException {
        File dest = new File(destPath);
        copyFile(source, dest);
    }

    public static void removeFile(String path) {
        if(path == null && path != "")
            return;
        File file = new File(path);
        // The boolean result is ignored, so a missing or undeletable file goes unreported.
        file.delete();
    }

    /**
     * Works depth-first: a directory's children are removed before the directory itself, because
     * File.delete removes only empty directories.
     */
    public static void deleteRecursive(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Reads the MediaStore DATA column of the first row for the given URI, which for media items
     * holds a file-system path. The cursor comes from managedQuery, which ties it to the
     * activity's lifecycle.
     */
    public static String getRealPathFromURI(Activity context, Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        res = cursor.getString(column_index);
        return res;
    }

    /**
     * Streams the content behind the URI, opened through the ContentResolver, into the file whose
     * full path is dstDir.
     */
    public static void copyFile(Context context, Uri contentUri, String dstDir) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(contentUri);
        OutputStream out = null;

        try {
            try {
                out = new FileOutputStream(dstDir);
            } catch (Exception e) {
                // Logs the failure at ASSERT level with an empty tag, then rethrows it so the
                // caller still sees the error.
                Log.println(Log.ASSERT, "", e.getMessage());
                throw e;
            }

            byte[] buf = new byte[1000];
            int len;
            // Loops until read returns -1 at the end of the stream.
            while ((len = in.read(buf, 0, buf.length)) >= 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * Prefers the folder under external storage and creates it if it is missing. If it cannot be
     * created, the method falls back to the same relative path under the app's internal files
     * directory. It returns null only when neither folder exists nor can be made. folderPath is
     * appended as-is, so it should start with a separator: with "/Notes" and an existing external
     * folder, the result is the external root path plus "/Notes".
     */
    public static String getValidStorage(Context context, String folderPath) {
        //проверить есть ли  дирректория на внешнем носителе
        File file = new File(Environment.getExternalStorageDirectory().getPath() + folderPath);

        if (!file.exists()) {
            if (file.mkdirs()) {
                return Environment.getExternalStorageDirectory().getPath() + folderPath;
            } else {
                file = new File(context.getFilesDir().getPath() + folderPath);
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        return context.getFilesDir().getPath() + folderPath;
                    } else {
                        return null;
                    }
                } else {
                    return context.getFilesDir().getPath() + folderPath;
                }
            }
        } else {
            return Environment.getExternalStorageDirectory().getPath() + folderPath;
        }
    }

    /**
     * Creates any missing parent directories, then appends data to the end of the file in the
     * platform default charset. Existing content is kept.
     */
    public static void writeAppendTextFile(String dirPath, String fileName, String data) throws Exception {

        File dir = new File(dirPath);
        if (!dir.exists()) {
            if (dir.mkdirs()) {
            } else
                throw new Exception("Cannot create directory path");
        }

        File file = new File(dirPath + fileName);

        if (!file.exists())
            file.createNewFile();

        // The true argument opens the stream in append mode, so writes go after the current end of
        // the file.
        FileOutputStream str = new FileOutputStream(file, true);

        OutputStreamWriter out = new OutputStreamWriter(str);
        try {
            out.append(data);

            out.flush();
        } finally {
            out.close();

            str.close();
        }
    }

    /**
     * Returns null when the directory or the file is missing. Otherwise each line is returned
     * followed by "\n", so a file without a final newline gains one and CRLF line endings come
     * back as LF.
     */
    public static String readAllTextFile(String dirPath, String fileName) throws Exception {
        String res = null;
        FileReader stream = null;

        File dir = new File(dirPath);

        if (!dir.exists())
            return null;

        File file = new File(dirPath+fileName);

        if (!file.exists())
            return null;

        StringBuilder sb = new StringBuilder();

        try {
            stream = new FileReader(file);
            BufferedReader reader = new BufferedReader(stream);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null)
                stream.close();
        }

        // on a read error the text gathered so far is returned
        res = sb.toString();

        return res;
    }

    /**
     * Keeps everything after the last "/" of the absolute path: "/a/b/c.txt" gives "c.txt".
     */
    public static String getFileNameFromPath(String fullPath){
        File file = new File(fullPath);
        return file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
    }

    /**
     * Drops everything from the last dot onward: "report.tar.gz" becomes "report.tar", and a name
     * with no dot is returned unchanged.
     */
    public static String getFilaNamePartFromFileName(String fileName) {
        return fileName.lastIndexOf(".") >= 0 ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
    }

    /**
     * Looks only at the last path segment, so a dot in a directory name is ignored: "a/b.txt"
     * gives "txt" and "dir.v2/file" gives "".
     */
    public static String getExtensionFromPath(String path) {
        File file = new File(path);
        return file.getName().lastIndexOf(".") >= 0 ? file.getName().substring(file.getName().lastIndexOf(".") + 1) : "";
    }

    /**
     * On KitKat and later fileType is ignored and all types are offered. Either way, the choice is
     * delivered to the activity's onActivityResult under intentCode.
     */
    public static void showFileSelectorActivity(Activity activity, String fileType, int intentCode) {
        final boolean KITKAT = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        if (KITKAT) {
            // Android 4.4 and later: document picker, any file type
            Intent i = new Intent();
            i.setType("*/*");
            i.setAction(Intent.ACTION_OPEN_DOCUMENT);
            activity.startActivityForResult(i, intentCode);

        } else {
            // Android 4.3 and lower version: We use traditional action: ACTION_GET_CONTENT
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(fileType);
            activity.startActivityForResult(intent, intentCode);
        }

    }

    /**
     * Writes obj as pretty-printed UTF-8 JSON and replaces any earlier content. Complex map-key
     * serialization writes maps with non-string keys as arrays of entries, so loadJson, which
     * builds its Gson the same way, can read them back with the same type.
     */
    public static void saveJson(Context context, Object obj, Type type, String dirPath, String fileName) throws Exception {
        File dir = new File(dirPath);

        OutputStream out = null;

        if (!dir.exists()) {
            if (!dir.mkdirs())
                throw new Exception("Cannot create directory path");
        }

        File file = new File(dirPath + fileName);
        if (!file.exists())
            file.createNewFile();

        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create();

        try {
            out = new FileOutputStream(file);

            BufferedWriter writer;
            String UTF8_CHARSET = "UTF-8";
            // Both branches encode UTF-8; the StandardCharsets constant needs API 19, so older
            // versions look the charset up by name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
            } else {
                writer = new BufferedWriter(new OutputStreamWriter(out, UTF8_CHARSET));
            }
            gson.toJson(obj, type, writer);
            // Closing the writer flushes the buffered JSON into out before the finally block runs.
            writer.close();
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Reads the whole file as UTF-8 in chunks of up to 4000 characters, then parses it into the
     * given type. A missing file makes FileInputStream throw FileNotFoundException, and an empty
     * file makes Gson return null.
     */
    public static Object loadJson(Context context, Type type, String dirPath, String fileName) throws Exception {
        InputStream in = null;

        File file = new File(dirPath+fileName);

        Object result = null;

        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create();

        try {
            in = new FileInputStream(file);

            InputStreamReader inreader;

            String UTF8_CHARSET = "UTF-8";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                inreader = new InputStreamReader(in, StandardCharsets.UTF_8);
            } else {
                inreader = new InputStreamReader(in, UTF8_CHARSET);
            }

            int maxCount = 4000; int actuallyRead;
            char[] jsonChars = new char[maxCount];

            // the whole file, a buffer at a time, without the unused buffer tail
            StringBuilder jsonTxt = new StringBuilder();
            while ((actuallyRead = inreader.read(jsonChars, 0, jsonChars.length)) > 0)
                jsonTxt.append(jsonChars, 0, actuallyRead);

            result = gson.fromJson(jsonTxt.toString(), type);

            inreader.close();
        }
        finally {
            if(in != null)
                in.close();
        }

        return result;
    }
}
