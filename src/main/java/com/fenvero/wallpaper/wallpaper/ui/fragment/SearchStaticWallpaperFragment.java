/*
 * Shows a paged, two-column grid of static-wallpaper search results for the keyword held by
 * SearchBaseFragment. onRefresh resets pageNum to 1 and onLoadMore advances it, both ending in
 * loadPage; setSearchKeyword clears the adapter and starts a refresh. Each successful page is
 * decoded, parsed, padded with ad placeholders at a fixed interval, then set as the whole list on
 * page 1 or appended after it. A tap opens ScrollWallpaperActivity with the results and records
 * the keyword and item in analytics.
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
import lib.core.app.http.api.SearchStaticWallpaperApi;
import app.base.core.http.bean.WallpaperPageResult;
import app.core.common.http.bean.RequestParams;
import app.util.config.http.model.HttpData;
import app.util.common.ListUtils;
import app.util.common.ResponseCodec;
import app.core.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SearchStaticWallpaperFragment extends SearchBaseFragment implements BaseAdapter.OnItemClickListener {

  /**
   * Page index starting at 1; raised by onLoadMore before the request and lowered by onFail when a
   * later page fails.
   */
  public int pageNum = 1;
  public int pageSize = 10;
  private WallpaperShowAdapter<WallpaperBean> adapter;

  private void loadPage() {
    // The same logicData JSON goes out as its own parameter and inside basicData.
    String logicData = new RequestParams()
        .put("searchKey", keyword)
        .put("pageSize", pageSize)
        .put("pageNum", pageNum)
        .toJson();
    String basicData = new RequestParams()
        .setLogicData(logicData)
        .buildBasicData(getContext());
    // Stored on the shared EasyConfig as common parameters, not on the request built below.
    EasyConfig.getInstance()
        .addParam("basicData", basicData)
        .addParam("logicData", logicData);
    EasyHttp.post(this)
        .api(new SearchStaticWallpaperApi())
        .request(new HttpCallback<HttpData<String>>(this) {
          @Override
          public void onStart(final Call call) {
            super.onStart(call);
            // Ends the matching pull indicator at request start: refresh for page 1, load-more
            // otherwise.
            if (pageNum == 1) {
              refreshLayout.finishRefresh();
            } else {
              refreshLayout.finishLoadMore();
            }
          }

          @Override
          public void onSucceed(final HttpData<String> data) {
            Activity activity = getAttachActivity();
            // Stops when the host activity is gone or finishing, before any view is touched.
            if (activity == null) {
              return;
            } else if (activity.isFinishing()) {
              return;
            }
            String dataJsonString = ResponseCodec.decode(data.getData());
            Gson gson = new Gson();
            WallpaperPageResult<WallpaperBean> wallpapers =
                gson.fromJson(dataJsonString,
                    new TypeToken<WallpaperPageResult<WallpaperBean>>() {
                    }.getType());
            List<WallpaperBean> results = wallpapers.getResources();
            if (!ListUtils.isEmpty(results)) {
              List<WallpaperBean> list = new ArrayList<>();
              // Example with AD_INTERVAL of 4: ten results become twelve entries, a placeholder
              // after i = 3 and i = 7. With an interval of 1 the i > 0 test skips the slot after
              // the first item. Counting restarts on each page.
              for (int i = 0; i < results.size(); i++) {
                list.add(results.get(i));
                // 每隔固定数量插入一个广告占位
                if (i > 0
                    && (i + 1) % AdConfig.AD_INTERVAL == 0) {
                  // Placeholder bean from a fresh Parcel; isAdPosition marks entries with an empty
                  // URL as ads.
                  list.add(new WallpaperBean(Parcel.obtain()));
                }
              }
              // results is the list inside the parsed page; clearing and refilling it leaves
              // wallpapers and placeholders together in one list.
              results.clear();
              results.addAll(list);
            }
            // The first page either replaces the grid or shows the no-data text; later pages
            // append only when non-empty.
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

  public static SearchStaticWallpaperFragment newInstance() {
    return new SearchStaticWallpaperFragment();
  }

  @Override
  public void onItemClick(final RecyclerView recyclerView, final View itemView, final int position) {
    // Needs an adapter with data and an attached activity, and a position inside the current list.
    if (adapter == null) {
      return;
    } else if (ListUtils.isEmpty(adapter.getData())) {
      return;
    } else if (getAttachActivity() == null) {
      return;
    }
    List<WallpaperBean> results = adapter.getData();
    if (!ListUtils.isValidIndex(position, results.size())) {
      return;
    }
    // Kept only for the analytics event below; the activity gets the list from toParcelableList.
    WallpaperBean wallpaperBean = results.get(position);
    ArrayList<Parcelable> wallpapers = toParcelableList(results, position);
    startActivityForResult(new Intent(getAttachActivity(), ScrollWallpaperActivity.class)
            .putExtra("wallpaper_position", 0)
            .putParcelableArrayListExtra("wallpaper_list", wallpapers),
        (resultCode, data) -> {
        });
    Analytics.onEvent(getContext(), "event_id_static_wp_selected",
        keyword +
            " : " + wallpaperBean);
  }

  @Override
  public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
    // Back to the first page so the response replaces rather than appends.
    pageNum = 1;
    loadPage();
  }

  @Override
  public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
    // Incremented before the request; onFail takes it back when the request fails.
    ++pageNum;
    loadPage();
  }

  @Override
  public void setSearchKeyword(final String keyword) {
    super.setSearchKeyword(keyword);
    // Old results are dropped before the new keyword's first page is requested.
    if (adapter != null) {
      adapter.clearData();
    }
    onRefresh(this.refreshLayout);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels this fragment's pending requests and releases ads held by the adapter.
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
    // No gap handling, so the staggered grid does not shuffle items between its two columns.
    layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
    recyclerView
        .setLayoutManager(layoutManager);
    this.adapter =
        new WallpaperShowAdapter<WallpaperBean>(getAttachActivity(),
            2) {
          @Override
          public String getChannelName() {
            return getString(com.fenvero.wallpaper.R.string.wallpaper_static_search);
          }

          @Override
          public boolean isAdPosition(final int position) {
            // Ad slots are recognised only by an empty URL, wherever they sit.
            WallpaperBean entity = getItem(position);
            return TextUtils2.isEmpty(entity.getUrl());
          }
        };
    adapter.setOnItemClickListener(this);
    recyclerView
        .setItemAnimator(null);
    recyclerView.setAdapter(adapter);
    // Starts empty until the first page loads.
    adapter.setData(new ArrayList<>());
    recyclerView.setOnHeaderFooterListener(
        new WrapRecyclerView.OnHeaderFooterListener() {
          @Override
          public void onViewDetachedFromWindow(@NonNull final RecyclerView.ViewHolder viewHolder) {

          }

          @Override
          public void onViewAttachedToWindow(@NonNull final RecyclerView.ViewHolder viewHolder) {
            // Makes the header stretch across both columns of the staggered grid.
            ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
              ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
          }
        });
    // Guards against adding a second spacer header if initView runs again.
    if (recyclerView
        .getHeaderViewsCount() == 0) {
      recyclerView.addHeaderView(com.fenvero.wallpaper.R.layout.fragment_list_space_layout);
    }
  }
}
