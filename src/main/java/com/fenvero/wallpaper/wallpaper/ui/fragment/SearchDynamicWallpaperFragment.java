/*
 * Shows a paged, two-column grid of dynamic-wallpaper search results for the keyword held by
 * SearchBaseFragment. setSearchKeyword clears the list and calls onRefresh, which resets pageNum
 * to 1; onLoadMore advances it; both go through loadPage, which posts the keyword and page number
 * as shared request parameters. The success callback decodes and parses the page, inserts ad
 * placeholders at a fixed interval, then replaces the list for page 1 or appends for later pages.
 * Tapping an item opens ScrollWallpaperActivity with the list and logs an analytics event.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.base.BaseAdapter;
import com.hjq.widget.layout.WrapRecyclerView;
import com.fenvero.wallpaper.http.response.DynamicWallpaperBean;
import com.fenvero.wallpaper.http.response.WallpaperBean;
import com.fenvero.wallpaper.ui.fragment.SearchBaseFragment;
import com.fenvero.wallpaper.wallpaper.ui.activity.ScrollWallpaperActivity;
import com.fenvero.wallpaper.wallpaper.ui.adapter.WallpaperShowAdapter;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.util.config.ad.AdConfig;
import app.core.common.event.Analytics;
import lib.core.app.http.api.SearchDynamicWallpaperApi;
import app.base.core.http.bean.WallpaperPageResult;
import app.core.common.http.bean.RequestParams;
import app.util.config.http.model.HttpData;
import app.util.common.ListUtils;
import app.util.common.ResponseCodec;
import app.core.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SearchDynamicWallpaperFragment extends SearchBaseFragment implements BaseAdapter.OnItemClickListener {

  /**
   * 1-based page index; onLoadMore raises it before requesting and onFail lowers it again, so it
   * names the last page requested.
   */
  public int pageNum = 1;
  public int pageSize = 10;
  private WallpaperShowAdapter<DynamicWallpaperBean> adapter;

  private void loadPage() {
    // Serialized to JSON and also folded into basicData, so both strings are derived from the same
    // logicData.
    String logicData = new RequestParams()
        .put("searchKey", keyword)
        .put("pageSize", pageSize)
        .put("pageNum", pageNum)
        .toJson();
    String basicData = new RequestParams()
        .setLogicData(logicData)
        .buildBasicData(getContext());
    // Set as common parameters on the shared EasyConfig instance rather than on this one request
    // object.
    EasyConfig.getInstance()
        .addParam("basicData", basicData)
        .addParam("logicData", logicData);
    EasyHttp.post(this)
        .api(new SearchDynamicWallpaperApi())
        .request(new HttpCallback<HttpData<String>>(this) {
          @Override
          public void onStart(final Call call) {
            super.onStart(call);
            // The refresh or load-more indicator is closed as soon as the request starts, picked
            // by whether this is the first page.
            if (pageNum == 1) {
              refreshLayout.finishRefresh();
            } else {
              refreshLayout.finishLoadMore();
            }
          }

          @Override
          public void onSucceed(final HttpData<String> data) {
            Activity activity = getAttachActivity();
            // Drops the result when the fragment has no live activity, since the views below would
            // be touched after it is gone.
            if (activity == null) {
              return;
            } else if (activity.isFinishing()) {
              return;
            }
            String dataJsonString = ResponseCodec.decode(data.getData());
            Gson gson = new Gson();
            WallpaperPageResult<DynamicWallpaperBean> dynamicWallpapers =
                gson.fromJson(dataJsonString,
                    new TypeToken<WallpaperPageResult<DynamicWallpaperBean>>() {
                    }.getType());
            List<DynamicWallpaperBean> results = dynamicWallpapers.getResources();
            if (!ListUtils.isEmpty(results)) {
              List<DynamicWallpaperBean> list = new ArrayList<>();
              // Example with AD_INTERVAL of 5: ten results become twelve entries, with a
              // placeholder after i = 4 and i = 9. The i > 0 check only matters for an interval of
              // 1, where it stops a placeholder after the first item. The count restarts with each
              // page.
              for (int i = 0; i < results.size(); i++) {
                list.add(results.get(i));
                // 每隔固定数量插入一个广告占位
                if (i > 0
                    && (i + 1) % AdConfig.AD_INTERVAL == 0) {
                  // Built from a freshly obtained Parcel; isAdPosition treats any item with an
                  // empty URL as an ad slot.
                  list.add(new DynamicWallpaperBean(Parcel.obtain()));
                }
              }
              // The WallpaperPageResult list is rewritten in place, so results now includes the
              // placeholders.
              results.clear();
              results.addAll(list);
            }
            // Page 1 replaces the list or shows the empty message; later pages only append, so an
            // empty later page leaves the list unchanged.
            if (pageNum == 1) {
              if (ListUtils.isEmpty(results)) {
                showEmptyText(com.fenvero.wallpaper.R.string.no_relevant_data_found, Color.BLACK);
              } else {
                // 移除加载中
                hideStatus();
                // 设置数据
                adapter.setData(results);
                // 列表加载动画
                recyclerView.setLayoutAnimation(
                    AnimationUtils.loadLayoutAnimation(getActivity(), com.fenvero.wallpaper.R.anim.fall_down_layout));
                recyclerView.scheduleLayoutAnimation();
              }
            } else {
              if (!ListUtils.isEmpty(results)) {
                adapter.addData(results);
              }
            }
          }

          @Override
          public void onFail(final Exception e) {
            super.onFail(e);
            // The failed page is asked for again on the next load-more.
            if (pageNum > 1) {
              --pageNum;
            }
          }
        });
  }

  public static SearchDynamicWallpaperFragment newInstance() {
    return new SearchDynamicWallpaperFragment();
  }

  @Override
  public void onItemClick(final RecyclerView recyclerView, final View itemView, final int position) {
    // Bails out without an adapter, data or attached activity, then bounds-checks the position
    // against the current list.
    if (adapter == null) {
      return;
    } else if (ListUtils.isEmpty(adapter.getData())) {
      return;
    } else if (getAttachActivity() == null) {
      return;
    }
    List<DynamicWallpaperBean> results = adapter.getData();
    if (!ListUtils.isValidIndex(position, results.size())) {
      return;
    }
    DynamicWallpaperBean bean = results.get(position);
    // This copy of id, URL and name is used only to give the analytics event a readable value; the
    // activity receives the list from toParcelableList.
    WallpaperBean wallpaperBean = new WallpaperBean(Parcel.obtain());
    wallpaperBean.setId(bean.getId());
    wallpaperBean.setUrl(bean.getUrl());
    wallpaperBean.setName(bean.getName());
    ArrayList<Parcelable> wallpapers = toParcelableList(results, position);
    startActivityForResult(new Intent(getAttachActivity(), ScrollWallpaperActivity.class)
            .putExtra("wallpaper_position", 0)
            .putParcelableArrayListExtra("wallpaper_list", wallpapers),
        (resultCode, data) -> {
        });
    Analytics.onEvent(getContext(), "event_id_dynamic_wp_selected",
        keyword +
            " : " + wallpaperBean);
  }

  @Override
  public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
    // Resetting to 1 makes the response take the page-1 path, which replaces the list.
    pageNum = 1;
    loadPage();
  }

  @Override
  public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
    // Advanced before the request; onFail takes it back when the request fails.
    ++pageNum;
    loadPage();
  }

  @Override
  public void setSearchKeyword(final String keyword) {
    super.setSearchKeyword(keyword);
    // Clears the old results so they are not shown while the new keyword's first page loads.
    if (adapter != null) {
      adapter.clearData();
    }
    onRefresh(this.refreshLayout);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels requests tagged with this fragment and frees the ads the adapter holds.
    EasyHttp.cancel(this);
    if (null != adapter) {
      adapter.releaseAds();
    }
  }

  @Override
  public void initView() {
    super.initView();
    setRecyclerMargins(12, 0, 12, 0);
    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
        StaggeredGridLayoutManager.VERTICAL);
    // Two vertical columns with gap handling off, so items are not moved between columns to fill
    // gaps.
    layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
    recyclerView
        .setLayoutManager(layoutManager);
    this.adapter =
        new WallpaperShowAdapter<DynamicWallpaperBean>(getAttachActivity(),
            2) {
          @Override
          public String getChannelName() {
            return getString(com.fenvero.wallpaper.R.string.wallpaper_dynamic_search);
          }

          @Override
          public boolean isAdPosition(final int position) {
            // An item counts as an ad slot only by its empty URL, not by its index.
            DynamicWallpaperBean entity = getItem(position);
            return TextUtils2.isEmpty(entity.getUrl());
          }
        };
    adapter.setOnItemClickListener(this);
    recyclerView
        .setItemAnimator(null);
    recyclerView.setAdapter(adapter);
    // Starts with an empty list before the first page arrives.
    adapter.setData(new ArrayList<>());
    recyclerView.setOnHeaderFooterListener(
        new WrapRecyclerView.OnHeaderFooterListener() {

          @Override
          public void onViewDetachedFromWindow(@NonNull final RecyclerView.ViewHolder viewHolder) {

          }

          @Override
          public void onViewAttachedToWindow(@NonNull final RecyclerView.ViewHolder viewHolder) {
            // Header and footer views span both columns; ordinary items keep single-column params.
            ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
              ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
          }
        });
    // Adds the spacer header only once, even if initView runs again on the same list.
    if (recyclerView
        .getHeaderViewsCount() == 0) {
      recyclerView.addHeaderView(com.fenvero.wallpaper.R.layout.fragment_list_space_layout);
    }
  }

}
