package app.util.common.overlay;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether this app may draw over other apps (always so before Android 6).
 */
public final class OverlayPermissionChecker {

    private OverlayPermissionChecker() {
    }

    public static boolean isGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
