/*
 * Checks the overlay (draw over other apps) permission and opens its settings page for this
 * package. When that page returns, handleResult checks again and reports to the listener.
 */
package core.app.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

/**
 * Whether the app may show windows over other apps, and the settings screen that allows it.
 */
public final class WindowPermissionHelper extends SettingsPermission {

    private static final int REQUEST_CODE = 20;

    private WindowPermissionHelper() {
    }

    public static boolean isGranted(Context context) {
        // Before Android 6.0 this returns true at once, and the short-circuit keeps
        // canDrawOverlays, an API 23 method, from being called.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Callers must check the version first, since the settings action only exists from Android
     * 6.0.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    public static void request(Activity activity) {
        open(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, true, REQUEST_CODE);
    }

    public static void handleResult(Activity activity, int requestCode, int resultCode, Intent data, ResultListener listener) {
        // Request code 20 only, and the grant is read again.
        if (requestCode == REQUEST_CODE) report(isGranted(activity), listener);
    }
}
