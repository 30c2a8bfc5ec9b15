/*
 * Asks the user for a name on a screen that a tap outside does not close. OK stores the typed
 * text, even when it is empty, under the user-name key of the app's preferences file through
 * AppConfigFile, then returns ASKUSERACTIVITY_OK. Close stores nothing and returns
 * ASKUSERACTIVITY_CLOSE.
 */
package com.privirix.margaritareminder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privirix.margaritareminder.Constants.CommonConst;
import com.privirix.margaritareminder.Constants.ConstActivityResultCodes;
import com.privirix.margaritareminder.Constants.ConstSharedPreferences;
import com.privirix.margaritareminder.Utils.AppConfigFile;

public class AskUserInfo extends AppCompatActivity {

    private EditText edtUserInfoName;
    private Button btnUserInfoOk;
    private Button btnUserInfoClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_user_info);
        iniComponents();
    }

    private void iniComponents() {
        // Keeps a tap outside from closing the screen, so it ends only through one of the two
        // buttons, each of which sets its own result code.
        setFinishOnTouchOutside(false);
        edtUserInfoName = findViewById(R.id.edtUserInfoName);
        btnUserInfoOk = findViewById(R.id.btnUserInfoOk);
        btnUserInfoClose = findViewById(R.id.btnUserInfoClose);
        btnUserInfoOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new AppConfigFile is made on each click, bound to the application context and
                // the shared preferences name in CommonConst.
                AppConfigFile appConfigFile = new AppConfigFile(getApplicationContext(), CommonConst.SharePref_Name);
                appConfigFile.setConfig(ConstSharedPreferences.SharedPref_Field_UserName, edtUserInfoName.getText().toString());
                setResult(ConstActivityResultCodes.ASKUSERACTIVITY_OK);
                finish();
            }
        });
        btnUserInfoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(ConstActivityResultCodes.ASKUSERACTIVITY_CLOSE);
                finish();
            }
        });
    }
}
