/*
 * Shared base for the wallpaper setter screens, holding the preview views, wallpaper state read
 * from intent extras, and the paywall flow. Subclasses bind views in initView and call
 * initWallpaper with the URL. On confirm they call needsUnlock, then applyWallpaper for image
 * wallpapers or setAsLiveWallpaper for live ones. Unlock state is kept per wallpaperId in an MMKV
 * store, where a missing entry counts as locked and false means unlocked; the share options and
 * the reward video both write false. Outcomes reach submitButton through onActivityResult and
 * through applyWallpaper's listener.
 */
package com.fenvero.wallpaper.wallpaper.ui.activity;

import android.content.Intent;
import android.view.Gravity;
import android.widget.ImageView;

import cn.jzvd.Jzvd;

import com.hjq.base.BaseDialog;
import com.hjq.widget.view.SubmitButton;
import com.fenvero.ads.pangle.loader.TTMediationRewardVideoAdLoader;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.ui.activity.BatchToCreateIconsActivity;
import com.fenvero.wallpaper.wallpaper.WallpaperShowTool;
import com.fenvero.wallpaper.widget.MyJzvdStd;
import com.tencent.mmkv.MMKV;

import com.hjq.base.action.AnimAction;
import app.lifecycle.LifecycleCallback;
import app.core.util.TextUtils2;
import app.core.common.event.Analytics;
import app.pay.dialog.ShareDialog;
import app.core.common.ui.dialog.TipsDialog;

public abstract class WallpaperSetterBaseActivity extends BatchToCreateIconsActivity {
    public static final String wallpaperInfoKey = "wallpaper_info";
    public static final String themeIconsInfoKey = "theme_icons_info";
    public static final String wallpaperTypeKey = "wallpaper_type";
    public SubmitButton submitButton;
    public static final int TYPE_STATIC = 0;
    public static final int TYPE_DYNAMIC = 1;
    /**
     * Per-wallpaper lock flags, keyed by wallpaperId.
     */
    private final MMKV dynamicCache = MMKV.mmkvWithID("dynamic_wp_id");
    public ImageView imageView;
    public MyJzvdStd videoView;
    public WallpaperShowTool wallpaperShowTool = new WallpaperShowTool();
    public int wallpaperType;
    public String wallpaperPre;
    public String wallpaperId;
    public static final String wallpaperPreKey = "wallpaper_pre";
    /**
     * Set by the reward ad callbacks; onStopped reads it to decide whether to show the failure
     * tip.
     */
    private boolean unlocked;
    private final TTMediationRewardVideoAdLoader rewardVideoAdLoader = new TTMediationRewardVideoAdLoader();

    /**
     * Writes false, not true. needsUnlock reads a default of true for unknown ids, so false is
     * what marks this wallpaper as unlocked.
     */
    private void saveUnlockState() {
        dynamicCache.encode(wallpaperId, false);
    }

    public static final String dynamicWpIdKey = "dynamic_wp_id";
    public static final String wallpaperPayTagKey = "wallpaper_pay_tag";
    public static final String wallpaperIdKey = "wallpaper_id";
    public String wallpaperUrl;
    public boolean payRequired; // 支付提示标记，默认没有

    private void reportUnlockWay(String type) {
        Analytics.onEvent(getContext(), "event_id_unlock_way", type);
    }

    /**
     * Returns true only when the item is paid and not yet unlocked, after showing the unlock
     * dialog; callers then reset the button and stop. The dialog does not re-run the caller's
     * action, so the user taps again. Example: payRequired is true and there is no entry for id
     * "42", so the dialog opens and this returns true. Once a share option has saved false, it
     * returns false.
     */
    public boolean needsUnlock() {
        if (payRequired) {
            final boolean lock = dynamicCache.getBoolean(wallpaperId, true);
            if (lock) {
                new ShareDialog.ShareDialogBuilder(this)
                        .setAnimStyle(AnimAction.ANIM_BOTTOM)
                        .setTitleRes(R.string.unlock_wallpaper_prompt)
                        .setListener(new ShareDialog.ShareListener() {
                            @Override
                            public void onQzone(BaseDialog dialog) {
                                saveUnlockState();
                                reportUnlockWay(getString(R.string.qzone));
                            }

                            @Override
                            public void onMoment(BaseDialog dialog) {
                                saveUnlockState();
                                reportUnlockWay(getString(R.string.wechat_circle));
                            }

                            @Override
                            public void onQq(BaseDialog dialog) {
                                saveUnlockState();
                                reportUnlockWay(getString(R.string.qq));
                            }

                            @Override
                            public void onWechat(BaseDialog dialog) {
                                saveUnlockState();
                                reportUnlockWay(getString(R.string.wechat));
                            }

                            @Override
                            public void onRewardVideo(BaseDialog dialog) {
                                // Unlike the share options, this callback saves no state itself;
                                // the ad loader callbacks registered in initData do that.
                                rewardVideoAdLoader.showRewardVideoAd(WallpaperSetterBaseActivity.this);
                                reportUnlockWay(getString(R.string.watch_ads_to_unlock));
                            }

                        }).show();
            }
            return lock;
        } else {
            return false;
        }
    }

    @Override
    public void initData() {
        // Loads the ad once per screen. onStarted clears unlocked, and onPaused or onResumed save
        // the unlock and set it. onStopped shows the failure tip only if neither of those fired in
        // between.
        rewardVideoAdLoader.loadRewardVideoAd(this, new LifecycleCallback() {

            @Override
            public void onStarted() {
                unlocked = false;
            }

            @Override
            public void onStopped() {
                if (unlocked) return;

                new TipsDialog.Builder(getActivity())
                        .setIcon(R.drawable.warning_ic)
                        .setMessage(R.string.watch_ads_to_unlock_failed)
                        .setGravity(Gravity.CENTER)
                        .setCancelable(false)
                        .addOnDismissListener(baseDialog -> {
                        })
                        .show();
            }

            @Override
            public void onPaused() {
                saveUnlockState();
                unlocked = true;
            }

            @Override
            public void onResumed() {
                saveUnlockState();
                unlocked = true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results, such as those of the live wallpaper picker, to wallpaperShowTool,
        // which reports the outcome through this listener.
        wallpaperShowTool.onActivityResult(this, requestCode, resultCode, data, new WallpaperShowTool.ResultListener() {
            @Override
            public void onSuccess() {
                // On success, the screen goes home after 1000 ms only when canShow is true, then
                // finishes at 1500 ms, so finishing always comes after the home jump.
                if (wallpaperShowTool.canShow())
                    postDelayed(this::navigateHome, 1000);
                postDelayed(this::finishActivity, 1500);
                submitButton.showSucceed();
            }

            @Override
            public void onFailed() {
                submitButton.reset();
            }

            private void finishActivity() {
                finish();
            }

            private void navigateHome() {
                goHome();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A true result means the player consumed the press, for example by leaving fullscreen.
        if (Jzvd.backPress()) {
            // 返回事件已由播放器处理
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the tool's resources after the base teardown has run.
        wallpaperShowTool.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops all playback whenever the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    // 返回桌面
    public void goHome() {
        startActivity(
                new Intent()
                        .setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME));
    }

    /**
     * An empty URL shows a toast and finishes the screen. Otherwise it reads the extras, with the
     * type defaulting to static and the pay flag to false. This overwrites payRequired and
     * wallpaperId, so subclasses that need other values must set them after this call.
     */
    public void initWallpaper(String url, String name) {
        if (TextUtils2.isEmpty(url)) {
            toast(R.string.wallpaper_link_error);
            finish();
            return;
        }

        wallpaperUrl = url;
        Intent intent = getIntent();
        wallpaperPre = intent.getStringExtra(wallpaperPreKey);
        wallpaperId = intent.getStringExtra(wallpaperIdKey);
        wallpaperType = intent.getIntExtra(wallpaperTypeKey, TYPE_STATIC);
        payRequired = intent.getBooleanExtra(wallpaperPayTagKey, false);
        wallpaperShowTool.autoShow(this, videoView, imageView, wallpaperType, wallpaperUrl, wallpaperPre);
    }

    public void setAsLiveWallpaper() {
        wallpaperShowTool.applyLiveWallpaper(this);
    }

    public void applyWallpaper() {
        // The listener may fire off the main thread, so both outcomes switch to the UI thread
        // before touching the button or showing a toast.
        this.wallpaperShowTool.setWallpaperAsync(getContext(), imageView, new WallpaperShowTool.ResultListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(this::onSetSuccess);
            }

            @Override
            public void onFailed() {
                runOnUiThread(this::showSetError);
            }

            private void showSetError() {
                submitButton.reset();
                toast(R.string.wallpaper_set_as_error);
            }

            private void onSetSuccess() {
                submitButton.showSucceed();
                // ThemeActivity stays in front after success; every other subclass goes to the
                // home screen one second later.
                if (getActivity() instanceof ThemeActivity) return;
                postDelayed(this::navigateHome, 1000);
            }

            private void navigateHome() {
                goHome();
            }
        });
    }
}
