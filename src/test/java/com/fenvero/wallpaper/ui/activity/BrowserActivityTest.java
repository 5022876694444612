/*
 * Opens BrowserActivity with the intent its static start builds, then checks three things. The
 * WebView loads the given URL, and a refresh reloads it once. A link followed in the page opens a
 * new BrowserActivity, while the current WebView stays on its page.
 */
package com.fenvero.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fenvero.wallpaper.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void loadsRefreshesAndOpensWebLinksInANewScreen() {
        // start is called with the application context; the intent it launches is picked up from
        // the application's shadow.
        BrowserActivity.start(RuntimeEnvironment.getApplication(), "https://example.com/a");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        WebView web = activity.findViewById(R.id.wv_browser_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://example.com/a", shadow.getLastLoadedUrl());

        ((SmartRefreshLayout) activity.findViewById(R.id.sl_browser_refresh)).autoRefresh();
        // Three seconds of main-looper time lets the refresh run through to the reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, shadow.getReloadInvocations());

        // The scheme is in capitals and is still treated as a web link. The method returns true,
        // so the current WebView does not load it.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "HTTPS://example.com/b"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        // The URL reaches the new screen unchanged, capitals included.
        assertEquals("HTTPS://example.com/b", next.getStringExtra("url"));
        // The current page stays on the first URL.
        assertEquals("https://example.com/a", shadow.getLastLoadedUrl());
    }
}
