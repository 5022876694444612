/*
 * Shows one category of wallpaper resources, chosen by the sort id in the arguments, as a
 * two-column staggered grid with pull-to-refresh and load-more. initData reads the arguments and
 * fetches the first page; refresh resets pageNum to 1 and load-more increments it before
 * loadWallpapers runs. That method posts the request, decodes and parses the reply and inserts
 * empty placeholder items for native ads. It then builds or replaces the grid for page 1, or
 * appends later pages. pageNum is the shared state that picks replace or append, and it is stepped
 * back when a later page fails.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.hjq.base.BaseAdapter;
import com.hjq.widget.layout.WrapRecyclerView;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.http.response.WallpaperBean;
import com.fenvero.wallpaper.ui.fragment.CreateIconUrlFragment;
import com.fenvero.wallpaper.wallpaper.ui.activity.ThemeActivity;
import com.fenvero.wallpaper.wallpaper.ui.adapter.WallpaperShowAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.google.gson.reflect.TypeToken;

import app.util.common.ListUtils;
import app.util.common.ResponseCodec;
import app.core.util.TextUtils2;
import d.common.util.screen.DisplayUtils2;
import app.util.config.ad.AdConfig;
import app.core.common.event.Analytics;
import app.util.config.http.api.ResourceListApi;
import app.core.common.http.bean.RequestParams;
import app.base.core.http.bean.WallpaperPageResult;
import app.util.config.http.model.HttpData;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public final class ThemeResFragment extends CreateIconUrlFragment<AppActivity>
        implements BaseAdapter.OnItemClickListener {

    private static final String SORT_ID_KEY = "sort_id";
    private static final String SORT_NAME_KEY = "sort_name";
    private SmartRefreshLayout refreshLayout;
    private WrapRecyclerView recyclerView;
    private WallpaperShowAdapter<WallpaperBean> adapter;

    /**
     * Page 1 means a fresh load that replaces the grid; any higher page is appended to it. A
     * failed load-more steps it back.
     */
    private int pageNum = 1;
    /**
     * Real items asked for per request; ad placeholders are added on top, so a page can hold more
     * entries than this.
     */
    private int pageSize = 10;
    private int sortId;

    /**
     * Stores the category id, its title and the previous page's title as arguments, which initData
     * reads back when the view is set up.
     */
    public static ThemeResFragment newInstance(int sortId, String title, String lastPageTitle) {
        ThemeResFragment fragment = new ThemeResFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SORT_ID_KEY, sortId);
        bundle.putString(SORT_NAME_KEY, title);
        bundle.putString("lastPageTitle", lastPageTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends one request for the current sortId, pageSize and pageNum; pageNum must be set before
     * the call, and the callbacks read it again to tell a refresh from a load-more.
     */
    private void loadWallpapers() {
        String logic = new RequestParams()
                .put("sortId", sortId)
                .put("pageSize", pageSize)
                .put("pageNum", pageNum)
                .toJson();

        String basic = new RequestParams()
                .setLogicData(logic)
                .buildBasicData(getContext());

        // Both strings are set as parameters on the global EasyConfig instance rather than on this
        // single request.
        EasyConfig.getInstance()
                .addParam("basicData", basic)
                .addParam("logicData", logic);

        EasyHttp.post(this)
                .api(new ResourceListApi())
                .request(new HttpCallback<HttpData<String>>(this) {
                    @Override
                    public void onStart(Call call) {
                        super.onStart(call);
                        if (pageNum == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onSucceed(HttpData<String> data) {
                        // The reply is dropped when the activity is gone or finishing, so no views
                        // are touched after it closes.
                        Activity activity = getAttachActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        String decodeResult = ResponseCodec.decode(data.getData());
                        WallpaperPageResult<WallpaperBean> pageData =
                                new Gson()
                                        .fromJson(
                                                decodeResult,
                                                new TypeToken<
                                                        WallpaperPageResult<
                                                                WallpaperBean>>() {}.getType());
                        List<WallpaperBean> list = pageData.getResources();

                        if (!ListUtils.isEmpty(list)) {
                            List<WallpaperBean> expandedList = new ArrayList<>();
                            // For example, with an interval of 3, ten items get placeholders after
                            // the 3rd, 6th and 9th items, giving 13 entries. The i > 0 test only
                            // matters for an interval of 1, where it skips the placeholder after
                            // the first item.
                            for (int i = 0; i < list.size(); i++) {
                                expandedList.add(list.get(i));
                                int index = i + 1;
                                if (i > 0 && index % AdConfig.AD_INTERVAL == 0) {
                                    // empty item as a placeholder after every adInterval entries
                                    WallpaperBean nativeItemData = new WallpaperBean(Parcel.obtain());
                                    expandedList.add(nativeItemData);
                                }
                            }
                            // The expanded list is copied back into the same list object, so the
                            // code below sees the version with placeholders.
                            list.clear();
                            list.addAll(expandedList);
                        }

                        // An empty first page ends paging with no-more-data and leaves the current
                        // grid untouched; otherwise the grid is built once, its data replaced on
                        // later refreshes, and the fall-down animation replayed.
                        if (pageNum == 1) {
                            if (ListUtils.isEmpty(list)) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                if (adapter == null) {
                                    setupRecyclerView(list);
                                } else {
                                    adapter.setData(list);
                                }
                                recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getAttachActivity(), R.anim.fall_down_layout));
                                recyclerView.scheduleLayoutAnimation();
                            }
                        } else if (!ListUtils.isEmpty(list) && adapter != null) {
                            adapter.addData(list);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // The failed page is asked for again on the next load-more.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                    }
                });
    }

    /**
     * Builds the grid and its adapter on the first non-empty page only; later refreshes reuse the
     * adapter through setData. GAP_HANDLING_NONE keeps items from being moved between columns to
     * fill gaps.
     */
    private void setupRecyclerView(List<WallpaperBean> data) {
        if (ListUtils.isEmpty(data)) {
            return;
        }
        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

        adapter =
                new WallpaperShowAdapter<WallpaperBean>(getAttachActivity(), 2) {
                    @Override
                    public String getChannelName() {
                        return getString(R.string.theme);
                    }

                    @Override
                    public boolean isAdPosition(int position) {
                        WallpaperBean bean = getItem(position);
                        return TextUtils2.isEmpty(bean.getUrl());
                    }
                };
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setData(data);
        // Headers and the native ad are added only while the list has no headers, so building the
        // grid again does not stack them; the ad gets 4dp side and 8dp bottom padding.
        if (recyclerView.getHeaderViewsCount() == 0) {
            recyclerView.addHeaderView(R.layout.fragment_list_space_layout);
            recyclerView.addHeaderView(R.layout.fragment_list_space_layout);

            int horizontalPadding = DisplayUtils2.dp2px(4);
            int paddingBottom = DisplayUtils2.dp2px(8);
            insertNativeAdIfNeeded(recyclerView, horizontalPadding, 0, horizontalPadding, paddingBottom);
        }
    }


    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Clicks before any data exists or after the fragment is detached are ignored, and the
        // position is range-checked against the data before the item is read.
        if (adapter == null || ListUtils.isEmpty(adapter.getData()) || getAttachActivity() == null) {
            return;
        }

        if (ListUtils.isValidIndex(position, adapter.getData().size())) {
            WallpaperBean bean = adapter.getItem(position);

            startActivity(new Intent(getAttachActivity(), ThemeActivity.class)
                    .putExtra("wallpaper_info", bean)
                    .putExtra("wallpaper_type", 0));
            Analytics.onEvent(getContext(), "event_id_theme_pre", bean.getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this fragment, then releases the adapter's ads if
        // the grid was ever built.
        EasyHttp.cancel(this);

        if (adapter != null) {
            adapter.releaseAds();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wallpaper_show;
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.srl_icon_list);

        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts from page 1, so its reply replaces the grid.
                pageNum = 1;
                loadWallpapers();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request; onFail steps it back if that page
                // fails.
                pageNum++;
                loadWallpapers();
            }
        });

        recyclerView = findViewById(R.id.rv_icon_list);
        recyclerView.setItemAnimator(null);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        sortId = bundle.getInt(SORT_ID_KEY);
        currentTitle = bundle.getString(SORT_NAME_KEY);
        lastTitle = bundle.getString("lastPageTitle");
        loadWallpapers();
    }
}
