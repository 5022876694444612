/*
 * Shows one wallpaper category as a two-column staggered grid with pull-to-refresh and paged
 * load-more. Loads start from initData and from the refresh layout's listeners, and each one sends
 * the sort id, page size and current pageNum to one of two list APIs, chosen by type. Each
 * response is decoded, parsed into a page result and padded with ad placeholder items. Page 1
 * replaces the grid, building the adapter the first time, and later pages are appended. A click
 * opens a scrolling preview, and the index it returns scrolls the grid back; pageNum is the state
 * the listeners and callbacks share.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.base.BaseAdapter;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.layout.WrapRecyclerView;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.http.response.WallpaperBean;
import com.fenvero.wallpaper.ui.fragment.CreateIconUrlFragment;
import com.fenvero.wallpaper.wallpaper.ui.activity.ScrollWallpaperActivity;
import com.fenvero.wallpaper.wallpaper.ui.adapter.WallpaperShowAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import app.util.common.ListUtils;
import app.util.common.ResponseCodec;
import app.core.util.TextUtils2;
import d.common.util.screen.DisplayUtils2;
import app.util.config.ad.AdConfig;
import app.util.config.http.api.AltWallpaperListApi;
import app.util.config.http.api.WallpaperListApi;
import app.core.common.http.bean.RequestParams;
import app.base.core.http.bean.WallpaperPageResult;
import app.util.config.http.model.HttpData;
import app.core.common.event.Analytics;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public final class StaticWallpaperShowFragment
        extends CreateIconUrlFragment<AppActivity>
        implements BaseAdapter.OnItemClickListener {

    /**
     * Bundle keys written by newInstance and read back in initData.
     */
    private static final String SORT_ID_KEY = "sort_id";
    private static final String SORT_NAME_KEY = "sort_name";

    /**
     * 1 selects AltWallpaperListApi; any other value selects WallpaperListApi.
     */
    private int type;

    private int sortId;

    private SmartRefreshLayout refreshLayout;

    private WrapRecyclerView recyclerView;
    /**
     * Null until the first non-empty first page reaches setupAdapter; later-page results are
     * dropped while it is still null.
     */
    private WallpaperShowAdapter<WallpaperBean> adapter;

    /**
     * Starts at 1; refresh sets it back to 1, load-more adds one and a failed load-more takes it
     * back. Callbacks read it to tell a first-page load from a later page.
     */
    private int pageNum = 1;
    /**
     * Sent with every request; ad placeholders are counted within each page, so they do not change
     * how many server items a page holds.
     */
    private int pageSize = 10;
    public int offset = 0;

    /**
     * sortName becomes lastTitle and title becomes currentTitle in initData; both fields belong to
     * the superclass.
     */
    public static StaticWallpaperShowFragment newInstance(
            int sortId, String sortName, String title, int type) {
        StaticWallpaperShowFragment fragment = new StaticWallpaperShowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SORT_ID_KEY, sortId);
        bundle.putString(SORT_NAME_KEY, sortName);
        bundle.putString("lastPageTitle", title);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wallpaper_show;
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        // Without arguments no field is set and no load starts here.
        if (bundle == null) {
            return;
        }

        offset = 0;
        sortId = bundle.getInt(SORT_ID_KEY);
        lastTitle = bundle.getString(SORT_NAME_KEY);
        currentTitle = bundle.getString("lastPageTitle");
        type = bundle.getInt("type");

        this.loadWallpapers();
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.srl_icon_list);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 刷新的时候重置页码
                pageNum = 1;
                loadWallpapers();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // 增加页码
                pageNum++;
                loadWallpapers();
            }
        });

        recyclerView = findViewById(R.id.rv_icon_list);
        recyclerView.setItemAnimator(null);
    }

    private void loadWallpapers() {

        // Built at call time, so pageNum must already hold the page wanted before loadWallpapers
        // runs.
        String logicData = new RequestParams()
                .put("sortId", sortId)
                .put("pageSize", pageSize)
                .put("pageNum", pageNum)
                .toJson();

        String basicData = new RequestParams()
                .setLogicData(logicData)
                .buildBasicData(getContext());

        // These are global EasyHttp parameters, so each load overwrites the values left by the
        // previous request from anywhere in the app.
        EasyConfig.getInstance()
                .addParam("basicData", basicData)
                .addParam("logicData", logicData);

        EasyHttp.post(this)
                .api(type == 1 ? new AltWallpaperListApi() : new WallpaperListApi())
                .request(new HttpCallback<HttpData<String>>(this) {
                    @Override
                    public void onEnd(Call call) {
                        super.onEnd(call);
                        // pageNum is read when the request ends, so a load-more still uses pageNum
                        // > 1 here unless onFail has already moved it back.
                        if (pageNum == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // The failed page is asked for again on the next load-more. Its load-more
                        // is finished here, as onEnd then reads the page before it.
                        if (pageNum > 1) {
                            refreshLayout.finishLoadMore();
                            pageNum--;
                        }
                    }

                    @Override
                    public void onSucceed(HttpData<String> result) {
                        Activity activity = getAttachActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // The payload arrives encoded and must be decoded before Gson can parse
                        // it.
                        String decryptData = ResponseCodec.decode(result.getData());
                        WallpaperPageResult<WallpaperBean> wallpaperResult = new Gson()
                                .fromJson(decryptData, new TypeToken<WallpaperPageResult<WallpaperBean>>() {
                                }.getType());
                        List<WallpaperBean> wallpaperBeans = wallpaperResult.getResources();
                        if (!ListUtils.isEmpty(wallpaperBeans)) {
                            // 每隔固定数量插入一个广告占位项
                            List<WallpaperBean> newData = new ArrayList<>();
                            for (int i = 0; i < wallpaperBeans.size(); i++) {
                                newData.add(wallpaperBeans.get(i));
                                // With an interval of 4, i = 3 and i = 7 match, so a 10-item page
                                // becomes 12 entries with a placeholder after the 4th and 8th
                                // items; the i > 0 test only matters for an interval of 1, where
                                // it skips a placeholder after the first item.
                                if (i > 0 && (i + 1) % AdConfig.AD_INTERVAL == 0) {
                                    // isAdPosition in setupAdapter treats any item with an empty
                                    // url as an ad slot.
                                    newData.add(new WallpaperBean(Parcel.obtain()));
                                }
                            }
                            // The page's own list is refilled in place, so the same reference
                            // handed on below carries the placeholders; it must be mutable.
                            wallpaperBeans.clear();
                            wallpaperBeans.addAll(newData);
                        }
                        if (pageNum == 1) {
                            // 第一页
                            if (ListUtils.isEmpty(wallpaperBeans)) {
                                // An empty first page creates no adapter and leaves any earlier
                                // grid content as it was.
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                // runWhenNotEmpty checks emptiness again and runs applyResources
                                // at once on this thread.
                                StaticWallpaperShowFragment.this.runWhenNotEmpty(
                                        wallpaperBeans, () -> applyResources(wallpaperBeans));
                            }
                        } else {
                            // A later page with no data, or one arriving before the adapter
                            // exists, is dropped: the list has ended.
                            if (ListUtils.isEmpty(wallpaperBeans) || adapter == null) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                return;
                            }
                            // Appended after the current items.
                            adapter.addData(wallpaperBeans);
                        }
                    }

                    // The first call builds the adapter and grid; later calls replace all data.
                    // Either way the fall-down layout animation is replayed over the new items.
                    private void applyResources(List<WallpaperBean> wallpaperBeans) {
                        if (adapter == null) {
                            setupAdapter(wallpaperBeans);
                        } else {
                            adapter.setData(wallpaperBeans);
                        }

                        recyclerView.setLayoutAnimation(
                                AnimationUtils.loadLayoutAnimation(getAttachActivity(), R.anim.fall_down_layout));
                        recyclerView.scheduleLayoutAnimation();
                    }
                });
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Nothing happens before data exists or once the fragment is detached.
        if (adapter == null || ListUtils.isEmpty(adapter.getData()) || getAttachActivity() == null) {
            return;
        }
        List<WallpaperBean> wallpaperBeans = adapter.getData();
        if (ListUtils.isValidIndex(position, wallpaperBeans.size())) {
            WallpaperBean clickItem = wallpaperBeans.get(position);
            ArrayList<Parcelable> wallpapers = toParcelableList(wallpaperBeans, position);

            // The preview always opens at index 0 of the list passed to it; onScrollResult adds
            // the clicked position back.
            Intent intent = new Intent(getAttachActivity(), ScrollWallpaperActivity.class)
                    .putExtra("wallpaper_position", 0)
                    .putParcelableArrayListExtra("wallpaper_list", wallpapers);

            // The callback keeps the position and list from click time, not the adapter's data
            // when the preview returns.
            startActivityForResult(intent, (resultCode, data) ->
                    this.onScrollResult(position, wallpaperBeans, resultCode, data));

            Analytics.onEvent(getContext(), "event_id_static_wp_selected",
                    lastTitle + " : " + clickItem.toString());
        }
    }

    private void onScrollResult(
            int startPosition, List<WallpaperBean> wallpapers, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            int currentIndex = data.getIntExtra("wallpaper_position", 0);
            // Example: the user clicks position 5 and returns at preview index 3, so the grid
            // scrolls to item 8, after the header rows. Out-of-range results are ignored.
            int position = startPosition + currentIndex;
            if (ListUtils.isValidIndex(position, wallpapers.size())) {
                recyclerView.scrollToPosition(recyclerView.getHeaderViewsCount() + position);
            }
        }
    }

    /**
     * Cancelling requests tied to this fragment keeps their callbacks from touching views after
     * destruction; ads held by the adapter are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消网络请求
        EasyHttp.cancel(this);

        if (adapter != null) {
            adapter.releaseAds();
        }
    }

    /**
     * Single-method callback that runWhenNotEmpty runs once a page is known to be non-empty.
     */
    public interface LoadCallback {
        void onLoaded();
    }

    /**
     * Only non-empty data builds the adapter, so the grid never exists empty. GAP_HANDLING_NONE
     * keeps the staggered layout from moving items to fill gaps between the two columns.
     */
    private void setupAdapter(List<WallpaperBean> wallpaperBeans) {
        if (ListUtils.isEmpty(wallpaperBeans)) {
            return;
        }
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WallpaperShowAdapter<WallpaperBean>(getAttachActivity(), 2) {
            @Override
            public String getChannelName() {
                return getString(R.string.wallpaper_static);
            }

            @Override
            public boolean isAdPosition(int position) {
                return TextUtils2.isEmpty(getItem(position).getUrl());
            }
        };
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        adapter.setData(wallpaperBeans);

        // Headers are added only once. Two space headers go first, then insertNativeAdIfNeeded
        // from the base class gets 4dp and 8dp sizes converted to pixels. The header count is what
        // onScrollResult adds when scrolling back.
        if (recyclerView.getHeaderViewsCount() == 0) {
            recyclerView.addHeaderView(R.layout.fragment_list_space_layout);
            recyclerView.addHeaderView(R.layout.fragment_list_space_layout);
            int spaceSize = DisplayUtils2.dp2px(4.0F);
            int bottomSize = DisplayUtils2.dp2px(8.0F);
            insertNativeAdIfNeeded(recyclerView, spaceSize, 0, spaceSize, bottomSize);
        }
    }

    /**
     * A null callback or empty list does nothing; otherwise the callback runs at once.
     */
    private void runWhenNotEmpty(List<WallpaperBean> wallpaperBeans, LoadCallback cb) {
        if (ListUtils.isEmpty(wallpaperBeans) || cb == null) {
            return;
        }
        cb.onLoaded();
    }
}
