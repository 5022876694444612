/*
 * Acts as a trampoline activity that a shortcut icon starts with extras. It launches the target
 * described by those extras and finishes in onCreate on every path. The package_name extra does
 * not always hold a package name: AppTypeResolver maps it to a type code, and that code decides
 * whether it is read as an Alipay URI, a WeChat URI, a scheme URI, a package name, or a system
 * category or action string. Each launcher catches its own exceptions, logs them, and sends a
 * launch_app_failed_from_icon_click analytics event. ShareSdk is initialised first and is told
 * about pause and resume.
 */
package com.fenvero.shortcut;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.core.common.event.Analytics;
import app.lib.content.IntentResolver;
import app.lib.content.init.AppInitializer;
import wallpaper.logging.WallpaperLogger;
import app.core.social.ShareSdk;
import app.lib.util.AppTypeResolver;
import app.core.util.TextUtils2;
import app.lib.util.policy.InitPolicy;
import app.lib.util.rom.RomChecker;

public class NavigationActivity extends Activity {


    public static final String TAG = NavigationActivity.class.getSimpleName();

    /**
     * Depending on the resolved type, its value is a package name, a URI string, or an intent
     * category or action string.
     */
    public static final String PACKAGE_NAME_EXTRA = "package_name";
    /**
     * Read only for type 2, where a non-empty value selects an explicit component.
     */
    public static final String ACTIVITY_NAME_EXTRA = "activity_name";
    /**
     * Used only in analytics text. When it is absent it is concatenated as the string "null".
     */
    public static final String APP_NAME_EXTRA = "app_name";
    /**
     * 上报启动失败日志
     *
     * @param context     用于上报
     * @param packageName 包名
     * @param appName     应用名
     * @param e           异常信息
     */
    private void reportLaunchFailure(final Context context, @NonNull final String packageName, String appName, @Nullable Exception e) {
        String reportText = packageName + " : " + appName;
        if (null == e) {
            Analytics.onEvent(context, "launch_app_failed_from_icon_click", reportText);
        } else {
            Analytics.onEvent(context, "launch_app_failed_from_icon_click", reportText + " : " + e.getMessage());
        }
    }

    /**
     * 启动支付宝小程序
     *
     * @param context 用于上报
     * @param app     支付宝小程序Uri
     */
    private void launchAlipayApplet(final Context context, @NonNull final String app, String appName) {
        // The whole app string is parsed as a URI and opened with ACTION_VIEW in a new task. On
        // failure that URI is reported in the packageName slot.
        Uri uri = Uri.parse(app);
        final Intent launch = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(launch);
        } catch (Exception e) {
            WallpaperLogger.errorWithThrowable(TAG, e, "launch alipay applet: " + app + " + error: ");

            reportLaunchFailure(context, app, appName, e);
        }
    }

    /**
     * 启动常用的App
     *
     * @param context    用于上报
     * @param app        包名
     * @param activity   对应包名启动的Activity
     * @param appName    UI side displays App name
     */
    private void launchCommonApp(final Context context, final String app, String activity, String appName) {
        // With no activity name, the package's launcher intent is started, and a SecurityException
        // from that launch also opens the vendor auto-start settings. With an activity name, an
        // explicit component intent is used instead.
        if (TextUtils2.isEmpty(activity)) {
            Intent startIntent = getPackageManager().getLaunchIntentForPackage(app);
            try {
                startActivity(startIntent);
            } catch (Exception e) {
                if (e instanceof java.lang.SecurityException) {
                    requestAutoStartPermission();
                }

                WallpaperLogger.errorWithThrowable(TAG, e, "launch common app: " + app + " + error: ");

                reportLaunchFailure(context, app, appName, e);
            }
        } else {
            ComponentName componentName = new ComponentName(app, activity);
            Intent startIntent = new Intent().setComponent(componentName).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The component is started only if it resolves and is exported. Otherwise nothing
            // launches and no failure is reported.
            if (IntentResolver.canResolve(context, startIntent) && isExportedActivity(startIntent)) {
                try {
                    startActivity(startIntent);
                } catch (Exception e) {
                    WallpaperLogger.errorWithThrowable(TAG, e, "launch common app with activityName: " + app + " + error: ");

                    reportLaunchFailure(context, app, appName, e);
                }
            }
        }
    }

    /**
     * Resolves with flags 0 and returns false when there is no match or the match carries no
     * activityInfo.
     */
    private boolean isExportedActivity(Intent intent) {
        ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo != null && info.activityInfo.exported;
    }

    /**
     * 启动具备Scheme跳转标准的App
     *
     * @param context 用于上报
     * @param app     Scheme跳转的uri
     */
    private void launchSchemeApp(final Context context, final String app, String appName) {
        // Same as the Alipay path: any URI is opened with ACTION_VIEW in a new task, and every
        // exception is logged and reported.
        Uri uri = Uri.parse(app);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            WallpaperLogger.errorWithThrowable(TAG, e, "launch scheme app with url: " + app + " + error: ");

            reportLaunchFailure(context, app, appName, e);
        }
    }

    /**
     * 启动微信小程序
     *
     * @param context 用于上报
     * @param app     微信小程序的Uri
     */
    private void launchWechatApplet(final Context context, final String app, String appName) {
        // The URI's authority chooses the action. scanqrcode opens WeChat's launcher intent with a
        // scanner-shortcut extra, while payqrcode and myqrcode send a BIZSHORTCUT action with a
        // launch type. Any other authority is used as a mini program user name.
        Uri uri = Uri.parse(app);
        String authority = uri.getAuthority();

        if ("scanqrcode".equals(authority)) {
            // Here the launcher intent is fetched from the package manager by WeChat's package
            // name, unlike the two branches below, which build an implicit action intent.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            Intent wechatIntent = intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(wechatIntent);
            } catch (Exception e) {
                WallpaperLogger.errorWithThrowable(TAG, e, "launch wechat applet: " + app + " + error: ");

                reportLaunchFailure(context, app, appName, e);
            }
        } else if ("payqrcode".equals(authority)) {
            Intent wechatIntent = new Intent("com.tencent.mm.action.BIZSHORTCUT")
                    .putExtra("LauncherUI.Shortcut.LaunchType", "launch_type_offline_wallet")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(wechatIntent);
            } catch (Exception e) {
                WallpaperLogger.errorWithThrowable(TAG, e, "launch wechat applet: " + app + " + error: ");

                reportLaunchFailure(context, app, appName, e);
            }
        } else if ("myqrcode".equals(authority)) {
            Intent wechatIntent = new Intent("com.tencent.mm.action.BIZSHORTCUT")
                    .putExtra("LauncherUI.Shortcut.LaunchType", "launch_type_my_qrcode")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(wechatIntent);
            } catch (Exception e) {
                WallpaperLogger.errorWithThrowable(TAG, e, "launch wechat applet: " + app + " + error: ");

                reportLaunchFailure(context, app, appName, e);
            }
        } else {
            // The request goes through the WeChat SDK rather than startActivity, so no exception
            // or analytics failure is produced on this branch.
            IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), ShareSdk.getWxAppId(this));

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();

            req.userName = authority;
            // Always asks for the released mini program, never a trial or development build.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

            api.sendReq(req);

        }
    }

    /**
     * 自启动权限请求，目前只支持vivo,oppo,nubia三个厂商
     */
    public void requestAutoStartPermission() {
        String packageName = "";
        String className = "";
        if (RomChecker.isVivo()) {
            packageName = "com.vivo.appfilter";
            className = "com.vivo.appfilter.activity.StartupManagerActivityRom30";
        } else if (RomChecker.isColorOs()) {
            packageName = "com.coloros.safecenter";
            className = "com.coloros.privacypermissionsentry.PermissionTopActivity";
        } else if (RomChecker.isNubia()) {
            packageName = "cn.nubia.security2";
            className = "cn.nubia.security.appmanage.selfstart.ui.SelfStartActivity";
        }
        if (!TextUtils2.isEmpty(packageName) && !TextUtils2.isEmpty(className)) {
            ComponentName cn = new ComponentName(packageName, className);
            Intent intent = new Intent().setComponent(cn).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // If the vendor component does not resolve, neither the activity nor the toast is
                // shown, and nothing is reported.
                if (IntentResolver.canResolve(getApplicationContext(), intent)) {
                    startActivity(intent);

                    showToast(R.string.request_association_to_launch);
                }
            } catch (Exception e) {
                WallpaperLogger.error(TAG, "associationStart: ", e);

                // The settings package is reported in the packageName slot with an empty app name.
                reportLaunchFailure(getApplicationContext(), packageName, "", e);
            }
        } else {
            showToast(R.string.launch_application_failed);
        }
    }

    /**
     * Shows a short toast centred on screen, using the application context.
     */
    public void showToast(int messageId) {
        Toast toast = Toast.makeText(getApplicationContext(), getString(messageId), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToastMessage(final String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context applicationContext = getApplicationContext();
        // 优先进行一次ShareSDK的初始化
        ShareSdk.init(applicationContext);

        // Only the ShareSdk init above is unconditional; the wider app start-up depends on
        // InitPolicy.
        if (InitPolicy.canInit(applicationContext)) {
            AppInitializer.start(applicationContext);
        }

        Intent launchIntent = getIntent();
        String packageName = launchIntent.getStringExtra(PACKAGE_NAME_EXTRA);
        String activityName = launchIntent.getStringExtra(ACTIVITY_NAME_EXTRA);
        String appName = launchIntent.getStringExtra(APP_NAME_EXTRA);
        // A missing or empty target shows the abnormal_start toast and finishes without sending
        // any analytics event.
        if (TextUtils2.isEmpty(packageName)) {
            showToast(R.string.abnormal_start);

            finish();

            return;
        }
        WallpaperLogger.info(TAG, "launch: " + packageName);

        // Sent before dispatch, so a failed launch produces both this event and a failure event.
        Analytics.onEvent(applicationContext, "launch_app_from_icon_click", packageName + " : " + appName);

        // Type codes: 0 Alipay URI, 1 WeChat URI, 5 scheme URI, 2 package name, 3 system intent
        // string, 4 not installed. Any other code launches nothing.
        int type = AppTypeResolver.resolveLaunchType(applicationContext, packageName);
        switch (type) {
            case 0:
                launchAlipayApplet(applicationContext, packageName, appName);
                break;
            case 1:
                launchWechatApplet(applicationContext, packageName, appName);
                break;
            case 5:
                launchSchemeApp(applicationContext, packageName, appName);
                break;
            case 2:
                launchCommonApp(applicationContext, packageName, activityName, appName);
                break;
            case 3:
                //使用类目格式的Intent启动系统APP；
                if (packageName.startsWith("android.intent.category")) {
                    // The value is used as a category on a main selector. For example,
                    // "android.intent.category.APP_CALCULATOR" opens the app that handles that
                    // category.
                    Intent systemIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, packageName)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_NO_HISTORY);

                    try {
                        startActivity(systemIntent);
                    } catch (Exception e) {
                        WallpaperLogger.errorWithThrowable(TAG, e, "launch system app with category: " + packageName + " + error: ");

                        reportLaunchFailure(applicationContext, packageName, appName, e);
                    }
                } else if (packageName.startsWith("android.media.action")
                        || packageName.startsWith("android.intent.action")
                        || packageName.startsWith("android.settings")
                        || packageName.startsWith("com.android.settings.")) {

                    //使用action格式的Intent启动系统APP；
                    Intent systemIntent = Intent.makeMainSelectorActivity(packageName, Intent.CATEGORY_DEFAULT)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    try {
                        startActivity(systemIntent);
                    } catch (Exception e) {
                        WallpaperLogger.errorWithThrowable(TAG, e, "launch system app with action: " + packageName + " + error: ");

                        reportLaunchFailure(applicationContext, packageName, appName, e);
                    }
                }
                // A type 3 value matching none of the listed prefixes launches nothing and reports
                // nothing.
                break;
            case 4:
                showToast(R.string.apps_not_installed);
                break;
            default:
                break;
        }

        // Finishes whether or not the launch worked; the activity never shows its own content.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the onResume call so that ShareSdk sees this activity's visibility changes.
        ShareSdk.onActivityPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        ShareSdk.onActivityResume(this);
    }
}
