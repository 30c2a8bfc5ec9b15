// Stand-in for the support library's ActivityCompat (not served by the registries reached here):
// hands the permission calls on to Activity.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    /**
     * Calls API 23 methods directly, unlike the library, which checks the version.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
