/*
 * Robolectric tests for GameFragment, the game news tab, run against a local WallpaperBackend that
 * is started once for the class and stopped after it. Each test hosts a fresh GameFragment in
 * TestSupport.Host through openGameTab and uses settle() to wait for network answers. The list and
 * adapter helpers go through the ViewPager's FragmentPagerAdapter to reach a tab's RecyclerView
 * and the GameNewsDetailsAdapter that sits first in its ConcatAdapter. The tests cover paging per
 * tab with ad slots, the retry of a failed page, the remembered tab, opening news details, and
 * destroying the host while the fragment was never resumed.
 */
package com.fenvero.wallpaper.ui.fragment;

import static com.fenvero.wallpaper.TestSupport.loadMoreFailingOnce;
import static com.fenvero.wallpaper.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.TestSupport;
import com.fenvero.wallpaper.TestSupport.Host;
import com.fenvero.wallpaper.ui.activity.GameNewsDetailsActivity;
import com.fenvero.wallpaper.ui.adapter.GameNewsDetailsAdapter;
import com.google.android.material.tabs.TabLayout;
import com.hjq.base.FragmentPagerAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.common.http.bean.GameNewsItem;
import backend.WallpaperBackend;
import d.common.util.screen.DisplayUtils2;

/** The game tab against the backend stand-in, hosted as HomeActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {

    /**
     * Shared by every test in the class: created in startBackend before the first test and closed
     * in stopBackend after the last.
     */
    private static WallpaperBackend backend;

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
    public void eachTabListsItsNewsPagesOnAndEnds() {
        ViewPager pager = openGameTab().getView().findViewById(R.id.vp_home_pager);
        // Type 2, 3, 3 + "LOL", 3 + "Crazy Team", 1: rows are the news plus an ad slot after the 3rd and 8th.
        String[] prefixes = {"Hot news", "", "LOL news", "Crazy Team news", "Recommended news"};
        // Worked counts: 12 = 10 news + 2 ads, 11 = 9 + 2, 4 = 3 + 1 and 5 = 4 + 1, since a tab
        // with fewer than 8 news has only the ad after the 3rd.
        int[] rows = {12, 11, 4, 4, 5};
        for (int tab = 0; tab < 5; tab++) {
            // Selecting a tab makes the pager create its page, and settle() waits for that page's
            // first request before the rows are counted.
            pager.setCurrentItem(tab);
            settle();
            GameNewsDetailsAdapter adapter = adapter(pager, tab);
            assertEquals(rows[tab], adapter.getItemCount());
            for (GameNewsItem item : adapter.getData()) {
                // Ad slots carry no title and pass on the type check. The prefix for tab 1 is
                // empty, so any title passes there.
                assertTrue(item.getType() == GameNewsDetailsAdapter.VIEW_TYPE_AD || item.getTitle().startsWith(prefixes[tab]));
            }
            // Video news (type 3, which the labelled tabs share) get the video row: a sized picture.
            int imageWidth = list(pager, tab).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).getLayoutParams().width;
            // Tabs 0 and 4 keep a MATCH_PARENT picture; the video row sets an explicit width of
            // the screen width minus 32 dp.
            assertEquals(tab == 0 || tab == 4 ? ViewGroup.LayoutParams.MATCH_PARENT : DisplayUtils2.screenWidth() - DisplayUtils2.dp2px(32), imageWidth);
        }

        pager.setCurrentItem(0);
        settle();
        // The page fragment's root view is the SmartRefreshLayout that drives load-more and
        // refresh for this tab.
        SmartRefreshLayout refresh = (SmartRefreshLayout) ((FragmentPagerAdapter<?>) pager.getAdapter()).getItem(0).getView();
        GameNewsDetailsAdapter hot = adapter(pager, 0);
        // Page 2 holds the last two hot news; page 3 is empty.
        refresh.autoLoadMore();
        settle();
        // Page 2 adds two news to the 12 rows, giving 14 with no new ad slot, and news 12 lands at
        // index 13.
        assertEquals(14, hot.getItemCount());
        assertEquals("Hot news 12", hot.getItem(13).getTitle());
        refresh.autoLoadMore();
        settle();
        assertEquals(14, hot.getItemCount());
        // After the empty page the layout is flagged as having no more data, so another
        // autoLoadMore returns false.
        assertFalse("no more data", refresh.autoLoadMore());

        refresh.autoRefresh();
        settle();
        // Refresh reloads from page 1, dropping the page 2 rows and going back to 12, and leaves
        // the layout idle.
        assertEquals(12, hot.getItemCount());
        assertEquals(RefreshState.None, refresh.getState());
    }

    @Test
    public void aFailedLoadMoreAsksForThatPageAgain() {
        ViewPager pager = openGameTab().getView().findViewById(R.id.vp_home_pager);
        SmartRefreshLayout refresh = (SmartRefreshLayout) ((FragmentPagerAdapter<?>) pager.getAdapter()).getItem(0).getView();
        // The helper lets one load-more fail before loading again. News 12 at index 13 shows that
        // the next request was for page 2 again rather than page 3.
        loadMoreFailingOnce(refresh);
        assertEquals("Hot news 12", adapter(pager, 0).getItem(13).getTitle());
    }

    @Test
    public void lastChosenTabIsRemembered() {
        ((TabLayout) openGameTab().getView().findViewById(R.id.tl_home_tab)).getTabAt(2).select();
        settle();

        TabLayout tabs = openGameTab().getView().findViewById(R.id.tl_home_tab);
        assertEquals("LOL", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void tappingNewsOpensItsDetails() {
        GameFragment game = openGameTab();
        list(game.getView().findViewById(R.id.vp_home_pager), 0).findViewHolderForAdapterPosition(0).itemView.performClick();

        // The click starts GameNewsDetailsActivity. Replaying that intent into a real activity
        // checks the title and body that the details screen shows for the first hot news.
        Intent intent = shadowOf(game.getActivity()).getNextStartedActivity();
        GameNewsDetailsActivity details = Robolectric.buildActivity(GameNewsDetailsActivity.class, intent).setup().get();
        assertEquals("Hot news 1", ((TextView) details.findViewById(R.id.tv_news_title)).getText().toString());
        assertEquals("Hot news 1: the full story.", ((TextView) details.findViewById(R.id.tv_news_content)).getText().toString());
    }

    @Test
    public void homeClosesWithTheGameTabNeverShown() {
        // HomeActivity's pager creates the page beside the shown one but does not resume it.
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        GameFragment game = GameFragment.newInstance();
        // The existing comment explains the cap at STARTED. Destroying the controller must then
        // complete although the fragment was never resumed.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, game)
                .setMaxLifecycle(game, Lifecycle.State.STARTED).commitNow();

        controller.destroy();
        assertTrue(controller.get().isDestroyed());
    }

    private static GameFragment openGameTab() {
        // A new host every call, so anything a second call finds must come from stored state, not
        // from live views.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        GameFragment game = GameFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, game).commitNow();
        settle();
        return game;
    }

    private static RecyclerView list(ViewPager pager, int tab) {
        return ((FragmentPagerAdapter<?>) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.rv_icon_list);
    }

    private static GameNewsDetailsAdapter adapter(ViewPager pager, int tab) {
        // The tab's RecyclerView holds a ConcatAdapter whose first member is the news adapter; the
        // cast fails if that order changes.
        return (GameNewsDetailsAdapter) ((ConcatAdapter) list(pager, tab).getAdapter()).getAdapters().get(0);
    }
}
