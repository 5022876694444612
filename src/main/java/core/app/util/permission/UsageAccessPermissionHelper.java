/*
 * Checks usage-stats access through AppOpsManager and opens the usage access settings list for a
 * result. When that screen returns, the state is checked again and reported to the listener.
 */
package core.app.util.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

/**
 * Whether the app may read which apps are in use, and the settings screen that allows it.
 */
public final class UsageAccessPermissionHelper extends SettingsPermission {

    private static final int REQUEST_CODE = 50;

    private UsageAccessPermissionHelper() {
    }

    public static boolean isGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted; any other mode, MODE_DEFAULT included, reads as not
        // granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static void request(Activity activity) {
        // withPackage is false, so the general usage access list opens with no package data.
        open(activity, Settings.ACTION_USAGE_ACCESS_SETTINGS, false, REQUEST_CODE);
    }

    public static void handleResult(Activity activity, int requestCode, int resultCode, Intent data, ResultListener listener) {
        // Only request code 50 is handled, and the state is read again rather than taken from
        // resultCode.
        if (requestCode == REQUEST_CODE) report(isGranted(activity), listener);
    }
}
