package com.fenvero.wallpaper.ui.fragment;

import android.content.Context;

import com.fenvero.wallpaper.R;

import d.n.d.l.a_2;
import d.n.d.l.e_2;
import base.core.app.data.model.HttpData;
import base.core.app.event.Analytics;

/**
 * Callback for the account logoff request.
 */
public class LogoffCallback extends a_2<HttpData<String>> {
    /**
     * Handles the logoff response. Code 0 clears the login on the fragment; anything else shows
     * the server message and keeps the user logged in.
     */
    private final MineFragment fragment;
    private final Context context;

    public LogoffCallback(final MineFragment fragment, e_2 listener, final Context context) {
        super(listener);
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void P(HttpData<String> response) {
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
    public void n0(Exception e) {
        // super.n0 runs first, then the failure toast; the login stays intact.
        super.n0(e);
        fragment.toast(R.string.account_logout_failed);
    }
}
