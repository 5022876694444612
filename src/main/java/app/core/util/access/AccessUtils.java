package app.core.util.access;

import android.os.Build;

/**
 * What the system lets the app see of other apps.
 */
public final class AccessUtils {

    private AccessUtils() {
    }

    /** True where the running tasks include other apps' activities (before Android 5.0). */
    public static boolean hasAccess() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
