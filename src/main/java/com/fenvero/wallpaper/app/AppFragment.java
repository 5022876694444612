/*
 * Gives fragments the same toast, loading dialog and request listener calls as AppActivity by
 * forwarding each one to the attached activity. Every call first checks getAttachActivity and
 * silently does nothing when it is null, for example once the fragment is detached. Because the
 * dialog belongs to the activity, a fragment and its host share one loading dialog, and a request
 * started from either one shows it and hides it.
 */
package com.fenvero.wallpaper.app;

import androidx.annotation.StringRes;

import com.hjq.base.BaseFragment;
import com.hjq.http.listener.OnHttpListener;

import okhttp3.Call;

/**
 * The app's fragment base: toasts, the activity's loading dialog, and the request listener that
 * callers pass as this.
 */
public abstract class AppFragment<A extends AppActivity> extends BaseFragment<A> implements OnHttpListener<Object> {

    public void toast(CharSequence text) {
        A activity = getAttachActivity();
        if (activity != null) {
            activity.toast(text);
        }
    }

    public void toast(@StringRes int id) {
        A activity = getAttachActivity();
        if (activity != null) {
            activity.toast(id);
        }
    }

    public void showDialog() {
        showDialog(null);
    }

    public void showDialog(CharSequence message) {
        A activity = getAttachActivity();
        if (activity != null) {
            activity.showDialog(message);
        }
    }

    public void hideDialog() {
        A activity = getAttachActivity();
        if (activity != null) {
            activity.hideDialog();
        }
    }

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
}
