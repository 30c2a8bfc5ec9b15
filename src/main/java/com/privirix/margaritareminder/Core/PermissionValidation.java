/*
 * Checks a runtime permission and returns true only when it is already granted. Otherwise it
 * requests the permission and returns false, so the outcome arrives later through the activity's
 * permission result callback. When the system asks for a rationale, an information dialog is shown
 * before the request is sent. Every request uses the Permitions.CONST_RECORD_AUDIO code, whatever
 * permission is asked for.
 */
package com.privirix.margaritareminder.Core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.privirix.margaritareminder.Constants.Permitions;
import com.privirix.margaritareminder.Utils.DialogUtils;

public class PermissionValidation {
    /**
     * When the permission is missing, the context is cast to Activity, so passing any other kind
     * of Context throws ClassCastException.
     */
    public static boolean IsAllow(Context context, String title, String message, String button, String permission){
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                DialogUtils.ShowDialogInformation(context, title, message, button);
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, Permitions.CONST_RECORD_AUDIO);
            }
            else{
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, Permitions.CONST_RECORD_AUDIO);
            }

            return false;
        }

        return true;
    }
}
