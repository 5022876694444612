/*
 * Plain wallpaper screen: reads a WallpaperBean from the intent, previews it, and on confirm
 * applies it as an image or a live wallpaper, with no icon creation.
 */
package com.fenvero.wallpaper.wallpaper.ui.activity;

import android.view.View;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.http.response.WallpaperBean;

import app.core.common.event.Analytics;

public final class WallpaperSetterActivity extends WallpaperSetterBaseActivity{


    @Override
    public int getLayoutId() {
        return R.layout.activity_wallpaper_setter;
    }

    @Override
    public void initView() {
        imageView = findViewById(R.id.iv_wallpaper);
        videoView = findViewById(R.id.jz_video);
        submitButton = findViewById(R.id.btn_wallpaper_setter);
        setOnClickListener(R.id.btn_wallpaper_setter);
        // Passing false for the dark font gives light status bar icons over the wallpaper preview.
        getStatusBarConfig().statusBarDarkFont(false).init();
    }

    @Override
    public void initData() {
        WallpaperBean wallpaper = getIntent().getParcelableExtra(wallpaperInfoKey);
        // A missing extra ends the screen before super.initData runs, so the reward ad is never
        // loaded in that case.
        if (wallpaper == null) {
            toast(R.string.page_parameter_error);
            finish();
            return;
        }
        final String name = wallpaper.getName();
        setTitle(name);

        initWallpaper(wallpaper.getUrl(), name);
        // Unlike ThemeActivity, super runs last here, after initWallpaper has set the wallpaperId
        // that the ad callbacks save unlock state under.
        super.initData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_wallpaper_setter) {
            // The unlock check is the only gate here; the shortcut and background-start checks in
            // ThemeActivity are absent because no icons are created.
            if (needsUnlock()) {
                submitButton.reset();
                return;
            }
            if (wallpaperType == TYPE_STATIC) {
                applyWallpaper();
                Analytics.onEvent(getContext(), "event_id_static_wp_setter", wallpaperUrl);
            } else if (wallpaperType == TYPE_DYNAMIC) {
                if (wallpaperUrl.endsWith("webp") || wallpaperUrl.endsWith("gif")) {
                    applyWallpaper();
                } else {
                    setAsLiveWallpaper();
                }
                Analytics.onEvent(getContext(), "event_id_dynamic_wp_setter", wallpaperUrl);
            }
        }
    }
}
