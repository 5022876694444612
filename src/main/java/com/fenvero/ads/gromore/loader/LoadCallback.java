/*
 * Receives the outcome of a feed ad load and wires up the first returned ad. It carries the
 * loader, activity, application context and the caller's ActionListener, and each listener it
 * creates holds it to reach them. On success the first ad is stored in the loader, given its
 * listeners and rendered, and then every returned ad has its bidding details logged. On failure
 * only the error is logged.
 */
package com.fenvero.ads.gromore.loader;

import static com.fenvero.ads.gromore.loader.GroMoreNativeAdLoader.getLoadedAd;
import static com.fenvero.ads.gromore.loader.GroMoreNativeAdLoader.getLogTag;
import static com.fenvero.ads.gromore.loader.GroMoreNativeAdLoader.setLoadedAd;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;

import app.common.log.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * 广告加载回调
 */
public class LoadCallback implements GMNativeAdLoadCallback {
    public final AppCompatActivity activity;
    public final GroMoreNativeAdLoader.ActionListener actionListener;
    public final Context context;
    public final GroMoreNativeAdLoader loader;

    public LoadCallback(GroMoreNativeAdLoader loader, AppCompatActivity activity, GroMoreNativeAdLoader.ActionListener actionListener, Context context) {
        this.activity = activity;
        this.actionListener = actionListener;
        this.context = context;
        this.loader = loader;
    }

    @Override
    public void onAdLoaded(@NonNull List<GMNativeAd> ads) {
        this.loader.onLoadFinished();
        this.loader.logAdLoadInfo();
        // An empty list ends here with an error log; no ad is stored and the ActionListener hears
        // nothing.
        if (ads.isEmpty()) {
            LogUtil.error(getLogTag(), "on FeedAdLoaded: ad is null");
        } else {
            setLoadedAd(this.loader, ads.get(0));
            if (getLoadedAd(this.loader) == null) {
                LogUtil.debug(getLogTag(), "广告为空");
                return;
            } else {
                LogUtil.debug(getLogTag(), "广告加载成功");
            }

            if (getLoadedAd(loader).hasDislike()) {
                getLoadedAd(loader).setDislikeCallback(activity, new DislikeCallback(this));
            }
            // The listeners are set before render(), because the render result arrives through
            // ExpressAdListener, which passes the view to the caller.
            getLoadedAd(loader).setNativeAdListener(new ExpressAdListener(this));
            getLoadedAd(loader).setVideoListener(new VideoListener(this));
            getLoadedAd(loader).setAppDownloadListener(new AppDownloadListener(this));
            getLoadedAd(loader).render();

            // Logs every returned ad, including those that are never rendered; a missing
            // media-extra key is logged as null.
            for (GMNativeAd ad : ads) {
                LogUtil.error("TTMediationSDK", "   ");
                this.loader.logShowEcpm(context, ad);
                LogUtil.debug(getLogTag(), "adn: " + ad.getAdNetworkPlatformName());
                Map<String, Object> map = ad.getMediaExtraInfo();
                if (map != null) {
                    LogUtil.debug(getLogTag(), "coupon: " + map.get("coupon"));
                    LogUtil.debug(getLogTag(), "live_room: " + map.get("live_room"));
                    LogUtil.debug(getLogTag(), "product: " + map.get("product"));
                }
            }
        }

    }

    /**
     * The ActionListener is not told of the failure, so the caller receives no callback at all.
     */
    @Override
    public void onAdLoadedFail(@NonNull AdError adError) {
        LogUtil.error(getLogTag(), "load feed ad error: " + adError.code + ", " + adError.message);
        this.loader.logAdLoadInfo();
    }

}
