/*
 * Hosts WallpaperFragment in a bare activity and drives it through Robolectric against the
 * WallpaperBackend that TestSupport starts once for the class. The single test first shares the
 * app from the share dialog to an installed QQ package, with the share link read from the app
 * config stored in MMKV. It then switches tabs and checks which screens the search and topic
 * entries start. Each read of a started intent removes it, so the order of taps and reads matters.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import static com.fenvero.wallpaper.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.TestSupport;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.ui.activity.CommunityActivity;
import com.fenvero.wallpaper.ui.activity.SearchResActivity;
import com.google.android.material.tabs.TabLayout;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.WallpaperBackend;

@RunWith(RobolectricTestRunner.class)
public class WallpaperFragmentTest {

    /**
     * Shared by every test in the class: set in startBackend and handed back to TestSupport in
     * stopBackend.
     */
    private static WallpaperBackend backend;

    /** A screen that shows the Wallpaper tab. */
    public static class Host extends AppActivity {
        /**
         * Returning 0 gives the host no layout resource of its own. Its only content is the
         * fragment that initView adds.
         */
        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void initView() {
            // commitNow adds the fragment synchronously, so its views exist once setup() returns
            // and can be found through the activity.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, WallpaperFragment.newInstance()).commitNow();
        }

        @Override
        protected void initData() {
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        TestSupport.stopBackend(backend);
    }

    /** Answers to this test's requests are waited for here, so that none reaches the next test. */
    @After
    public void settleRequests() {
        settle();
    }

    @Test
    public void sharesTheAppAndOpensTheSearchOfTheSelectedTabOncePerTap() {
        Application app = RuntimeEnvironment.getApplication();
        // The emulated device gets an external storage directory before the fragment starts, so
        // storage queries made during start-up find one.
        ShadowEnvironment.addExternalDir("sdcard");
        // The config is written before the activity is built, so it is in place when the fragment
        // reads it. The shared text below must contain its shareUrl.
        MMKV.mmkvWithID("appInfo").encode("appConfig", "{\"shareEnabled\":true,"
                + "\"shareUrl\":\"https://example.com/app\",\"topicUrl\":\"https://example.com/topic\"}");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installs a package under QQ's package name so the QQ entry has a target. The sent intent
        // must name this package.
        shadowOf(app.getPackageManager()).installPackage(qq);
        // setup() takes Host through create, start and resume, and initView adds the fragment
        // during that.
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        // Runs the main-looper work queued within the next second of emulated time, before any
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        host.findViewById(R.id.iv_home_share).performClick();
        Dialog share = null;
        // The share dialog is picked out from the other shown dialogs by its QQ entry. If no
        // dialog has that entry, share stays null and the click below throws, which fails the
        // test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tv_share_qq) != null) share = dialog;
        }
        share.findViewById(R.id.tv_share_qq).performClick();
        // getNextStartedActivity removes and returns the latest started intent, so each intent can
        // be read only once.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the failure message, so a mismatch shows what was actually sent.
        assertTrue(text, text.contains(app.getString(R.string.app_name)) && text.contains(app.getString(R.string.share_app_desc))
                && text.contains("https://example.com/app"));
        assertEquals(app.getString(R.string.shared_success), ShadowToast.getTextOfLatestToast());

        ((TabLayout) host.findViewById(R.id.tl_home_tab)).getTabAt(1).select();
        // The two taps come with no clock advance between them, and only one search start is
        // expected.
        host.findViewById(R.id.tv_search_wallpaper).performClick();
        host.findViewById(R.id.tv_search_wallpaper).performClick();
        host.findViewById(R.id.tv_wallpaper_topic).performClick();
        // Started screens come back latest first: the community page, one search (the second tap
        // came too soon and was dropped), nothing else.
        assertEquals(CommunityActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchResActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(SearchResActivity.TYPE_STATIC_WALLPAPER, search.getIntExtra(SearchResActivity.TYPE_SEARCH_KEY, 0));
        // Null here shows that the share intent was already consumed and that nothing else was
        // started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Runs the rest of the activity lifecycle so the host does not outlive the test.
        controller.pause().stop().destroy();
    }
}
