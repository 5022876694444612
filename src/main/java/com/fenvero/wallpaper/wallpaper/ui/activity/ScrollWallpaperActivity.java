/*
 * Shows the wallpapers passed in by the caller as a vertical pager, one item per screen, and plays
 * the video or image of the visible page. From each page the user can set the wallpaper, use it as
 * a floating skin, or share it. The position field follows the selected page, and playback, the
 * finish result and the permission dialogs all read it. Lock checks read a per-id flag in one MMKV
 * store, which share choices or reward-video callbacks clear; skins go as JSON into a second
 * store. Results from permission and wallpaper screens come back through onActivityResult, which
 * updates an open settings dialog and forwards them to the adapter's show tool.
 */
package com.fenvero.wallpaper.wallpaper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.google.gson.Gson;
import com.hjq.base.BaseDialog;
import com.hjq.widget.view.SubmitButton;
import com.fenvero.ads.pangle.loader.TTMediationRewardVideoAdLoader;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.http.response.DynamicWallpaperBean;
import com.fenvero.wallpaper.http.response.WallpaperBean;
import com.fenvero.wallpaper.mvc.bean.LocalMediaBean;
import com.fenvero.wallpaper.service.ForegroundService;
import com.fenvero.wallpaper.wallpaper.WallpaperShowTool;
import com.fenvero.wallpaper.wallpaper.ui.adapter.ScrollWallpaperAdapter;
import com.fenvero.wallpaper.widget.MyJzvdStd;
import com.fenvero.wallpaper.widget.tiktok.ViewPagerLayoutManager;
import com.tencent.mmkv.MMKV;

import com.hjq.base.action.AnimAction;
import com.hjq.permissions.XXPermissions;
import app.util.MediaUtils;
import app.lifecycle.LifecycleCallback;
import wallpaper.logging.WallpaperLogger;
import app.core.common.event.Analytics;
import d.common.core.image.loader.ImageLoader;
import core.app.main.skin.model.SkinConfig;
import app.config2.info.AppInfo;
import app.common.feature.permission.PermissionCallback;
import core.app.main.thread.ThreadPool;
import app.core.common.ui.dialog.TipsDialog;
import core.app.main.ui.dialog.ListDialog;
import app.pay.dialog.MessageDialog;
import core.app.main.ui.dialog.PermissionSettingsDialog;
import core.app.main.ui.dialog.ShareAppDialog;
import app.pay.dialog.ShareDialog;
import core.app.main.widget.pager.OnViewPagerListener;
import app.core.social.ShareTypes;
import app.core.social.SharePlatform;
import app.util.common.ListUtils;
import core.app.util.ServiceUtils;
import core.app.util.SlideUpAnimator;
import app.core.util.TextUtils2;
import core.app.util.image.WallpaperSaver;
import core.app.util.permission.NotificationPermissionHelper;
import core.app.util.permission.UsageAccessPermissionHelper;
import core.app.util.permission.WindowPermissionHelper;
import base.core.utils.store.NotificationSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * DESC   : 壁纸界面
 */
public final class ScrollWallpaperActivity extends AppActivity {

    public static final String TAG = ScrollWallpaperActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private ViewPagerLayoutManager layoutManager;
    private ScrollWallpaperAdapter<Parcelable> adapter;
    /**
     * Items may be DynamicWallpaperBean, WallpaperBean or LocalMediaBean. Every per-item handler
     * here branches on these three types and does nothing type-specific for any other.
     */
    private ArrayList<Parcelable> wallpapers;

    /**
     * Index of the page being played. It is changed only by onPageSelected and is returned to the
     * caller in finish.
     */
    private int position;
    /**
     * When true, the setter button saves the page image to storage instead of applying it as a
     * wallpaper.
     */
    private boolean materialNoteMode;
    /**
     * Id of the item from the most recent lock check. The reward-video callbacks unlock whichever
     * id is stored here when they run.
     */
    private String wallpaperId;
    /**
     * Cleared when the reward ad starts and set by its paused or resumed callbacks. onStopped
     * shows the failure tip only while it is still false.
     */
    private boolean adRewarded;
    /**
     * Held in a field so permission results arriving in onActivityResult can update its switches
     * while it is showing.
     */
    private PermissionSettingsDialog.Builder settingsDialog;

    /**
     * Lock flags keyed by wallpaper id. A key that was never written reads as locked because
     * checkPayLock passes a default of true.
     */
    private final MMKV wallpaperStore = MMKV.mmkvWithID("dynamic_wp_id");
    /**
     * Holds the current skin configuration as JSON under the key type_skin_res_json.
     */
    private final MMKV skinStore = MMKV.mmkvWithID("float_res_mmap_id");
    private final TTMediationRewardVideoAdLoader rewardVideoAdLoader = new TTMediationRewardVideoAdLoader();

    /**
     * Intent keys. EXTRA_POSITION is used both for the incoming start index and for the index
     * returned in finish.
     */
    public static final String EXTRA_WALLPAPER_LIST = "wallpaper_list";
    public static final String EXTRA_POSITION = "wallpaper_position";
    public static final String EXTRA_WALLPAPER_ID = "wallpaper_id";
    public static final String EXTRA_MATERIAL_NOTE = "material_note";

    @Override
    public int getLayoutId() {
        return R.layout.activity_scroll_wallpaper;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv_tiktok);
        // Vertical pager layout. The click and playback handlers below find the current page's
        // views as recyclerView child 0.
        layoutManager = new ViewPagerLayoutManager(this, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScrollWallpaperAdapter<>(this);
        // Child click routes: apply the wallpaper, apply it as a skin, or share it.
        adapter.setOnChildClickListener(R.id.btn_wallpaper_setter, this::onSetWallpaperClick);
        adapter.setOnChildClickListener(R.id.tv_skin, this::onSkinClick);
        adapter.setOnChildClickListener(R.id.tv_share_media, this::onShareClick);
        recyclerView.setAdapter(adapter);
        getStatusBarConfig().statusBarDarkFont(false).init();
        // Once the slide-up hint has been dismissed, SlideUpAnimationListener stores this flag as
        // true, and no download listener is registered from then on, so the hint is not scheduled
        // again.
        if (MMKV.defaultMMKV().getBoolean("wallpaper_side_up_prompt", false)) return;
        // Each finished download schedules the hint. The value 1000 serves as both a one-second
        // delay and a one-second animation length.
        WallpaperShowTool.DownloadListener promptTask = () -> showSlideUpPromptDelayed(1000, "wallpaper_side_up_prompt");
        adapter.getShowTool().setDownloadListener(promptTask);
    }

    @Override
    public void initData() {
        // 读取上个界面传入的壁纸列表、position 和素材模式
        Intent intent = getIntent();
        wallpapers = intent.getParcelableArrayListExtra(EXTRA_WALLPAPER_LIST);
        position = intent.getIntExtra(EXTRA_POSITION, 0);
        materialNoteMode = intent.getBooleanExtra(EXTRA_MATERIAL_NOTE, false);
        // Without a list there is nothing to show, so the activity closes before any listener is
        // wired.
        if (wallpapers == null) {
            finish();
            return;
        }

        // Starts loading the reward-video ad through checkUnlockPrompt and registers the callbacks
        // that unlock wallpaperId.
        initSlideUpPrompt();
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            public void onInitComplete() {
                // Plays the start index once the layout manager reports its first layout is done.
                playWallpaper(position);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Videos are released only when the page being released is the one recorded as
                // current.
                if (ScrollWallpaperActivity.this.position == position) {
                    Jzvd.releaseAllVideos();
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Selecting the current page again does not restart playback. The field is updated
                // after the call, and playWallpaper works from its argument.
                if (ScrollWallpaperActivity.this.position == position) return;
                playWallpaper(position);
                ScrollWallpaperActivity.this.position = position;
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // When a detaching page holds the video now playing, identified by matching its
                // data source URL, all videos are released unless that player is in fullscreen.
                Jzvd jzvd = view.findViewById(R.id.video_std);
                if (jzvd != null && Jzvd.CURRENT_JZVD != null &&
                        jzvd.jzDataSource != null && jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())) {
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos();
                    }
                }
            }
        });

        adapter.setMaterialNoteMode(materialNoteMode);
        adapter.setData(wallpapers);
        // An out-of-range start index is not scrolled to. position keeps that value, so
        // playWallpaper returns without playing anything until another page is selected.
        if (ListUtils.isValidIndex(position, wallpapers.size())) {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Posts the switch update to the UI thread before the dialog's views are touched.
     */
    private void updateSwitchAsync(int switchId, boolean state) {
        runOnUiThread(() -> updateSwitch(switchId, state));
    }

    private void updateSwitch(int switchId, boolean state) {
        // Does nothing when no settings dialog was built or when it is no longer showing.
        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.setSwitchChecked(switchId, state);
        }
    }

    @Override
    public boolean isStatusBarDarkFont() {
        // Inverts the base class choice of status-bar font colour for this screen.
        return !super.isStatusBarDarkFont();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first, for example to leave fullscreen. Only if it
        // does not use it does the activity handle back normally.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Player pause and resume follow the activity lifecycle.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back after being stopped, for example after goHome, starts playback of the
        // current page again.
        playWallpaper(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
        // Players are released first. The adapter release is skipped when no adapter was created.
        if (adapter == null) return;
        adapter.release();
    }

    @Override
    public void finish() {
        // Every exit, including back and the home menu item, returns RESULT_OK with the current
        // index under EXTRA_POSITION.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_POSITION, position));
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each helper handles only its own request code. The window and usage-access codes are
        // compared as the literals 20 and 50, and each result updates the matching switch of an
        // open settings dialog.
        if (requestCode == NotificationPermissionHelper.REQUEST_CODE)
            NotificationPermissionHelper.handleResult(getActivity(), requestCode, resultCode,
                    data, new NotificationPermissionHelper.ResultListener() {

                        @Override
                        public void onSuccess() {
                            WallpaperLogger.debug(TAG, "onActivityResult: 已获取通知权限");
                            updateSwitchAsync(R.id.sb_notification_switch, true);
                            // A notification grant also stores the notification-bar setting as
                            // enabled. A failure stores it as disabled.
                            NotificationSettings.setNotificationBarEnabled(getApplicationContext(), true);
                        }

                        @Override
                        public void onFailure() {
                            WallpaperLogger.debug(TAG, "onActivityResult: 未获取通知权限");
                            toast(R.string.permission_not_allowed);
                            updateSwitchAsync(R.id.sb_notification_switch, false);
                            NotificationSettings.setNotificationBarEnabled(getApplicationContext(), false);
                        }
                    });

        if (requestCode == 20)
            WindowPermissionHelper.handleResult(getActivity(), requestCode, resultCode,
                    data, new WindowPermissionHelper.ResultListener() {

                        @Override
                        public void onSuccess() {
                            WallpaperLogger.debug(TAG, "onActivityResult: 已获取悬浮窗权限");
                            updateSwitchAsync(R.id.sb_window_switch, true);
                        }

                        @Override
                        public void onFailure() {
                            WallpaperLogger.debug(TAG, "onActivityResult: 未获取悬浮窗权限");
                            toast(R.string.permission_not_allowed);
                            updateSwitchAsync(R.id.sb_window_switch, false);
                        }
                    });

        if (requestCode == 50)
            UsageAccessPermissionHelper.handleResult(getActivity(), requestCode, resultCode,
                    data, new UsageAccessPermissionHelper.ResultListener() {

                        @Override
                        public void onSuccess() {
                            WallpaperLogger.debug(TAG, "onActivityResult: 已获取使用情况访问权限");
                            updateSwitchAsync(R.id.sb_usage_switch, true);
                        }

                        @Override
                        public void onFailure() {
                            WallpaperLogger.debug(TAG, "onActivityResult: 未获取使用情况访问权限");
                            toast(R.string.permission_not_allowed);
                            updateSwitchAsync(R.id.sb_usage_switch, false);
                        }
                    });

        // Every result, including the permission results above, is also handed to the show tool.
        // This happens only when the current page, its setter button, the adapter and the show
        // tool all exist.
        View child = recyclerView.getChildAt(0);
        if (child == null) return;

        SubmitButton btnSetter = child.findViewById(R.id.btn_wallpaper_setter);
        if (btnSetter == null) return;

        if (adapter == null) return;

        WallpaperShowTool showTool = adapter.getShowTool();
        if (showTool == null) return;

        showTool.onActivityResult(this, requestCode, resultCode, data, new WallpaperShowTool.ResultListener() {

            private void goHome() {
                ScrollWallpaperActivity.this.goHome();
            }

            @Override
            public void onSuccess() {
                // On success the button always shows succeeded. Going to the home screen one
                // second later happens only when the show tool's canShow is true.
                if (adapter.getShowTool().canShow()) {
                    postDelayed(this::goHome, 1000L);
                }
                btnSetter.showSucceed();
            }

            @Override
            public void onFailed() {
                btnSetter.reset();
            }
        });
    }

    /**
     * Saves the item's URL, or the path of local media, as the skin resource. It then starts
     * ForegroundService and shows the success toast.
     */
    private void setSkinFromItem(int position) {
        if (adapter == null) return;
        Object item = adapter.getItem(position);
        if (item instanceof DynamicWallpaperBean) {
            DynamicWallpaperBean wallpaper = (DynamicWallpaperBean) item;
            saveSkinResource(wallpaper.getUrl());
        } else if (item instanceof WallpaperBean) {
            WallpaperBean wallpaper = (WallpaperBean) item;
            saveSkinResource(wallpaper.getUrl());
        } else if (item instanceof LocalMediaBean) {
            LocalMediaBean wallpaper = (LocalMediaBean) item;
            saveSkinResource(wallpaper.getPath());
        }
        ServiceUtils.startService(getApplicationContext(), ForegroundService.class);
        toast(R.string.skin_setup_succeeded);
    }

    /**
     * Skin flow: lock check first, then the three permissions. With all three granted the skin is
     * applied at once. Otherwise a non-cancelable dialog shows the current grants, and
     * PermissionDialogListener applies the skin at this position on confirm.
     */
    private void onSkinClick(RecyclerView recyclerView, View child, int position) {
        Object item = adapter.getItem(position);
        String wallpaperId = "";
        // All three recognised types are passed as lock-checked, including local media. Any other
        // item keeps payTag false and skips the lock check.
        boolean payTag = false;
        if (item instanceof DynamicWallpaperBean) {
            DynamicWallpaperBean wallpaper = (DynamicWallpaperBean) item;
            payTag = true;
            wallpaperId = wallpaper.getId();
        } else if (item instanceof WallpaperBean) {
            WallpaperBean wallpaper = (WallpaperBean) item;
            payTag = true;
            wallpaperId = wallpaper.getId();
        } else if (item instanceof LocalMediaBean) {
            LocalMediaBean wallpaper = (LocalMediaBean) item;
            payTag = true;
            wallpaperId = String.valueOf(wallpaper.getId());
        }

        if (checkPayLock(payTag, wallpaperId)) {
            // The id is stored only when the item is locked, so an unlock from the reward video
            // applies to this item.
            this.wallpaperId = wallpaperId;
            return;
        }

        Context applicationContext = getApplicationContext();
        boolean notificationGranted = NotificationPermissionHelper.isGranted(applicationContext);
        if (notificationGranted) {
            WallpaperLogger.debug(TAG, "initView: 已获取通知权限");
        } else {
            WallpaperLogger.debug(TAG, "initView: 未获取通知权限");
        }


        boolean windowGranted = WindowPermissionHelper.isGranted(applicationContext);
        if (windowGranted) {
            WallpaperLogger.debug(TAG, "initView: 已获取悬浮窗权限");
        } else {
            WallpaperLogger.debug(TAG, "initView: 未获取悬浮窗权限");
        }

        boolean usageGranted = UsageAccessPermissionHelper.isGranted(applicationContext);
        if (usageGranted) {
            WallpaperLogger.debug(TAG, "initView: 已获取使用情况访问权限，开启服务权限");
        } else {
            WallpaperLogger.debug(TAG, "initView: 未获取使用情况访问权限");
        }

        if (notificationGranted && windowGranted && usageGranted) {
            WallpaperLogger.debug(TAG, "initView: 已获取开启皮肤所有权限");
            setSkinFromItem(position);
            return;
        }

        WallpaperLogger.debug(TAG, "initView: 未获取开启皮肤所有权限");
        // Kept in settingsDialog so onActivityResult can flip its switches as each grant comes
        // back.
        settingsDialog = new PermissionSettingsDialog.Builder(this)
                .setAnimStyle(AnimAction.ANIM_BOTTOM)
                .setCancelable(false)
                .setSwitchChecked(R.id.sb_notification_switch,
                        notificationGranted)
                .setSwitchChecked(R.id.sb_window_switch,
                        windowGranted)
                .setSwitchChecked(R.id.sb_usage_switch,
                        usageGranted)
                .setListener(new PermissionDialogListener(this, applicationContext, position));

        settingsDialog.show();
    }

    /**
     * Picks the image to share: the thumbnail for dynamic items, the URL for WallpaperBean, the
     * path for local media, and the launcher icon resource for anything else.
     */
    private void onShareClick(RecyclerView recyclerView, View view, int position) {
        Object item = adapter.getItem(position);
        Object url = R.mipmap.ic_launcher_wp;
        if (item instanceof DynamicWallpaperBean) {
            DynamicWallpaperBean wallpaper = (DynamicWallpaperBean) item;
            url = wallpaper.getThumbnail();
        } else if (item instanceof WallpaperBean) {
            WallpaperBean wallpaper = (WallpaperBean) item;
            url = wallpaper.getUrl();
        } else if (item instanceof LocalMediaBean) {
            LocalMediaBean wallpaper = (LocalMediaBean) item;
            url = wallpaper.getPath();
        }
        Object finalUrl = url;
        // Loading the bitmap blocks on get(), so it runs on the IO executor and not on the main
        // thread.
        ThreadPool.getIoExecutor().execute(() -> downloadAndShare(finalUrl));
    }

    private void downloadAndShare(Object url) {
        try {
            Bitmap bitmap = ImageLoader.with(getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .submit()
                    .get();

            // The share dialog is posted back to the main thread. Any load failure, including an
            // interrupted wait, logs the message and posts the error toast.
            post(() -> shareBitmap(bitmap));
            Analytics.onEvent(getContext(), "event_id_share_app");
        } catch (Exception e) {
            WallpaperLogger.error(TAG, "error = " + e.getMessage());
            e.printStackTrace();
            post(() -> toast(R.string.shared_error));
        }
    }

    private void shareBitmap(Bitmap bitmap) {
        shareApp(bitmap);
    }

    /**
     * Local media is never lock-checked. Both bean types pass their own paid flag.
     */
    private void onSetWallpaperClick(RecyclerView recyclerView, View child, int position) {
        Object item = adapter.getItem(position);
        if (item instanceof DynamicWallpaperBean) {
            DynamicWallpaperBean wallpaper = (DynamicWallpaperBean) item;
            setWallpaper(wallpaper.isPaid(), wallpaper.getId(), wallpaper.getUrl());
        } else if (item instanceof WallpaperBean) {
            WallpaperBean wallpaper = (WallpaperBean) item;
            setWallpaper(wallpaper.isPaid(), wallpaper.getId(), wallpaper.getUrl());
        } else if (item instanceof LocalMediaBean) {
            LocalMediaBean wallpaper = (LocalMediaBean) item;
            setWallpaper(false, String.valueOf(wallpaper.getId()), wallpaper.getPath());
        }
    }

    /**
     * All views come from recyclerView child 0. If any is missing, or there is no show tool, the
     * click is ignored and the button is not reset.
     */
    private void setWallpaper(boolean payTag, String wallpaperId, String wallpaperUrl) {
        Context applicationContext = getApplicationContext();
        View child = recyclerView.getChildAt(0);
        if (child == null) return;
        SubmitButton btnSetter = child.findViewById(R.id.btn_wallpaper_setter);
        ImageView ivWallpaper = child.findViewById(R.id.iv_wallpaper);
        if (btnSetter == null || ivWallpaper == null) return;
        if (adapter == null || adapter.getShowTool() == null) return;

        // Stored before the lock check so a reward-video unlock started from the lock dialog
        // clears this id.
        this.wallpaperId = wallpaperId;
        if (checkPayLock(payTag, wallpaperId)) {
            btnSetter.reset();
            return;
        }

        // Material mode saves the rendered image instead of setting a wallpaper and needs
        // MANAGE_EXTERNAL_STORAGE. Without it, the button is reset and a dialog leads to the
        // permission request, and the user must tap the setter again afterwards.
        if (materialNoteMode) {
            if (XXPermissions.isGranted(applicationContext, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                saveWallpaperBitmap(ivWallpaper, success -> onSaveResult(btnSetter, success));
                return;
            }
            btnSetter.reset();
            new MessageDialog.Builder(getActivity())
                    .setTitle(R.string.permission_request)
                    .setMessage(String.format(getString(R.string.permission_request_of_prompt),
                            getString(R.string.common_permission_storage)))
                    .setViewGravity(R.id.tv_message_message, Gravity.START)
                    .setConfirm(R.string.common_permission_goto)
                    .setCancel(R.string.common_cancel)
                    .setListener(this::onPermissionDialogConfirm)
                    .show();
            return;
        }

        // Video URLs go to the show tool's live-wallpaper flow, and the dynamic event is logged at
        // once. The show tool also receives this activity's results through onActivityResult.
        boolean isVideo = MediaUtils.isVideo(wallpaperUrl);
        MediaUtils.checkMediaType(wallpaperUrl);
        if (isVideo) {
            adapter.getShowTool().applyLiveWallpaper(this);
            Analytics.onEvent(applicationContext, "event_id_dynamic_wp_setter", wallpaperUrl);
        } else {
            WallpaperShowTool.ResultListener listener = new WallpaperShowTool.ResultListener() {

                @Override
                public void onSuccess() {
                    // Listener callbacks are moved onto the UI thread before they touch the button
                    // or post navigation.
                    runOnUiThread(() -> {
                        btnSetter.showSucceed();
                        // No trip to the home screen when getActivity() is a ThemeActivity.
                        // Otherwise home opens one second after the button shows success.
                        if (ScrollWallpaperActivity.this.getActivity() instanceof ThemeActivity) {
                            return;
                        }
                        ScrollWallpaperActivity.this.postDelayed(ScrollWallpaperActivity.this::goHome, 1000L);
                    });
                }

                @Override
                public void onFailed() {
                    runOnUiThread(() -> {
                        btnSetter.reset();
                        ScrollWallpaperActivity.this.toast(R.string.wallpaper_set_as_error);
                    });
                }
            };
            // Below API 24 the image is set without a target choice. From API 24 on, the user
            // picks home screen, lock screen or both.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                adapter.getShowTool().setWallpaperAsync(applicationContext, ivWallpaper, listener);
            } else {
                ArrayList<String> options = new ArrayList<String>() {
                    {
                        add(ScrollWallpaperActivity.this.getString(R.string.wallpaper_system));
                        add(ScrollWallpaperActivity.this.getString(R.string.wallpaper_lock));
                        add(ScrollWallpaperActivity.this.getString(R.string.wallpaper_system_and_lock));
                    }
                };
                new ListDialog.Builder(this)
                        .setList(options)
                        .setListener(new ListDialog.OnListener<String>() {

                            // The flag is chosen by comparing the tapped label with the option
                            // strings, not by the position argument. Any label other than the
                            // first two gives BOTH_FLAG.
                            @Override
                            public void onSelected(BaseDialog dialog, int position, String string) {
                                // 桌面 -> 0，锁屏 -> 1，桌面和锁屏 -> 2
                                int which = string.equals(getString(R.string.wallpaper_system))
                                        ? WallpaperShowTool.HOME_FLAG
                                        : string.equals(getString(R.string.wallpaper_lock))
                                        ? WallpaperShowTool.LOCK_FLAG : WallpaperShowTool.BOTH_FLAG;
                                adapter.getShowTool().setWallpaperWithFlagAsync(applicationContext,
                                        ivWallpaper, listener, which);
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                // Closing the list without a choice resets the setter button so it
                                // can be tapped again.
                                btnSetter.reset();
                            }
                        })
                        .show();
            }
            // The static-wallpaper event is logged as soon as the flow starts, before any success
            // or failure.
            Analytics.onEvent(applicationContext, "event_id_static_wp_setter", wallpaperUrl);
        }
    }

    /**
     * Skin config: the given resource, alpha 0.35, enabled, not animated. It is stored as JSON and
     * overwrites any earlier skin.
     */
    private void saveSkinResource(String resUrl) {
        SkinConfig config = new SkinConfig();
        config.setRes(resUrl);
        config.setAlpha(0.35f);
        config.setEnabled(true);
        config.setAnimated(false);
        String json = new Gson().toJson(config);
        skinStore.putString("type_skin_res_json", json);
    }

    /**
     * Returns true and shows the unlock dialog only when payTag is set and the id's stored flag is
     * true or absent. Otherwise it returns false and the caller carries on. Example: a new id
     * reads the default true and stays locked until saveUnlockedId writes false for it.
     */
    public boolean checkPayLock(boolean payTag, String wallpaperId) {
        if (payTag) {
            boolean lock = wallpaperStore.getBoolean(wallpaperId, true);
            if (lock) {
                new ShareDialog.ShareDialogBuilder(this)
                        .setAnimStyle(AnimAction.ANIM_BOTTOM)
                        .setTitleRes(R.string.unlock_wallpaper_prompt)
                        .setListener(new ShareDialog.ShareListener() {
                            // Each share choice unlocks the id as soon as it is tapped and logs
                            // how it was unlocked. The reward-video choice only shows the ad; the
                            // unlock happens in the loader callbacks set up in checkUnlockPrompt.
                            @Override
                            public void onQq(BaseDialog dialog) {
                                saveUnlockedId(wallpaperId);
                                reportUnlockWay(getString(R.string.qq));
                            }

                            @Override
                            public void onQzone(BaseDialog dialog) {
                                saveUnlockedId(wallpaperId);
                                reportUnlockWay(getString(R.string.qzone));
                            }

                            @Override
                            public void onWechat(BaseDialog dialog) {
                                saveUnlockedId(wallpaperId);
                                reportUnlockWay(getString(R.string.wechat));
                            }

                            @Override
                            public void onMoment(BaseDialog dialog) {
                                saveUnlockedId(wallpaperId);
                                reportUnlockWay(getString(R.string.wechat_circle));
                            }

                            @Override
                            public void onRewardVideo(BaseDialog dialog) {
                                // The loader was started in initData through checkUnlockPrompt, so
                                // this call relies on that earlier load.
                                rewardVideoAdLoader.showRewardVideoAd(ScrollWallpaperActivity.this);
                                reportUnlockWay(getString(R.string.watch_ads_to_unlock));
                            }
                        })
                        .show();
                return true;
            }
        }
        return false;
    }

    private void shareApp(Bitmap bitmap) {

        new ShareAppDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setContent(getString(R.string.share_app_desc))
                .setImage(bitmap)
                .setLogo(AppInfo.getIcon())
                .setListener(new ShareTypes.ShareCallback() {

                    @Override
                    public void onSuccess(SharePlatform platform) {
                        // Only a success on the one platform checked here shows a toast and logs
                        // the success event. Errors and cancels show a toast for any platform.
                        if (platform == SharePlatform.QQ) {
                            toast(R.string.shared_success);
                            Analytics.onEvent(getContext(), "event_id_share_app_success");
                        }
                    }

                    @Override
                    public void onError(SharePlatform platform, Throwable t) {
                        toast(R.string.shared_error);
                    }

                    @Override
                    public void onCancel(SharePlatform platform) {
                        toast(R.string.shared_cancel);
                    }
                })
                .show();
    }

    /**
     * Loads the reward ad with lifecycle callbacks. On start adRewarded is cleared. Paused or
     * resumed unlock wallpaperId and set the flag. On stop with the flag still false, a
     * non-cancelable tip reports that unlocking failed.
     */
    private void checkUnlockPrompt() {
        rewardVideoAdLoader.loadRewardVideoAd(this, new LifecycleCallback() {

            @Override
            public void onStarted() {
                adRewarded = false;
            }

            @Override
            public void onStopped() {
                if (adRewarded) return;
                new TipsDialog.Builder(getActivity())
                        .setIcon(R.drawable.warning_ic)
                        .setMessage(R.string.watch_ads_to_unlock_failed)
                        .setGravity(Gravity.CENTER)
                        .setCancelable(false)
                        .addOnDismissListener(dialog -> {
                        })
                        .show();
            }

            @Override
            public void onPaused() {
                // wallpaperId is read when the callback runs, so it unlocks the id from the most
                // recent lock check, not the id at load time.
                saveUnlockedId(wallpaperId);
                adRewarded = true;
            }

            @Override
            public void onResumed() {
                saveUnlockedId(wallpaperId);
                adRewarded = true;
            }
        });
    }

    private void saveUnlockedId(String wallpaperId) {
        // Writing false marks the id as unlocked. Ids never written stay locked because of
        // checkPayLock's default of true.
        wallpaperStore.encode(wallpaperId, false);
    }

    private void reportUnlockWay(String way) {
        Analytics.onEvent(getContext(), "event_id_unlock_way", way);
    }

    private void initSlideUpPrompt() {
        checkUnlockPrompt();
    }

    /**
     * Opens the home screen without finishing this activity. When the user comes back, onRestart
     * plays the current page again.
     */
    public void goHome() {
        Intent intent = new Intent()
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Requests all-files access only. A grant here lets the next setter tap save; it does not
     * continue the save that was interrupted.
     */
    private void requestStoragePermission() {
        XXPermissions.with(getActivity())
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        super.onDenied(permissions, never);
                    }
                });
    }

    /**
     * When access is held, the image view's bitmap is saved through WallpaperSaver straight away.
     * Otherwise access is requested, and the save runs only if every requested permission was
     * granted.
     */
    public void saveWallpaperBitmap(ImageView imageView, final WallpaperSaver.SaveCallback saveCallback) {
        if (XXPermissions.isGranted(getApplicationContext(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            Bitmap bitmap = adapter.getShowTool().getBitmapFromView(imageView);
            WallpaperSaver.save(getContext(), bitmap, saveCallback);
        } else {
            XXPermissions.with(getActivity())
                    .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                    .request(new PermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) return;
                            Bitmap bitmap = adapter.getShowTool().getBitmapFromView(imageView);
                            WallpaperSaver.save(getContext(), bitmap, saveCallback);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            super.onDenied(permissions, never);
                        }
                    });
        }
    }

    /**
     * Success shows the saved toast and the succeeded state. Failure shows the unsaved toast and
     * resets the button for another try.
     */
    private void onSaveResult(SubmitButton btnSetter, boolean success) {
        if (success) {
            toast(R.string.material_note_saved);
            btnSetter.showSucceed();
        } else {
            toast(R.string.material_note_unsaved);
            btnSetter.reset();
        }
    }

    private void showSlideUpPrompt(int duration, String key) {
        // The prompt is posted with a delay, so it may run after the activity is gone; the show
        // tool's validity check stops it in that case.
        if (adapter == null || adapter.getShowTool().isActivityInvalid(this)) return;
        View view = findViewById(R.id.ll_slide_up);
        // The listener makes the hint tappable once it has slid in and records the key when the
        // hint is dismissed.
        SlideUpAnimationListener listener = new SlideUpAnimationListener(this, view, duration, key);
        SlideUpAnimator.show(view, duration, listener);
    }

    private void showSlideUpPromptDelayed(int duration, String key) {
        // The same value is used as both the delay and the animation length.
        postDelayed(() -> showSlideUpPrompt(duration, key), duration);
    }

    private void onPermissionDialogConfirm(BaseDialog dialog) {
        requestStoragePermission();
    }

    /**
     * An empty list or out-of-range index does nothing. Items with an empty URL or path are
     * skipped. Local media is played only when its path is a video, and the path also serves as
     * the image URL.
     */
    private void playWallpaper(int position) {
        if (ListUtils.isEmpty(wallpapers) || !ListUtils.isValidIndex(position, wallpapers.size()))
            return;
        Object item = wallpapers.get(position);
        if (item instanceof DynamicWallpaperBean) {
            DynamicWallpaperBean wallpaper = (DynamicWallpaperBean) item;
            if (TextUtils2.isEmpty(wallpaper.getUrl())) return;
            playVideoOrImage(wallpaper.getUrl(), wallpaper.getThumbnail());

        } else if (item instanceof WallpaperBean) {
            WallpaperBean wallpaper = (WallpaperBean) item;
            if (TextUtils2.isEmpty(wallpaper.getUrl())) return;
            playVideoOrImage(wallpaper.getUrl(), wallpaper.getImageUrl());
        } else if (item instanceof LocalMediaBean) {
            LocalMediaBean wallpaper = (LocalMediaBean) item;
            if (TextUtils2.isEmpty(wallpaper.getPath())) return;
            String url = wallpaper.getPath();
            if (MediaUtils.isVideo(url)) {
                playVideoOrImage(url, url);
            }
        }
    }

    /**
     * Picks the animated or static type from the URL and passes the views of child 0 to the show
     * tool. Nothing happens when that page or its views are not laid out yet.
     */
    private void playVideoOrImage(String url, String imageUrl) {
        boolean isVideo = MediaUtils.isVideo(url);
        int wallpaperType = isVideo ? WallpaperShowTool.TYPE_ANIMATED : WallpaperShowTool.TYPE_STATIC;
        View child = recyclerView.getChildAt(0);
        if (child == null || adapter == null) return;
        MyJzvdStd videoStd = child.findViewById(R.id.video_std);
        ImageView ivWallpaper = child.findViewById(R.id.iv_wallpaper);
        if (videoStd == null || ivWallpaper == null) return;
        adapter.getShowTool().autoShow(this, videoStd, ivWallpaper, wallpaperType, url, imageUrl);
    }

    /**
     * Static bridges that give the listener classes in this package access to the private skin
     * method and the adapter.
     */
    public static void setSkinFromItemAt(ScrollWallpaperActivity activity, int position) {
        activity.setSkinFromItem(position);
    }

    public static ScrollWallpaperAdapter<Parcelable> getAdapter(ScrollWallpaperActivity activity) {
        return activity.adapter;
    }

}
