/*
 * Loads a full-screen video ad through the mediation layer and shows it as an interstitial,
 * reporting each stage to an InterstitialCallback. loadInterstitialAd checks the feature flags for
 * the requested orientation, builds the ad slot and starts the load. Its load listener stores the
 * returned ad, and showInterstitialAd later plays that ad with the interaction listener attached,
 * or starts a new load if the ad is not ready. The callback, both listeners, the ad and the
 * adShown flag are instance state shared by every load on this object. destroy() releases them and
 * runs on its own when the loading activity reaches ON_DESTROY.
 */
package com.fenvero.ads.pangle.loader;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

import app.config.flags.FeatureFlags;
import sdk.ads.core.common.listener.InterstitialCallback;
import wallpaper.ads.preload.MediationPreloadHelper;
import wallpaper.logging.WallpaperLogger;
import device.identity.DeviceIdProvider;

import java.util.Objects;

public class TTMediationInterstitialAdLoader extends MediationPreloadHelper {

    private static final String LOG_TAG = "TTMediationSDK_Demo_" + TTMediationInterstitialAdLoader.class.getSimpleName();
    /**
     * Set by both the load callback and the cached callback, and read by showInterstitialAd and
     * onAdShow; it stays null until a load succeeds, and destroy() does not clear it.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;
    public static final int TYPE_PORTRAIT = 0;
    public static final int TYPE_LANDSCAPE = 1;

    /**
     * Orientation of the latest load that passed the flag checks; showInterstitialAd reuses it
     * when it reloads, so a show before any load reloads as TYPE_LANDSCAPE.
     */
    private int screenType = TYPE_LANDSCAPE;

    /**
     * Replaced on every loadInterstitialAd call, including calls that stop at the flag checks; the
     * shared listeners always report to whichever callback was stored last.
     */
    private InterstitialCallback interstitialCallback;

    public final int timeoutMillis = 3 * 1000;

    /**
     * False from the start of each load until onAdShow fires for the shown ad.
     */
    private boolean adShown;

    private TTAdNative.FullScreenVideoAdListener fullScreenVideoAdListener;
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionListener;

    /**
     * Main-thread handler; destroy() drops all of its pending callbacks and messages.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Releases the ad's mediation manager when there is one, then nulls the callback and both
     * listeners so that the next load builds fresh ones.
     */
    public void destroy() {
        WallpaperLogger.debug(LOG_TAG, "destroy");
        if (Objects.nonNull(fullScreenVideoAd) && Objects.nonNull(fullScreenVideoAd.getMediationManager())) {
            fullScreenVideoAd.getMediationManager().destroy();
        }
        interstitialCallback = null;
        fullScreenVideoAdListener = null;
        interactionListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isAdShown() {
        return adShown;
    }

    /**
     * @param screenType {@link #TYPE_PORTRAIT} or {@link #TYPE_LANDSCAPE}.
     */
    public void loadInterstitialAd(@NonNull AppCompatActivity interstitialActivity, int screenType, InterstitialCallback callback) {
        WallpaperLogger.info(LOG_TAG, "loadInterstitialAd");
        this.interstitialCallback = callback;
        // 0 is TYPE_PORTRAIT. Each branch checks its own flag and adsDisabled.
        if (screenType == TYPE_PORTRAIT) {
            if (!FeatureFlags.portraitInterstitialEnabled || FeatureFlags.adsDisabled) {
                WallpaperLogger.info(LOG_TAG, "loadInterstitialAd: display not configured.");
                if (Objects.nonNull(callback)) {
                    // When portrait is off or ads are disabled, the callback gets onRewardVerify
                    // and no load starts. The other branch returns without any callback.
                    callback.onRewardVerify();
                }
                return;
            }
        } else {
            if (!FeatureFlags.landscapeInterstitialEnabled || FeatureFlags.adsDisabled) {
                WallpaperLogger.info(LOG_TAG, "loadInterstitialAd: display not configured.");
                return;
            }
        }
        // Reset before the request, so isAdShown reports only on the ad from this load.
        adShown = false;
        this.screenType = screenType;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_INTERSTITIAL_CODE_ID")
                .setOrientation(1)
                .setUserID(DeviceIdProvider.getUserId())
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true)
                        .setVolume(0.5f)
                        .setAllowShowCloseBtn(true)
                        .setRewardName("\u91d1\u5e01")
                        .setRewardAmount(1)
                        .setBidNotify(true)
                        .build())
                .build();
        // A new native loader is created from the activity on every call; only the listeners are
        // kept between loads.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(interstitialActivity);
        // Built once and reused until destroy() clears it. It reports to the callback of the
        // latest load.
        if (Objects.isNull(fullScreenVideoAdListener)) {
            fullScreenVideoAdListener = new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    WallpaperLogger.error(LOG_TAG, "onError: code = " + code + ", msg = " + message);
                    if (Objects.nonNull(interstitialCallback)) {
                        interstitialCallback.onAdLoadFailed();
                    }
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    WallpaperLogger.debug(LOG_TAG, "onFullScreenVideoAdLoad");
                    fullScreenVideoAd = ttFullScreenVideoAd;
                    if (Objects.nonNull(interstitialCallback)) {
                        interstitialCallback.onAdLoaded();
                    }
                }

                @Override
                public void onFullScreenVideoCached() {
                    WallpaperLogger.debug(LOG_TAG, "onFullScreenVideoCached");
                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    WallpaperLogger.debug(LOG_TAG, "onFullScreenVideoCached");
                    fullScreenVideoAd = ttFullScreenVideoAd;
                }
            };
        }
        if (Objects.isNull(interactionListener)) {
            interactionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdClose() {
                    WallpaperLogger.debug(LOG_TAG, "onAdClose");
                    if (Objects.nonNull(interstitialCallback)) {
                        interstitialCallback.onAdClosed();
                    }
                }

                @Override
                public void onAdShow() {
                    WallpaperLogger.debug(LOG_TAG, "onAdShow");
                    if (isNotNull(fullScreenVideoAd)) {
                        printShowInfo(LOG_TAG, fullScreenVideoAd.getMediationManager());
                    }
                    // Set before the callback runs, so isAdShown already returns true inside
                    // onAdShown.
                    adShown = true;
                    if (Objects.nonNull(interstitialCallback)) {
                        interstitialCallback.onAdShown();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    WallpaperLogger.debug(LOG_TAG, "onAdVideoBarClick");
                    if (Objects.nonNull(interstitialCallback)) {
                        interstitialCallback.onAdClicked();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    WallpaperLogger.debug(LOG_TAG, "onSkippedVideo");
                }

                @Override
                public void onVideoComplete() {
                    WallpaperLogger.debug(LOG_TAG, "onVideoComplete");
                    if (Objects.nonNull(interstitialCallback)) {
                        // A completed video reports onRewardVerify first, then onVideoCompleted.
                        interstitialCallback.onRewardVerify();
                        interstitialCallback.onVideoCompleted();
                    }
                }
            };
        }
        ttAdNative.loadFullScreenVideoAd(adSlot, fullScreenVideoAdListener);
        Lifecycle lifecycle = interstitialActivity.getLifecycle();
        // Each load adds its own observer; on ON_DESTROY it removes itself and then releases this
        // loader through destroy().
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this);
                    TTMediationInterstitialAdLoader.this.destroy();
                }
            }
        });
    }

    public void showInterstitialAd(@NonNull AppCompatActivity interstitialActivity) {
        // Shows only when a loaded ad exists and its mediation manager reports ready.
        if (fullScreenVideoAd != null && fullScreenVideoAd.getMediationManager() != null && fullScreenVideoAd.getMediationManager().isReady()) {
            WallpaperLogger.info(LOG_TAG, "showInterstitialAd: \u53ef\u4ee5\u5c55\u793a\u5e7f\u544a");
            // The interaction listener is attached here at show time, not during the load.
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(interactionListener);
            fullScreenVideoAd.showFullScreenVideoAd(interstitialActivity);
        } else {
            WallpaperLogger.info(LOG_TAG, "showInterstitialAd: \u8bf7\u5148\u52a0\u8f7d\u5e7f\u544a\u6216\u7b49\u5f85\u5e7f\u544a\u52a0\u8f7d\u5b8c\u6bd5\u540e\u518d\u5c55\u793a");
            // Starts a new load with the stored orientation and callback but does not show; the
            // caller must call showInterstitialAd again after onAdLoaded.
            loadInterstitialAd(interstitialActivity, screenType, interstitialCallback);
        }

    }
}
