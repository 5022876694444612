/*
 * Base for search result screens. A SearchEvent posted on EventBus, or a pull-to-refresh, runs
 * searchByKeyword, which hides the status view and stores and logs the keyword through
 * setSearchKeyword. doSearch rejects an empty keyword with a toast. Otherwise it writes the
 * request data into the global EasyConfig and posts the given API with the given listener.
 * initView binds the views behind the public fields, and onDestroy removes the EventBus
 * registration along with pending requests.
 */
package com.fenvero.wallpaper.ui.fragment;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.widget.layout.WrapRecyclerView;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.hjq.http.listener.OnHttpListener;
import app.core.util.TextUtils2;
import app.ui.StatusHost;
import app.core.common.event.Analytics;
import app.core.common.event.SearchEvent;
import app.core.common.http.bean.RequestParams;
import d.common.util.screen.DisplayUtils2;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public abstract class SearchBaseFragment extends CreateIconUrlFragment<AppActivity>
        implements StatusHost,
        OnRefreshLoadMoreListener {

    /**
     * Public so subclasses can fill and configure the views that initView finds.
     */
    public SmartRefreshLayout refreshLayout;
    public WrapRecyclerView recyclerView;
    /**
     * Last keyword passed to setSearchKeyword; null until the first search.
     */
    public String keyword;

    private StatusLayout statusLayout;

    /** {@link StatusHost} **/

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    /** {@link OnRefreshLoadMoreListener} */

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh repeats the current keyword instead of reading new input.
        searchByKeyword(keyword);
    }

    public void searchByKeyword(String keyword) {
        hideStatus();
        setSearchKeyword(keyword);
    }

    /**
     * Overrides must call super so the keyword field is updated and the search is logged.
     */
    @CallSuper
    public void setSearchKeyword(String keyword) {
        this.keyword = keyword;
        Analytics.onEvent(getContext(), "event_id_search_key", keyword);
    }

    public void doSearch(String keyword, IRequestApi request, OnHttpListener<?> listener) {
        // An empty or null keyword stops here with a prompt and no request, which also covers a
        // refresh before any search.
        if (TextUtils2.isEmpty(keyword)) {
            toast(R.string.please_input_key_to_search);
            return;
        }
        // Two separate RequestParams objects are used: one serialises only searchKey, and the
        // other carries that JSON as logicData while basicData is built.
        final String logicData = new RequestParams()
                .put("searchKey", keyword)
                .toJson();
        final String basicData = new RequestParams()
                .setLogicData(logicData)
                .buildBasicData(getContext());

        // Shared global entries that other fragments overwrite too, so they are set immediately
        // before the post.
        EasyConfig.getInstance()
                .addParam("basicData", basicData)
                .addParam("logicData", logicData);

        EasyHttp.post(this)
                .api(request)
                .request(listener);
    }

    /**
     * Arguments are in dp and converted to pixels; the cast requires the recycler's layout params
     * to be SmartRefreshLayout.LayoutParams.
     */
    public void setRecyclerMargins(int left, int top, int right, int bottom) {
        final SmartRefreshLayout.LayoutParams layoutParams = (SmartRefreshLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.setMargins(DisplayUtils2.dp2px(left), DisplayUtils2.dp2px(top), DisplayUtils2.dp2px(right), DisplayUtils2.dp2px(bottom));
    }

    /** {@link CreateIconUrlFragment} **/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EasyHttp.cancel(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the search may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SearchEvent event) {
        searchByKeyword(event.getKeyword());
    }

    /** {@link AppFragment} **/

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_res;
    }

    @Override
    @CallSuper
    public void initView() {
        // Subclasses that override initView must call super first, otherwise these fields stay
        // null.
        statusLayout = findViewById(R.id.hl_browser_hint);
        refreshLayout = findViewById(R.id.srl_search_refresh);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView = findViewById(R.id.rv_search_result);
    }

    @Override
    public void initData() {
    }
}
