package app.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * What a home-screen icon's target is, which decides how NavigationActivity opens it: 0 Alipay
 * mini-program (alipays://), 1 WeChat function or mini-program (weixin://), 2 installed app by
 * package name, 3 system intent (category or action), 4 not installed (an app, or the app a
 * mini-program needs), 5 any other URI.
 */
public final class AppTypeResolver {

    private AppTypeResolver() {
    }

    public static int resolveLaunchType(Context context, String target) {
        if (target.startsWith("alipays://")) {
            return isInstalled(context, "com.eg.android.AlipayGphone") ? 0 : 4;
        }
        if (target.startsWith("weixin://")) {
            return isInstalled(context, "com.tencent.mm") ? 1 : 4;
        }
        if (target.startsWith("android.intent.category") || target.startsWith("android.media.action")
                || target.startsWith("android.intent.action") || target.startsWith("android.settings")
                || target.startsWith("com.android.settings.")) {
            return 3;
        }
        if (Uri.parse(target).getScheme() != null) {
            return 5;
        }
        return isInstalled(context, target) ? 2 : 4;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
