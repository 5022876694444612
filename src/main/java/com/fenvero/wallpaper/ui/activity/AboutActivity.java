/*
 * Shows the about screen, whose only dynamic content is the version line: the about_version string
 * followed by the app's version name.
 */
package com.fenvero.wallpaper.ui.activity;

import android.widget.TextView;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;

import app.config2.info.AppInfo;

public final class AboutActivity extends AppActivity {

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_app_version)).setText(getString(R.string.about_version).concat(AppInfo.getVersionName()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.about_activity;
    }

    /**
     * Nothing is loaded here; the screen's only dynamic text is set in initView.
     */
    @Override
    public void initData() {

    }
}
