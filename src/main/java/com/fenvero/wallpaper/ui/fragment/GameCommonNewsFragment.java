/*
 * Shows one paged feed of game news in a pull-to-refresh list. initView reads the type and label
 * arguments and picks the row layout. It also wires refresh to reset pageNum to 1 and load-more to
 * advance it, and both then call loadNews. loadNews writes the request data into the shared
 * EasyConfig parameters, posts GameNewsApi, decodes and parses the page and inserts ad placeholder
 * rows. It then replaces the adapter data for page 1 or appends it for later pages. A failed later
 * page steps pageNum back, and tapping a row opens GameNewsDetailsActivity with that row's fields.
 */
package com.fenvero.wallpaper.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.widget.layout.WrapRecyclerView;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.app.AppFragment;
import com.fenvero.wallpaper.ui.activity.GameNewsDetailsActivity;
import com.fenvero.wallpaper.ui.adapter.GameNewsDetailsAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import app.util.common.ResponseCodec;
import app.util.common.ListUtils;
import app.core.common.event.Analytics;
import app.core.common.http.api.GameNewsApi;
import app.core.common.http.bean.GameNewsItem;
import app.base.core.http.bean.WallpaperPageResult;
import app.core.common.http.bean.RequestParams;
import app.util.config.http.model.HttpData;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public final class GameCommonNewsFragment extends AppFragment<AppActivity> {

    /**
     * Bundle keys that newInstance writes and initView reads back.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_LABEL = "label";
    private int newsType;
    private String label;
    /**
     * Values sent to the server as sortId; TYPE_VIDEO also switches the row layout in initView.
     */
    public static final int TYPE_NEW = 1;
    public static final int TYPE_HOT = 2;
    public static final int TYPE_VIDEO = 3;
    /**
     * One-based page index sent with each request; refresh resets it, load-more raises it, and a
     * failed later page lowers it again.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    private SmartRefreshLayout refreshLayout;
    private WrapRecyclerView recyclerView;
    private GameNewsDetailsAdapter adapter;

    /**
     * Arguments travel in a Bundle so initView can read them back even when the system recreates
     * the fragment.
     */
    public static GameCommonNewsFragment newInstance(int type, String label) {
        GameCommonNewsFragment fragment = new GameCommonNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putString(KEY_LABEL, label);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the request from the current newsType, label, pageNum and pageSize, so callers must
     * set pageNum before calling.
     */
    public void loadNews() {
        final RequestParams params = new RequestParams();
        // The same RequestParams object first collects the search fields as logicData JSON. It
        // then receives that JSON through setLogicData before buildBasicData runs, so these two
        // steps must stay in this order.
        final String logicData = params
                .put("sortId", newsType)
                .put("pageSize", pageSize)
                .put("pageNum", pageNum)
                .put("searchKey", label)
                .toJson();
        final String basicData = params
                .setLogicData(logicData)
                .buildBasicData(getContext());

        // These entries live on the global EasyConfig, which LoginFragment and SearchBaseFragment
        // also overwrite, so they are written right before the post that depends on them.
        EasyConfig.getInstance()
                .addParam("basicData", basicData)
                .addParam("logicData", logicData);

        EasyHttp.post(this)
                .api(new GameNewsApi())
                .request(new HttpCallback<HttpData<String>>(this) {
                    @Override
                    public void onSucceed(HttpData<String> data) {
                        final AppActivity activity = getAttachActivity();
                        // A response that arrives after the activity is gone or finishing is
                        // dropped without touching the views.
                        if (activity == null || activity.isFinishing()) return;

                        final String res = ResponseCodec.decode(data.getData());
                        final List<GameNewsItem> sourceList = new Gson().<WallpaperPageResult<GameNewsItem>>fromJson(
                                res,
                                new TypeToken<WallpaperPageResult<GameNewsItem>>() {
                                }.getType()).getResources();
                        final List<GameNewsItem> list = new ArrayList<>();
                        if (!ListUtils.isEmpty(sourceList)) {
                            for (int i = 0; i < sourceList.size(); i++) {
                                list.add(sourceList.get(i));
                                // The first test matches only index 2 and the second matches
                                // indices 7, 15 and so on. With pageSize 10, a full page of 10
                                // items becomes 12 rows: items 1–3, placeholder, items 4–8,
                                // placeholder, items 9–10. The index restarts at zero for every
                                // page.
                                if ((i < 3 && (i + 1) % 3 == 0) || (i + 1) % 8 == 0) {
                                    final GameNewsItem gameNewsDetails = new GameNewsItem();
                                    // placeholder item after the 3rd and every 8th entry
                                    gameNewsDetails.setType(GameNewsDetailsAdapter.VIEW_TYPE_AD);
                                    list.add(gameNewsDetails);
                                }
                            }
                            // The expanded list is copied back into sourceList so the branches
                            // below work on rows that include the placeholders.
                            sourceList.clear();
                            sourceList.addAll(list);
                        }
                        // Page 1 replaces the adapter contents and replays the fall-down layout
                        // animation. If page 1 comes back empty, setData is skipped and only the
                        // no-more-data state is set, so rows already in the adapter stay.
                        if (pageNum == 1) {
                            if (ListUtils.isEmpty(sourceList)) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                adapter.setData(sourceList);
                                refreshLayout.finishRefresh();
                                recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(
                                        getActivity(),
                                        R.anim.fall_down_layout));
                                recyclerView.scheduleLayoutAnimation();
                            }
                        } else {
                            // An empty later page is the end of the list.
                            if (!ListUtils.isEmpty(sourceList)) {
                                adapter.addData(sourceList);
                                refreshLayout.finishLoadMore();
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // A failed first page only ends the refresh, and pageNum stays at 1.
                        if (pageNum == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            // The failed page is asked for again on the next load-more.
                            pageNum--;
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onStart(Call call) {
                        super.onStart(call);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same fragment key that loadNews passes to EasyHttp.post.
        EasyHttp.cancel(this);
    }

    @Override
    public void initData() {
        loadNews();
    }

    /*
     * {@link AppFragment}
     */

    @Override
    public int getLayoutId() {
        return R.layout.fragment_icon_pack;
    }

    @Override
    public void initView() {
        final Context context = requireContext();
        Bundle arguments = getArguments();
        // Without arguments the method returns before any view is looked up, leaving
        // refreshLayout, recyclerView and adapter null.
        if (arguments == null) {
            return;
        }
        newsType = arguments.getInt(KEY_TYPE);
        label = arguments.getString(KEY_LABEL);
        refreshLayout = findViewById(R.id.srl_icon_list);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more moves to the next page before requesting; onFail undoes the step when
                // that request fails.
                pageNum++;
                loadNews();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts from the first page so the page-1 branch in loadNews replaces
                // the list.
                pageNum = 1;
                loadNews();
            }
        });
        recyclerView = findViewById(R.id.rv_icon_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Video feeds use the video row layout; new and hot feeds share the details layout.
        if (newsType == TYPE_VIDEO) {
            adapter = new GameNewsDetailsAdapter(getAttachActivity(), false, R.layout.item_game_video_news);
        } else {
            adapter = new GameNewsDetailsAdapter(getAttachActivity(), false, R.layout.item_game_news_details);
        }
        adapter.setOnItemClickListener((recyclerView, itemView, position) -> onItemClick(recyclerView, itemView, position));
        recyclerView.setAdapter(adapter);
        // The count check keeps a second spacer footer from being added if initView runs again on
        // the same recycler view.
        if (recyclerView.getFooterViewsCount() == 0) {
            recyclerView.addFooterView(R.layout.fragment_list_space_layout);
        }
    }

    private void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // position indexes adapter rows, and these include the inserted placeholder rows. The
        // feed's type and label and the current pageNum are passed along with the item's fields.
        final GameNewsItem newsDetails = adapter.getItem(position);
        GameNewsDetailsActivity.start(getContext(),
                newsDetails.getId(),
                newsDetails.getTitle(),
                newsDetails.getContent(),
                newsDetails.getCover(),
                newsDetails.getTime(),
                newsType,
                label,
                pageNum);
        // Logs the browse event with this feed's label, which is empty for the hot, video and
        // recommend tabs that GameFragment creates.
        Analytics.onEvent(getContext(), "game_news_details_browse", label);
    }
}
