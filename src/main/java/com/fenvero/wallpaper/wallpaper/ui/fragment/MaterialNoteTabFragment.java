/*
 * Loads the note-category list over HTTP, turns it into one tab and one pager page per category,
 * and reopens the tab the user last picked. initData posts the request; its callback decodes the
 * body and hands it to parseCategories, which feeds renderCategories, and then caches the decoded
 * JSON in MMKV so a failed request can render the last good list instead. renderCategories builds
 * the adapter, sizes the TabLayout, binds it to the ViewPager and finally calls
 * restoreSelectedTab. The chosen tab title is kept in prefs under "material_note_selected";
 * onTabSelected writes it and restoreSelectedTab reads it.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.base.FragmentPagerAdapter;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.app.AppFragment;
import com.tencent.mmkv.MMKV;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import app.core.common.event.Analytics;
import lib.core.app.http.api.MaterialNoteCategoryApi;
import lib.core.app.http.entity.MaterialNoteCategory;
import app.util.config.http.model.HttpData;
import wallpaper.logging.WallpaperLogger;
import app.util.common.ListUtils;
import app.util.common.ResponseCodec;
import app.core.util.TextUtils2;
import app.util.common.prefs.PrefsUtils;
import app.util.common.ui.TabStyleUtils;

import java.util.List;

import okhttp3.Call;

public final class MaterialNoteTabFragment extends AppFragment<AppActivity>
    implements TabLayout.OnTabSelectedListener {

  public static final String TAG = MaterialNoteTabFragment.class.getSimpleName();
  private TabLayout tabLayout;
  private ViewPager viewPager;

  public FragmentPagerAdapter<AppFragment<?>> pagerAdapter;

  /**
   * Stays false until restoreSelectedTab runs, so the automatic first-tab selection fired while
   * binding the pager does not overwrite the saved title.
   */
  private boolean tabRestored;
  /**
   * Holds the last decoded category JSON under the key "materialNote" for the failure fallback in
   * initData.
   */
  private final MMKV mmkv = MMKV.mmkvWithID("multiple_resource_sort");

  /**
   * 移动到指定的tab
   */
  private void restoreSelectedTab(TabLayout tabLayout) {
    // Set before the null check, so later selections are saved even when no adapter exists.
    tabRestored = true;
    if (pagerAdapter == null) {
      return;
    }
    // 移动选中的tab
    String tabMaterialNote = PrefsUtils.getString(getContext(), "material_note_selected", "");
    // Matches by page title: with duplicate names the first matching index wins, and when nothing
    // matches, the tab chosen by setupWithViewPager stays selected.
    for (int i = 0; i < pagerAdapter.getCount(); i++) {
      CharSequence pageTitle = pagerAdapter.getPageTitle(i);
      if (TextUtils2.isEmpty(pageTitle)) {
        // 标签不能为空
        continue;
      }
      if (tabMaterialNote.contentEquals((String)pageTitle)) {
        // 标签名一样
        TabLayout.Tab tabAt = tabLayout.getTabAt(i);
        if (tabAt != null) {
          tabAt.select();
        }
        break;
      }
    }
  }

  public static MaterialNoteTabFragment newInstance() {
    return new MaterialNoteTabFragment();
  }

  /**
   * 手帐分类
   */
  private void parseCategories(final String response) {
    // Gson returns null for a null response and throws on JSON that is not a list;
    // renderCategories treats null as empty through ListUtils.isEmpty.
    List<MaterialNoteCategory> magazineResourceCategories =
        new Gson()
            .fromJson(response,
                new TypeToken<List<MaterialNoteCategory>>() {
                }.getType());
    renderCategories(magazineResourceCategories);
  }

  /**
   * 手帐分类
   */
  private void renderCategories(final List<MaterialNoteCategory> magazineResourceCategories) {
    if (ListUtils.isEmpty(magazineResourceCategories)) {
      WallpaperLogger.debug(TAG, "renderingData: 手帐分类为空");
      return;
    }
    WallpaperLogger.debug(TAG, "renderingData: 手帐分类可用");
    pagerAdapter = new FragmentPagerAdapter<>(getChildFragmentManager());
    // Falls back to the first category's name when nothing has been saved; every page receives
    // this same title.
    String lastTitle =
        PrefsUtils.getString(getContext(), "material_note_selected",
            magazineResourceCategories.get(0).getName());
    for (int i = 0; i < magazineResourceCategories.size(); i++) {
      MaterialNoteCategory magazineResourceCategory = magazineResourceCategories.get(i);
      pagerAdapter.addFragment(MaterialNoteShowFragment.newInstance(magazineResourceCategory.getId(),
          magazineResourceCategory.getName(), lastTitle),
          magazineResourceCategory.getName());
    }
    int size = pagerAdapter.getCount();
    WallpaperLogger.debug(TAG, "renderingData size: " + size);
    // Example: one category hides the tab bar, three get fixed tabs, six get scrollable tabs.
    if (size <= 1) {
      tabLayout.setVisibility(View.GONE);
      WallpaperLogger.debug(TAG, "renderingData tab: gone");
    } else { //(size > 1)
      if (size > 4) {
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        WallpaperLogger.debug(TAG, "renderingData tab: mode_scrollable");
      } else {
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        WallpaperLogger.debug(TAG, "renderingData tab: mode_fixed");
      }
    }
    // 添加标签切换监听
    tabLayout.addOnTabSelectedListener(this);

    // 设置Pager列表
    viewPager.setAdapter(pagerAdapter);
    // 绑定ViewPager
    tabLayout.setupWithViewPager(viewPager);

    // 移动到指定的tab
    restoreSelectedTab(tabLayout);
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
        .api(new MaterialNoteCategoryApi())
        .request(new HttpCallback<HttpData<String>>(this) {
          @Override
          public void onStart(final Call call) {
            super.onStart(call);
          }

          @Override
          public void onSucceed(final HttpData<String> data) {
            // Parsing runs before caching, so a body that Gson rejects is never stored.
            String magazineResourceResult = ResponseCodec.decode(data.getData());
            parseCategories(magazineResourceResult);
            mmkv.encode("materialNote", magazineResourceResult);
          }

          @Override
          public void onFail(final Exception e) {
            super.onFail(e);
            // With no cached value the default empty array renders nothing.
            parseCategories(mmkv.getString("materialNote", "[]"));
          }
        });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unbinds pager and tabs and cancels requests tagged with this fragment.
    viewPager.setAdapter(null);
    EasyHttp.cancel(this);
    tabLayout.setupWithViewPager(null);
    tabLayout.removeOnTabSelectedListener(this);
  }

  @Override
  public void onTabSelected(final TabLayout.Tab tab) {
    TabStyleUtils.setTabStyle(getContext(), tab, getResources().getColor(R.color.colorPink), 14, false);
    // Skips saving during the selection that setupWithViewPager fires before restoreSelectedTab
    // has run.
    if (tabRestored) {
      PrefsUtils
          .putString(getContext(), "material_note_selected", String.valueOf(tab.getText()));
    }

    Analytics.onEvent(getContext(), "material_note_selected",
        String.valueOf(tab.getText()));
  }

  @Override
  public void onTabReselected(final TabLayout.Tab tab) {

  }

  @Override
  public void onTabUnselected(final TabLayout.Tab tab) {
    // Clears the custom view so the tab returns to its default look once it loses selection.
    tab.setCustomView(null);
  }
}
