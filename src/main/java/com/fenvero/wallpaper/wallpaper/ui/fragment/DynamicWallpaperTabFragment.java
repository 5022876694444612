/*
 * Builds the tab pager for dynamic wallpaper categories. initData fetches the category list. A
 * successful reply is decoded, parsed and cached in MMKV, and a failure falls back to that cache;
 * both paths end in setupTabs. setupTabs makes one show fragment per category plus a local-media
 * tab and sizes the tab bar to the tab count. restoreSelectedTab then reselects the tab whose
 * title was saved in prefs, and onTabSelected keeps that saved title current.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.base.FragmentPagerAdapter;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.app.AppFragment;
import com.tencent.mmkv.MMKV;

import app.util.common.ListUtils;
import app.util.common.ResponseCodec;
import app.core.util.TextUtils2;
import app.util.common.prefs.PrefsUtils;
import app.util.common.ui.TabStyleUtils;
import app.core.common.event.Analytics;
import app.util.config.http.model.HttpData;
import app.base.core.http.api.DynamicSortApi;
import app.util.config.http.bean.SortBean;

import java.util.List;

import okhttp3.Call;

public final class DynamicWallpaperTabFragment extends AppFragment<AppActivity>
        implements TabLayout.OnTabSelectedListener {


    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the last successful category JSON under "dynamicWallpaper", read back when the request
     * fails.
     */
    private final MMKV sortCache = MMKV.mmkvWithID("multiple_resource_sort");
    public FragmentPagerAdapter<AppFragment<?>> pagerAdapter;

    /**
     * Stays false while setupWithViewPager makes its first automatic selection, so that pick does
     * not overwrite the saved title before restoreSelectedTab reads it.
     */
    private boolean initialized;

    public static DynamicWallpaperTabFragment newInstance() {
        return new DynamicWallpaperTabFragment();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_icon_tp;
    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tl_home_tab);
        viewPager = findViewById(R.id.vp_home_pager);
    }

    @Override
    public void initData() {
        EasyHttp.post(this)
                .api(new DynamicSortApi())
                .request(new HttpCallback<HttpData<String>>(this) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // With no cache, "[]" parses to an empty list and only the local tab is built.
                        parseSortJson(sortCache.getString("dynamicWallpaper", "[]"));
                    }

                    @Override
                    public void onStart(Call call) {
                        super.onStart(call);
                    }

                    @Override
                    public void onSucceed(HttpData<String> data) {
                        String json = ResponseCodec.decode(data.getData());
                        parseSortJson(json);
                        sortCache.encode("dynamicWallpaper", json);
                    }
                });
    }

    /**
     * Parses a JSON array of categories and passes the result straight to setupTabs, which treats
     * null or empty as no categories.
     */
    private void parseSortJson(String json) {
        Gson gson = new Gson();
        List<SortBean> sorts = gson.fromJson(json, new TypeToken<List<SortBean>>() {
        }.getType());
        setupTabs(sorts);
    }


    /**
     * Rebuilds the pager adapter from scratch. The local tab goes in at index 1, so categories A,
     * B, C give tabs A, Local, B, C. A single category gives only its own tab, since index 1 is
     * never reached, and no categories give only the local tab.
     */
    private void setupTabs(List<SortBean> sorts) {
        pagerAdapter = new FragmentPagerAdapter<>(getChildFragmentManager());
        Context context = getContext();
        if (!ListUtils.isEmpty(sorts)) {
            String name = PrefsUtils.getString(context, "dynamic_wallpaper_selected", sorts.get(0).getName());
            for (int i = 0; i < sorts.size(); i++) {
                if (i == 1) {
                    pagerAdapter.addFragment(LocalMediaShowFragment.newInstance(LocalMediaShowFragment.TYPE_DYNAMIC), getString(R.string.wallpaper_library_local));
                }
                SortBean sort = sorts.get(i);
                pagerAdapter.addFragment(DynamicWallpaperShowFragment.newInstance(sort.getId(), sort.getName(), name), sort.getName());
            }
        } else {
            pagerAdapter.addFragment(LocalMediaShowFragment.newInstance(LocalMediaShowFragment.TYPE_DYNAMIC), getString(R.string.wallpaper_library_local));
        }

        // One tab hides the bar, two to four use fixed mode, and five or more scroll, as four
        // categories plus the local tab do.
        int count = pagerAdapter.getCount();
        if (count <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else if (count > 4) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        tabLayout.addOnTabSelectedListener(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        restoreSelectedTab(tabLayout);
    }


    /**
     * 恢复选中tab之前的选中状态
     */
    private void restoreSelectedTab(TabLayout tabLayout) {
        // Set before the select() below, so this restored pick and every later one are saved by
        // onTabSelected.
        initialized = true;
        if (pagerAdapter == null) {
            return;
        }
        // The empty default never matches because empty titles are skipped, so with nothing saved
        // the pager stays on its first tab.
        String selected = PrefsUtils.getString(getContext(), "dynamic_wallpaper_selected", "");
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            CharSequence pageTitle = pagerAdapter.getPageTitle(i);
            if (TextUtils2.isEmpty(pageTitle)) {
                continue;
            }
            if (!(selected.contentEquals((String) pageTitle))) {
                continue;
            }
            // 切换到对应的页面
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                return;
            }
            tab.select();
            break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        viewPager.setAdapter(null);
        EasyHttp.cancel(this);
        tabLayout.setupWithViewPager(null);
        tabLayout.removeOnTabSelectedListener(this);
    }

    /**
     * Logs an analytics event on every selection, including the automatic and restored ones, but
     * saves the title only once initialized is set.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        TabStyleUtils.setTabStyle(getContext(), tab, getResources().getColor(R.color.colorPink), 14, false);
        if (initialized) {
            PrefsUtils.putString(getContext(), "dynamic_wallpaper_selected", String.valueOf(tab.getText()));
        }
        Analytics.onEvent(getContext(), "dynamic_wallpaper_selected", String.valueOf(tab.getText()));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.setCustomView(null);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
