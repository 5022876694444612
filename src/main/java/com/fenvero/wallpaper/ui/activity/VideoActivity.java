/*
 * Plays a video either in the embedded player, when the intent carries a direct video URL, or as a
 * web page in a WebView added to the same container. For pages, a WebViewClient decides what each
 * link does. Some hosts are swallowed, and app schemes launch the matching app or open its store
 * page. Other non-web schemes go out as a VIEW intent. Web links load in place, open a new
 * VideoActivity or are left to the WebView. Two fields debounce repeated scheme jumps, and
 * onDestroy hands the WebView to WebViewPool.
 */
package com.fenvero.wallpaper.ui.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.jzvd.Jzvd;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.widget.MyJzvdStd;

import lib.core.app.helper.MarketUtils;
import d.common.core.image.loader.ImageLoader;
import wallpaper.logging.WallpaperLogger;
import base.core.utils.PackageUtils;
import lib.core.utils.WebViewPool;

/**
 * 播放视频页
 */
public class VideoActivity extends AppActivity {

    /**
     * Direct video address; initData prefers it over the page URL.
     */
    public static final String VIDEO_URL_KEY = "video_url";
    public static final String VIDEO_HTML_URL_KEY = "video_html_url";
    public static final String VIDEO_HTML_TITLE_KEY = "video_html_title";

    private final String TAG = VideoActivity.class.getSimpleName();

    private WebView webView;
    /**
     * Last handled app-scheme URL and its time in ms, used to drop the same jump when it repeats
     * within one second.
     */
    private String lastSchemeUrl = "";
    private long lastSchemeTime = 0L;

    @SuppressLint("SetJavaScriptEnabled")
    private void loadVideoHtml(String videoHtmlUrl) {
        LinearLayout llWeb = findViewById(R.id.ll_jz_video);
        // Clearing first keeps a repeated call from stacking WebViews.
        llWeb.removeAllViews(); // 释放原有资源
        ProgressBar progressBar = findViewById(R.id.pb_loading);
        progressBar.setVisibility(View.VISIBLE);
        // The WebView is built on this activity, whose window the page's dialogs (script alerts,
        // select lists) need; onDestroy frees it. If construction throws, the field keeps its
        // earlier value, null on the first call, and the method returns.
        final Context context = getApplicationContext();
        try {
            webView = new WebView(this);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            WallpaperLogger.error(TAG, "openVideoHtml: " + e.getMessage());
            toast(R.string.page_parameter_error);
        }
        if (webView == null) {
            return;
        }
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true); // 允许加载本地文件html  file协议
        settings.setSupportZoom(true);   // 允许缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许JS弹窗
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);   // 支持自动加载图片
        settings.setUseWideViewPort(true);  // 将图片调整到适合屏幕的大小
        //设置 WebView 推荐使用的窗口，使html界面自适应屏幕
        settings.setLoadWithOverviewMode(true);
        //设置支持HTML5本地存储
        settings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            private void hideProgressBar(ProgressBar progressBar) {
                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Progress can reach 100 more than once per page, and each time posts another
                // hide. The bar stays visible 1.5 s after loading, and the finishing check skips a
                // hide aimed at a closing activity.
                if (newProgress == 100) {
                    postDelayed(() -> hideProgressBar(progressBar), 1500);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error drops the request, so such pages never load.
                handler.cancel(); // 证书无效时不继续加载
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.getUrl().toString();
                }

                return super.shouldInterceptRequest(view, request);
            }

            // 链接跳转都会走这个方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL; false lets it load
                // normally.
                if (TextUtils.isEmpty(url)) { // 链接地址为空时交由 WebView 自行处理
                    return false;
                }

                // Links to these two hosts are swallowed and never loaded.
                if (url.startsWith("https://d.dyvideotape.com") || url.startsWith("https://s9.pstatp.com")) {
                    return true;
                }
                if (url.startsWith("snssdk1128:")) {
                    // Check for multiple jumps
                    long now = System.currentTimeMillis();
                    // A second tap on the same scheme URL 600 ms later is ignored; a tap 1200 ms
                    // later, or on a different URL, is handled.
                    if (now - lastSchemeTime < 1000 && lastSchemeUrl.equals(url)) {
                        return true;
                    }
                    lastSchemeTime = now;
                    lastSchemeUrl = url;

                    String packageName = "com.ss.android.ugc.aweme.lite";
                    // If the app is installed, it is launched after a fixed text is placed on the
                    // clipboard; if not, its store page opens. With no launch intent or no
                    // clipboard, nothing opens, yet the link is still consumed.
                    final boolean installed = PackageUtils.isAppInstalled(context, packageName);
                    if (installed) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (intent != null && clipboard != null) {
                            // NEW_TASK starts the target app in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Set clipboard
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, "https://v.douyin.com/es5Yjqf/"));
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                WallpaperLogger.warn(TAG,"launch " + packageName + " error", e.getMessage());
                            }
                            return true;
                        }
                    } else {
                        MarketUtils.openMarket(context, packageName);
                    }
                    return true;
                }
                if (url.endsWith("com.kuaishou.nebula")) {
                    String packageName = "com.kuaishou.nebula";
                    // Only a missing app is acted on, by opening its store page; when it is
                    // installed, the link is just consumed.
                    final boolean installed = PackageUtils.isAppInstalled(context, packageName);
                    if (!installed) {
                        MarketUtils.openMarket(context, packageName);
                    }
                    return true;
                }

                // Other non-web schemes go to the system as a browsable VIEW intent. Clearing the
                // component and selector leaves resolution to the URI alone, and a missing handler
                // is logged rather than thrown.
                if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                    try {
                        Intent schemeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        schemeIntent.setComponent(null);
                        schemeIntent.setSelector(null);
                        startActivity(schemeIntent);
                    } catch (Exception e) {
                        WallpaperLogger.error(TAG, "openVideoHtml: " + e.getMessage());
                    }
                    return true;
                }

                // "user" is tested first, so a URL containing both words loads in place; photo
                // links open a fresh VideoActivity on that URL.
                if (url.contains("user")) {
                    view.loadUrl(url);
                    return true;
                } else if (url.contains("photo")) {
                    startActivity(new Intent(getActivity(), VideoActivity.class).putExtra(VideoActivity.VIDEO_HTML_URL_KEY, url));
                    return true;
                }
                return false;
            }
        });

        // Loading starts before the view is attached to the container.
        webView.loadUrl(videoHtmlUrl); // 视频网址
        llWeb.addView(webView);
    }

    // 播放视频
    private void playVideo(String videoUrl) {
        // loadVideoHtml clears this same container; initData picks only one of the two modes.
        LinearLayout llJzVideo = findViewById(R.id.ll_jz_video);
        llJzVideo.setVisibility(View.VISIBLE);
        MyJzvdStd videoplayer = findViewById(R.id.jz_video);
        // The title is empty, and the poster is loaded from the same URL as the video.
        videoplayer.setUp(videoUrl, "");
        ImageLoader.with(getContext()).load(videoUrl).into(videoplayer.posterImageView);
        videoplayer.startVideo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first; the activity closes only when the player does not
        // consume it.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }
    @Override
    public void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra(VIDEO_HTML_TITLE_KEY);
        if(!TextUtils.isEmpty(title)){
            setTitle(title);
        }
        // The direct URL wins over the page URL; with neither, only an error toast appears.
        String videoUrl = intent.getStringExtra(VIDEO_URL_KEY);
        if (!TextUtils.isEmpty(videoUrl)) {
            playVideo(videoUrl);
        } else {
            String videoHtmlUrl = intent.getStringExtra(VIDEO_HTML_URL_KEY);
            if (!TextUtils.isEmpty(videoHtmlUrl)) {
                loadVideoHtml(videoHtmlUrl);
            } else {
                toast(R.string.page_parameter_error);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Runs before the base teardown; on the direct-video path the field was never set.
        WebViewPool.getInstance().recycle(webView);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every player stops on pause, and nothing here restarts playback on resume.
        Jzvd.releaseAllVideos();
    }
}
