package app.util.common.overlay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.util.device.ShortcutSettings;

/**
 * The float window (draw over other apps) permission and its settings screen.
 */
public final class FloatWindowPermission {

    private FloatWindowPermission() {
    }

    public static boolean isGranted(Context context) {
        return OverlayPermissionChecker.isGranted(context);
    }

    /** The system's overlay screen for this app, or its details screen where that is missing. */
    public static void openSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(ShortcutSettings.getFallbackIntent(activity));
        }
    }
}
