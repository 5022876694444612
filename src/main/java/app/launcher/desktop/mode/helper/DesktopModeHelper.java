package app.launcher.desktop.mode.helper;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import app.lib.content.IntentResolver;

/**
 * The home screen app's settings, where a launcher in drawer mode is switched to desktop mode so
 * that new icons land on the home screen.
 */
public final class DesktopModeHelper {

    private DesktopModeHelper() {
    }

    public static Intent getSettingsIntent() {
        return new Intent(Settings.ACTION_HOME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** True when this phone has that screen. */
    public static boolean isAvailable(Context context, Intent intent) {
        return intent != null && IntentResolver.canResolve(context, intent);
    }
}
