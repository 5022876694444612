package app.config2.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;

/**
 * The app's version and name from the package manager, and the links and switches that the
 * server's settings carry. SplashActivity stores those settings as raw JSON under "appConfig" in
 * the "appInfo" store; a link or switch the server has not sent reads as "" or false.
 * AppApplication calls init first.
 */
public final class AppInfo {

    private static Context appContext;

    private AppInfo() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The launcher icon, shown when the app is shared. */
    public static int getIcon() {
        return appContext.getApplicationInfo().icon;
    }

    public static String getUserAgreementUrl() {
        return setting("userAgreementUrl");
    }

    public static String getPrivacyPolicyUrl() {
        return setting("privacyPolicyUrl");
    }

    public static String getTutorialUrl() {
        return setting("tutorialUrl");
    }

    public static String getTopicUrl() {
        return setting("topicUrl");
    }

    /** The page that a shared link to the app opens. */
    public static String getShareUrl() {
        return setting("shareUrl");
    }

    public static String getQqGroupKey() {
        return setting("qqGroupKey");
    }

    public static boolean isShareEnabled() {
        return Boolean.parseBoolean(setting("shareEnabled"));
    }

    private static PackageInfo packageInfo() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String setting(String key) {
        String json = MMKV.mmkvWithID("appInfo").getString("appConfig", "{}");
        JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
