package app.util.device;

import android.content.Context;
import android.content.Intent;

import app.lib.content.IntentResolver;
import app.lib.util.rom.RomChecker;

/**
 * The maker's per-app permission screen that holds "start in background" (MIUI, vivo; ColorOS
 * sends the user to its float window list instead). Null where the phone has none.
 */
public final class BackgroundStartSettings {

    private BackgroundStartSettings() {
    }

    public static Intent getPermissionIntent(Context context) {
        String packageName = context.getPackageName();
        Intent intent;
        if (RomChecker.isMiui()) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", packageName);
        } else if (RomChecker.isVivo()) {
            intent = new Intent().setClassName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity").putExtra("packagename", packageName);
        } else if (RomChecker.isColorOs()) {
            intent = new Intent().setClassName("com.coloros.safecenter",
                    "com.coloros.privacypermissionsentry.PermissionTopActivity");
        } else {
            return null;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return IntentResolver.canResolve(context, intent) ? intent : null;
    }

    /** This app's details screen in the system settings. */
    public static Intent getFallbackIntent(Context context) {
        return ShortcutSettings.getFallbackIntent(context);
    }
}
