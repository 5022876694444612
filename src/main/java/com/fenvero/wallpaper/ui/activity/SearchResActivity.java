/*
 * Runs a wallpaper search screen with one result page, dynamic or static depending on the
 * TYPE_SEARCH_KEY extra, plus a list of recent keywords kept in prefs as JSON. A keyboard search
 * or a tap on a record posts a SearchEvent on EventBus and moves the keyword to the front of the
 * records. The records are then persisted in the background and the list is hidden, and focusing
 * the input brings the list back. Key presses are offered to the shown page before the activity
 * handles them.
 */
package com.fenvero.wallpaper.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.base.BaseAdapter;
import com.hjq.base.FragmentPagerAdapter;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppFragment;
import com.fenvero.wallpaper.ui.adapter.SearchRecordsAdapter;
import com.fenvero.wallpaper.wallpaper.ui.fragment.SearchDynamicWallpaperFragment;
import com.fenvero.wallpaper.wallpaper.ui.fragment.SearchStaticWallpaperFragment;

import app.core.common.event.SearchEvent;
import base.core.utils.AnimHelper;
import app.util.common.ListUtils;
import app.core.util.TextUtils2;
import app.util.common.prefs.PrefsUtils;
import app.util.common.ui.TabStyleUtils;

import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索壁纸页面
 */
public final class SearchResActivity extends BatchToCreateIconsActivity
        implements TabLayout.OnTabSelectedListener,
        View.OnFocusChangeListener,
        BaseAdapter.OnItemClickListener,
        BaseAdapter.OnChildClickListener {

    /**
     * Prefs key whose value is the JSON array of recent keywords, newest first.
     */
    private static final String SEARCHED_WALLPAPER_KEY = "search_wallpaper_records";

    public static final String TYPE_SEARCH_KEY = "type_search";

    /**
     * 拉取动态壁纸
     */
    public static final int TYPE_DYNAMIC_WALLPAPER = 1;

    /**
     * 拉取静态壁纸
     */
    public static final int TYPE_STATIC_WALLPAPER = 2;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private EditText searchInput;
    private RecyclerView recordsView;
    private int searchType;
    private ViewGroup recordsContainer;
    private FragmentPagerAdapter<AppFragment<?>> pagerAdapter;
    /**
     * Cap on the number of stored keywords, enforced by saveRecord.
     */
    private static final int MAX_RECORDS = 10;
    /**
     * Recreated by each call to showRecords and null until the first one, so the methods that use
     * it depend on initData having run.
     */
    private SearchRecordsAdapter recordsAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_wallpaper;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public void initView() {
        recordsView = findViewById(R.id.rv_search_records);
        recordsContainer = findViewById(R.id.rl_search_records);
        viewPager = findViewById(R.id.vp_search_icon);
        pagerAdapter = new FragmentPagerAdapter<>(getSupportFragmentManager());
        // A missing extra defaults to dynamic; any value other than TYPE_DYNAMIC_WALLPAPER gives
        // the static page.
        searchType = getIntent().getIntExtra(TYPE_SEARCH_KEY, TYPE_DYNAMIC_WALLPAPER);
        if (searchType == TYPE_DYNAMIC_WALLPAPER) {
            pagerAdapter.addFragment(SearchDynamicWallpaperFragment.newInstance(), getString(R.string.wallpaper_dynamic));
        } else {
            pagerAdapter.addFragment(SearchStaticWallpaperFragment.newInstance(), getString(R.string.wallpaper_static));
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.tl_search_icon);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        int count = pagerAdapter.getCount();
        // With the single page added above, the count is 1 and the tabs are hidden; more than four
        // pages would scroll, and two to four would be fixed.
        if (count <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else if (count > 4) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        searchInput = findViewById(R.id.et_search_voice);
        // 默认获取焦点
        searchInput.setOnFocusChangeListener(this);
        searchInput.requestFocus();
        searchInput.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        setOnClickListener(R.id.tv_search_cancel, R.id.iv_clear_records);
    }

    /**
     * 处理输入法搜索按钮
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Other IME actions are ignored; returning false lets the editor's default handling of the
        // action go on.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            final String keyword = v.getText().toString().trim();
            if (TextUtils2.isBlank(keyword)) {
                toast(R.string.enter_keywords_to_search_for_wallpaper);
                // A blank keyword only shows a toast and refocuses the input after 500 ms; nothing
                // is posted or saved.
                postDelayed(this::focusSearchInput, 500L);
            } else {
                // 隐藏输入法
                hideKeyboard(getCurrentFocus());
                searchInput.clearFocus();
                // 发送搜索关键字
                EventBus.getDefault().post(new SearchEvent(keyword));
                // 保存关键字
                List<String> keywordList = recordsAdapter.getData();
                saveRecord(keywordList, keyword);
                // 隐藏搜索记录
                hideRecords();
            }
        }
        return false;
    }

    /**
     * 保存搜索记录
     */
    private void saveRecord(List<String> keywordsList, String keyword) {
        // A null list is ignored and nothing is saved.
        if (keywordsList == null) return;
        // Keeps records unique and newest first, at most MAX_RECORDS. For example, with ten
        // records and a new "cat", index 9 (the oldest) is removed and "cat" is inserted at 0,
        // leaving ten; an existing "cat" is moved from its slot to 0 and the size stays the same.
        if (keywordsList.contains(keyword)) {
            keywordsList.remove(keyword);
        } else if (keywordsList.size() >= MAX_RECORDS) {
            keywordsList.remove(MAX_RECORDS - 1);
        }
        keywordsList.add(0, keyword);
        // Edits the list passed in, then persists it and refreshes the adapter through
        // updateRecords.
        updateRecords(keywordsList);
    }

    private void focusSearchInput() {
        searchInput.requestFocus();
    }

    @Override
    public void initData() {
        showRecords();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewPager.setAdapter(null);
        // Unlinks the tabs from the pager and removes this tab listener, along with the adapter.
        tabLayout.setupWithViewPager(null);
        tabLayout.removeOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The selected tab is restyled in the accent color at size 16; onTabUnselected removes
        // that custom view again.
        TabStyleUtils.setTabStyle(getApplicationContext(), tab, getResources().getColor(R.color.colorAccent), 16, false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.setCustomView(null);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Records are rebuilt from prefs only when the container is not already visible;
            // losing focus does nothing.
            if (recordsContainer.getVisibility() == View.VISIBLE) return;
            showRecords();
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // 检查集合数据是否有效
        List<String> recordsData = recordsAdapter.getData();
        // Checks the position against the current size, so a tap on a position that no longer
        // exists is ignored.
        if (ListUtils.isEmpty(recordsData)) return;
        // 检查索引是否越界
        if (!ListUtils.isValidIndex(position, recordsData.size())) {
            return;
        }
        final String keyword = recordsData.get(position);
        // Puts the keyword in the box with the cursor at its end, then follows the same steps as a
        // keyboard search.
        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
        hideKeyboard(getCurrentFocus());
        searchInput.clearFocus();
        EventBus.getDefault().post(new SearchEvent(keyword));
        // 保存关键字
        saveRecord(recordsData, keyword);
        // 隐藏搜索记录
        hideRecords();
    }

    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {
        if (childView.getId() == R.id.iv_clear_keyword) {
            List<String> recordsData = recordsAdapter.getData();
            if (ListUtils.isEmpty(recordsData) || !ListUtils.isValidIndex(position, recordsData.size())) {
                return;
            }
            // 移除单个搜索关键字
            recordsData.remove(recordsData.get(position));
            updateRecords(recordsData);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search_cancel) {
            finish();
        } else if (v.getId() == R.id.iv_clear_records) {
            // 获取列表数据
            List<String> recordsData = recordsAdapter.getData();
            if (ListUtils.isEmpty(recordsData)) return;
            // Clearing persists an empty JSON array, so the records are still empty when the
            // screen is next opened.
            recordsData.clear();
            updateRecords(recordsData);
        }
    }

    /**
     * 更新本地存储的搜索记录并且刷新 UI
     */
    public void updateRecords(final List<String> keywordsList) {
        // 异步保存搜索记录
        Executors.newCachedThreadPool().execute(() -> persistRecords(SEARCHED_WALLPAPER_KEY, keywordsList));
        // The JSON is written on a pool thread started above, while this refresh runs at once on
        // the calling thread.
        if (recordsAdapter == null) return;
        recordsAdapter.notifyDataSetChanged();
    }

    private void persistRecords(String key, final List list) {
        // Overwrites the whole stored array with the list's current contents.
        PrefsUtils.putString(getContext(), key, new Gson().toJson(list));
    }

    /**
     * 显示搜索记录
     */
    public void showRecords() {
        recordsContainer.setVisibility(View.VISIBLE);
        AnimHelper.fadeIn(recordsContainer, 360, null);
        // A missing key reads as "[]", so a first visit shows an empty list.
        String jsonList = PrefsUtils.getString(getContext(), SEARCHED_WALLPAPER_KEY, "[]");
        List<String> keywordList = new Gson().fromJson(jsonList, new TypeToken<List<String>>() {
        }.getType());
        // Each time the records are shown, a fresh adapter with both click listeners replaces the
        // previous one.
        recordsAdapter = new SearchRecordsAdapter(getContext());
        recordsAdapter.clearData();
        recordsAdapter.setData(keywordList);
        recordsAdapter.setOnItemClickListener(this);
        recordsAdapter.setOnChildClickListener(R.id.iv_clear_keyword, this);
        recordsView.setAdapter(recordsAdapter);
    }

    /**
     * 隐藏搜索记录内容
     */
    public void hideRecords() {
        AnimHelper.fadeOut(recordsContainer, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The shown page gets the key first; the activity's default handling runs only if the page
        // does not consume it.
        if (pagerAdapter.getShowFragment().onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
