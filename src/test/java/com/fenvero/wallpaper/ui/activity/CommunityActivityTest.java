/*
 * Drives CommunityActivity under Robolectric with every WebView replaced by PostingWebView, so the
 * request the activity sends for its page can be read back. The first test follows one screen
 * through its life: the opening POST of a clientInfo body, a pull-to-refresh reload, the error
 * status with tap-to-retry, and Back walking the WebView history before the screen closes. The
 * second test checks that a link with an app scheme is consumed by the WebViewClient and leaves
 * the screen open. Both tests add an external storage directory before building the activity.
 */
package com.fenvero.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.widget.BrowserView;
import com.fenvero.wallpaper.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommunityActivityTest.PostingWebView.class)
public class CommunityActivityTest {

    /** A WebView that keeps what it was asked to POST. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Set only by postUrl. If the activity never posts, it stays null and decoding the body
         * below throws instead of failing an assertion.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Test
    public void postsDeviceInfoRefreshesRetriesAndWalksBack() {
        ShadowEnvironment.addExternalDir("sdcard");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class)
                .putExtra("url", "https://example.com/topic").putExtra("title", "Community");
        // setup() runs create, start and resume, and the POST is expected to have happened by
        // then.
        CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class, intent).setup().get();
        BrowserView browser = activity.findViewById(R.id.wv_browser_view);
        // Shadow.extract returns a PostingWebView because the class-level @Config registers that
        // shadow for WebView.
        PostingWebView web = Shadow.extract(browser);

        assertEquals("https://example.com/topic", web.postedUrl);
        String body = new String(web.postedData, StandardCharsets.UTF_8);
        // The body is passed as the message so a failure prints the whole posted text; it must
        // begin with the clientInfo form field holding a JSON object and contain both quoted keys.
        assertTrue(body, body.startsWith("clientInfo={") && body.contains("\"设备品牌\"") && body.contains("\"应用版本\""));

        // Pull to refresh reloads the page.
        ((SmartRefreshLayout) activity.findViewById(R.id.sl_browser_refresh)).autoRefresh();
        // Advances the main looper's clock by three seconds so the refresh and any delayed work
        // run; exactly one reload is expected from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, web.getReloadInvocations());

        // A failed load shows the error; tapping it reloads; a finished page hides it.
        web.getWebViewClient().onReceivedError(browser, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://example.com/topic");
        shadowOf(Looper.getMainLooper()).idle();
        StatusLayout status = activity.getStatusLayout();
        // The hint is taken as the status layout's last child, so this relies on the error view
        // being added after the content.
        TextView hint = (TextView) status.getChildAt(status.getChildCount() - 1);
        assertEquals(activity.getString(R.string.status_layout_error), hint.getText().toString());
        hint.performClick();
        // The count is cumulative: one reload from the refresh plus one from the tap.
        assertEquals(2, web.getReloadInvocations());
        // No idling follows, so the hint must be hidden synchronously inside onPageFinished.
        web.getWebViewClient().onPageFinished(browser, "https://example.com/topic");
        assertEquals(View.GONE, hint.getVisibility());

        // Back goes to the previous page while there is one, then closes the screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        web.setCanGoBack(true);
        // onKeyDown is called directly; with history available it must go back once and keep the
        // activity open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        // With no history left, a full down and up pair is dispatched so the default Back handling
        // sees a complete press and finishes the activity.
        activity.dispatchKeyEvent(back);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWeChatLinkWithoutWeChatLeavesThePageOpen() {
        ShadowEnvironment.addExternalDir("sdcard");
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which is how this test runs with no app for the link's scheme.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class).putExtra("url", "https://example.com/topic");
        CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class, intent).setup().get();
        BrowserView browser = activity.findViewById(R.id.wv_browser_view);
        // A true result means the client consumed the URL; the failed launch must not close the
        // page.
        assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "weixin://dl/chat"));
        assertFalse(activity.isFinishing());
    }
}
