/*
 * Shows a web page in a BrowserView, using a URL and title passed as intent extras, and loads it
 * with a POST whose body is clientInfo= followed by a JSON description of the device. initView
 * binds the views and must run before initData, which installs the page and chrome listeners and
 * starts the load. The listeners drive the progress bar and pull-to-refresh: a page start shows
 * the bar, progress updates fill it, and a finished page hides it, ends the refresh and hides the
 * status layout. Pulling down, or retrying after a load error, reloads the current page, and the
 * back key steps through browser history before leaving.
 */
package com.fenvero.wallpaper.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import app.ui.StatusHost;
import com.app.base.annotation.CheckNet;
import com.app.base.annotation.DebugLog;
import app.config2.info.AppInfo;
import app.core.util.TextUtils2;
import com.google.gson.Gson;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.widget.BrowserView;
import com.fenvero.wallpaper.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CommunityActivity extends AppActivity
        implements StatusHost, OnRefreshListener {
    private StatusLayout statusLayout;
    private ProgressBar progressBar;
    private SmartRefreshLayout refreshLayout;
    private BrowserView browserView;

    /**
     * Extra keys written by start and read back in initData, so both sides must use these same
     * constants.
     */
    private static final String INTENT_KEY_IN_URL = "url";
    private static final String INTENT_KEY_IN_TITLE = "title";
    /**
     * Static accessors through which the inner BrowserClient and ChromeClient reach the views
     * bound in initView.
     */
    public static ProgressBar getProgressBar(CommunityActivity activity) {
        return activity.progressBar;
    }
    public static SmartRefreshLayout getRefreshLayout(CommunityActivity activity) {
        return activity.refreshLayout;
    }
    /**
     * Used by the retry listener set in onReceivedError so that a retry goes through the same
     * reload path as pull-to-refresh.
     */
    public static void retryReload(CommunityActivity communityActivity) {
        communityActivity.reload();
    }

    @CheckNet
    private void reload() {
        browserView.reload();
    }
    @Override
    public void initView() {
        statusLayout = findViewById(R.id.hl_browser_hint);
        progressBar = findViewById(R.id.pb_browser_progress);
        refreshLayout = findViewById(R.id.sl_browser_refresh);
        browserView = findViewById(R.id.wv_browser_view);
        browserView.setStatusHost(this);
        refreshLayout.setOnRefreshListener(this);
        // Only pull-down refresh is used here, so load-more is turned off.
        refreshLayout.setEnableLoadMore(false);
    }
    /**
     * Builds the body for postUrl: for example clientInfo={"API 版本":33,...}, encoded with the
     * platform default charset, which is UTF-8 on Android.
     */
    private byte[] buildPostData() {
        String deviceInfo = getDeviceInfo();
        return ("clientInfo=" + deviceInfo).getBytes();
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_activity;
    }
    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The refresh spinner started here is stopped only by onPageFinished, after the reload
        // finishes.
        reload();
    }
    public class BrowserClient extends BrowserView.BrowserViewListener{

        private BrowserClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Returning true means the WebView does not load the URL itself, so empty URLs are
            // simply dropped.
            if (TextUtils2.isEmpty(url)){
                return true;
            }
            Uri uri = Uri.parse(url);
            final String scheme = uri.getScheme();
            // URLs without a scheme are swallowed the same way.
            if (scheme == null) return true;
            // Schemes not listed, such as mailto, fall through and are also consumed without any
            // action because the method always returns true.
            switch (scheme){
                case "tel":dialing(view,url);break;
                // Without an app that handles the weixin scheme the link does nothing.
                case "weixin":
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "http":
                // Web links are reloaded into this same view with loadUrl, which issues a plain
                // GET without the clientInfo body.
                case "https":view.loadUrl(url);break;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            getProgressBar(CommunityActivity.this).setVisibility(View.GONE);
            getRefreshLayout(CommunityActivity.this).finishRefresh();
            hideStatus();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            getProgressBar(CommunityActivity.this).setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Posted to the UI thread before setting the retry listener on the status layout;
            // pressing retry calls retryReload and so reload.
            post(() -> {
                setRetryListener(v-> retryReload(CommunityActivity.this));
            });
        }
    }
    public class ChromeClient extends BrowserView.BrowserViewChromeListener{

        private ChromeClient(BrowserView view) {
            super(view);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress is the WebView's 0–100 load percentage, fed straight into the bar.
            getProgressBar(CommunityActivity.this).setProgress(newProgress);
        }

        /**
         * The page title is ignored; the screen keeps the title taken from the intent in initData.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {

        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }
    }

    @Override
    public void initData() {
        // Starts with any status hint hidden, so the web view is visible while the first load
        // runs.
        hideStatus();
        String title = getString(INTENT_KEY_IN_TITLE);
        setTitle(title);
        // Listeners must be set before postUrl so the first page's start, progress and finish
        // events reach the progress bar.
        browserView.setBrowserViewListener(new BrowserClient());
        browserView.setChromeListener(new ChromeClient(browserView));
        browserView.postUrl(getString(INTENT_KEY_IN_URL), buildPostData());
    }

    /**
     * Returns a JSON object of labelled device, app and permission facts, or an empty string when
     * no context is available. Because a HashMap is used, the key order in the JSON is not fixed.
     */
    public String getDeviceInfo() {
        Context context = getContext();
        if (context == null) {
            return "";
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 屏幕宽度
        int screenWidth = metrics.widthPixels;
        // 屏幕高度
        int screenHeight = metrics.heightPixels;
        // 屏幕密度
        int screenDensity = metrics.densityDpi;

        String densityLevel;
        // Maps densityDpi onto the nearest resource bucket by strict greater-than tests: 420 dpi
        // is above 320 but not above 480, so it becomes xxhdpi, and exactly 480 also lands in
        // xxhdpi.
        if (metrics.densityDpi > DisplayMetrics.DENSITY_XXHIGH) {
            densityLevel = "xxxhdpi";
        } else if (metrics.densityDpi > DisplayMetrics.DENSITY_XHIGH) {
            densityLevel = "xxhdpi";
        } else if (metrics.densityDpi > DisplayMetrics.DENSITY_HIGH) {
            densityLevel = "xhdpi";
        } else if (metrics.densityDpi > DisplayMetrics.DENSITY_MEDIUM) {
            densityLevel = "hdpi";
        } else if (metrics.densityDpi > DisplayMetrics.DENSITY_LOW) {
            densityLevel = "mdpi";
        } else {
            densityLevel = "ldpi";
        }

        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("设备品牌", Build.BRAND);
        deviceInfo.put("设备型号", Build.MODEL);
        deviceInfo.put("设备类型", isTablet() ? "平板" : "手机");
        deviceInfo.put("屏幕宽高", screenWidth + " x " + screenHeight);
        deviceInfo.put("屏幕密度", screenDensity);
        deviceInfo.put("目标资源", densityLevel);
        deviceInfo.put("安卓版本", Build.VERSION.RELEASE);
        deviceInfo.put("API 版本", Build.VERSION.SDK_INT);
        // The first entry of SUPPORTED_ABIS is the device's preferred ABI.
        deviceInfo.put("CPU 架构", Build.SUPPORTED_ABIS[0]);
        deviceInfo.put("应用版本", AppInfo.getVersionName());
        deviceInfo.put("版本代码", AppInfo.getVersionCode());

        // If the package lookup fails, the install-time and permission entries are left out, but
        // the entries already put in the map are still serialised.
        try {
            // Install times are shown as month-day hour:minute in the default locale, with no
            // year.
            SimpleDateFormat format = new SimpleDateFormat(("MM-dd HH:mm"), Locale.getDefault());
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            deviceInfo.put("首次安装", format.format(new Date(packageInfo.firstInstallTime)));
            deviceInfo.put("最近安装", format.format(new Date(packageInfo.lastUpdateTime)));

            // A permission is reported only if the app declares it, so undeclared permissions
            // produce no key at all rather than a not-granted value.
            List<String> permissions = Arrays.asList(packageInfo.requestedPermissions);
            // 获取已有的权限
            if (permissions.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                deviceInfo.put("存储权限", XXPermissions.isGranted(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE) ? "已获得" : "未获得");
            }
            if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) || permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // The whole location group is checked first, so holding both permissions gives the
                // combined label; otherwise fine and then coarse are tested on their own.
                if (XXPermissions.isGranted(context, Permission.Group.LOCATION)) {
                    deviceInfo.put("定位权限", "精确、粗略");
                } else if (XXPermissions.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    deviceInfo.put("定位权限", "精确");
                } else if (XXPermissions.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    deviceInfo.put("定位权限", "粗略");
                } else {
                    deviceInfo.put("定位权限", "未获得");
                }
            }
            if (permissions.contains(Manifest.permission.CAMERA)) {
                deviceInfo.put("相机权限", XXPermissions.isGranted(context, Manifest.permission.CAMERA) ? "已获得" : "未获得");
            }
            if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                deviceInfo.put("录音权限", XXPermissions.isGranted(context, Manifest.permission.RECORD_AUDIO) ? "已获得" : "未获得");
            }
            if (permissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                deviceInfo.put("悬浮窗权限", XXPermissions.isGranted(context, Manifest.permission.SYSTEM_ALERT_WINDOW) ? "已获得" : "未获得");
            }
            if (permissions.contains(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                deviceInfo.put("安装包权限", XXPermissions.isGranted(context, Manifest.permission.REQUEST_INSTALL_PACKAGES) ? "已获得" : "未获得");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If serialisation hits a ConcurrentModificationException, the method falls back to an
        // empty JSON object instead of returning nothing.
        try {
            Gson gson = new Gson();
            String deviceInfoJson = gson.toJson(deviceInfo);
            return deviceInfoJson;
        } catch (ConcurrentModificationException e) {
            // 捕获到异常
            e.printStackTrace();
            return "{}";
        }
    }

    public boolean isTablet() {
        // Masks out the size bits of screenLayout; large and xlarge count as tablet, while for
        // example SIZE_NORMAL (2) is below SIZE_LARGE (3) and is treated as a phone.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through the WebView's history and closes the screen only
        // when there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && browserView.canGoBack()) {
            browserView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftClick(View v) {
        // The title bar's left button closes the screen at once, whatever the browsing history.
        finish();
    }
    /**
     * 打开页面并加载网页
     *
     * @param context  上下文对象
     * @param url      网页地址
     * @param title    网页标题
     */

    @CheckNet
    @DebugLog
    public static void start(Context context, String url, String title) {
        // A null or empty URL returns quietly without opening anything; the title may be null.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(context, CommunityActivity.class).putExtra(INTENT_KEY_IN_URL, url).putExtra(INTENT_KEY_IN_TITLE, title);
        // Starting an activity from a non-Activity context, such as an application or service,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
