/*
 * Shows a server-side wallpaper category, identified by a sort id argument, as a paged two-column
 * staggered grid with pull-to-refresh and load-more. loadWallpapers builds the request parameters
 * from sortId, pageNum and pageSize, registers them on the shared EasyConfig, and posts the list
 * request. The response is decoded, parsed with Gson and padded with placeholder entries, then
 * either replaces the grid on page 1 or is appended on later pages. The adapter and its layout
 * manager are created only with the first non-empty page 1. pageNum is shared by the refresh
 * callbacks, the request and its success, start and failure handlers; tapping an item opens the
 * detail screen, whose returned index scrolls the grid back.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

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

import d.common.util.screen.DisplayUtils2;
import app.util.common.ListUtils;
import app.util.common.ResponseCodec;
import app.core.util.TextUtils2;
import app.core.common.event.Analytics;
import app.util.config.http.model.HttpData;
import app.common.feature.net.api.WallpaperListRequest;
import app.core.common.http.bean.RequestParams;
import app.base.core.http.bean.WallpaperPageResult;
import app.util.config.ad.AdConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public final class MaterialNoteShowFragment extends CreateIconUrlFragment<AppActivity> implements
        BaseAdapter.OnItemClickListener {


    private static final String SORT_ID_KEY = "sort_id";
    private static final String SORT_NAME_KEY = "sort_name";

    private SmartRefreshLayout refreshLayout;
    private WallpaperShowAdapter<WallpaperBean> adapter;
    private WrapRecyclerView recyclerView;

    /**
     * Category id read from the arguments in initData and sent with every page request; it is 0
     * when the key is missing.
     */
    private int sortId;
    /**
     * Pages are 1-based. Refresh resets to 1 and load-more increments before the request; a
     * failed load-more steps it back.
     */
    private int pageNum = 1;
    private int pageSize = 10;


    public static MaterialNoteShowFragment newInstance(int sortId,String sortName,String title) {
        MaterialNoteShowFragment fragment = new MaterialNoteShowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SORT_ID_KEY, sortId);
        bundle.putString(SORT_NAME_KEY, sortName);
        // The sort name ends up in lastTitle and this title in currentTitle, so these keys must
        // match initData.
        bundle.putString("lastPageTitle", title);
        fragment.setArguments(bundle);
        return fragment;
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
                // Refresh restarts at page 1, which makes the success handler replace the grid's
                // data rather than append to it.
                pageNum = 1;
                loadWallpapers();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNum++;
                loadWallpapers();
            }
        });
        // No layout manager or adapter is set here; setupAdapter attaches them when the first page
        // 1 with items arrives.
        recyclerView = findViewById(R.id.rv_icon_list);
        recyclerView.setItemAnimator(null);
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        sortId = arguments.getInt(SORT_ID_KEY);
        lastTitle = arguments.getString(SORT_NAME_KEY);
        currentTitle = arguments.getString("lastPageTitle");
        // Loads the page held in pageNum, which is 1 on first start.
        loadWallpapers();
    }

    private void loadWallpapers() {
        // logicData is the JSON of the paging fields, and basicData is built around it by
        // RequestParams.
        String logicData = new RequestParams()
                .put("sortId", sortId)
                .put("pageSize", pageSize)
                .put("pageNum", pageNum)
                .toJson();

        String basicData = new RequestParams()
                .setLogicData(logicData)
                .buildBasicData(getContext());

        // Both strings are added as parameters on the shared EasyConfig instance, not on this
        // request object, so each call stores the current page's values there before posting.
        EasyConfig.getInstance()
                .addParam("basicData", basicData)
                .addParam("logicData", logicData);

        EasyHttp.post(this)
                .api(new WallpaperListRequest())
                .request(new HttpCallback<HttpData<String>>(this) {
                    @Override
                    public void onSucceed(HttpData<String> data) {
                        // Responses that arrive after the activity is gone or finishing are
                        // dropped.
                        Activity activity = MaterialNoteShowFragment.this.getAttachActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // The payload is decoded by ResponseCodec before Gson parses it into a
                        // page of WallpaperBean.
                        String json = ResponseCodec.decode(data.getData());
                        WallpaperPageResult<WallpaperBean> result = new Gson()
                                .fromJson(json, new TypeToken<WallpaperPageResult<WallpaperBean>>() {
                                }.getType());

                        List<WallpaperBean> resources = result.getResources();
                        if (!ListUtils.isEmpty(resources)) {
                            // an empty placeholder item is inserted after every AD_INTERVAL entries
                            List<WallpaperBean> list = new ArrayList<>();
                            for (int i = 0; i < resources.size(); i++) {
                                list.add(resources.get(i));
                                // A placeholder follows index i when (i + 1) is a multiple of
                                // AD_INTERVAL. With AD_INTERVAL 5 and 10 items, placeholders follow
                                // items 5 and 10, giving 12 entries. Counting restarts on every
                                // page. The i > 0 guard matters only when AD_INTERVAL is 1.
                                if (i > 0 && ((i + 1) % AdConfig.AD_INTERVAL == 0)) {
                                    list.add(new WallpaperBean(Parcel.obtain()));
                                }
                            }
                            // The padded list is copied back into the result's own list, so the
                            // code below works on resources whether or not padding ran.
                            resources.clear();
                            resources.addAll(list);
                        }
                        // Only page 1 replaces the content. Later pages append, and an empty later
                        // page ends the list.
                        if (pageNum == 1) {
                            // An empty first page adds nothing and marks the list as having no
                            // more data.
                            if (ListUtils.isEmpty(resources)) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                // The first non-empty page 1 creates the adapter and grid; later
                                // refreshes only swap the data.
                                if (adapter == null) {
                                    setupAdapter(resources);
                                } else {
                                    adapter.setData(resources);
                                }
                                recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.fall_down_layout));
                                recyclerView.scheduleLayoutAnimation();
                            }
                        } else if (!ListUtils.isEmpty(resources)) {
                            // If no page 1 has created an adapter yet, later pages are not shown.
                            if (adapter != null) {
                                adapter.addData(resources);
                            }
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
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

                    @Override
                    public void onStart(Call call) {
                        super.onStart(call);
                        // Indicators are closed as soon as the request starts, with pageNum
                        // choosing between refresh and load-more.
                        if (pageNum == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    private void setupAdapter(List<WallpaperBean> resources) {
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(manager);

        adapter = new WallpaperShowAdapter<WallpaperBean>(getAttachActivity(),
                2) {
            // Items with an empty URL are reported as ad positions; getItem indexes the adapter's
            // data, placeholders included.
            @Override
            public boolean isAdPosition(int position) {
                return TextUtils2.isEmpty(getItem(position).getUrl());
            }

            @Override
            public String getChannelName() {
                return getString(R.string.material_note);
            }
        };

        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setData(resources);
        // Two spacer headers are added only once; insertNativeAdIfNeeded then gets 4 dp side
        // spacing, no top spacing for the first item and 8 dp between items, all converted to
        // pixels.
        if (recyclerView.getHeaderViewsCount() == 0) {
            recyclerView.addHeaderView(R.layout.fragment_list_space_layout);
            recyclerView.addHeaderView(R.layout.fragment_list_space_layout);
            int leftSpace = DisplayUtils2.dp2px(4.0F);
            int firstTopSpace = 0;
            int rightSpace = leftSpace;
            int itemSpaceTop = DisplayUtils2.dp2px(8.0F);
            insertNativeAdIfNeeded(recyclerView, leftSpace, firstTopSpace, rightSpace, itemSpaceTop);
        }
    }

    /**
     * The returned "wallpaper_position" is an offset from the tapped item, and the header count is
     * added before scrolling. For example, tapped 3, returned 2 and two spacer headers scroll to
     * adapter position 7. Positions count placeholder entries, since the list is the adapter's
     * data, and out-of-range results are ignored.
     */
    private void onWallpaperResult(int position, List wallpaperBeans, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            int selectedPosition = data.getIntExtra("wallpaper_position", 0) + position;
            if (ListUtils.isValidIndex(selectedPosition, wallpaperBeans.size())) {
                recyclerView.scrollToPosition(recyclerView.getHeaderViewsCount() + selectedPosition);
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (adapter == null || ListUtils.isEmpty(adapter.getData())) {
            return;
        }
        if (getAttachActivity() == null) {
            return;
        }
        // The list includes placeholder entries, so toParcelableList receives them too.
        List<WallpaperBean> list = adapter.getData();
        if (!ListUtils.isValidIndex(position, list.size())) {
            return;
        }
        WallpaperBean bean = list.get(position);
        ArrayList<Parcelable> wallpapers = toParcelableList(list, position);
        // Launches with start index 0 and "material_note" set to true; the result is read relative
        // to position.
        startActivityForResult(
                new Intent(getAttachActivity(), ScrollWallpaperActivity.class)
                        .putExtra("wallpaper_position", 0)
                        .putParcelableArrayListExtra("wallpaper_list", wallpapers)
                        .putExtra("material_note", true),
                (resultCode, data) -> onWallpaperResult(position, list, resultCode, data)
        );
        // The event carries the sort name from lastTitle and the item's string form.
        Analytics.onEvent(getContext(), "event_id_material_note_selected", lastTitle + " : " + bean.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this fragment through EasyHttp.post(this), then
        // releases the adapter's ads if the adapter was ever created.
        EasyHttp.cancel(this);
        if (adapter != null) {
            adapter.releaseAds();
        }
    }
}
