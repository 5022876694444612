/*
 * Shows one web page in a BrowserView inside a pull-to-refresh layout and a status layout.
 * initView binds the three views and registers this fragment as the refresh listener, then
 * initData installs BrowserWebClient and loads the "url" argument set by newInstance. A pull to
 * refresh and the retry listener both reload the current page; onPageFinished ends the refresh
 * animation. The client cancels every link navigation, opening http and https links in a new
 * BrowserActivity instead.
 */
package com.fenvero.wallpaper.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.app.TitleBarFragment;
import com.fenvero.wallpaper.ui.activity.BrowserActivity;
import com.fenvero.wallpaper.widget.BrowserView;
import com.fenvero.wallpaper.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.core.util.TextUtils2;
import com.app.base.annotation.CheckNet;
import com.app.base.annotation.DebugLog;
import app.ui.StatusHost;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * 作用描述 通用H5页面
 */
public final class BrowserFragment extends TitleBarFragment<AppActivity> implements StatusHost,
        OnRefreshListener {

  private StatusLayout statusLayout;
  private SmartRefreshLayout refreshLayout;
  private BrowserView browserView;

  /**
   * Stores the URL under the "url" key, which initData reads back with getString("url"); a
   * fragment built any other way loads whatever that key holds.
   */
  @DebugLog
  public static BrowserFragment newInstance(String url) {
    BrowserFragment fragment = new BrowserFragment();
    Bundle bundle = new Bundle();
    bundle.putString("url", url);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public StatusLayout getStatusLayout() {
    return statusLayout;
  }

  @Override
  public boolean isStatusBarEnabled() {
    // Returns the opposite of the base class's setting rather than a fixed value.
    return !super.isStatusBarEnabled();
  }

  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    checkNetAndReload();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The web view is destroyed after the fragment's own teardown so it does not outlive the
    // fragment.
    browserView.onDestroy();
  }

  @Override
  public void initData() {
    browserView.setBrowserViewListener(new BrowserWebClient());
    browserView.loadUrl(getString("url"));
    hideStatus();
  }

  @Override
  public void initView() {
    statusLayout = findViewById(R.id.hl_browser_hint);
    refreshLayout = findViewById(R.id.sl_browser_refresh);
    browserView = findViewById(R.id.wv_browser_view);
    refreshLayout.setOnRefreshListener(this);
  }

  @Override
  public boolean isStatusBarDarkFont() {
    return false;
  }

  @Override
  public int getLayoutId() {
    return R.layout.browser_fragment;
  }

  @CheckNet
  private void checkNetAndReload() {
    // Shared by pull-to-refresh and the error retry listener, so both take the same reload path.
    reloadWebView();
  }

  private void reloadWebView() {
    browserView.reload();
  }

  public class BrowserWebClient extends BrowserView.BrowserViewListener {
    private BrowserWebClient() {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      refreshLayout.finishRefresh();
      hideStatus();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // The retry listener is posted rather than set inside the callback; tapping retry runs the
      // same reload as a pull to refresh.
      post(() -> setRetryListener(v -> checkNetAndReload()));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
      // Every branch returns true, so the WebView never loads a tapped URL itself; empty URLs,
      // URLs without a scheme and non-web schemes are simply dropped.
      if (TextUtils2.isEmpty(url)) return true;
      String urlScheme = Uri.parse(url).getScheme();

      if (urlScheme == null) return true;
      // Lowercased so that "HTTP" or "Https" still match the cases below.
      switch (urlScheme.toLowerCase()) {
        case "http":
        case "https":
          BrowserActivity.start(getAttachActivity(), url);
          return true;
      }
      return true;
    }
  }
}
