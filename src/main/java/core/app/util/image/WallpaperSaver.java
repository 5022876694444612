/*
 * Writes a bitmap as a PNG named by the current time in milliseconds to a Pictures subfolder named
 * after the app. When the write succeeds, it asks the media scanner to index the file, then
 * reports the outcome through a callback.
 */
package core.app.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.config2.info.AppInfo;
import wallpaper.logging.WallpaperLogger;

/**
 * Saves a picture to the shared Pictures folder, in a folder named after the app, and tells the
 * media scanner so that galleries list it.
 */
public final class WallpaperSaver {

    public interface SaveCallback {
        void onSaved(boolean success);
    }

    private WallpaperSaver() {
    }

    public static void save(Context context, Bitmap bitmap, SaveCallback callback) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppInfo.getAppName(context));
        File file = new File(dir, System.currentTimeMillis() + ".png");
        boolean success = false;
        // A null bitmap, or a folder that is missing and can't be made, skips the write, and
        // success stays false.
        if (bitmap != null && (dir.isDirectory() || dir.mkdirs())) {
            // try-with-resources closes the stream, and an IOException from the open, the write or
            // the close is caught and logged as a failure.
            try (OutputStream out = new FileOutputStream(file)) {
                success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                WallpaperLogger.error("WallpaperSaver", "save: " + e.getMessage());
            }
        }
        // The scan is asked for only after compress reports success.
        if (success) {
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        }
        // The callback runs once on every path, on the caller's thread, before save returns, so it
        // must not be null.
        callback.onSaved(success);
    }
}
