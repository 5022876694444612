package app.core.common.event;

import android.content.Context;
import android.os.Build;

import wallpaper.logging.WallpaperLogger;

/**
 * Usage events. The analytics service is not part of this build, so each event is recorded in the
 * log through WallpaperLogger.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    /** The device, appended to events about system settings screens that differ by maker. */
    public static String label = Build.BRAND + " : " + Build.MODEL;

    private Analytics() {
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    /** The context may be null: it is not needed to record the event. */
    public static void onEvent(Context context, String eventId, String value) {
        if (value == null) {
            WallpaperLogger.info(TAG, "%s", eventId);
        } else {
            WallpaperLogger.info(TAG, "%s : %s", eventId, value);
        }
    }
}
