/*
 * Shows the app's help file in a WebView. The file is bundled in the assets folder, and its name
 * comes from a string resource. show opens this screen for a result under HELPACTIVITY_CODE and
 * needs an Activity as the caller.
 */
package com.privirix.margaritareminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.privirix.margaritareminder.Constants.ConstActivityResultCodes;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        iniComponents();
    }

    public static void show(Context parentForm){
        Intent intent = new Intent(parentForm.getApplicationContext(), HelpActivity.class);
        ((Activity)parentForm).startActivityForResult(intent, ConstActivityResultCodes.HELPACTIVITY_CODE);
    }

    private void iniComponents() {
        WebView wb = findViewById(R.id.helpWV);
        wb.loadUrl("file:///android_asset/"+getString(R.string.help_file_name));
    }

}
