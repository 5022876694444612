package app.core.system.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;

import app.util.device.shortcut.ShortcutCreator;

/**
 * Whether this app may put icons on the home screen: the launcher must take pinned icons (before
 * Android 8, the install broadcast).
 */
public final class ShortcutPermission {

    private ShortcutPermission() {
    }

    public static boolean isGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getSystemService(ShortcutManager.class).isRequestPinShortcutSupported();
        }
        return !context.getPackageManager().queryBroadcastReceivers(new Intent(ShortcutCreator.ACTION_INSTALL), 0).isEmpty();
    }
}
