/*
 * Loads and shows a GroMore mediated full-screen interstitial ad for one activity and forwards its
 * events to an InterstitialListener. initialize() checks the remote switch for the chosen screen
 * type and creates a fresh ad object with its event listener. requestAdWhenConfigReady() then
 * either loads at once or waits for the SDK config callback to reach requestAd(). show() displays
 * a ready ad and otherwise starts a new load; closing the ad or a failed show also start one.
 * destroy() releases the ad and the config callback and is also called when the activity reaches
 * ON_DESTROY.
 */
package com.fenvero.ads.gromore.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.fenvero.ads.R;

import app.core.ads.config.remote.AdSwitches;
import app.core.log.LogUtils;
import app.data.user.account.UserManager;

import java.util.HashMap;
import java.util.Map;

public class GroMoreInterstitialFullAdLoader {
    private static final String TAG = "TMediationSDK_FenveRo_" + GroMoreInterstitialFullAdLoader.class.getSimpleName();

    public static final int SCREEN_VERTICAL = 0;
    public static final int SCREEN_HORIZONTAL = 1;

    /**
     * Passed unchanged to the slot's setOrientation; nothing in this class changes it, and
     * screenType does not feed into it.
     */
    private int orientation = 2;

    /**
     * Only chooses which AdSwitches flag gates loading: SCREEN_VERTICAL checks the vertical flag
     * and any other value checks the horizontal one. It is stored so that show() can reload with
     * the same type.
     */
    private int screenType = SCREEN_VERTICAL;

    private InterstitialListener listener;

    private AppCompatActivity activity;
    private GMInterstitialFullAd interstitialAd;

    /**
     * Set to true from the show callback through setShown().
     */
    private boolean shown;

    public boolean isShown() {
        return shown;
    }

    /**
     * Events forwarded from the SDK ad listener, except onAdCached, which comes from the load
     * callback.
     */
    public interface InterstitialListener {
        void onAdShow();

        void onAdClick();

        void onAdCached();

        void onAdClosed();

        void onRewardVerify();

        void onVideoComplete();
    }

    // 判断广告配置是否加载，没有加载的话加载；没有加载成功的话，需要等加载完成回调中调用该方法
    public void requestAdWhenConfigReady() {
        // When the mediation config is not loaded yet, the registered callback later reaches
        // requestAd() through triggerLoad(), and destroy() unregisters it.
        if (GMMediationAdSdk.configLoadSuccess()) {
            requestAd();
        } else {
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * Requires interstitialAd to have been created by initialize(), because loadAd is called on it
     * directly. The slot is built from the current user id, the orientation field and fixed image
     * size, volume and reward settings.
     */
    private void requestAd() {
        Map<String, String> customData = new HashMap<>();
        customData.put("gdt", "gdt custom data");
        //设置广告请求参数
        GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)
                .setVolume(0.5f)
                .setUserID(UserManager.getUserId())//用户id
                .setCustomData(customData)
                .setRewardName("金币") // 奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setOrientation(orientation)//设置横竖屏
                .setBidNotify(true)
                .build();

        // On success the per-network load info is logged. A failure only logs, so the next attempt
        // waits for show() or another initialize() call.
        interstitialAd.loadAd(adSlot, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullAdLoad() {
                LogUtils.d(getTag(), "load interaction ad success");
                onAdLoaded();
                logAdLoadInfo();
            }

            @Override
            public void onInterstitialFullCached() {
                LogUtils.d(getTag(), "onFullVideoCached....缓存成功");
                LogUtils.d(getTag(), "onFullVideoCached....mScreenType: " + getScreenType(GroMoreInterstitialFullAdLoader.this));
                // Cached means the ad can now be shown. The listener is read from the field here,
                // so the call is skipped once destroy() has cleared it.
                if (getListener(GroMoreInterstitialFullAdLoader.this) != null) {
                    getListener(GroMoreInterstitialFullAdLoader.this).onAdCached();
                }
            }

            @Override
            public void onInterstitialFullLoadFail(@NonNull AdError adError) {
                LogUtils.e(getTag(), "load interaction ad error : " + adError.code + ", " + adError.message);
                logAdLoadInfo();

            }
        });
    }

    /**
     * Held in a final field so that the same instance can be unregistered in destroy().
     */
    private final GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            //配置加载完成，加载广告
            triggerLoad(GroMoreInterstitialFullAdLoader.this);
        }
    };

    public static String getTag() {
        return TAG;
    }

    public void onAdLoaded() {
        if (interstitialAd == null) {

        }
    }

    public void logAdLoadInfo() {
        if (null == interstitialAd) {
            return;
        }
        LogUtils.d(TAG, "InterstitialFull ad load info: " + interstitialAd.getAdLoadInfoList());
    }

    /**
     * Formats the string resource show_info with the network slot id, network name and pre-ECPM of
     * the displayed ad. It returns without logging when there is no ad or no ECPM info.
     */
    public void logShowEcpm(Context context) {
        if (null == interstitialAd) {
            return;
        }

        GMAdEcpmInfo gmAdEcpmInfo = interstitialAd.getShowEcpm();
        if (null == gmAdEcpmInfo) {
            return;
        }

        String showEcpmInfo = context.getResources().getString(R.string.show_info,
                gmAdEcpmInfo.getAdNetworkRitId(),
                gmAdEcpmInfo.getAdnName(),
                gmAdEcpmInfo.getPreEcpm());
        LogUtils.e(TAG, showEcpmInfo);
    }

    /**
     * With no ready ad this starts a new load instead of showing, reusing the stored screenType
     * and listener. The activity argument is used only if no activity was stored yet, and the
     * caller must call show() again after onAdCached.
     */
    public void show(@NonNull AppCompatActivity activity) {
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd(activity);
            logShowEcpm(activity.getApplicationContext());
        } else {
            initialize(activity, screenType, listener);
        }
    }

    /**
     * interstitialAd is not set to null here, so getInterstitialAd() still returns the destroyed
     * object.
     */
    public void destroy() {
        if (null != interstitialAd) {
            interstitialAd.destroy();
        }
        activity = null;
        listener = null;
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
    }

    /**
     * Returns the value it stored so that callers can use it inline.
     */
    public static boolean setShown(GroMoreInterstitialFullAdLoader loader, boolean shown) {
        loader.shown = shown;
        return shown;
    }

    public static void triggerLoad(GroMoreInterstitialFullAdLoader loader) {
        loader.requestAd();
    }

    public static InterstitialListener getListener(GroMoreInterstitialFullAdLoader interstitialFullAdLoader) {
        return interstitialFullAdLoader.listener;
    }

    public static int getScreenType(GroMoreInterstitialFullAdLoader interstitialFullAdLoader) {
        return interstitialFullAdLoader.screenType;
    }

    /**
     * Returns without doing anything when the remote switch for this screen type is off. The first
     * activity and listener given are kept, and later calls only update screenType.
     */
    public void initialize(@NonNull AppCompatActivity activity, final int screenType, InterstitialListener listener) {
        if (screenType == SCREEN_VERTICAL) {
            if (!AdSwitches.interstitialVerticalEnabled) {
                return;
            }
        } else {
            if (!AdSwitches.interstitialHorizontalEnabled) {
                return;
            }
        }
        if (this.activity == null)
            this.activity = activity;
        this.screenType = screenType;
        if (this.listener == null)
            this.listener = listener;
        // Each call destroys the previous ad object and replaces the field, so show() and the log
        // helpers always act on the latest load.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new GMInterstitialFullAd(this.activity, "YOUR_INTERSTITIAL_FULL_AD_UNIT_ID");
        //设置广告listener
        interstitialAd.setAdInterstitialFullListener(new GMInterstitialFullAdListener() {
            @Override
            public void onInterstitialFullShow() {
                LogUtils.d(getTag(), "onInterstitialFullShow");
                if (listener != null) {
                    listener.onAdShow();
                }
                setShown(GroMoreInterstitialFullAdLoader.this, true);
            }

            @Override
            public void onInterstitialFullShowFail(@NonNull AdError adError) {
                LogUtils.d(getTag(), "onInterstitialFullShowFail");
                // A failed show starts a fresh load with the same arguments.
                initialize(activity, screenType, listener);
            }

            @Override
            public void onInterstitialFullClick() {
                LogUtils.d(getTag(), "onInterstitialFullClick");
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onInterstitialFullClosed() {
                LogUtils.d(getTag(), "onInterstitialFullClosed");
                if (listener != null) {
                    listener.onAdClosed();
                }
                // Reloading right after close prepares a new ad for the next show() call.
                initialize(activity, screenType, listener);
            }

            @Override
            public void onAdLeftApplication() {
                LogUtils.d(getTag(), "onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                LogUtils.d(getTag(), "onAdOpened");

            }

            @Override
            public void onRewardVerify(@NonNull RewardItem rewardItem) {
                LogUtils.d(getTag(), "onRewardVerify");
                if (listener != null) {
                    listener.onRewardVerify();
                }
                // Reward custom data is optional, and only for the gdt network is its transId
                // logged.
                Map customData = rewardItem.getCustomData();
                if (customData == null) {
                    return;
                }
                String adnName = (String) customData.get("adnName");
                if ("gdt".equals(adnName)) {
                    LogUtils.d(getTag(), "rewardItem gdt: " + customData.get("transId"));

                }
            }

            @Override
            public void onVideoComplete() {
                LogUtils.d(getTag(), "onVideoComplete");
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError() {
                LogUtils.d(getTag(), "onVideoError");

            }

            @Override
            public void onSkippedVideo() {
                LogUtils.d(getTag(), "onSkippedVideo");
            }

        });
        // Starts the load now, or once the config callback fires.
        requestAdWhenConfigReady();

        Lifecycle lifecycle = activity.getLifecycle();
        // One observer is added per call, on the lifecycle of the activity passed in, which may
        // differ from the stored one. At ON_DESTROY it removes itself and calls destroy().
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this);
                    destroy();
                }
            }
        });
    }

    /**
     * Returns the current ad object, which initialize() replaces on each reload.
     */
    public GMInterstitialFullAd getInterstitialAd() {
        return interstitialAd;
    }
}
