/*
 * Each public entry point maps to one WallpaperManager flag, and set() dispatches on it. A value
 * of 0 selects the API-level-1 setBitmap that replaces the single system wallpaper. The flagged
 * variant needs Android 7.0.
 */
package app.common.module.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.IOException;

import wallpaper.logging.WallpaperLogger;

/**
 * Sets a picture as the system wallpaper: the home screen, the lock screen (Android 7.0 and up),
 * or the one wallpaper of the device.
 */
public final class WallpaperSetter {

    private WallpaperSetter() {
    }

    @RequiresApi(Build.VERSION_CODES.N)
    public static void setHomeWallpaper(Context context, Bitmap bitmap) {
        set(context, bitmap, WallpaperManager.FLAG_SYSTEM);
    }

    @RequiresApi(Build.VERSION_CODES.N)
    public static void setLockWallpaper(Context context, Bitmap bitmap) {
        set(context, bitmap, WallpaperManager.FLAG_LOCK);
    }

    public static void setWallpaper(Context context, Bitmap bitmap) {
        set(context, bitmap, 0);
    }

    private static void set(Context context, Bitmap bitmap, int which) {
        try {
            WallpaperManager manager = WallpaperManager.getInstance(context);
            // 0 is not a WallpaperManager flag, so it serves as the marker for the plain call.
            if (which == 0) {
                manager.setBitmap(bitmap);
            } else {
                // A null crop uses the whole bitmap, and true allows the wallpaper to be backed
                // up.
                manager.setBitmap(bitmap, null, true, which);
            }
        } catch (IOException e) {
            WallpaperLogger.error("WallpaperSetter", "setBitmap: " + e.getMessage());
        }
    }
}
