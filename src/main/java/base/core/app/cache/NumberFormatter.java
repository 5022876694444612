package base.core.app.cache;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Sizes in bytes as short text, and the size and clearing of the app's caches.
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    /** 512 B, 1.5 KB, 2.3 MB, 1.1 GB (one decimal above bytes). */
    public static String format(float bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (bytes >= 1024 && unit < units.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return unit == 0 ? String.format(Locale.ROOT, "%.0f B", bytes) : String.format(Locale.ROOT, "%.1f %s", bytes, units[unit]);
    }

    /** The size of the app's caches (internal and external cache directories), formatted. */
    public static String getCacheSize(Context context) {
        return format(sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir()));
    }

    /** Deletes everything in the app's cache directories (the directories stay). */
    public static void clearCache(Context context) {
        for (File dir : new File[]{context.getCacheDir(), context.getExternalCacheDir()}) {
            File[] children = dir == null ? null : dir.listFiles();
            for (File child : children == null ? new File[0] : children) {
                delete(child);
            }
        }
    }

    private static long sizeOf(File file) {
        File[] children = file == null ? null : file.listFiles();
        if (children == null) {
            return file == null ? 0 : file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }
}
