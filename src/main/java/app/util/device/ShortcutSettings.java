package app.util.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Where the user allows this app to create home-screen icons: the maker's per-app permission
 * screen where there is one, otherwise this app's details screen.
 */
public final class ShortcutSettings {

    private ShortcutSettings() {
    }

    public static Intent getPermissionIntent(Context context) {
        Intent intent = BackgroundStartSettings.getPermissionIntent(context);
        return intent != null ? intent : getFallbackIntent(context);
    }

    public static Intent getFallbackIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
