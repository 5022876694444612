package app.lib.util.rom;

import android.os.Build;

/**
 * The phone maker's system, by manufacturer, for the settings screens that differ between them.
 */
public final class RomChecker {

    private RomChecker() {
    }

    public static boolean isMiui() {
        return is("xiaomi");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    /** OPPO and its sister brands run ColorOS. */
    public static boolean isColorOs() {
        return is("oppo") || is("realme") || is("oneplus");
    }

    public static boolean isNubia() {
        return is("nubia");
    }

    private static boolean is(String maker) {
        return maker.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
