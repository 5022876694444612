package app.util.common;

import app.config2.info.AppInfo;

/**
 * Suffix for settings keys that hold once per app version.
 */
public final class KeyUtils {

    private KeyUtils() {
    }

    public static String getSuffix() {
        return "_" + AppInfo.getVersionCode();
    }
}
