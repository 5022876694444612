/*
 * Hosts the game news screen: a tab strip over a ViewPager whose pages are GameCommonNewsFragment
 * feeds for hot news, videos, two labelled video searches and recommendations. initView builds the
 * pages, sets the tab mode from the page count and links the tabs to the pager. It then reselects
 * the tab whose title was last saved in preferences. onTabSelected styles the chosen tab, logs it
 * and, once restoring has started, stores its title. With lazy loading, initView may never run,
 * and onDestroy checks for that before undoing the wiring.
 */
package com.fenvero.wallpaper.ui.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.hjq.base.FragmentPagerAdapter;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.app.AppFragment;
import com.fenvero.wallpaper.app.TitleBarFragment;

import app.util.common.prefs.PrefsUtils;
import app.util.common.ui.TabStyleUtils;
import app.core.util.TextUtils2;
import app.core.common.event.Analytics;

import java.util.ArrayList;

public final class GameFragment extends TitleBarFragment<AppActivity>
        implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter<AppFragment<?>> pagerAdapter;
    /**
     * Stays false until restoreSelectedTab runs, so selections made while the pager is being
     * linked are styled and logged but never overwrite the saved title.
     */
    private boolean restoringSelection;

    public static GameFragment newInstance() {
        return new GameFragment();
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Inverts whatever the parent class reports.
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the adapter, pager and listener wiring made in initView, which a lazy page that
        // was never shown has not run.
        if (viewPager == null) {
            return;
        }
        viewPager.setAdapter(null);
        tabLayout.setupWithViewPager(null);
        tabLayout.removeOnTabSelectedListener(this);
    }

    /**
     * {@link TabLayout.OnTabSelectedListener}
     */

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The selected tab gets a styled custom view in the accent color; onTabUnselected removes
        // it so the tab goes back to its default look.
        TabStyleUtils.setTabStyle(getContext(), tab, getResources().getColor(R.color.colorAccent), 16, true);
        if (restoringSelection) {
            PrefsUtils.putString(getContext(), "game_news_type_selected", String.valueOf(tab.getText()));
        }
        Analytics.onEvent(getContext(), "game_news_type_selected", String.valueOf(tab.getText()));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.setCustomView(null);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * {@link TitleBarFragment}
     */

    @Override
    public void initData() {
        setTitle(R.string.home_nav_game_news);
    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tl_home_tab);
        viewPager = findViewById(R.id.vp_home_pager);

        tabLayout.addOnTabSelectedListener(this);

        pagerAdapter = new FragmentPagerAdapter<>(getChildFragmentManager());
        pagerAdapter.addFragment(GameCommonNewsFragment.newInstance(GameCommonNewsFragment.TYPE_HOT, ""), getString(R.string.news_hot));
        pagerAdapter.addFragment(GameCommonNewsFragment.newInstance(GameCommonNewsFragment.TYPE_VIDEO, ""), getString(R.string.news_videos));
        // Each of the two labels becomes a video feed that uses the label as its searchKey and as
        // its tab title.
        for (String item : new ArrayList<String>() {{
            add(getString(R.string.news_lol));
            add(getString(R.string.news_crazy_team));
        }}) {
            pagerAdapter.addFragment(GameCommonNewsFragment.newInstance(GameCommonNewsFragment.TYPE_VIDEO, item), item);
        }
        pagerAdapter.addFragment(GameCommonNewsFragment.newInstance(GameCommonNewsFragment.TYPE_NEW, ""), getString(R.string.news_recommend));

        // With the five pages added above, count is 5, so the tabs scroll. Two to four pages would
        // share the width in fixed mode, and a single page hides the strip.
        final int count = pagerAdapter.getCount();
        if (count <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else if (count > 4) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        viewPager.setAdapter(pagerAdapter);

        // Tabs are rebuilt from the adapter's page titles, which are what restoreSelectedTab later
        // matches against.
        tabLayout.setupWithViewPager(viewPager);

        restoreSelectedTab(tabLayout);
    }

    /**
     * {@link AppFragment}
     */

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game;
    }

    @Override
    public boolean isLazyLoadEnabled() {
        return true;
    }

    /**
     * Selects the tab of the first page whose title equals the saved title, which defaults to the
     * hot tab's title. When no title matches, the pager's current tab stays selected.
     */
    private void restoreSelectedTab(TabLayout tabLayout) {
        // Set before the lookup, so later selections are saved even when no tab is restored here.
        restoringSelection = true;
        if (pagerAdapter == null) {
            return;
        }
        final String selectedTabLabel = PrefsUtils.getString(
                getContext(),
                "game_news_type_selected",
                getString(R.string.news_hot));
        int i = 0;
        for (; i < pagerAdapter.getCount(); i++) {
            final CharSequence label = pagerAdapter.getPageTitle(i);
            if (!TextUtils2.isEmpty(label) && selectedTabLabel.contentEquals((String) label)) {
                final TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab == null) {
                    return;
                }
                tab.select();
                return;
            }
        }
    }
}
