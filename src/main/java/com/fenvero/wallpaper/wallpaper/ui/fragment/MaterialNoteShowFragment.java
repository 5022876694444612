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
import com.hjq.base.BaseAdapter;
import com.hjq.widget.layout.WrapRecyclerView;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.http.response.WallpaperBean;
import com.fenvero.wallpaper.ui.fragment.CreateIconUrlFragment;
import com.fenvero.wallpaper.wallpaper.ui.activity.ScrollWallpaperActivity;
import com.fenvero.wallpaper.wallpaper.ui.adapter.WallpaperShowAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.hjq.http.request.PostRequest;
import app.common.util.display.DisplayUtils2;
import app.common.util.ListUtils;
import app.util.common.ResponseCodec;
import app.common.util.TextUtils2;
import app.common.feature.analytics.Analytics;
import app.util.config.http.model.HttpData;
import app.common.feature.net.api.WallpaperListRequest;
import app.core.common.http.bean.RequestParams;
import app.base.core.http.bean.WallpaperPageResult;
import app.common.feature.ad.AdConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * A paged, server-loaded wallpaper list for one sort id, shown in a two-column grid with ad
 * placeholders interleaved.
 */
public final class MaterialNoteShowFragment extends CreateIconUrlFragment<AppActivity> implements
        BaseAdapter.c_2{


    private static final String SORT_ID_KEY = "sort_id";
    private static final String SORT_NAME_KEY = "sort_name";

    private SmartRefreshLayout refreshLayout;
    private WallpaperShowAdapter<WallpaperBean> adapter;
    private WrapRecyclerView recyclerView;

    private int sortId;
    /**
     * Pages are 1-based. Refresh resets to 1 and load-more increments before the request.
     */
    private int pageNum = 1;
    private int pageSize = 10;


    public static MaterialNoteShowFragment newInstance(int sortId,String sortName,String title) {
        MaterialNoteShowFragment fragment = new MaterialNoteShowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SORT_ID_KEY, sortId);
        bundle.putString(SORT_NAME_KEY, sortName);
        // The sort name ends up in lastTitle and this title in currentTitle, so these keys must
        // match x0.
        bundle.putString("lastPageTitle", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int w0() {
        return R.layout.fragment_wallpaper_show;
    }

    @Override
    public void y0() {
        refreshLayout = findViewById(R.id.srl_icon_list);
        refreshLayout.F();
        refreshLayout.N(new d.v.a.a.b.d.h_2() {
            @Override
            public void O(@NonNull d.v.a.a.b.a.f_2 refreshLayout) {
                pageNum = 1;
                loadWallpapers();
            }

            @Override
            public void b0(@NonNull d.v.a.a.b.a.f_2 refreshLayout) {
                pageNum++;
                loadWallpapers();
            }
        });
        recyclerView = findViewById(R.id.rv_icon_list);
        recyclerView.setItemAnimator(null);
    }

    @Override
    public void x0() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        sortId = arguments.getInt(SORT_ID_KEY);
        lastTitle = arguments.getString(SORT_NAME_KEY);
        currentTitle = arguments.getString("lastPageTitle");
        loadWallpapers();
    }

    /**
     * basicData is built from logicData, so logicData must be complete first. Both are sent
     * together.
     */
    private void loadWallpapers() {
        String logicData = new RequestParams()
                .put("sortId", sortId)
                .put("pageSize", pageSize)
                .put("pageNum", pageNum)
                .toJson();

        String basicData = new RequestParams()
                .setLogicData(logicData)
                .buildBasicData(getContext());

        EasyConfig.getInstance()
                .addParam("basicData", basicData)
                .addParam("logicData", logicData);

        ((PostRequest) EasyHttp.post(this)
                .api(new WallpaperListRequest()))
                .request(new HttpCallback<HttpData<String>>(this) {
                    @Override
                    public void onSucceed(HttpData<String> data) {
                        // Responses that arrive after the activity has gone or is finishing are
                        // dropped.
                        Activity activity = MaterialNoteShowFragment.this.v0();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // The payload is decoded before Gson parses it.
                        String json = ResponseCodec.decode(data.getData());
                        WallpaperPageResult<WallpaperBean> result = new Gson()
                                .fromJson(json, new d.j.a.c.a_2<WallpaperPageResult<WallpaperBean>>() {
                                }.getType());

                        List<WallpaperBean> resources = result.getResources();
                        if (!ListUtils.isEmpty(resources)) {
                            // an empty placeholder item is inserted after every adInterval entries
                            List<WallpaperBean> list = new ArrayList<>();
                            for (int i = 0; i < resources.size(); i++) {
                                list.add(resources.get(i));
                                // A placeholder follows index i when (i + 1) is a multiple of
                                // adInterval. With adInterval 5 and 10 items, placeholders follow
                                // items 5 and 10, giving 12 entries. Counting restarts on every
                                // page. The i > 0 guard matters only when adInterval is 1.
                                if (i > 0 && ((i + 1) % AdConfig.adInterval == 0)) {
                                    list.add(new WallpaperBean(Parcel.obtain()));
                                }
                            }
                            // Replaces the response list in place, so the code below sees the list
                            // with placeholders.
                            resources.clear();
                            resources.addAll(list);
                        }
                        // Only page 1 replaces the content. Later pages append, and an empty later
                        // page changes nothing.
                        if (pageNum == 1) {
                            if (ListUtils.isEmpty(resources)) {
                                refreshLayout.n0();
                            } else {
                                if (adapter == null) {
                                    setupAdapter(resources);
                                } else {
                                    adapter.B(resources);
                                }
                                recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.fall_down_layout));
                                recyclerView.scheduleLayoutAnimation();
                            }
                        } else if (!ListUtils.isEmpty(resources)) {
                            if (adapter != null) {
                                adapter.q(resources);
                            }
                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onStart(Call call) {
                        super.onStart(call);
                        // pageNum tells which request just ended: page 1 comes from the initial
                        // load or a refresh, later pages from load-more.
                        if (pageNum == 1) {
                            refreshLayout.t();
                        } else {
                            refreshLayout.X();
                        }
                    }
                });
    }

    /**
     * Called only for the first non-empty first page, so layout manager and adapter are not set
     * until data exists.
     */
    private void setupAdapter(List<WallpaperBean> resources) {
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(manager);

        adapter = new WallpaperShowAdapter<WallpaperBean>(v0(),
                2) {
            @Override
            public boolean isAdPosition(int position) {
                // Any item with an empty url is treated as an ad slot, placeholder or not.
                return TextUtils2.isEmpty(getItem(position).getUrl());
            }

            @Override
            public String getChannelName() {
                return getString(R.string.material_note);
            }
        };

        adapter.o(this);
        recyclerView.setAdapter(adapter);
        adapter.B(resources);
        if (recyclerView.k() == 0) {
            recyclerView.e(R.layout.fragment_list_space_layout);
            recyclerView.e(R.layout.fragment_list_space_layout);
            // Spacing is in pixels converted from dp: 4 dp at the sides, 8 dp between items, 0
            // above the first.
            int leftSpace = DisplayUtils2.dp2px(4.0F);
            int firstTopSpace = 0;
            int rightSpace = leftSpace;
            int itemSpaceTop = DisplayUtils2.dp2px(8.0F);
            insertNativeAdIfNeeded(recyclerView, leftSpace, firstTopSpace, rightSpace, itemSpaceTop);
        }
    }

    /**
     * The returned index is an offset from the tapped position. Results outside the list are
     * ignored.
     */
    private void onWallpaperResult(int position, List wallpaperBeans, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            int selectedPosition = data.getIntExtra("wallpaper_position", 0) + position;
            if (ListUtils.isValidIndex(selectedPosition, wallpaperBeans.size())) {
                recyclerView.scrollToPosition(selectedPosition);
            }
        }
    }

    /**
     * The position includes ad placeholders, and that same list is sent to the detail screen.
     */
    @Override
    public void L(RecyclerView recyclerView, View itemView, int position) {
        if (adapter == null || ListUtils.isEmpty(adapter.v())) {
            return;
        }
        if (v0() == null) {
            return;
        }
        List<WallpaperBean> list = adapter.v();
        if (!ListUtils.isValidIndex(position, list.size())) {
            return;
        }
        WallpaperBean bean = list.get(position);
        ArrayList<Parcelable> list1 = toParcelableList(list, position);
        startActivityForResult(
                new Intent(v0(), ScrollWallpaperActivity.class)
                        .putExtra("wallpaper_position", 0)
                        .putParcelableArrayListExtra("wallpaper_list", list1)
                        .putExtra("material_note", true),
                (resultCode, data) -> onWallpaperResult(position, list, resultCode, data)
        );
        Analytics.onEvent(getContext(), "event_id_material_note_selected", lastTitle + " : " + bean.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EasyHttp.cancel(this);
        // The adapter is still null if no non-empty first page ever arrived.
        if (adapter != null) {
            adapter.releaseAds();
        }
    }
}
