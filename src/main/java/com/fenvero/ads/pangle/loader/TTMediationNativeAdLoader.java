/*
 * Loads a native feed ad for one of four layouts, renders it in express form and hands the
 * finished view and its size to a ViewListener. loadNativeAd checks the flag for the layout group,
 * then records the activity, the listener, the layout and a pixel size, which is the full screen
 * for ORIENTATION_DRAW. It builds a slot that asks for adCount ads and starts the load. Its
 * listeners are created once and then reused. On a successful load the first ad is kept, gets a
 * dislike callback when it supports one, and is rendered if it is express. onRenderSuccess takes
 * its view and renderAd works out the size that goes to onViewChanged. Load errors, empty results,
 * non-express ads and render failures all end in onDismissed. destroy() frees the ad and clears
 * the listeners and references, and it runs when the loading activity reaches ON_DESTROY.
 */
package com.fenvero.ads.pangle.loader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import app.config.flags.FeatureFlags;
import app.lifecycle.ViewListener;
import sdk.ads.core.common.util.DisplayUtils;
import wallpaper.ads.preload.MediationPreloadHelper;
import wallpaper.logging.WallpaperLogger;

import java.util.List;
import java.util.Objects;

public class TTMediationNativeAdLoader extends MediationPreloadHelper {

    private static final String LOG_TAG = "TTMediationSDK_Demo_" + TTMediationNativeAdLoader.class.getSimpleName();

    /**
     * Pixel size of the latest accepted load. For ORIENTATION_DRAW it is the screen size;
     * otherwise it is the caller's values. renderAd scales to adViewWidth.
     */
    public int adViewWidth;
    public int adViewHeight;
    /**
     * Set in onRenderSuccess; renderAd reports it, and the dislike callback removes it from its
     * parent.
     */
    private View adView;
    private TTFeedAd feedAd;
    private TTAdNative.FeedAdListener feedAdListener;
    private MediationExpressRenderListener renderListener;
    private TTNativeAd.AdInteractionListener interactionListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    /**
     * Two ads are requested per load, but onFeedAdLoad keeps only the first of the list.
     */
    private final int adCount = 2;
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    public static final int ORIENTATION_NEWS_HOT = 2;
    public static final int ORIENTATION_DRAW = 3;
    /**
     * Layout of the latest accepted load, passed to renderAd to choose how the height is computed.
     */
    private int adType = ORIENTATION_VERTICAL;
    /**
     * Listener and activity of the latest accepted load; the shared callbacks read these fields at
     * call time, and destroy() nulls them.
     */
    private ViewListener viewListener;
    private AppCompatActivity activity;

    /**
     * Destroys the current ad if present and nulls the listeners, the view listener and the
     * activity, so the next load rebuilds every callback; feedAd and adView keep their references.
     */
    public void destroy() {
        if (Objects.isNull(feedAd)) {
            WallpaperLogger.info(LOG_TAG, "destroy: ad is null.");
        } else {
            WallpaperLogger.info(LOG_TAG, "destroy: ad destroy.");
            feedAd.destroy();
        }
        feedAdListener = null;
        renderListener = null;
        interactionListener = null;
        dislikeCallback = null;
        viewListener = null;
        activity = null;
    }

    public void loadNativeAd(@NonNull AppCompatActivity nativeAdActivity, @NonNull final ViewListener listener, int adViewWidth, int adViewHeight, int orientation) {
        WallpaperLogger.debug(LOG_TAG, "loadNativeAd: orientation = " + orientation);
        // HORIZONTAL and NEWS_HOT share the horizontal flag, and VERTICAL and DRAW share the
        // vertical flag; any other value skips both checks. A disabled load returns without
        // telling the listener.
        if (orientation == ORIENTATION_HORIZONTAL || orientation == ORIENTATION_NEWS_HOT) {
            if (!FeatureFlags.horizontalNativeEnabled || FeatureFlags.adsDisabled) {
                WallpaperLogger.info(LOG_TAG, "loadNativeAd: ad not enable.");
                return;
            }
        } else if (orientation == ORIENTATION_VERTICAL || orientation == ORIENTATION_DRAW) {
            if (!FeatureFlags.verticalNativeEnabled || FeatureFlags.adsDisabled) {
                WallpaperLogger.info(LOG_TAG, "loadNativeAd: display not configured.");
                return;
            }
        }
        // The application context is used for the screen-size and px-to-dp conversions.
        Context applicationContext = nativeAdActivity.getApplicationContext();
        viewListener = listener;
        activity = nativeAdActivity;
        adType = orientation;
        // DRAW ignores the width and height passed in and fills the screen.
        if (orientation == ORIENTATION_DRAW) {
            this.adViewWidth = DisplayUtils.screenWidth(applicationContext);
            this.adViewHeight = DisplayUtils.screenHeight(applicationContext);
        } else {
            this.adViewWidth = adViewWidth;
            this.adViewHeight = adViewHeight;
        }
        WallpaperLogger.debug(LOG_TAG, "loadNativeAd: mAdViewWidth = " + this.adViewWidth + ", mAdViewHeight = " + this.adViewHeight);
        String codeId;
        // Picks the code id per layout; a value outside the four constants falls to the last
        // branch.
        if (orientation == ORIENTATION_HORIZONTAL) {
            WallpaperLogger.debug(LOG_TAG, "loadNativeAd: initNativeAd horizontal.");
            codeId = "YOUR_NATIVE_HORIZONTAL_CODE_ID";
        } else if (orientation == ORIENTATION_VERTICAL) {
            WallpaperLogger.debug(LOG_TAG, "loadNativeAd: initNativeAd vertical.");
            codeId = "YOUR_NATIVE_VERTICAL_CODE_ID";
        } else if (orientation == ORIENTATION_NEWS_HOT) {
            WallpaperLogger.debug(LOG_TAG, "loadNativeAd: initNativeAd news hot.");
            codeId = "YOUR_NATIVE_NEWS_HOT_CODE_ID";
        } else {
            WallpaperLogger.debug(LOG_TAG, "loadNativeAd: initNativeAd draw.");
            codeId = "YOUR_NATIVE_DRAW_CODE_ID";
        }
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(nativeAdActivity);
        // Sizes that are zero or negative are sent as 0. The express size is converted to dp, and
        // the image size stays in pixels.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId)
                // express view size is given in dp
                .setExpressViewAcceptedSize(this.adViewWidth > 0 ? DisplayUtils.px2dip(applicationContext, this.adViewWidth) : 0, this.adViewHeight > 0 ? DisplayUtils.px2dip(applicationContext, this.adViewHeight) : 0)
                .setImageAcceptedSize(Math.max(this.adViewWidth, 0), Math.max(this.adViewHeight, 0))
                .setMediationAdSlot(new MediationAdSlot.Builder().setBidNotify(true).build())
                .setAdCount(adCount)
                .build();
        WallpaperLogger.debug(LOG_TAG, "loadNativeAd: px2dip(mAdViewWidth) = " + DisplayUtils.px2dip(applicationContext, this.adViewWidth) + ", px2dip(mAdViewHeight) = " + DisplayUtils.px2dip(applicationContext, this.adViewHeight));
        // Created on the first load only. Its callbacks read the latest load's activity, listener
        // and orientation until destroy() clears the fields.
        if (Objects.isNull(feedAdListener)) {
            // Load errors and the empty-list case below both reach the listener as onDismissed.
            feedAdListener = new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    WallpaperLogger.error(LOG_TAG, "onError: code = " + code + ", msg = " + message);
                    if (Objects.nonNull(viewListener)) {
                        viewListener.onDismissed();
                    }
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> list) {
                    // An empty result is reported like onError, through onDismissed.
                    if (Objects.isNull(list) || list.isEmpty()) {
                        WallpaperLogger.error(LOG_TAG, "onFeedAdLoad: ad is empty.");
                        if (Objects.nonNull(viewListener)) {
                            viewListener.onDismissed();
                        }
                        return;
                    }
                    WallpaperLogger.debug(LOG_TAG, "onFeedAdLoad: ad load success.");
                    // Replaces any earlier ad reference without destroying the earlier ad.
                    feedAd = list.get(0);
                    MediationNativeManager mediationManager = feedAd.getMediationManager();
                    // With no mediation manager the load ends silently: no render and no listener
                    // call.
                    if (Objects.isNull(mediationManager)) {
                        return;
                    }
                    if (mediationManager.hasDislike()) {
                        // Registered against the activity stored at load time.
                        feedAd.setDislikeCallback(activity, dislikeCallback);
                    }
                    final boolean express = mediationManager.isExpress();
                    WallpaperLogger.debug(LOG_TAG, "onFeedAdLoad: isExpress = " + express);
                    // Only express ads are rendered here. A non-express ad is reported through
                    // onDismissed.
                    if (express) {
                        // The shared render listener reports the render result; onRenderSuccess or
                        // onRenderFail follows.
                        feedAd.setExpressRenderListener(renderListener);
                        feedAd.render();
                    } else if (Objects.nonNull(viewListener)) {
                        viewListener.onDismissed();
                    }
                }
            };
        }
        if (Objects.isNull(renderListener)) {
            renderListener = new MediationExpressRenderListener() {
                @Override
                public void onAdClick() {
                    WallpaperLogger.debug(LOG_TAG, "onAdClick");
                }
                @Override
                public void onAdShow() {
                    WallpaperLogger.debug(LOG_TAG, "onAdShow");
                    if (isNotNull(feedAd)) {
                        printShowInfo(LOG_TAG, feedAd.getMediationManager());
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    WallpaperLogger.debug(LOG_TAG, "onRenderFail: msg = " + msg + ", code = " + code);
                    if (Objects.nonNull(viewListener)) {
                        viewListener.onDismissed();
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                    WallpaperLogger.debug(LOG_TAG, "onRenderSuccess: width = " + width + ", height = " + height + ", isExpress = " + isExpress);
                    // Guards against destroy() or a reset having run before the render callback
                    // arrived.
                    if (Objects.isNull(feedAd)) {
                        return;
                    }
                    adView = feedAd.getAdView();
                    // Passes the size reported by the render together with the stored layout and
                    // the listener.
                    renderAd("onRenderSuccess", width, height, adType, viewListener);
                }
            };
        }
        if (Objects.isNull(interactionListener)) {
            interactionListener = new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                    WallpaperLogger.debug(LOG_TAG, "onAdClicked");
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                    WallpaperLogger.debug(LOG_TAG, "onAdCreativeClick");
                }
                @Override
                public void onAdShow(TTNativeAd ttNativeAd) {
                    WallpaperLogger.debug(LOG_TAG, "onAdShow");
                }
            };
        }
        if (Objects.isNull(dislikeCallback)) {
            dislikeCallback = new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onCancel() {
                    WallpaperLogger.debug(LOG_TAG, "onCancel");
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    WallpaperLogger.debug(LOG_TAG, "onSelected: position = " + position + ", value = " + value + ", enforce = " + enforce);
                    // A dislike selection removes the ad view from its parent and then reports
                    // onViewClicked with that view; with no view or no parent, nothing is removed
                    // or reported.
                    if (Objects.isNull(adView)) {
                        WallpaperLogger.debug(LOG_TAG, "onSelected: view is null.");
                        return;
                    }
                    ViewParent parent = adView.getParent();
                    if (Objects.isNull(parent)) {
                        WallpaperLogger.debug(LOG_TAG, "onSelected: parent is null.");
                        return;
                    }
                    ((ViewGroup) parent).removeView(adView);
                    if (Objects.nonNull(viewListener)) {
                        viewListener.onViewClicked(adView);
                    }
                }

                @Override
                public void onShow() {
                    WallpaperLogger.debug(LOG_TAG, "onShow");
                }
            };
        }
        // The result arrives through the shared feedAdListener, which reads the fields set above.
        ttAdNative.loadFeedAd(adSlot, feedAdListener);
        Lifecycle lifecycle = nativeAdActivity.getLifecycle();
        // Each load adds its own observer, which removes itself on ON_DESTROY and then runs
        // destroy().
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this);
                    TTMediationNativeAdLoader.this.destroy();
                }
            }
        });
    }

    /**
     * Turns the rendered size into the size given to onViewChanged. A match_parent width with a
     * wrap_content height passes through unchanged. Otherwise the stored width is used, with the
     * height set to 0 for NEWS_HOT or scaled to keep the render's aspect ratio.
     */
    private void renderAd(String tag, float width, float height, int orientation, ViewListener listener) {
        if (Objects.isNull(adView)) {
            WallpaperLogger.debug(LOG_TAG, tag + ": ad view is null.");
            return;
        }
        DisplayUtils.prepareView(adView);
        int sWidth, sHeight;
        // -1 / -2 are match_parent / wrap_content
        if (width == ViewGroup.LayoutParams.MATCH_PARENT && height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            sWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            sHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            sWidth = adViewWidth;
            if (orientation == ORIENTATION_NEWS_HOT) {
                sHeight = 0;
            } else {
                // Keeps the reported aspect ratio at the stored width: for adViewWidth 1080 and a
                // render of 360 by 200, the height is 1080 * 200 / 360 = 600. A width of zero or
                // less leaves the reported height as is, cast to int.
                sHeight = (int) (width > 0 ? (sWidth * height / width) : height);
            }
        }
        WallpaperLogger.debug(LOG_TAG, tag + ": sWidth = " + sWidth + ", sHeight = " + sHeight);
        WallpaperLogger.debug(LOG_TAG, tag + ": measuredWidth = " + adView.getMeasuredWidth() + ", measuredHeight = " + adView.getMeasuredHeight());
        if (Objects.nonNull(listener)) {
            // The listener gets the view together with the computed size; it is not told when the
            // view is null.
            listener.onViewChanged(adView, sWidth, sHeight);
        }
        WallpaperLogger.debug(LOG_TAG, tag + ": ad rendered.");
    }
}
