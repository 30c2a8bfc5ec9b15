/*
 * Shows an informational screen with the app version, a contact address that is copied to the
 * clipboard when tapped, a link that opens the privacy policy in an external viewer, and a back
 * control that closes the screen. Callers open it through the static launcher, which expects an
 * Activity context. onCreate inflates the layout, keeps a reference to the activity for use inside
 * listeners, and then wires every view in one pass.
 */
package com.privirix.margaritareminder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.margaritareminder.Utils.AppUtils;

public class About extends AppCompatActivity
{
    private TextView txtAboutEmail;
    private TextView txtAboutPolicyPriv;
    private TextView txtAboutVersion;

    private LinearLayout llAboutBack;

    /**
     * Kept because inside the anonymous listeners below, this refers to the listener rather than
     * the activity, so the toast and clipboard calls need this saved reference.
     */
    private Context thisContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        thisContext = this;

        iniComponents();
    }

    /**
     * Starts the screen with request code 1030; the context is cast to Activity, so passing a
     * non-activity context such as the application context throws ClassCastException.
     */
    public static void show(Context context)
    {
        Intent i = new Intent(context.getApplicationContext(), About.class);

        ((Activity) context).startActivityForResult(i, 1030);
    }

    private void iniComponents()
    {
        imgAboutLogo = findViewById(R.id.imgAboutLogo);
        txtAboutEmail = findViewById(R.id.txtAboutEmail);
        txtAboutPolicyPriv = findViewById(R.id.txtAboutPolicyPriv);
        llAboutBack = findViewById(R.id.llAboutBack);
        txtAboutVersion = findViewById(R.id.txtAboutVersion);

        llAboutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtAboutEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears before the copy happens, and the copied text is whatever the
                // view currently displays.
                Toast.makeText(thisContext, getString(R.string.txt_address_copied), Toast.LENGTH_LONG).show();
                AppUtils.copyToClipboard(thisContext, txtAboutEmail.getText().toString());
            }
        });

        txtAboutPolicyPriv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no installed app can handle the view intent for the policy address, the
                // exception is caught and a toast explains it instead of the app crashing.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.txt_privacy_policy_url)));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(thisContext, getString(R.string.txt_unhandled_app), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        // Prefixes the version string with the letter V and a space, so a version of 1.2 is shown
        // as V 1.2.
        txtAboutVersion.setText("V " + AppUtils.getAppVersion(this));
    }

    private ImageView imgAboutLogo;

}
