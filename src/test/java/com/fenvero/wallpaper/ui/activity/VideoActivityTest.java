/*
 * Opens VideoActivity with each of its two URL extras and with none. A video URL goes to the
 * player; a page URL is loaded into a WebView placed in the player's container, whose client
 * passes non-web links on to the system; no extra at all gives the parameter error toast.
 */
package com.fenvero.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fenvero.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import cn.jzvd.Jzvd;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private VideoActivity open(String key, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        // A null key leaves the intent without extras, for the error case.
        if (key != null) intent.putExtra(key, url);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheVideoUrl() {
        open(VideoActivity.VIDEO_URL_KEY, "https://example.com/clip.mp4");
        // Jzvd.CURRENT_JZVD is the player that was started, so its data source shows the URL it
        // received.
        assertEquals("https://example.com/clip.mp4", Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl());
    }

    @Test
    public void showsThePageAndHandsOtherLinksOn() {
        VideoActivity activity = open(VideoActivity.VIDEO_HTML_URL_KEY, "https://example.com/video");
        WebView web = (WebView) ((LinearLayout) activity.findViewById(R.id.ll_jz_video)).getChildAt(0);
        assertEquals("https://example.com/video", shadowOf(web).getLastLoadedUrl());
        // The page's dialogs (script alerts, select lists) open in this screen's window.
        assertSame(activity, web.getContext());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // A link with another scheme is consumed and started as a browsable intent that carries
        // the link as its data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
        Intent system = shadowOf(activity).getNextStartedActivity();
        assertEquals("weixin://dl/chat", system.getDataString());
        assertTrue(system.hasCategory(Intent.CATEGORY_BROWSABLE));

        // A web link with an app parameter becomes a market details link for that package id; this
        // launch is read from the application's started list, not the activity's.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/get?app=com.kuaishou.nebula"));
        assertEquals("market://details?id=com.kuaishou.nebula", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void saysSoWithoutUrl() {
        open(null, null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.page_parameter_error),
                ShadowToast.getTextOfLatestToast());
    }
}
