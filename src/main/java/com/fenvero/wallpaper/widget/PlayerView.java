package com.fenvero.wallpaper.widget;

import java.util.Locale;

/**
 * The video player's time text.
 */
public final class PlayerView {

    private PlayerView() {
    }

    /** Milliseconds as mm:ss, or h:mm:ss from an hour up. */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
