/*
 * Shows a splash screen with the saved user name and app version, then closes itself after about
 * 1.5 seconds, or earlier when the user taps the background. The delay runs on a background task
 * started at the end of onCreate. Its completion callback and the tap listener share the handled
 * flag, so the screen is finished only once. Pressing back cancels the delay task and terminates
 * the whole process rather than just closing the screen.
 */
package com.privirix.margaritareminder;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.margaritareminder.Constants.CommonConst;
import com.privirix.margaritareminder.Constants.ConstSharedPreferences;
import com.privirix.margaritareminder.Utils.AppConfigFile;
import com.privirix.margaritareminder.Utils.AppUtils;

public class Activity_splash extends AppCompatActivity
{

    private TextView txtSplashName;
    private TextView txtResetSplashName;
    private TextView txtSplashAppVersion;
    private ImageView imgBkg;
    private AppConfigFile configFile;
    private BackGroundTask splashDelayTask;
    /**
     * Set by the background tap so that the delayed finish is skipped once the user has already
     * closed the screen; it is read on the UI thread in onPostExecute.
     */
    private boolean handled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        configFile = new AppConfigFile(getApplicationContext(), CommonConst.SharePref_Name);

        txtSplashName = findViewById(R.id.txtSplashName);
        txtResetSplashName = findViewById(R.id.txtResetSplashName);
        txtSplashAppVersion = findViewById(R.id.txtSplashAppVersion);
        imgBkg = findViewById(R.id.imgBkg);

        // The stored user name is read from the preferences file named by CommonConst and shown
        // unchanged.
        String name = configFile.getConfig(ConstSharedPreferences.SharedPref_Field_UserName);

        txtSplashName.setText(name);
        txtSplashAppVersion.setText("V " + AppUtils.getAppVersion(this));

        imgBkg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handled = true;
                // Removing the listener ignores further taps, so this path calls finish only once.
                imgBkg.setOnClickListener(null);

                finish();
            }
        });

        splashDelayTask = new BackGroundTask();

        // The empty argument is ignored by doInBackground, which only sleeps.
        splashDelayTask.execute("");
    }

    // Keeps the splash screen visible for a short delay, then closes it
    private class BackGroundTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any interruption is swallowed, so the task simply ends early.
                Thread.sleep(1500);
            } catch (Exception e) {}
            return null;
        }

        @Override
        protected void onCancelled(String result) {
            // Runs after the back key handler cancels the task, and ends the process just as that
            // handler does.
            System.exit(0);
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips finish if the tap listener has already closed the activity.
            if (handled) {
                return;
            }

            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Cancelling with interrupt wakes the sleeping thread, and onPostExecute does not run
            // for a cancelled task; the process is then exited directly.
            splashDelayTask.cancel(true);
            System.runFinalizersOnExit(true);
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }


}
