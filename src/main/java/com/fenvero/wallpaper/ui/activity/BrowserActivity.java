/*
 * Starts a screen holding a single BrowserFragment for the url passed to start. The fragment goes
 * straight into the window's content view, with no layout of its own.
 */
package com.fenvero.wallpaper.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.ui.fragment.BrowserFragment;

/**
 * One web page, shown by BrowserFragment; a web link tapped there opens in a new one of these.
 */
public final class BrowserActivity extends AppActivity {

    private static final String INTENT_KEY_IN_URL = "url";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class).putExtra(INTENT_KEY_IN_URL, url);
        // Starting an Activity from a context that is not an Activity, such as a service or the
        // application, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
        // After recreation, the fragment manager restores the fragment on its own, so adding only
        // when none is there keeps two from stacking. commitNow adds the fragment before initView
        // returns.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, BrowserFragment.newInstance(getString(INTENT_KEY_IN_URL)))
                    .commitNow();
        }
    }

    @Override
    protected void initData() {
    }
}
