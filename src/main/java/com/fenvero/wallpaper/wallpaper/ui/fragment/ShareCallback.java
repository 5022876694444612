package com.fenvero.wallpaper.wallpaper.ui.fragment;

import com.fenvero.wallpaper.R;

import app.util.config.analytics.Analytics;
import app.util.share.ShareManager;
import app.util.share.SharePlatform;

/**
 * Turns share outcomes into toasts. Errors and cancels always show a toast, but success is toasted
 * and logged only for QQ.
 */
public class ShareCallback implements ShareManager.OnShareListener {

  public final WallpaperFragment fragment;

  public ShareCallback(WallpaperFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onError(SharePlatform platform, Throwable t) {
    fragment.toast(R.string.shared_error);
  }

  @Override
  public void onCancel(SharePlatform platform) {
    fragment.toast(R.string.shared_cancel);
  }

  @Override
  public void onSuccess(SharePlatform platform) {
    if (platform == SharePlatform.QQ) {
      fragment.toast(R.string.shared_success);
      Analytics.onEvent(fragment.getContext(),"event_id_share_app_success");
      return;
    }
  }
}
