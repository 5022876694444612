/*
 * Checks and requests notification permission through the system settings screen. On return,
 * handleResult reads the state again and passes it to the listener.
 */
package core.app.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the app may post notifications, and the settings screen that allows it.
 */
public final class NotificationPermissionHelper extends SettingsPermission {

    /**
     * It is public, unlike the other helpers' codes (20 and 50), and it differs from them, so each
     * handleResult reacts only to its own screen.
     */
    public static final int REQUEST_CODE = 10;

    private NotificationPermissionHelper() {
    }

    public static boolean isGranted(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void request(Activity activity) {
        // From Android 8.0 the app's own notification settings open, with the package as an extra;
        // before that, the app details page opens with a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startActivityForResult(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()), REQUEST_CODE);
        } else {
            open(activity, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, true, REQUEST_CODE);
        }
    }

    public static void handleResult(Activity activity, int requestCode, int resultCode, Intent data, ResultListener listener) {
        // resultCode and data are not used: the granted state is read again, and other request
        // codes are ignored.
        if (requestCode == REQUEST_CODE) report(isGranted(activity), listener);
    }
}
