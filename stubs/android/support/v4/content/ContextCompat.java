// Stand-in for the Android support library's ContextCompat (not served by any reachable
// registry): hands on to the platform's own permission check (API 23+).
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Needs API 23, unlike the library.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
