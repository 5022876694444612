/*
 * Handles the server reply to the account logoff request sent by MineFragment. A reply with code 0
 * clears the stored login through the fragment, shows a confirmation toast and records an
 * analytics event. Any other code only shows the server's message. A request failure shows a
 * failure toast.
 */
package com.fenvero.wallpaper.ui.fragment;

import android.content.Context;

import com.fenvero.wallpaper.R;

import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import app.util.config.http.model.HttpData;
import app.core.common.event.Analytics;

/**
 * Callback for the account logoff request.
 */
public class LogoffCallback extends HttpCallback<HttpData<String>> {
    private final MineFragment fragment;
    private final Context context;

    public LogoffCallback(final MineFragment fragment, OnHttpListener listener, final Context context) {
        super(listener);
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onSucceed(HttpData<String> response) {
        // Code 0 is the only success value; any other code returns before the login state is
        // touched.
        if (response.getCode() != 0) {
            // 显示错误信息
            fragment.toast(response.getMessage());
            return;
        }

        // Clear state and UI
        MineFragment.resetLoginStateOf(fragment, context);
        fragment.toast(R.string.account_has_been_logoff);
        Analytics.onEvent(context, "event_id_logoff_account");
    }

    @Override
    public void onFail(Exception e) {
        // super.onFail runs first, then the failure toast; the login stays intact.
        super.onFail(e);
        fragment.toast(R.string.account_logout_failed);
    }
}
