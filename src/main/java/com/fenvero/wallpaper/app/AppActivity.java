/*
 * The base that every app screen shares for its status bar, back button, toasts and one loading
 * dialog per activity. initActivity wires the title bar's left button to back and applies the
 * status bar config, both found or built lazily and cached. The activity doubles as an
 * OnHttpListener: onStart shows the dialog, onEnd hides it, and onFail toasts the exception's
 * message. Subclasses change the look by overriding isStatusBarEnabled, isStatusBarDarkFont or
 * createStatusBarConfig.
 */
package com.fenvero.wallpaper.app;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.http.listener.OnHttpListener;

import app.lib.toast.ToastUtils;
import okhttp3.Call;

/**
 * The app's activity base: status bar through ImmersionBar, the title bar's back button, toasts,
 * a loading dialog while a request runs, and the request listener that callers pass as this.
 */
public abstract class AppActivity extends BaseActivity implements OnTitleBarListener, OnHttpListener<Object> {

    private ImmersionBar statusBarConfig;
    private ProgressDialog loadingDialog;
    private TitleBar titleBar;

    /**
     * Runs after the base class has set up the content view, so the title bar search can find the
     * layout's views.
     */
    @Override
    protected void initActivity() {
        super.initActivity();
        if (getTitleBar() != null) {
            getTitleBar().setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
        }
    }

    public boolean isStatusBarEnabled() {
        return true;
    }

    public boolean isStatusBarDarkFont() {
        return true;
    }

    /**
     * Built on first use and then reused, so overrides of createStatusBarConfig take effect only
     * before the first call.
     */
    public ImmersionBar getStatusBarConfig() {
        if (statusBarConfig == null) {
            statusBarConfig = createStatusBarConfig();
        }
        return statusBarConfig;
    }

    public ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont());
    }

    /** The first TitleBar in the layout, or null. */
    public TitleBar getTitleBar() {
        // Only a found bar is cached; with none in the layout every call searches the whole view
        // tree again.
        if (titleBar == null) {
            titleBar = findTitleBar(getContentView());
        }
        return titleBar;
    }

    /**
     * Depth-first in child order, so a TitleBar nested in an earlier child wins over a later
     * sibling; returns null when the tree has none.
     */
    static TitleBar findTitleBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TitleBar) {
                return (TitleBar) child;
            }
            if (child instanceof ViewGroup) {
                TitleBar found = findTitleBar((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void onLeftClick(View view) {
        onBackPressed();
    }

    public boolean isActivityDestroyed() {
        return isFinishing() || isDestroyed();
    }

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    public void toast(@StringRes int id) {
        ToastUtils.show(id);
    }

    public void showDialog() {
        showDialog(null);
    }

    /**
     * Does nothing once the activity is finishing or destroyed. The dialog is created once and
     * reused, and it cannot be cancelled by the user, so only hideDialog closes it.
     */
    public void showDialog(CharSequence message) {
        if (isActivityDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public ViewGroup getContentView() {
        return findViewById(android.R.id.content);
    }

    /**
     * onStart and onEnd come as a pair for each request, so the dialog is shown for exactly the
     * request's run.
     */
    @Override
    public void onStart(Call call) {
        showDialog();
    }

    @Override
    public void onSucceed(Object result) {
    }

    @Override
    public void onFail(Exception e) {
        toast(e.getMessage());
    }

    @Override
    public void onEnd(Call call) {
        hideDialog();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity's window goes away, so the dialog does not outlive it.
        hideDialog();
        super.onDestroy();
    }
}
