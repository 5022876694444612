/*
 * Turns share results into toasts on the given WallpaperFragment: errors and cancels always toast,
 * while a success toasts and logs an analytics event only for SharePlatform.QQ.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import com.fenvero.wallpaper.R;

import app.core.common.event.Analytics;
import app.core.social.SharePlatform;
import app.core.social.ShareTypes;

public class ShareCallback implements ShareTypes.ShareCallback {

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
    // A success on any other platform returns with no toast and no event.
    if (platform == SharePlatform.QQ) {
      fragment.toast(R.string.shared_success);
      Analytics.onEvent(fragment.getContext(),"event_id_share_app_success");
      return;
    }
  }
}
