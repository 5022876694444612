/*
 * Robolectric tests for WebActivity that build it from an Intent carrying title and URL extras and
 * then inspect the views it produced. Both tests go through open, read the ll_web container, and
 * expect a single WebView there only when a URL was passed.
 */
package com.fenvero.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;


import com.fenvero.wallpaper.R;
import com.hjq.bar.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * setup() runs create, start and resume, so the activity has read its extras and built its
     * views before any lookup.
     */
    private WebActivity open(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void showsTitleAndLoadsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.TITLE_KEY, "User agreement")
                .putExtra(WebActivity.URL_KEY, "https://example.com/agreement.html");
        WebActivity activity = open(intent);

        TitleBar titleBar = activity.findViewById(R.id.tb_title);
        assertEquals("User agreement", titleBar.getTitle().toString());
        LinearLayout web = activity.findViewById(R.id.ll_web);
        // With a URL the container gets exactly one child, the WebView, and Robolectric's WebView
        // shadow records the last loadUrl argument instead of fetching the page.
        assertEquals(1, web.getChildCount());
        assertEquals("https://example.com/agreement.html", shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void staysEmptyWithoutUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.TITLE_KEY, "User agreement");
        WebActivity activity = open(intent);

        // Without URL_KEY no WebView is attached at all, so the container has no children.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ll_web)).getChildCount());
    }
}
