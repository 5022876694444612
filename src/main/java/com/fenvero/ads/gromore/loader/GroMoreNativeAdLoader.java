/*
 * Loads one feed (native) ad unit through the GroMore mediation SDK and hands the rendered view to
 * a caller-supplied ActionListener. loadNativeAd checks the remote switches, builds the SDK ad
 * object once per loader and stores the requested size. It then loads either at once or, through
 * configCallback, after the SDK config arrives. LoadCallback stores the first ad and attaches the
 * listeners, which reach this class's private state through the static accessors at the bottom. A
 * lifecycle observer forwards pause and resume to the loaded ad and destroys everything on
 * ON_DESTROY.
 */
package com.fenvero.ads.gromore.loader;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.UIUtils;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.fenvero.ads.R;

import app.common.ads.config.remote.AdSwitch;
import app.common.log.LogUtil;

/**
 * feed（信息流）广告加载
 */
public class GroMoreNativeAdLoader {
    /**
     * Orientation codes for loadNativeAd. Each selects its own ad unit, and DRAW also replaces the
     * requested size with the screen size.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NEWS_HOT = 2;
    public static final int DRAW = 3;

    /**
     * Every listener in this package uses this tag through getLogTag.
     */
    private static final String LOG_TAG = "TMediationSDK_Acme_" + GroMoreNativeAdLoader.class.getSimpleName();
    /**
     * Non-null means initNativeAd has run; loadNativeAd builds a new one only when this is null,
     * for example after destroy.
     */
    private GMUnifiedNativeAd nativeAd;
    /**
     * First ad of the latest successful load, stored by LoadCallback; the lifecycle observer
     * pauses and resumes it.
     */
    private GMNativeAd loadedAd;
    private Activity activity;
    /**
     * Created once and kept across loads until destroy, so the activity and ActionListener of the
     * first call stay in use for later loads.
     */
    private GMNativeAdLoadCallback mGMNativeAdLoadCallback;
    /**
     * Set by ExpressAdListener on a successful render and read by DislikeCallback to remove the
     * view.
     */
    private View adView;
    private int adCount = 2;

    /**
     * 设置广告view渲染时候的宽, 单位：px
     */
    public int adViewWidth;
    /**
     * 设置广告view渲染时候的高, 单位：px
     */
    public int adViewHeight;

    private int defaultType = VERTICAL;

    /**
     * config配置未加载完成时，通过此回调在配置加载完成后再去调用{@link #loadAd}
     */
    private final GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            loadAd();
        }
    };

    /**
     * Builds the SDK ad object for the unit that matches orientation, using the application
     * context, and creates the shared load callback. The activity is recorded only when none is
     * held, so pxToDip and dipToPx keep using the first activity until destroy clears it.
     */
    private void initNativeAd(@NonNull AppCompatActivity mActivity, ActionListener actionListener, int orientation) {
        Context context = mActivity.getApplicationContext();
        if (activity == null) {
            this.activity = mActivity;
        }
        String adUnitId = "";
        if (orientation == HORIZONTAL) {
            LogUtil.debug(LOG_TAG, "initNativeAd horizontal");
            adUnitId = "YOUR_HORIZONTAL_AD_UNIT_ID";
        } else if (orientation == VERTICAL) {
            LogUtil.debug(LOG_TAG, "initNativeAd vertical");
            adUnitId = "YOUR_VERTICAL_AD_UNIT_ID";
        } else if (orientation == NEWS_HOT) {
            LogUtil.debug(LOG_TAG, "initNativeAd news hot");
            adUnitId = "YOUR_NEWS_HOT_AD_UNIT_ID";
        } else {
            // Any orientation other than 0, 1 or 2 lands here and uses the draw unit.
            LogUtil.debug(LOG_TAG, "initNativeAd draw");
            adUnitId = "YOUR_DRAW_AD_UNIT_ID";
        }
        nativeAd = new GMUnifiedNativeAd(context, adUnitId);
        if (mGMNativeAdLoadCallback == null) {
            mGMNativeAdLoadCallback = new LoadCallback(this, mActivity, actionListener, context);
        }
    }

    /**
     * 真正去加载广告
     */
    private void loadAd() {
        // Needs initNativeAd to have run, since nativeAd and the callback are used directly. Sizes
        // are sent in dp: adViewWidth 1080 at density 3 becomes 360, and a width or height of 0 or
        // less is sent as 0.
        GMAdSlotNative adSlot = new GMAdSlotNative.Builder()
                .setImageAdSize(adViewWidth > 0 ? pxToDip(adViewWidth) : 0, adViewHeight > 0 ? pxToDip(adViewHeight) : 0)//单位dp
                .setAdCount(adCount)
                .setBidNotify(true)
                .build();
        LogUtil.debug(LOG_TAG, "loadAd px2dip(mAdViewWidth): " + pxToDip(adViewWidth) + ", px2dip(mAdViewHeight): "
                + pxToDip(adViewHeight));
        nativeAd.loadAd(adSlot, mGMNativeAdLoadCallback);
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        // Also runs on the activity's ON_DESTROY. nativeAd is cleared, so a later loadNativeAd
        // runs initNativeAd again.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        activity = null;
        mGMNativeAdLoadCallback = null;
        // After this, a config arriving later no longer triggers loadAd, which would find nativeAd
        // null.
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
    }

    /**
     * Without an activity the dp value is returned truncated. Otherwise it is scaled by the
     * display density and rounded, so 360 dp at density 3 gives 1080.5, truncated to 1080.
     */
    public int dipToPx(float dpValue) {
        if (null == activity) {
            return (int) dpValue;
        }
        Context context = activity.getApplicationContext();
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public GMUnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public void loadWhenConfigReady() {
        //判断config是否完成，若完成，直接走到load方法，否则去监听config加载，详见{@link #configCallback}
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadAd();
        } else {
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * 开始加载渲染feed广告
     *
     * @param mAdViewWidth  设置广告view渲染时候的宽, 单位：px
     * @param mAdViewHeight 设置广告view渲染时候的高, 单位：px
     * @param orientation   0：横版，1：竖版，2：热点，3：draw（使用屏幕宽高）
     */
    public void loadNativeAd(@NonNull AppCompatActivity mActivity, ActionListener actionListener,
                             int mAdViewWidth, int mAdViewHeight, int orientation) {
        // Only horizontal and vertical loads are gated by the remote switches, and a disabled
        // switch returns before any state changes. News-hot and draw loads always go ahead.
        if (orientation == HORIZONTAL) {
            if (!AdSwitch.horizontalNativeEnabled) {
                return;
            }
        } else if (orientation == VERTICAL) {
            if (!AdSwitch.verticalNativeEnabled) {
                return;
            }
        }
        Context context = mActivity.getApplicationContext();
        // Init runs only on the first call on a loader, or after destroy. A later call with
        // another orientation or listener therefore still loads the first unit with the first
        // listener.
        if (nativeAd == null) {
            initNativeAd(mActivity, actionListener, orientation);
        }
        if (orientation == DRAW) {
            this.adViewWidth = UIUtils.getScreenWidth(context);
            this.adViewHeight = UIUtils.getScreenHeight(context);
            LogUtil.debug(LOG_TAG, "loadNativeAd draw");
        } else {
            this.adViewWidth = mAdViewWidth;
            this.adViewHeight = mAdViewHeight;
            LogUtil.debug(LOG_TAG, "loadNativeAd orientation: " + orientation);
        }
        LogUtil.debug(LOG_TAG, "loadNativeAd mAdViewWidth: " + adViewWidth + ", mAdViewHeight: " + adViewHeight);

        loadWhenConfigReady();
        Lifecycle lifecycle = mActivity.getLifecycle();
        // An observer is added on every call. On ON_DESTROY it removes itself and releases the ad;
        // pause and resume are forwarded only once an ad has loaded.
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this);
                    destroy();
                } else if (event == Lifecycle.Event.ON_RESUME) {
                    if (loadedAd != null) {
                        loadedAd.resume();
                    }
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    if (loadedAd != null) {
                        loadedAd.onPause();
                    }
                }
            }
        });
    }

    /**
     * 加载结束时调用，目前不做处理
     */
    public void onLoadFinished() {
        if (nativeAd == null) {
            return;
        }

    }

    /**
     * 打印广告加载相关信息
     */
    public void logAdLoadInfo() {
        if (nativeAd == null) {
            return;
        }
        LogUtil.debug(LOG_TAG, "Feed ad load info: " + nativeAd.getAdLoadInfoList());
    }

    /**
     * 打印广告展示的adn及ecpm信息
     */
    public void logShowEcpm(Context context, GMNativeAd gmNativeAd) {
        if (gmNativeAd == null) {
            return;
        }
        GMAdEcpmInfo showEcpm = gmNativeAd.getShowEcpm();
        if (showEcpm == null) {
            return;
        }
        String ritId = showEcpm.getAdNetworkRitId(); //广告源的代码位id
        String adnName = showEcpm.getAdnName(); //广告源名字
        String ecpm = showEcpm.getPreEcpm(); //ecpm
        // Fills the ad network's unit id, network name and eCPM into the show_info string resource
        // and logs the result at error level.
        String log = context.getResources().getString(R.string.show_info, ritId, adnName, ecpm);
        LogUtil.error(LOG_TAG, log);
    }

    /**
     * Without an activity, as before initNativeAd and after destroy, the pixel value is returned
     * truncated with no scaling.
     */
    public int pxToDip(float pxValue) {
        if (null == activity) {
            return (int) pxValue;
        }
        Context context = activity.getApplicationContext();
        float scale = context.getResources().getDisplayMetrics().density;
        //density异常时按1处理
        if (scale <= 0) {
            scale = 1;
        }
        return (int) (pxValue / scale + 0.5f);
    }

    public interface ActionListener {
        /**
         * 渲染完成的时候，在此方法中add到布局中
         *
         * @param adView 渲染出来的view
         * @param sWidth 最终渲染出来的宽，-1 表示 MATCH_PARENT
         * @param sHeight 最终渲染出来的高，-2 表示 WRAP_CONTENT
         */
        void onAdRendered(View adView, int sWidth, int sHeight);

        /**
         * dislike触发、广告view被移除的时候
         */
        void onAdDismissed(View adView);
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * These static accessors give the listener classes in this package read and write access to
     * the loader's private ad and view state.
     */
    public static GMNativeAd getLoadedAd(GroMoreNativeAdLoader feedAdLoader) {
        return feedAdLoader.loadedAd;
    }

    public static GMNativeAd setLoadedAd(GroMoreNativeAdLoader feedAdLoader, GMNativeAd loadedAd) {
        feedAdLoader.loadedAd = loadedAd;
        return loadedAd;
    }

    public static View getAdView(GroMoreNativeAdLoader feedAdLoader) {
        return feedAdLoader.adView;
    }

    public static View setAdView(GroMoreNativeAdLoader feedAdLoader,
                                 View adView) {
        feedAdLoader.adView = adView;
        return adView;
    }

    /**
     * Calls loadAd directly, without the config check in loadWhenConfigReady, so nativeAd must
     * already be initialised.
     */
    public static void onConfigLoaded(GroMoreNativeAdLoader feedAdLoader) {
        feedAdLoader.loadAd();
    }
}
