/*
 * Builds a tabbed pager of wallpaper categories, one StaticWallpaperShowFragment per category. The
 * type argument picks between two sort APIs. A success parses the decoded JSON into tabs and
 * caches it in MMKV, and a failure rebuilds the tabs from that cache. For type 0 a local-media tab
 * sits in second place, and restricted channels drop some categories. The selected tab's title is
 * saved per type and restored after setup; persistSelection keeps the automatic first selection
 * during the first setup from overwriting the saved title.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import android.content.Context;
import android.os.Bundle;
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
import app.util.config.http.api.AltWallpaperSortApi;
import app.util.config.http.api.WallpaperSortApi;
import app.util.config.http.bean.SortBean;
import app.util.config.http.model.HttpData;
import app.core.common.event.Analytics;
import common.app.utils.ChannelHelper;

import java.util.List;

import okhttp3.Call;

public final class StaticWallpaperTabFragment
        extends AppFragment<AppActivity>
        implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int type;

    /**
     * This MMKV store is shared with ThemeFragment; the two are kept apart only by key
     * ("staticWallpaper" plus the type, and "ThemeSort").
     */
    private final MMKV sortStore = MMKV.mmkvWithID("multiple_resource_sort");

    /**
     * False until selectSavedTab first runs, and onTabSelected saves titles only when it is true.
     */
    private boolean persistSelection;

    public static StaticWallpaperTabFragment newInstance(int type) {
        StaticWallpaperTabFragment fragment = new StaticWallpaperTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_icon_tp;
    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tl_home_tab);
        viewPager = findViewById(R.id.vp_home_pager);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // Without arguments type stays 0, which picks WallpaperSortApi and adds the local tab.
        type = bundle.getInt("type");
    }

    @Override
    public void initData() {
        EasyHttp.post(this).api(type == 1 ? new AltWallpaperSortApi() : new WallpaperSortApi()).request(new HttpCallback<HttpData<String>>(this) {
            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
            }

            @Override
            public void onSucceed(HttpData<String> result) {
                String decrypt = ResponseCodec.decode(result.getData());
                parseSort(decrypt);
                // Cached only after a successful parse, so onFail always rebuilds from the last
                // good response for this type.
                sortStore.encode("staticWallpaper" + type, decrypt);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // With nothing cached, "[]" parses to an empty list and setupTabs builds only the
                // local tab.
                parseSort(sortStore.getString("staticWallpaper" + type, "[]"));
            }
        });
    }

    /**
     * Replaced by a new adapter on every setupTabs call.
     */
    public FragmentPagerAdapter<AppFragment<?>> pagerAdapter;

    private void parseSort(String data) {
        List<SortBean> sorts = new Gson()
                .fromJson(data, new TypeToken<List<SortBean>>() {
                }.getType());
        setupTabs(sorts);
    }

    /**
     * Sets the flag before any early return. Titles are matched exactly against the saved one, and
     * only the first match is selected.
     */
    private void selectSavedTab(TabLayout tl) {
        this.persistSelection = true;
        if (pagerAdapter == null) {
            return;
        }
        final String savedTab = PrefsUtils.getString(getContext(),
                "static_wallpaper_selected" + type, "");
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
            CharSequence title = pagerAdapter.getPageTitle(i);
            if (TextUtils2.isEmpty(title) || !savedTab.contentEquals((String) title)) {
                continue;
            }
            TabLayout.Tab tab = tl.getTabAt(i);
            if (tab == null) {
                return;
            }
            tab.select();
            break;
        }
    }

    /**
     * Never leaves the pager empty: with no sorts, it shows only the local tab.
     */
    private void setupTabs(List<SortBean> sorts) {
        pagerAdapter = new FragmentPagerAdapter<>(getChildFragmentManager());

        Context context = getContext();
        if (!ListUtils.isEmpty(sorts)) {
            // Defaults to the first sort's name and is passed to every child as its
            // "lastPageTitle".
            String lastTitle = PrefsUtils.getString(context,
                    "static_wallpaper_selected" + type, sorts.get(0).getName());
            for (int i = 0; i < sorts.size(); i++) {

                ///
                // 本地资源排在第二个位置
                ///
                if (type == 0 && i == 1) {
                    pagerAdapter.addFragment(
                            LocalMediaShowFragment.newInstance(LocalMediaShowFragment.TYPE_STATIC),
                            getString(R.string.wallpaper_library_local)
                    );
                }

                SortBean sort = sorts.get(i);
                String title = sort.getName();

                // Skipping happens after the local-tab check, so the local tab still goes in
                // second place even if the second sort is dropped.
                if (ChannelHelper.isRestrictedChannel(context)) {
                    if (title.contains("张三三")) {
                        continue;
                    }
                }

                pagerAdapter.addFragment(
                        StaticWallpaperShowFragment.newInstance(sort.getId(), title, lastTitle, type),
                        title
                );
            }
        } else {
            pagerAdapter.addFragment(LocalMediaShowFragment.newInstance(LocalMediaShowFragment.TYPE_STATIC), getString(R.string.wallpaper_library_local));
        }

        int count = pagerAdapter.getCount();
        // 1 tab hides the bar, 2 to 4 tabs are fixed and 5 or more scroll.
        if (count <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else if (count > 4) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        // The listener is added before setupWithViewPager so the first automatic selection gets
        // styled; selectSavedTab must run last, once the tabs exist.
        tabLayout.addOnTabSelectedListener(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        selectSavedTab(tabLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解绑 viewPager 的 adapter
        this.viewPager.setAdapter(null);
        // 取消网络请求
        EasyHttp.cancel(this);
        // 解绑 tabLayout
        this.tabLayout.setupWithViewPager(null);
        this.tabLayout.removeOnTabSelectedListener(this);
    }

    /////////////////////////////////////////////////////////////////////////

    /**
     * {@link TabLayout.OnTabSelectedListener}
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Selected tabs get pink 14sp text; the last argument is false here, while ThemeFragment
        // passes true.
        TabStyleUtils.setTabStyle(getContext(), tab,
                getResources().getColor(R.color.colorPink), 14, false);
        if (persistSelection) {
            PrefsUtils.putString(getContext(),
                    "static_wallpaper_selected" + type, String.valueOf(tab.getText()));
        }

        Analytics.onEvent(getContext(),
                "static_wallpaper_selected", String.valueOf(tab.getText()));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Clearing the custom view drops the style set in onTabSelected, so the tab looks like any
        // other.
        tab.setCustomView(null);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
