/*
 * Lists wallpapers found in device storage, static or dynamic according to a fragment argument, in
 * a two-column staggered grid. initData gates everything on the MANAGE_EXTERNAL_STORAGE
 * permission. Without it, a tip view opens a dialog whose confirm requests the permission and,
 * once it is granted, reruns initData. With it, a LocalMediaLoader delivers the full list and a
 * map of named groups to onMediaLoaded, which stores both and hands the list to showMediaList on
 * the main thread. Header views let the user narrow the grid to one group through a selector
 * dialog or, for dynamic media, to a duration range. Tapping an item opens the scrolling detail
 * screen, and the index it returns scrolls the grid back.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.widget.layout.WrapRecyclerView;
import com.hjq.widget.view.RippleView;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.app.AppFragment;
import com.fenvero.wallpaper.mvc.bean.LocalMediaBean;
import com.fenvero.wallpaper.wallpaper.ui.activity.ScrollWallpaperActivity;
import com.fenvero.wallpaper.wallpaper.ui.adapter.LocalMediaShowAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.hjq.permissions.XXPermissions;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.core.common.event.Analytics;
import app.common.feature.media.loader.LocalMediaLoader;
import app.common.feature.permission.PermissionCallback;
import app.pay.dialog.SelectorDialog;
import app.pay.dialog.DurationDialogs;
import app.pay.dialog.MessageDialog;
import app.common.feature.page.local.listener.PermissionDialogListener;
import app.util.common.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.fenvero.wallpaper.ui.fragment.CreateIconUrlFragment.toParcelableList;

public final class LocalMediaShowFragment extends AppFragment<AppActivity>
        implements BaseAdapter.OnItemClickListener {

    private SmartRefreshLayout refreshLayout;
    private WrapRecyclerView recyclerView;
    private LocalMediaShowAdapter adapter;

    private TextView categoryText;
    private TextView blueCategoryText;
    private TextView permissionTip;

    /**
     * Holds TYPE_STATIC or TYPE_DYNAMIC once initData has read the arguments; any other value
     * loads nothing and makes item clicks do nothing.
     */
    private int mediaType = 0;
    private RippleView topRipple;

    /**
     * Full list and per-group lists from the last load. showCategoryDialog needs both and
     * showDurationDialog needs mediaList, and each returns early while its data is null or empty;
     * the adapter may hold one of these exact list instances, which the selector compares by
     * reference.
     */
    private List<LocalMediaBean> mediaList;
    private HashMap<String, List<LocalMediaBean>> mediaGroups;

    /**
     * Built once on first use and reused; each showing replaces its items with a freshly built
     * list.
     */
    private SelectorDialog.Builder categoryDialog;
    /**
     * Last confirmed duration range, used to reopen the picker where it was left; start defaults
     * to 0 and end to 1.
     */
    private int startRange = 0;
    private int endRange = 1;
    private RippleView blueRipple;

    /**
     * The literal key must match MEDIA_TYPE_KEY, which initData reads.
     */
    public static LocalMediaShowFragment newInstance(int mediaType) {
        LocalMediaShowFragment fragment = new LocalMediaShowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type_media_name", mediaType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static final String MEDIA_TYPE_KEY = "type_media_name";
    public static final int TYPE_STATIC = 0;
    public static final int TYPE_DYNAMIC = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wallpaper_show;
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.srl_icon_list);
        // Refresh stays off until initData finds the permission granted; load-more is never
        // enabled in this fragment.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        permissionTip = findViewById(R.id.tv_request_permission);

        recyclerView = findViewById(R.id.rv_icon_list);
        // With no item animator, data swaps rely on the layout animations scheduled after each
        // setData.
        recyclerView.setItemAnimator(null);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps items in the column they were laid out in instead of moving them
        // to close gaps.
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(manager);

        adapter = new LocalMediaShowAdapter(requireContext(), 2);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnHeaderFooterListener(new WrapRecyclerView.OnHeaderFooterListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
                // the first header spans both columns
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                // Only layout position 0 is made full-span; the headers after it keep their
                // default single-column params here.
                if (holder.getLayoutPosition() == 0 && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
                }
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {

            }
        });
    }

    /**
     * Pull-to-refresh reruns the whole permission check and load.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        initData();
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // A missing key yields 0, which is TYPE_STATIC.
        mediaType = arguments.getInt(MEDIA_TYPE_KEY);
        // Refresh is enabled only on this path, so without the permission the grid stays empty and
        // only the tip is shown.
        if (XXPermissions.isGranted(requireContext(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.autoRefresh();
            LocalMediaLoader mediaLoader = new LocalMediaLoader();
            if (mediaType == TYPE_DYNAMIC) {
                // The loader is given onMediaLoaded as its callback, which handles being called on
                // either thread.
                mediaLoader.loadDynamicMedia(requireContext(), this::onMediaLoaded, false);
            } else if (mediaType == TYPE_STATIC) {
                mediaLoader.loadStaticMedia(requireContext(), this::onMediaLoaded, false);
            }
        } else {
            permissionTip.setVisibility(View.VISIBLE);
            // Each tap opens a fresh permission dialog; its confirm ends in
            // requestStoragePermission.
            permissionTip.setOnClickListener(this::showPermissionDialog);
        }
    }

    private void showPermissionDialog(View view) {
        new MessageDialog.Builder(getActivity())
                .setTitle(R.string.common_permission_alert)
                .setMessage(getString(R.string.permission_request_of_storage))
                .setConfirm(R.string.common_permission_goto)
                .setViewGravity(R.id.tv_message_message, Gravity.START)
                .setCancel(R.string.common_cancel)
                .setCancelable(false)
                .setListener(new PermissionDialogListener(this))
                .show();
    }

    private void onPermissionRequestClick(BaseDialog dialog) {
        requestStoragePermission();
    }

    private void onMediaLoaded(List<LocalMediaBean> mediaList, HashMap<String, List<LocalMediaBean>> groups) {
        // Stored before any thread check so the dialogs see the new data even when the UI update
        // is skipped.
        this.mediaList = mediaList;
        this.mediaGroups = groups;
        // On the main thread the list is shown at once; otherwise the update is posted to the UI
        // thread, and dropped when the activity is gone or finishing.
        if (isMainThread()) {
            showMediaList(mediaList);
        } else {
            Activity activity = getAttachActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(() -> onMediaListReady(mediaList));
        }
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private void onMediaListReady(List list) {
        showMediaList(list);
    }

    /**
     * Header views are inflated only while recyclerView.getHeaderViewsCount() is 0, so repeated loads reuse them.
     * The duration header exists only for dynamic media, so blueCategoryText and blueRipple stay
     * null for static media.
     */
    private void showMediaList(List<LocalMediaBean> list) {
        if (recyclerView.getHeaderViewsCount() == 0) {
            recyclerView.addHeaderView(R.layout.fragment_list_space_layout);
            View topView = recyclerView.addHeaderView(R.layout.local_media_fragment_top_layout);
            topView.setOnClickListener(this::onAllCategoryClick);
            categoryText = topView.findViewById(R.id.tv_picture_category);
            topRipple = topView.findViewById(R.id.ripple_view);

            if (mediaType == TYPE_DYNAMIC) {
                View blueView = recyclerView.addHeaderView(R.layout.local_media_fragment_top_blue_layout);
                blueView.setOnClickListener(this::onDurationClick);
                blueCategoryText = blueView.findViewById(R.id.tv_picture_category);
                blueRipple = blueView.findViewById(R.id.ripple_view);
                if (blueCategoryText != null) {
                    blueCategoryText.setText(getString(R.string.wallpaper_duration_select_title));
                }
            }
        }
        // Each load resets the group label to "all", since the adapter is then given the whole
        // loaded list.
        if (categoryText != null) {
            categoryText.setText(getString(R.string.wallpaper_select_all));
        }
        adapter.setData(list);
        // Ends the refresh indicator started by autoRefresh in initData.
        refreshLayout.finishRefresh();
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.fall_down_layout));
        recyclerView.scheduleLayoutAnimation();
    }

    private void onAllCategoryClick(View view) {
        showCategoryDialog();
    }

    private void onDurationClick(View view) {
        showDurationDialog();
    }

    private void requestStoragePermission() {
        XXPermissions.with(requireActivity())
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new PermissionCallback() {

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        super.onDenied(permissions, never);
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The tip is hidden and the load rerun only when every requested
                        // permission is granted; a partial grant changes nothing here, and a
                        // denial is left to PermissionCallback.
                        if (all) {
                            permissionTip.setVisibility(View.GONE);
                            initData();
                        }
                    }
                });
    }


    private void openWallpaperDetail(int position, List<LocalMediaBean> wallpaperBeans, int mediaType) {
        Activity activity = getActivity();
        // Returns without launching when the activity is missing, finishing or destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The list is built by toParcelableList from the tapped position and the launch index is
        // 0, so the index that comes back is relative to that item, and onWallpaperResult adds
        // position back to it.
        ArrayList<Parcelable> list = toParcelableList(wallpaperBeans, position);
        startActivityForResult(
                new Intent(getAttachActivity(), ScrollWallpaperActivity.class)
                        .putExtra("wallpaper_position", 0)
                        .putParcelableArrayListExtra("wallpaper_list", list),
                (resultCode, data) -> onWallpaperResult(position, wallpaperBeans, resultCode, data)
        );
    }

    /**
     * The returned "wallpaper_position" is treated as an offset from the tapped item. For example,
     * tapped 5 and returned 3 scrolls to item 8, after the header rows. Results outside the list
     * are ignored.
     */
    private void onWallpaperResult(int position, List wallpaperBeans, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            int selectedPosition = data.getIntExtra("wallpaper_position", 0) + position;
            if (ListUtils.isValidIndex(selectedPosition, wallpaperBeans.size())) {
                recyclerView.scrollToPosition(recyclerView.getHeaderViewsCount() + selectedPosition);
            }
        }
    }

    /**
     * The position indexes adapter.getData() directly. Clicks with no data or an out-of-range index are
     * ignored.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (adapter == null || ListUtils.isEmpty(adapter.getData())) {
            return;
        }
        List<LocalMediaBean> list = adapter.getData();
        // Ignores a position outside the adapter's current data, which a category or duration
        // filter may have replaced.
        if (!ListUtils.isValidIndex(position, list.size())) {
            return;
        }
        LocalMediaBean bean = list.get(position);
        // Both branches open the same detail screen; only the analytics event id differs.
        if (mediaType == TYPE_DYNAMIC) {
            openWallpaperDetail(position, list, mediaType);
            Analytics.onEvent(getContext(), "event_id_local_dynamic_wp_selected", bean.toString());

        } else if (mediaType == TYPE_STATIC) {
            openWallpaperDetail(position, list, mediaType);
            Analytics.onEvent(getContext(), "event_id_local_static_wp_selected", bean.toString());
        }
    }

    /**
     * Confirming the storage dialog leads here, and onPermissionRequestClick forwards it to the
     * permission request.
     */
    public void onPermissionDialogConfirm(BaseDialog dialog) {
        onPermissionRequestClick(dialog);
    }

    public void showCategoryDialog() {
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }

        if (mediaGroups == null || mediaGroups.isEmpty()) {
            return;
        }

        // Sum of the sizes of the non-empty groups, so the count on the "all" entry comes from the
        // groups and not from mediaList.size().
        int length = 0;
        ArrayList<SelectorDialog.Item> items = new ArrayList<>(mediaGroups.size() + 1);
        // HashMap iteration order is unspecified, so the order of groups in the dialog is not
        // fixed, and null or empty groups are left out. Each entry carries its first item's path,
        // the group name, a count, and a selected flag that is true when the adapter holds that
        // very list instance.
        for (String key : mediaGroups.keySet()) {
            List<LocalMediaBean> list = mediaGroups.get(key);
            if (list == null || list.isEmpty()) {
                continue;
            }
            length += list.size();
            items.add(new SelectorDialog.Item(list.get(0).getPath(), key,
                    String.format(getString(R.string.video_select_total), list.size()), adapter.getData() == list));
        }
        // The "all" entry goes in at index 0 after the loop, which is why onCategorySelected maps
        // position 0 to mediaList and every other position to a lookup by item name.
        items.add(0, new SelectorDialog.Item(mediaList.get(0).getPath(), getString(R.string.wallpaper_select_all), String.format(getString(R.string.video_select_total), length),
                adapter.getData() == mediaList));
        if (categoryDialog == null) {
            categoryDialog = new SelectorDialog.Builder(getAttachActivity())
                    .setListener(this::onCategorySelected);
        }
        categoryDialog.setList(items).show();
    }

    private void onCategorySelected(BaseDialog dialog, int position, SelectorDialog.Item item) {
        String category = item.getName();
        if (categoryText != null) {
            categoryText.setText(category);
        }
        if (topRipple != null) {
            topRipple.setVisibility(View.GONE);
        }

        // Scrolls to the top before swapping data so the new list starts at its first row.
        recyclerView.scrollToPosition(0);
        if (position == 0) {
            adapter.setData(mediaList);
        } else {
            // The adapter gets the group's own list instance, so a later showCategoryDialog marks
            // that group as selected by reference.
            adapter.setData(mediaGroups.get(category));
        }
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.from_right_layout));
        recyclerView.scheduleLayoutAnimation();
    }

    public void showDurationDialog() {
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }
        // The pickers open at the last confirmed range held in startRange and endRange.
        DurationDialogs.DurationDialog dialog = new DurationDialogs.DurationDialog(getAttachActivity())
                .setConfirm(R.string.common_confirm)
                .setCancel(R.string.common_cancel)
                .scrollStartTo(startRange)
                .scrollEndTo(endRange)
                .setListener(new DurationDialogs.PickerListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, int startRange, int endRange) {
                        // Saved before filtering so the next dialog reopens at this range.
                        LocalMediaShowFragment.this.startRange = startRange;
                        LocalMediaShowFragment.this.endRange = endRange;
                        List<LocalMediaBean> list = new ArrayList<>();
                        // Filtering always starts from the full mediaList, not from the group
                        // currently shown, and leaves the category label unchanged.
                        for (LocalMediaBean bean : mediaList) {
                            // duration in seconds; the upper bound is given in minutes
                            long seconds = bean.getDuration() / 1000;
                            // Keeps items whose whole seconds are above startRange and at most
                            // endRange minutes. With startRange 0 and endRange 1, 30000 ms gives
                            // 30 s and is kept. 999 ms truncates to 0 s and is dropped because 0
                            // >= 0, and 61000 ms gives 61 s and is dropped because 61 > 60.
                            if (startRange >= seconds || seconds > endRange * 60L) {
                                continue;
                            }
                            list.add(bean);
                        }
                        recyclerView.scrollToPosition(0);
                        adapter.setData(list);
                        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.from_right_layout));
                        recyclerView.scheduleLayoutAnimation();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                });

        dialog.show();
    }
}
