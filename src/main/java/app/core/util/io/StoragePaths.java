package app.core.util.io;

import java.io.File;

/**
 * Where the app keeps files it downloads.
 */
public final class StoragePaths {

    /**
     * Downloaded wallpapers and skins, in the app's cache directory (the runtime points
     * java.io.tmpdir there), so the system may clear it and the path holds the package name.
     */
    public static final File CACHE_DIR = new File(System.getProperty("java.io.tmpdir"), "media");

    private StoragePaths() {
    }
}
