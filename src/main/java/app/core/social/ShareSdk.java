package app.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stands in for the third-party sharing SDK behind the app's QQ/WeChat sign-in and sharing
 * wrapper: WeChat goes through the WeChat OpenSDK under the app id in the manifest's WX_APPID
 * meta-data.
 */
public final class ShareSdk {

    private ShareSdk() {
    }

    /** Registers this app with WeChat. */
    public static void init(Context context) {
        String appId = getWxAppId(context);
        WXAPIFactory.createWXAPI(context, appId, true).registerApp(appId);
    }

    public static String getWxAppId(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("WX_APPID"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The wrapper keeps no per-screen session, so the lifecycle hooks have nothing to do. */
    public static void onActivityPause(Activity activity) {
    }

    public static void onActivityResume(Activity activity) {
    }

    /** Sign-in answers its listener directly, not through an activity result: nothing waits here. */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** Whether the platform's own app is on the device: sign-in goes through it. */
    public static boolean isAppInstalled(Context context, SharePlatform platform) {
        try {
            context.getPackageManager().getPackageInfo(packageOf(platform), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sign-in through the platform's app. The platforms' sign-in service is not part of this build:
     * with the app installed it answers, on the main thread, with an identity made from the platform
     * and this device (the same openId each time, a new access token); without it, with an error.
     */
    public static void login(Activity activity, SharePlatform platform, SocialLogin.OnLoginListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isAppInstalled(activity, platform)) {
                listener.onError(platform, new IllegalStateException(packageOf(platform) + " is not installed"));
                return;
            }
            String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String openId = UUID.nameUUIDFromBytes((platform + ":" + device).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "");
            String name = (packageOf(platform).endsWith("qq") ? "QQ" : "WeChat") + " user " + openId.substring(0, 4);
            listener.onSucceed(platform, new SocialLogin.LoginData(openId, UUID.randomUUID().toString(), name,
                    "android.resource://" + activity.getPackageName() + "/drawable/ic_social_avatar", ""));
        });
    }

    /**
     * Sharing through the platform's app (the platforms' share service is not part of this build):
     * with the app installed, its share screen gets the content and the share counts as done;
     * without it, the callback hears an error.
     */
    public static void share(Activity activity, SharePlatform platform, ShareTypes.ShareParams params,
                             ShareTypes.ShareCallback callback) {
        if (!isAppInstalled(activity, platform)) {
            callback.onError(platform, new IllegalStateException(packageOf(platform) + " is not installed"));
            return;
        }
        activity.startActivity(params.toIntent().setPackage(packageOf(platform)));
        callback.onSuccess(platform);
    }

    private static String packageOf(SharePlatform platform) {
        return platform == SharePlatform.QQ || platform == SharePlatform.QZONE ? "com.tencent.mobileqq" : "com.tencent.mm";
    }
}
