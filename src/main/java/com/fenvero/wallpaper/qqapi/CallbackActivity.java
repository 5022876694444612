/*
 * Receives the result intent of a QQ open-pay request. onCreate builds the open-API handle from
 * the app id in the manifest metadata and hands it the launching intent; onNewIntent passes later
 * intents to the same handle. The SDK then calls onOpenResponse, which logs the return code, posts
 * it on EventBus as a PayEvent and closes the activity. The result layout is drawn edge to edge,
 * with a transparent status bar and an inset for display cutouts.
 */
package com.fenvero.wallpaper.qqapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvero.wallpaper.R;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;

import wallpaper.logging.WallpaperLogger;
import app.core.module.event.PayEvent;
import app.core.util.screen.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 回调页面
 */
public class CallbackActivity extends Activity implements IOpenApiListener {
    private final static String TAG = CallbackActivity.class.getSimpleName();

    /**
     * Assigned in onCreate only when the package metadata lookup succeeds.
     */
    public IOpenApi openApi;

    /**
     * 设置透明状态栏和导航栏
     */
    @SuppressLint("ObsoleteSdkInt")
    private void setTransparentSystemBars() {
        // The status and navigation bar colour calls need API 21, so older versions keep their
        // default bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = window.getDecorView();
        // These flags let the content lay out under both system bars;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar colours set below to take
        // effect.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getResources().getColor(R.color.black));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = View.inflate(this, R.layout.pay_result, null);
        setContentView(root);

        Context applicationContext = getApplicationContext();
        try {
            // 通过applicationContext获取到自定义参数
            ApplicationInfo applicationInfo = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            // app_id是在AndroidManifest.xml配置的
            String appId = String.valueOf(applicationInfo.metaData.get("QQ_APPID"));
            // The app id comes from metadata through String.valueOf because a numeric manifest
            // meta-data value is stored as a number, not a String.
            openApi = OpenApiFactory.getInstance(this, appId);
            // 处理intent传递回来的data
            openApi.handleIntent(getIntent(), this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 适配刘海屏
        if (StatusBarUtils.shouldAdjustForNotch(this)) {
            StatusBarUtils.adjustForNotch(root);
        }

        // 设置透明状态栏
        setTransparentSystemBars();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent returning the newest one.
        setIntent(intent);
        // 处理intent传递回来的data
        openApi.handleIntent(intent, this);
    }

    /**
     * SDK 中请求事件(通过 openApi.handleIntent 调用)的回调
     */
    @Override
    public void onOpenResponse(BaseResponse response) {
        WallpaperLogger.info(TAG, "onPayFinish, errCode = " + response.retCode);
        // 分发事件
        EventBus.getDefault().post(new PayEvent(2009, response.retCode));
        finish();
    }
}
