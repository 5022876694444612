/*
 * Shows one category of dynamic wallpapers as a paged two-column grid and opens a full-screen
 * viewer from it. A refresh or load-more sets pageNum and calls loadData. loadData posts the
 * category id and paging to the list API, decodes and parses the reply, and interleaves ad
 * placeholders. It then replaces the adapter's data for page 1 or appends it for later pages. The
 * adapter is created on the first non-empty first page. A tap hands the list to
 * ScrollWallpaperActivity, and the index it returns scrolls the grid back to the item last viewed.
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
import com.fenvero.wallpaper.http.response.DynamicWallpaperBean;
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
import app.core.common.event.Analytics;
import app.util.config.http.model.HttpData;
import app.base.core.http.api.DynamicWallpaperListApi;
import app.core.common.http.bean.RequestParams;
import app.base.core.http.bean.WallpaperPageResult;
import app.util.config.ad.AdConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public final class DynamicWallpaperShowFragment
        extends CreateIconUrlFragment<AppActivity> implements BaseAdapter.OnItemClickListener {

    private static final String SORT_ID_KEY = "sort_id";
    private static final String SORT_NAME_KEY = "sort_name";


    private SmartRefreshLayout refreshLayout;
    private WrapRecyclerView recyclerView;
    /**
     * Null until the first non-empty first page arrives; loadData, onItemClick and onDestroy all
     * test for null before using it.
     */
    private WallpaperShowAdapter<DynamicWallpaperBean> adapter;

    private int sortId;

    /**
     * Packs the category id, its display name and the previously selected tab title into the
     * fragment arguments, which initData reads back.
     */
    public static DynamicWallpaperShowFragment newInstance(int sortId, String sortName, String lastPageTitle) {
        DynamicWallpaperShowFragment fragment = new DynamicWallpaperShowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SORT_ID_KEY, sortId);
        bundle.putString(SORT_NAME_KEY, sortName);
        bundle.putString("lastPageTitle", lastPageTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Paging is 1-based. Refresh resets to 1 and load-more increments before the request, so
     * pageNum always names the page in flight; a failed load-more steps it back.
     */
    private int pageNum = 1;
    /**
     * Items asked for per request; together with AD_INTERVAL it decides how many placeholders each
     * page gets, since interleaving counts within a page.
     */
    private int pageSize = 10;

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
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNum++;
                loadData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNum = 1;
                loadData();
            }
        });
        recyclerView = findViewById(R.id.rv_icon_list);
        // Item change animations are off; the only animation is the fall-down layout animation run
        // when a first page is shown.
        recyclerView.setItemAnimator(null);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        sortId = bundle.getInt(SORT_ID_KEY);
        // The category name goes into lastTitle, which later prefixes the item-click analytics
        // event, and the previous tab title goes into currentTitle.
        lastTitle = bundle.getString(SORT_NAME_KEY);
        currentTitle = bundle.getString("lastPageTitle");
        loadData();
    }


    /**
     * The callbacks read pageNum when they run, not when the request was sent, so a refresh or
     * load-more started before a reply lands changes how that reply is handled.
     */
    private void loadData() {
        // basicData is derived from logicData, so both are rebuilt on each call to carry the page
        // now being asked for.
        String logicData = new RequestParams().put("sortId", sortId).put("pageSize", pageSize).put("pageNum", pageNum).toJson();
        String basicData = new RequestParams().setLogicData(logicData).buildBasicData(getContext());
        // Both strings are set on the shared EasyConfig instance rather than on this request, just
        // before the post that uses them.
        EasyConfig.getInstance()
                .addParam("basicData", basicData)
                .addParam("logicData", logicData);
        EasyHttp.post(this)
                .api(new DynamicWallpaperListApi())
                .request(new HttpCallback<HttpData<String>>(this) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // The failed page is asked for again on the next load-more.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                    }

                    // The refresh or load-more indicator closes as soon as the request starts, not
                    // when data arrives; pageNum 1 means a refresh, anything higher a load-more.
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
                        // Replies that land after the host activity is gone or finishing are
                        // dropped before any view is touched.
                        Activity activity = getAttachActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        String json = ResponseCodec.decode(data.getData());
                        WallpaperPageResult<DynamicWallpaperBean> result = new Gson().fromJson(json, new TypeToken<WallpaperPageResult<DynamicWallpaperBean>>() {
                        }.getType());
                        List<DynamicWallpaperBean> beans = result.getResources();
                        if (!ListUtils.isEmpty(beans)) {
                            // Index i counts within this page, so a placeholder follows every
                            // AD_INTERVAL-th item counting from 1, and the i > 0 test keeps one
                            // from following the first item even when AD_INTERVAL is 1. With an
                            // interval of 5, a 10-item page becomes items 1 to 5, a placeholder,
                            // items 6 to 10, a placeholder.
                            List<DynamicWallpaperBean> newBeans = new ArrayList<>();
                            for (int i = 0; i < beans.size(); i++) {
                                newBeans.add(beans.get(i));
                                if (i > 0 && ((i + 1) % AdConfig.AD_INTERVAL == 0)) {
                                    // The placeholder is built from a freshly obtained Parcel; the
                                    // adapter tells such slots apart through isAdPosition.
                                    newBeans.add(new DynamicWallpaperBean(Parcel.obtain()));
                                }
                            }
                            beans.clear();
                            beans.addAll(newBeans);
                        }
                        // The first page replaces the contents. Later pages append when non-empty
                        // and after an adapter exists; otherwise the list has ended.
                        if (pageNum == 1) {
                            if (ListUtils.isEmpty(beans)) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                if (adapter == null) {
                                    setupRecyclerView(beans);
                                } else {
                                    adapter.setData(beans);
                                }
                                recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.fall_down_layout));
                                recyclerView.scheduleLayoutAnimation();
                            }
                        } else if (!ListUtils.isEmpty(beans) && adapter != null) {
                            adapter.addData(beans);
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                });
    }

    private void setupRecyclerView(List<DynamicWallpaperBean> beans) {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        (adapter = new WallpaperShowAdapter<DynamicWallpaperBean>(getAttachActivity(), 2) {

            @Override
            public String getChannelName() {
                return getString(R.string.wallpaper_dynamic);
            }

            // An item counts as an ad slot when its URL is empty, which is how the placeholders
            // added in onSucceed are recognized.
            @Override
            public boolean isAdPosition(int position) {
                return TextUtils2.isEmpty(getItem(position).getUrl());
            }
        }).setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setData(beans);
        // The header check keeps the two spacer rows and the native ad from being added twice to
        // the same RecyclerView.
        if (recyclerView.getHeaderViewsCount() == 0) {
            recyclerView.addHeaderView(R.layout.fragment_list_space_layout);
            recyclerView.addHeaderView(R.layout.fragment_list_space_layout);
            int horizontalSpace = DisplayUtils2.dp2px(4.0F);
            int verticalSpace = DisplayUtils2.dp2px(8.0F);
            insertNativeAdIfNeeded(recyclerView, horizontalSpace, 0, horizontalSpace, verticalSpace);
        }
    }


    /**
     * Taps are ignored while there is no adapter, no data or no attached activity, and for
     * positions outside the data list.
     */
    @Override
    public void onItemClick(@NonNull RecyclerView recyclerView, @NonNull View itemView, int position) {
        if (adapter == null || ListUtils.isEmpty(adapter.getData())) {
            return;
        }
        if (getAttachActivity() == null) {
            return;
        }
        List<DynamicWallpaperBean> wallpaperBeans = adapter.getData();
        if (ListUtils.isValidIndex(position, wallpaperBeans.size())) {
            DynamicWallpaperBean bean = wallpaperBeans.get(position);
            // This copy of the tapped item is used only to describe it in the analytics event
            // below.
            WallpaperBean wallpaperBean = new WallpaperBean(Parcel.obtain());
            wallpaperBean.setId(bean.getId());
            wallpaperBean.setName(bean.getName());
            wallpaperBean.setImageUrl(bean.getThumbnail());
            wallpaperBean.setUrl(bean.getUrl());
            wallpaperBean.setType(bean.getType());

            // The viewer receives the list toParcelableList builds for the tapped position, and it
            // starts at index 0 of that list.
            ArrayList<Parcelable> list = toParcelableList(wallpaperBeans, position);
            Intent intent = new Intent(getAttachActivity(), ScrollWallpaperActivity.class).putExtra("wallpaper_position", 0)
                    .putParcelableArrayListExtra("wallpaper_list", list);
            // The callback adds the returned index to the tapped position and checks the sum
            // against the data list captured at tap time.
            startActivityForResult(intent, (resultCode, data) -> {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }
                int scroll = data.getIntExtra("wallpaper_position", 0);
                // The returned index is an offset from the clicked item. Clicking 6 and paging 3
                // further scrolls the grid to item 9, after the header rows.
                int selectedPosition = position + scroll;
                if (!ListUtils.isValidIndex(selectedPosition, wallpaperBeans.size())) {
                    return;
                }
                // Header rows come before the data, so their count turns a data index into an
                // adapter position.
                this.recyclerView.scrollToPosition(this.recyclerView.getHeaderViewsCount() + selectedPosition);
            });
            Analytics.onEvent(getContext(), "event_id_dynamic_wp_selected", lastTitle + " : " + wallpaperBean);
        }
    }

    /**
     * Cancels requests tagged with this fragment, then lets the adapter release its ads.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EasyHttp.cancel(this);
        if (adapter != null) {
            adapter.releaseAds();
        }
    }
}
