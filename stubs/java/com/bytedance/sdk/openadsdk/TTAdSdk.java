// Stand-in for ByteDance's ad SDK entry point (com.bytedance.sdk.openadsdk.TTAdSdk): it starts once
// init has been given a config, and every ad load answers, on the main thread through the
// listener's own error callback, that no ad is available.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.IMediationManager;

public final class TTAdSdk {

    public static final int CODE_NO_AD = 20001;
    public static final String MSG_NO_AD = "no ad available";

    private static TTAdConfig config;
    private static boolean started;

    private TTAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        started = config != null;
        if (started) {
            callback.success();
        } else {
            callback.fail(-1, "init was not called");
        }
    }

    public static boolean isInitSuccess() {
        return started;
    }

    public static TTAdManager getAdManager() {
        return context -> NO_FILL;
    }

    /** Nothing is ever served, so a preload has nothing to fetch. */
    public static IMediationManager getMediationManager() {
        return (activity, requests, adCount, parallelNum) -> {
        };
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final TTAdNative NO_FILL = new TTAdNative() {
        @Override
        public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
            MAIN.post(() -> listener.onSplashLoadFail(new CSJAdError(CODE_NO_AD, MSG_NO_AD)));
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
            MAIN.post(() -> listener.onError(CODE_NO_AD, MSG_NO_AD));
        }

        @Override
        public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
            MAIN.post(() -> listener.onError(CODE_NO_AD, MSG_NO_AD));
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
            MAIN.post(() -> listener.onError(CODE_NO_AD, MSG_NO_AD));
        }
    };
}
