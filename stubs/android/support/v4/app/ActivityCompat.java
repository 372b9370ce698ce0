// Stand-in for the Android support library's ActivityCompat (not served by any reachable
// registry): hands on to the platform's own permission calls (API 23+).
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * Needs API 23, unlike the library's fallback for older versions.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
