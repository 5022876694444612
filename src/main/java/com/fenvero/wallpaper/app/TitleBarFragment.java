package com.fenvero.wallpaper.app;

import android.view.ViewGroup;

import androidx.annotation.StringRes;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;

/**
 * A fragment with its own status bar settings, applied while it is resumed.
 */
public abstract class TitleBarFragment<A extends AppActivity> extends AppFragment<A> {

    private ImmersionBar statusBarConfig;

    @Override
    public void onResume() {
        super.onResume();
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
        }
    }

    /** Shows the title on the first TitleBar of this fragment's layout, if it has one. */
    public void setTitle(@StringRes int id) {
        TitleBar titleBar = AppActivity.findTitleBar((ViewGroup) getView());
        if (titleBar != null) {
            titleBar.setTitle(id);
        }
    }

    public boolean isStatusBarEnabled() {
        return false;
    }

    public boolean isStatusBarDarkFont() {
        return getAttachActivity().isStatusBarDarkFont();
    }

    public ImmersionBar getStatusBarConfig() {
        if (statusBarConfig == null) {
            statusBarConfig = ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont());
        }
        return statusBarConfig;
    }
}
