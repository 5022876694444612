/*
 * Shows theme categories as title-bar tabs, each one paging a ThemeResFragment. It resets the
 * global request parameters, then fetches the sorts from ThemeSortApi, decodes them and builds the
 * tabs. The decoded JSON is cached under "ThemeSort" in the MMKV store that
 * StaticWallpaperTabFragment also uses, and the tabs are rebuilt from it on failure. The selected
 * tab title is saved under "theme_selected" and restored after setup, with persistSelection
 * working the same way as in the static tab fragment.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.base.FragmentPagerAdapter;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.app.AppFragment;
import com.fenvero.wallpaper.app.TitleBarFragment;
import com.tencent.mmkv.MMKV;

import app.util.common.ListUtils;
import app.util.common.ResponseCodec;
import app.core.util.TextUtils2;
import app.util.common.prefs.PrefsUtils;
import app.util.common.ui.TabStyleUtils;
import app.core.common.http.api.ThemeSortApi;
import app.core.common.http.bean.RequestParams;
import app.util.config.http.bean.SortBean;
import app.util.config.http.model.HttpData;
import app.core.common.event.Analytics;

import java.util.List;

import okhttp3.Call;

public final class ThemeFragment
        extends TitleBarFragment<AppActivity>
        implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Shared with StaticWallpaperTabFragment; only the "ThemeSort" key keeps the entries apart.
     */
    private final MMKV sortStore = MMKV.mmkvWithID("multiple_resource_sort");

    private boolean persistSelection;

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public boolean isStatusBarDarkFont() {
        // Inverts whatever the base class chooses for the status-bar font.
        return !super.isStatusBarDarkFont();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_theme;
    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tl_home_tab);
        viewPager = findViewById(R.id.vp_home_pager);
    }

    @Override
    public void initData() {
        setTitle(R.string.home_nav_theme);
        // Without a catId of its own the request would carry the last theme's one and get icons.
        String logic = new RequestParams().toJson();
        // Replaces the global basicData and logicData left by an earlier list request with ones
        // built from an empty logic payload.
        EasyConfig.getInstance().addParam("basicData", new RequestParams().setLogicData(logic).buildBasicData(getContext())).addParam("logicData", logic);

        EasyHttp.post(this).api(new ThemeSortApi()).request(new HttpCallback<HttpData<String>>(this) {
            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
            }

            @Override
            public void onSucceed(HttpData<String> result) {
                String decrypt = ResponseCodec.decode(result.getData());
                parseSort(decrypt);
                sortStore.encode("ThemeSort", decrypt);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // With nothing cached, "[]" yields an empty list and setupTabs returns without
                // building tabs.
                parseSort(sortStore.getString("ThemeSort", "[]"));
            }
        });
    }

    public FragmentPagerAdapter<AppFragment<?>> pagerAdapter;

    private void parseSort(String data) {
        List<SortBean> sorts = new Gson()
                .fromJson(data, new TypeToken<List<SortBean>>() {
                }.getType());
        setupTabs(sorts);
    }

    /**
     * Sets the flag even when no adapter exists, so later selections are always saved.
     */
    private void selectSavedTab(TabLayout tl) {
        this.persistSelection = true;

        if (this.pagerAdapter == null) {
            return;
        }
        final String savedTab = PrefsUtils.getString(getContext(),
                "theme_selected", "");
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

    private void setupTabs(List<SortBean> sorts) {
        Context context = getContext();

        // An empty list returns before an adapter is made, so the pager stays empty and
        // pagerAdapter keeps any earlier value.
        if (ListUtils.isEmpty(sorts)) {
            return;
        }

        pagerAdapter = new FragmentPagerAdapter<>(getChildFragmentManager());

        // Defaults to the first sort's name and reaches every child as its saved-tab title.
        String lastTitle = PrefsUtils.getString(context,
                "theme_selected", sorts.get(0).getName());
        for (SortBean sort : sorts) {
            String title = sort.getName();
            int sortId = sort.getId();
            // Every sort becomes a tab; there is no local tab and no channel filter here.
            pagerAdapter.addFragment(ThemeResFragment.newInstance(sortId, title, lastTitle), title);
        }

        int count = pagerAdapter.getCount();
        // Same thresholds as the static tab fragment: 1 tab hidden, 2 to 4 fixed, 5 or more
        // scrollable.
        if (count <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else if (count > 4) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        // Listener before setupWithViewPager so the initial selection is styled; selectSavedTab
        // runs last, after the tabs exist.
        tabLayout.addOnTabSelectedListener(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        selectSavedTab(tabLayout);
    }

    @Override
    public void onDestroy() {
        // The pager adapter and tab binding are detached and pending requests cancelled so nothing
        // calls back into destroyed views.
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
        // Accent-coloured 16sp text, with true where the static tab fragment passes false.
        TabStyleUtils.setTabStyle(getContext(), tab,
                getResources().getColor(R.color.colorAccent), 16, true);
        if (persistSelection) {
            PrefsUtils.putString(getContext(),
                    "theme_selected", String.valueOf(tab.getText()));
        }

        Analytics.onEvent(getContext(),
                "theme_selected", String.valueOf(tab.getText()));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Removing the custom view drops the selected styling.
        tab.setCustomView(null);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
