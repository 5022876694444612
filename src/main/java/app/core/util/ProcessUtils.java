package app.core.util;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

/**
 * Which app is in front, read from the usage events (needs usage access).
 */
public final class ProcessUtils {

    private static final long LOOK_BACK = 60 * 60 * 1000L;

    private ProcessUtils() {
    }

    /** The package that last came to the foreground in the past hour, or null. */
    public static String getForegroundProcessName(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = manager.queryEvents(now - LOOK_BACK, now + 1);
        UsageEvents.Event event = new UsageEvents.Event();
        String foreground = null;
        while (events != null && events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foreground = event.getPackageName();
            }
        }
        return foreground;
    }
}
