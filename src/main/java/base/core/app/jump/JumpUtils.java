package base.core.app.jump;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvero.wallpaper.R;

import app.lib.toast.ToastUtils;

/**
 * Leaves the app for another one: the official QQ group, the official accounts' apps (TikTok,
 * Kwai, Weibo) and the app market. An app that is missing is opened in the market instead; with
 * no app for the intent at all a toast says so.
 */
public final class JumpUtils {

    private static final String QQ_GROUP_URL = "mqqopensdkapi://bizAgent/qm/qr?url="
            + "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";

    private JumpUtils() {
    }

    /** Opens QQ on the page that joins the group with this key. */
    public static void joinQqGroup(Activity activity, String key) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(QQ_GROUP_URL + key)));
    }

    public static void openTikTok(Activity activity) {
        openApp(activity, "com.ss.android.ugc.aweme");
    }

    public static void openKwai(Activity activity) {
        openApp(activity, "com.smile.gifmaker");
    }

    public static void openSina(Activity activity) {
        openApp(activity, "com.sina.weibo");
    }

    /** The market page of the package (to rate it, or to get it). */
    public static void openAppMarket(Context context, String packageName) {
        start(context, getJumpIntent(packageName));
    }

    /** The intent that shows the package in the app market. */
    public static Intent getJumpIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static void openApp(Context context, String packageName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        start(context, launch != null ? launch : getJumpIntent(packageName));
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.apps_not_installed);
        }
    }
}
