/*
 * Keeps the first-run slide-up hint on screen until the user taps it. When the show animation
 * ends, a tap hides the view and stores the given key as true in the default MMKV store. It also
 * clears the download listener, so ScrollWallpaperActivity no longer schedules the hint.
 */
package com.fenvero.wallpaper.wallpaper.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.tencent.mmkv.MMKV;

import core.app.util.SlideUpAnimator;

public class SlideUpAnimationListener extends AnimatorListenerAdapter {

    private final ScrollWallpaperActivity activity;
    private final View slideUpView;
    private final int duration;
    private final String key;

    public SlideUpAnimationListener(final ScrollWallpaperActivity activity,
                                    final View slideUpView, final int duration,
                                    final String key) {
        this.activity = activity;
        this.slideUpView = slideUpView;
        this.duration = duration;
        this.key = key;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The tap handler is attached only when the slide-in animation has finished.
        slideUpView.setOnClickListener((v) -> hideSlideUp(slideUpView, duration, key, v));
    }

    private void hideSlideUp(View view, int duration, String key, View v) {
        SlideUpAnimator.hide(view, duration);
        MMKV.defaultMMKV().encode(key, true);
        // Clearing the listener stops later downloads in this activity from scheduling the hint
        // again.
        ScrollWallpaperActivity.getAdapter(activity).getShowTool().setDownloadListener(null);
    }
}
