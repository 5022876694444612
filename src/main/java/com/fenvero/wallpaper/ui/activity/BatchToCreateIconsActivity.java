/*
 * Drives the batch creation of home-screen shortcuts from a list of icon entries, plus the
 * permission prompts around it. batchCreateIcons first runs the shortcut and background-start
 * checks, then shows a selection dialog whose confirm copies the chosen entries into iconList and
 * starts at index 0. Each icon's bitmap is loaded on a worker thread into the shared iconBitmap,
 * and the shortcut is then created on the UI thread. Each ShortcutCreatedEvent recycles that
 * bitmap, advances currentIndex, updates the progress and starts the next icon, so icons are
 * created one after another. The count of finished batches is kept across instances in
 * preferences.
 */
package com.fenvero.wallpaper.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.hjq.base.BaseDialog;
import com.hjq.permissions.XXPermissions;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.http.response.IconListBean;
import com.fenvero.wallpaper.receiver.ShortcutReceiver;

import app.launcher.desktop.mode.helper.DesktopModeHelper;
import app.common.feature.permission.PermissionCallback;
import app.core.common.event.Analytics;
import app.util.base.event.ShortcutCreatedEvent;
import d.common.core.image.loader.ImageLoader;
import app.util.base.ui.dialog.IconSelectDialog;
import app.pay.dialog.MessageDialog;
import app.util.common.KeyUtils;
import app.util.common.ListUtils;
import app.util.common.overlay.FloatWindowPermission;
import app.util.common.overlay.OverlayPermissionChecker;
import app.util.common.prefs.PrefsUtils;
import app.util.device.BackgroundStartSettings;
import app.util.device.ShortcutSettings;
import app.core.system.permission.ShortcutPermission;
import app.util.device.shortcut.ShortcutCreator;
import wallpaper.logging.WallpaperLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 批量创建快捷方式
 */
public abstract class BatchToCreateIconsActivity extends AppActivity {

    private static final String TAG = BatchToCreateIconsActivity.class.getSimpleName();

    // 待创建的图标集合
    private final List<IconListBean> iconList = new ArrayList<>();
    // 当前索引
    private int currentIndex = 0;
    // 存储创建快捷方式Bitmap
    private Bitmap iconBitmap;
    /**
     * A new instance is created in each onStart and unregistered in onStop, so it listens for
     * action_create_app_shortcut broadcasts only while the activity is started.
     */
    private ShortcutReceiver shortcutReceiver;
    // 标识创建进度对话框
    private IconSelectDialog.Builder progressDialog;
    // 已完成批量创建次数
    private int batchCreationCount;

    /**
     * Set to true once the progress reaches 100 percent; the delayed check scheduled from the
     * confirm listener reads it to decide whether the shortcut permission dialog is still needed.
     */
    private boolean finished;

    /**
     * 在子线程加载图标并创建快捷方式
     */
    private void createIcon(IconListBean iconListBean) {
        // A null entry returns without loading anything or posting an event, so onMessageEvent is
        // not called and the batch stops advancing at that entry.
        final Context appContext = getApplicationContext();
        if (iconListBean == null) {
            return;
        }
        // Each call builds its own cached pool, runs the single load task and shuts the pool down;
        // shutdown still lets the submitted task finish, and the blocking get inside
        // loadIconBitmap runs off the UI thread.
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(() -> loadIconBitmap(iconListBean, appContext));
        executorService.shutdown();
    }

    /**
     * 是否为 Android 9 的 vivo / iQOO 设备
     */
    private boolean isVivoDevice() {
        // True only on API 28 when the brand matches either string, ignoring case;
        // batchCreateIcons lets these devices skip the shortcut permission check and schedules a
        // later check instead.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.P
                && (Build.BRAND.equalsIgnoreCase("vivo") || Build.BRAND.equalsIgnoreCase("iqoo"));
    }

    /**
     * 创建快捷方式
     */
    private void createShortcut(Context context, String shortcutId, String shortcutName) {
        // Uses whatever iconBitmap the last load stored, and passes the entry id both as the
        // shortcut id and as the final argument to ShortcutCreator.
        ShortcutCreator.create(context, shortcutId, iconBitmap, shortcutName, shortcutId);
    }

    /**
     * 加载bitmap
     */
    private void loadIconBitmap(IconListBean iconListBean, Context appContext) {
        String shortcutImageUrl = iconListBean.getIconUrl();
        String shortcutId = iconListBean.getId();
        String shortcutName = iconListBean.getName();
        try {
            // This field is written on the worker thread and read on the UI thread in
            // createShortcut. The bitmap is kept out of Glide's memory cache, because
            // recycleIconBitmap recycles it and a later load of the same url must not get it back.
            iconBitmap = ImageLoader.with(appContext)
                    .asBitmap()
                    .load(shortcutImageUrl)
                    .skipMemoryCache(true)
                    .submit()
                    .get();
            // On success nothing here advances the batch; it waits for a ShortcutCreatedEvent
            // delivered through EventBus to onMessageEvent.
            runOnUiThread(() -> createShortcut(appContext, shortcutId, shortcutName));
        } catch (Throwable e) {
            // Because Throwable is caught, any failure from the blocking get, including
            // interruption, execution errors or out-of-memory, takes the skip path.
            e.printStackTrace();
            // An icon that fails to load is skipped, so the batch goes on with the next one.
            runOnUiThread(() -> onMessageEvent(new ShortcutCreatedEvent()));
        }
    }

    /**
     * 跳转到 快捷方式 权限设置界面
     */
    private void openShortcutPermissionSettings(Context context, BaseDialog dialog) {
        // The analytics event is sent only after a successful start; if the permission intent
        // fails, the error is logged and the fallback intent from ShortcutSettings is opened
        // instead.
        try {
            startActivity(ShortcutSettings.getPermissionIntent(context));
            Analytics.onEvent(context, "event_id_go_shortcut_permission_ui", getClass().getSimpleName() + " - " + Analytics.label);
        } catch (Exception e) {
            WallpaperLogger.error(TAG, e.getMessage());
            startActivity(ShortcutSettings.getFallbackIntent(context));
        }
    }

    /**
     * 跳转 抽屉模式 设置界面
     */
    private void openDrawerModeSettings(Intent intent, Context context, BaseDialog dialog) {
        // Brand and model form the analytics label for both the success event and the failure
        // event.
        String brandModel = Build.BRAND + " : " + Build.MODEL;
        try {
            startActivity(intent);
            Analytics.onEvent(context, "event_id_go_drawer_mode_ui", brandModel);
        } catch (Exception e) {
            Analytics.onEvent(context, "event_id_go_drawer_mode_ui_failed", brandModel + " : " + e.getMessage());
            // 跳转到设置界面
            Intent desktopSettingsIntent = Intent.makeMainSelectorActivity(Settings.ACTION_SETTINGS, Intent.CATEGORY_DEFAULT);
            // When the given intent fails, the main settings screen is opened through a selector
            // intent; NO_HISTORY keeps it off the back stack once it is left, and a failure here
            // is only printed.
            desktopSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(desktopSettingsIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void requestPermissionsWithLog(String[] permissions, BaseDialog dialog) {
        // Starts the XXPermissions request through requestPermissions, then logs the request
        // event; this is the confirm action of the dialog in showPermissionDialog.
        requestPermissions(permissions);
        String activityName = getClass().getSimpleName() + " - " + Analytics.label;
        Analytics.onEvent(getContext(), "event_id_request_permissions", activityName);
    }

    /**
     * 检查是否需要开启后台弹出界面或悬浮窗权限
     */
    public boolean checkBackgroundStartPermission() {
        // Returns true when it has shown a dialog, which tells batchCreateIcons to stop; false
        // means no prompt was shown.
        Context appContext = getApplicationContext();
        String activityName = getClass().getSimpleName() + " - " + Analytics.label;
        Intent intent = BackgroundStartSettings.getPermissionIntent(appContext);
        boolean canDrawOverlays = OverlayPermissionChecker.isGranted(appContext);
        // A prompt appears only when overlays are not granted, a background-start settings intent
        // exists and the device runs API 23 or later; for example, a granted overlay makes this
        // false whatever the intent is.
        boolean requestSpecialPermission = !canDrawOverlays && intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (requestSpecialPermission) {
            // When the brand or manufacturer matches either string, the float-window message and
            // settings screen are used instead of the background-start ones.
            boolean useFloatWindow = Build.BRAND.equalsIgnoreCase("oppo") || Build.BRAND.equalsIgnoreCase("realme")
                    || Build.MANUFACTURER.equalsIgnoreCase("oppo") || Build.MANUFACTURER.equalsIgnoreCase("realme");
            new MessageDialog.Builder(getActivity())
                    .setTitle(R.string.permission_request)
                    .setMessage(useFloatWindow ? R.string.permission_request_of_window : R.string.permission_request_of_background)
                    .setViewGravity(R.id.tv_message_message, Gravity.START)
                    .setTextColor(R.id.tv_message_message, Color.parseColor("#888888"))
                    .setListener(new MessageDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            if (useFloatWindow) {
                                FloatWindowPermission.openSettings(getActivity());
                                Analytics.onEvent(appContext, "event_id_go_float_window_permission_ui", activityName);
                            } else {
                                // If the background-start intent cannot be started, the error is
                                // logged and the fallback intent from BackgroundStartSettings is
                                // opened instead.
                                try {
                                    startActivity(intent);
                                    Analytics.onEvent(appContext, "event_id_go_background_start_permission_ui", activityName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    WallpaperLogger.error(TAG, e.getMessage());
                                    startActivity(BackgroundStartSettings.getFallbackIntent(appContext));
                                }
                            }
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    })
                    .setCancelable(false)
                    .show();
            return true;
        } else {
            // Both events can fire in one call: a missing intent and a granted overlay are logged
            // separately before false is returned.
            if (intent == null) {
                Analytics.onEvent(appContext, "event_id_no_background_start_permission_ui", activityName);
            }
            if (canDrawOverlays) {
                Analytics.onEvent(appContext, "event_id_authorized_float_window_permission", activityName);
            }
            return false;
        }
    }

    /**
     * 检查是否需要开启弹窗权限
     */
    public boolean checkFloatWindowPermission() {
        // Below API 29 false is returned with no prompt; otherwise true means the dialog was
        // shown, the same contract as checkBackgroundStartPermission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        Context context = getContext();
        String activityName = getClass().getSimpleName() + " - " + Analytics.label;
        // An already granted float-window permission is only logged.
        if (FloatWindowPermission.isGranted(context)) {
            Analytics.onEvent(context, "event_id_authorized_float_window_permission", activityName);
            return false;
        }
        new MessageDialog.Builder(getActivity())
                .setTitle(R.string.permission_request)
                .setMessage(R.string.permission_request_of_window)
                .setViewGravity(R.id.tv_message_message, Gravity.START)
                .setTextColor(R.id.tv_message_message, Color.parseColor("#888888"))
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        FloatWindowPermission.openSettings(getActivity());
                        Analytics.onEvent(context, "event_id_go_float_window_permission_ui", activityName);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .setCancelable(false)
                .show();
        return true;

    }

    /**
     * 批量创建桌面图标
     */
    public void batchCreateIcons(final @NonNull List<IconListBean> iconBeanList) {
        // An empty list only shows an error toast. The checks below then run in order, and each
        // one that prompts the user ends this call, so the user must start the batch again after
        // granting.
        if (ListUtils.isEmpty(iconBeanList)) {
            this.toast(R.string.create_icon_batch_creation_error);
            return;
        }

        Context context = getContext();

        // Devices matched by isVivoDevice skip this check; they instead get a delayed check once
        // the batch has started.
        boolean passesShortcutCheck = ShortcutPermission.isGranted(context) || isVivoDevice();
        if (!passesShortcutCheck) {
            showShortcutPermissionDialog(context);
            return;
        }

        if (checkBackgroundStartPermission()) {
            return;
        }

        (progressDialog =
                new IconSelectDialog.Builder(this)

                        .setTitle(R.string.create_icon_batch_creation)
                        .setList(iconBeanList)
                        .setMaxSelect(iconBeanList.size())
                        .setConfirm(R.string.start_to_create_icon)
                        .setCancel(R.string.common_cancel)
                        .setListener(new IconSelectDialog.OnListener<IconListBean>() {
                            @Override
                            public void onConfirm(BaseDialog dialog, HashMap<Integer, IconListBean> checkedDataList) {
                                // Confirming with nothing selected returns without touching
                                // iconList or the progress.
                                if (checkedDataList.size() == 0) {
                                    return;
                                }
                                // The order follows the HashMap's value iteration, which need not
                                // match the order shown in the dialog; the new selection replaces
                                // any earlier batch in iconList.
                                ArrayList<IconListBean> checkedIcons = new ArrayList<>(checkedDataList.values());
                                iconList.clear();
                                iconList.addAll(checkedIcons);
                                progressDialog.getProgressView().setVisibility(View.VISIBLE);
                                // Progress starts at 1 rather than 0. currentIndex is reset, so
                                // confirming again after the button changes to the continue text
                                // starts from the first selected icon.
                                progressDialog.setProgress(1);
                                currentIndex = 0;
                                createIcon(iconList.get(currentIndex));

                                /*
                                 * vivo 设备延迟检查，若尚未全部创建完成则弹出快捷方式权限对话框
                                 */
                                if (isVivoDevice()) {
                                    // 500 ms after the first icon starts, the shortcut permission
                                    // dialog is shown unless finished is already true; this covers
                                    // the devices that skipped the permission check.
                                    postDelayed(() -> showShortcutPermissionDialogIfNotFinished(context), 500);
                                }
                                String activityName = BatchToCreateIconsActivity.this.getClass().getSimpleName() + " - " + Analytics.label;
                                Analytics.onEvent(getApplicationContext(), "batch_to_create_icons_start", activityName);
                            }

                            private void showShortcutPermissionDialogIfNotFinished(Context context) {
                                if (finished) {
                                    return;
                                }
                                showShortcutPermissionDialog(context);
                            }

                            @Override
                            public void onCancel(BaseDialog dialog, HashMap<Integer, IconListBean> checkedDataList) {
                            }
                        }))
                        .show();

    }

    public void showDesktopModePrompt() {
        final Context appContext = getApplicationContext();
        Intent desktopModeIntent = DesktopModeHelper.getSettingsIntent();
        // The prompt appears only when DesktopModeHelper reports the settings intent as usable;
        // confirming opens that intent through openDrawerModeSettings, which falls back to the
        // system settings.
        if (DesktopModeHelper.isAvailable(appContext, desktopModeIntent)) {
            new MessageDialog.Builder(this)
                    .setTitle(R.string.tips)
                    .setMessage(getString(R.string.desktop_mode_prompt))
                    .setConfirm(R.string.common_goto)
                    .setViewGravity(R.id.tv_message_message, Gravity.START)
                    .setCancel(R.string.common_cancel)
                    .setListener(dialog -> openDrawerModeSettings(desktopModeIntent, appContext, dialog)).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration pairs with the unregister in onDestroy, so ShortcutCreatedEvent reaches
        // onMessageEvent for the whole life of the activity; the stored batch count defaults to 0.
        EventBus.getDefault().register(this);
        batchCreationCount = PrefsUtils.getInt(getApplicationContext(), "count_of_batch_creations", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The last bitmap is recycled, and the count is written back under the same preference key
        // that onCreate reads.
        recycleIconBitmap();
        EventBus.getDefault().unregister(this);
        PrefsUtils.putInt(getApplicationContext(), "count_of_batch_creations", batchCreationCount);
    }

    /**
     * 释放资源
     */
    private void recycleIconBitmap() {
        // The isRecycled check lets both onMessageEvent and onDestroy call this without recycling
        // a bitmap twice.
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            WallpaperLogger.info(TAG, iconBitmap.toString());
            iconBitmap.recycle();
        }
    }

    /**
     * 单个快捷方式创建完成后更新进度并继续创建下一个
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShortcutCreatedEvent event) {
        // The bitmap of the finished shortcut is recycled first, even when the dialog is gone; if
        // no progress dialog is showing, the event is otherwise ignored.
        recycleIconBitmap();
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }

        ++currentIndex;
        String activityName = getClass().getSimpleName() + " - " + Analytics.label;
        // Integer percentage of completed icons: with three icons the events give 1*100/3 = 33,
        // then 66, then 3*100/3 = 100, which marks the batch done.
        int percentage = currentIndex * 100 / iconList.size();
        progressDialog.setProgress(percentage);
        if (percentage == 100) {
            progressDialog.setConfirm(R.string.continue_to_create_icon).setCancel(R.string.common_step_return);
            // The persisted count of completed batches controls the desktop-mode prompt, which
            // appears only when the count becomes exactly 2, for example a stored 1 plus this
            // batch.
            ++batchCreationCount;

            finished = true;

            if (batchCreationCount == 2) {
                showDesktopModePrompt();
            }
            Analytics.onEvent(getContext(), "batch_to_create_shortcut_success", activityName);
        }
        // The next entry is created only when isValidIndex accepts currentIndex for the list size;
        // after the last icon, currentIndex equals that size.
        if (ListUtils.isValidIndex(currentIndex, iconList.size())) {
            createIcon(iconList.get(currentIndex));
        }
        // Logged for every event that gets this far, including icons that were skipped after a
        // failed load.
        Analytics.onEvent(getContext(), "batch_to_create_single_shortcut_success", activityName);
    }


    /**
     * 注册接收器
     */
    private void registerShortcutReceiver() {
        // A new receiver object is made on each call, replacing the field, so onStop unregisters
        // the receiver that was registered last.
        shortcutReceiver = new ShortcutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_create_app_shortcut");
        registerReceiver(shortcutReceiver, intentFilter);
    }


    @Override
    public void onStart() {
        super.onStart();
        registerShortcutReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(shortcutReceiver);
    }

    /**
     * 申请权限
     */
    public void showPermissionDialog(String... permissions) {
        // The prompt is limited to API 23 through 28. It also needs a non-empty request that is
        // not yet fully granted, and a preference flag that defaults to true.
        boolean permissionAutoGrantable = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P));

        boolean hasGrantPermissions = XXPermissions.isGranted(this, permissions);
        // The flag key gets a suffix from KeyUtils, and the flag is cleared right after the dialog
        // is shown, so each key prompts at most once whatever the user chooses.
        String showPermissionDialogKey = "show_permission_dialog" + KeyUtils.getSuffix();
        boolean showPermissionDialog = PrefsUtils.getBoolean(getContext(), showPermissionDialogKey, true);
        if (ListUtils.isArrayEmpty(permissions) || hasGrantPermissions || !permissionAutoGrantable || !showPermissionDialog) {
            return;
        }

        StringBuilder permissionNamesStringBuilder = new StringBuilder();
        for (String permission : permissions) {
            if (permissionNamesStringBuilder.length() > 0) {
                // Names are joined with the ideographic comma. Both location permissions map to
                // one label, and any other permission maps to the collective name; for example,
                // READ_PHONE_STATE plus ACCESS_FINE_LOCATION gives the phone-state label, the
                // separator, then the location label.
                permissionNamesStringBuilder.append('、');
            }
            switch (permission) {
                case Manifest.permission.READ_PHONE_STATE: {
                    permissionNamesStringBuilder.append(getString(R.string.common_permission_read_phone_state));
                    break;
                }
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION: {
                    permissionNamesStringBuilder.append(getString(R.string.common_permission_location));
                    break;
                }
                default:
                    permissionNamesStringBuilder.append(getString(R.string.common_permission_collective_name));
            }
        }
        new MessageDialog.Builder(this)
                .setTitle(R.string.permission_request)
                .setMessage(String.format(getString(R.string.permission_request_of_prompt), permissionNamesStringBuilder))
                .setViewGravity(R.id.tv_message_message, Gravity.START)
                // 确定按钮文本
                .setConfirm(R.string.common_permission_goto)
                .setCancel(R.string.common_cancel)
                .setListener(dialog -> requestPermissionsWithLog(permissions, dialog)).show();
        PrefsUtils.putBoolean(getContext(), showPermissionDialogKey, false);
    }

    /**
     * 请求权限
     */
    public void requestPermissions(String[] permissions) {
        // Both callbacks do nothing of their own, except that a denial is passed on to
        // PermissionCallback's onDenied.
        XXPermissions.with(this)
                .permission(permissions)
                .request(new PermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        super.onDenied(permissions, doNotAskAgain);
                    }
                });
    }

    /**
     * 弹出创建快捷方式权限设置对话框
     */
    public void showShortcutPermissionDialog(Context context) {
        // Shown when the shortcut check fails, and also from the delayed check on devices that
        // skip it; confirming leads to the shortcut permission settings.
        new MessageDialog.Builder(this)
                .setTitle(R.string.diy_user_manual)
                .setMessage(R.string.permission_request_of_shortcut)
                .setViewGravity(R.id.tv_message_message, Gravity.CENTER)
                .setConfirm(R.string.common_goto)
                .setCancel(R.string.common_cancel)
                .setListener(dialog -> openShortcutPermissionSettings(context, dialog))
                .show();
    }


}
