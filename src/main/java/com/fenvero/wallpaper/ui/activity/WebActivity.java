/*
 * Shows a titled web page from the intent's "title" and "url" extras, in a WebView built in
 * initData and added to ll_web. Network images stay blocked while loading; when progress reaches
 * 100 they are unblocked and the progress bar is hidden. onDestroy detaches and destroys the view
 * through destroyWebView, which also accepts null when no page was opened.
 */
package com.fenvero.wallpaper.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.hjq.bar.TitleBar;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;

import wallpaper.logging.WallpaperLogger;

/**
 * 网页模板
 */
public class WebActivity extends AppActivity {
    /**
     * Set only once initData passes its checks; it stays null when an extra is missing.
     */
    private WebView webView;

    public static final String TITLE_KEY = "title";
    public static final String URL_KEY = "url";

    private final String TAG = WebActivity.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebView createWebView(Context context) {
        // Uses the caller's context; initData passes the application context.
        WebView mWebView = new WebView(context);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setHorizontalScrollBarEnabled(false); //水平不显示
        mWebView.setVerticalScrollBarEnabled(true); //垂直显示

        WebSettings settings = mWebView.getSettings();
        settings.setDatabaseEnabled(true);
        // The progress callback in initData releases network images once loading completes, so the
        // text appears first.
        settings.setBlockNetworkImage(true); // 先暂停加载网络图片
        // A cached copy is used whenever one exists, even if stale; the network is used only on a
        // miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Lets http resources load inside https pages on API 21 and above; older versions keep
            // their default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setAllowFileAccess(true); // 允许加载本地文件html  file协议
        settings.setSupportZoom(true);   // 允许缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许JS弹窗
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadsImagesAutomatically(true);   // 支持自动加载图片
        settings.setUseWideViewPort(true);  // 将图片调整到适合屏幕的大小
        //设置 WebView 推荐使用的窗口，使html界面自适应屏幕
        settings.setLoadWithOverviewMode(true);
        //设置支持HTML5本地存储
        settings.setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书无效时不继续加载
            }
        });
        return mWebView;
    }

    public void destroyWebView(WebView webView) {
        // Handles null, as when initData returned early.
        if (webView == null) return;
        ViewParent viewParent;
        // The view is removed from its parent before it is torn down.
        if ((viewParent = webView.getParent()) != null) {
            ViewGroup parentView = (ViewGroup) viewParent;
            parentView.removeView(webView);
        }
        webView.stopLoading();
        WebSettings webSettings = webView.getSettings();
        if (null != webSettings) {
            // 释放前关闭 JavaScript
            webSettings.setJavaScriptEnabled(false);
        }

        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        // destroy comes last, after loading has stopped, JavaScript is off, and history and
        // children are cleared; the view must not be used afterwards.
        webView.destroy();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onDestroy() {
        // The base teardown runs first, then the WebView is destroyed.
        super.onDestroy();
        destroyWebView(webView);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra(URL_KEY);
        String title = intent.getStringExtra(TITLE_KEY);
        // Both extras are required; if either is missing, the page stays empty with no WebView.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            return;
        }

        TitleBar titleBar = findViewById(R.id.tb_title);
        titleBar.setTitle(title);
        try {
            webView = createWebView(getApplicationContext());

            // Local files, and URLs containing the word shown, get text at 80%; other pages keep
            // the default zoom.
            if (url.startsWith("file:") || url.contains("wallpaperjewelbox")) {
                webView.getSettings().setTextZoom(80);
            } // 文字缩放至 80%

            final ProgressBar progressBar = findViewById(R.id.pb_loading);
            progressBar.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, final int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    progressBar.setProgress(newProgress); // Update progress
                    if (newProgress == 100) {
                        // Once the activity is finishing, the UI is no longer updated.
                        if (isFinishing()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        // Pairs with the image block set in createWebView.
                        webView.getSettings().setBlockNetworkImage(false); // show pictures
                    }
                }
            });

            webView.loadUrl(url); // 加载网址
            LinearLayout llWeb = findViewById(R.id.ll_web);
            llWeb.addView(webView); // Add the web in XML file.
        } catch (Exception e) {
            // Any failure while building or loading is logged, and the page stays empty.
            WallpaperLogger.error(TAG, "initView: " + e.getMessage());
        }
    }
}
