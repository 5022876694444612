package app.util.device.shortcut;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.fenvero.shortcut.NavigationActivity;

/**
 * Puts a home-screen icon that opens NavigationActivity with the target to launch. When the
 * launcher has created it, the "action_create_app_shortcut" broadcast (with "app_name") comes back
 * to this app.
 */
public final class ShortcutCreator {

    public static final String ACTION_CREATED = "action_create_app_shortcut";
    /** How launchers before Android 8 take icons. */
    public static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";

    private ShortcutCreator() {
    }

    /** False when the launcher takes no pinned icons. */
    public static boolean create(Context context, String id, Bitmap icon, String name, String target) {
        Intent launch = new Intent(context, NavigationActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra(NavigationActivity.PACKAGE_NAME_EXTRA, target)
                .putExtra(NavigationActivity.APP_NAME_EXTRA, name);
        Intent created = new Intent(ACTION_CREATED)
                .setPackage(context.getPackageName())
                .putExtra(NavigationActivity.APP_NAME_EXTRA, name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, id)
                    .setShortLabel(name)
                    .setIcon(Icon.createWithBitmap(icon))
                    .setIntent(launch)
                    .build();
            PendingIntent callback = PendingIntent.getBroadcast(context, id.hashCode(), created,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            return context.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, callback.getIntentSender());
        }
        // The old launchers create the icon without asking and send no answer.
        context.sendBroadcast(new Intent(ACTION_INSTALL)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, icon));
        context.sendBroadcast(created);
        return true;
    }
}
