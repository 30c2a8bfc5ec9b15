/*
 * Lets the user choose whether the welcome screen is shown and pick an MP3 file to use as the
 * alert sound. onCreate inflates the layout, and iniComponents fills the views from AppConfigFile
 * and wires their listeners. A checkbox change is written to the config at once. The button opens
 * a file selector. Its result comes back to onActivityResult, which copies the picked file into
 * the alerts folder, removes the previous sound, records the new name and path, updates the label
 * and, on Android O and later, deletes the notification channel tied to the old name.
 */
package com.privirix.margaritareminder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.margaritareminder.Constants.CommonConst;
import com.privirix.margaritareminder.Constants.ConstActivityResultCodes;
import com.privirix.margaritareminder.Constants.ConstSharedPreferences;
import com.privirix.margaritareminder.Utils.AppConfigFile;
import com.privirix.margaritareminder.Utils.UtilFile;

import java.io.IOException;

public class SettingActivity extends AppCompatActivity {

    private CheckBox cbSettingShowWelcomeScreen;
    private Button btnSettingSoundToAlert;
    private TextView txtSettingSoundToAlert;
    private AppConfigFile appConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        iniComponents();
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity or the cast throws. The
     * caller's onActivityResult later receives SETTINGSACTIVITY_CODE.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), SettingActivity.class);
        ((Activity) context).startActivityForResult(intent, ConstActivityResultCodes.SETTINGSACTIVITY_CODE);
    }

    private void iniComponents() {
        // The config object must exist before the reads below, and both listeners write through
        // it.
        appConfig = new AppConfigFile(this, CommonConst.SharePref_Name);
        cbSettingShowWelcomeScreen = findViewById(R.id.cbSettingShowWelcomeScreen);
        btnSettingSoundToAlert = findViewById(R.id.btnSettingSoundToAlert);
        txtSettingSoundToAlert = findViewById(R.id.txtSettingSoundToAlert);

        // The stored state is applied before the listener is attached, so loading the screen does
        // not trigger a write.
        cbSettingShowWelcomeScreen.setChecked(appConfig.getConfigAsBool(ConstSharedPreferences.SharedPref_Field_ShowWelcomeScreen));
        cbSettingShowWelcomeScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appConfig.setConfigAsBool(ConstSharedPreferences.SharedPref_Field_ShowWelcomeScreen, isChecked);
            }
        });

        txtSettingSoundToAlert.setText(appConfig.getConfig(ConstSharedPreferences.SharedPref_Field_FileSoundToAlert));
        btnSettingSoundToAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result returns to onActivityResult under this request code, which is the
                // only code that method handles.
                UtilFile.showFileSelectorActivity(SettingActivity.this, "audio/mpeg", ConstActivityResultCodes.SETTINGSACTIVITY_RESULT_FILE_SELECT_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes leave every setting untouched, and data is only
        // read once the result is RESULT_OK.
        if (requestCode != ConstActivityResultCodes.SETTINGSACTIVITY_RESULT_FILE_SELECT_CODE || resultCode != RESULT_OK)
            return;

        Uri uri = data.getData();
        // A null result means no writable storage, so the method warns and stops before copying
        // anything.
        String alertsPath = UtilFile.getValidStorage(this, CommonConst.PathReminderAlerts);
        if (alertsPath == null) {
            Toast.makeText(this, getString(R.string.txt_alert_writemedia), Toast.LENGTH_LONG).show();
            return;
        }
        // The file takes the picked file's display name, so choosing "song.mp3" is stored in the
        // alerts folder as "song.mp3".
        String fileName = getPickedFileName(uri);
        //El sonido elegido reemplaza al anterior: AlarmReceiver usa el primer archivo de la carpeta
        String previousFileName = appConfig.getConfig(ConstSharedPreferences.SharedPref_Field_FileSoundToAlert);
        try {
            // The copy runs before the old file is removed, so a failed copy leaves the previous
            // sound in place. An empty previous name means no sound was set before. An equal name
            // is skipped so the file just copied is not deleted.
            UtilFile.copyFile(this, uri, alertsPath + fileName);
            if (previousFileName.length() > 0 && !previousFileName.equals(fileName))
                UtilFile.removeFile(alertsPath + previousFileName);
        } catch (IOException ex) {
            // On failure the config keeps the old name, and the label and channel are left as they
            // were.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        appConfig.setConfig(ConstSharedPreferences.SharedPref_Field_FileSoundToAlert, fileName);
        // This stores the picked URI's own path, not the location of the copy made above.
        appConfig.setConfig(ConstSharedPreferences.SharedPref_Field_PathSoundToAlert, uri.getPath());
        txtSettingSoundToAlert.setText(fileName);
        //AlarmReceiver crea un canal por sonido: se borra el del sonido anterior
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).deleteNotificationChannel(CommonConst.NotificationChannelId + previousFileName);
    }

    /**
     * Asks the content resolver for the URI's DISPLAY_NAME column. It falls back to the URI's path
     * when the cursor is null, has no rows, or holds a null name. The finally block closes the
     * cursor even when the name is returned from inside the try.
     */
    private String getPickedFileName(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                return UtilFile.getFileNameFromPath(cursor.getString(0)); //Solo el nombre: el archivo queda en la carpeta de alertas
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return UtilFile.getFileNameFromPath(uri.getPath());
    }
}
