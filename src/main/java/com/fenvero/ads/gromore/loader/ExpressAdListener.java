/*
 * Receives render results for the first loaded ad and turns a successful render into an
 * onAdRendered call on the caller's ActionListener. On success it stores the ad's express view in
 * the loader and then works out the size the caller should use. That size is either the
 * match-parent/wrap-content pair the SDK reports, or the requested width with a height scaled to
 * the rendered aspect ratio.
 */
package com.fenvero.ads.gromore.loader;

import static com.fenvero.ads.gromore.loader.GroMoreNativeAdLoader.getAdView;
import static com.fenvero.ads.gromore.loader.GroMoreNativeAdLoader.getLoadedAd;
import static com.fenvero.ads.gromore.loader.GroMoreNativeAdLoader.getLogTag;
import static com.fenvero.ads.gromore.loader.GroMoreNativeAdLoader.setAdView;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;

import app.common.log.LogUtil;

public class ExpressAdListener implements GMNativeExpressAdListener {
    public final LoadCallback loadCallback;

    public ExpressAdListener(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdClick() {
        LogUtil.debug(getLogTag(), "onAdClick");
    }

    @Override
    public void onAdShow() {
        LogUtil.debug(getLogTag(), "onAdShow");
    }

    /**
     * A failed render is not forwarded to the ActionListener, so the caller gets no view and no
     * callback.
     */
    @Override
    public void onRenderFail(View view, String msg, int code) {
        LogUtil.debug(getLogTag(), "onRenderFail" + " code = " + code + ", msg = " + msg);
    }

    @Override
    public void onRenderSuccess(float sWidth, float sHeight) {
        LogUtil.debug(getLogTag(), "onRenderSuccess" + " width: " + sWidth + ", height: " + sHeight);

        // Relies on LoadCallback having stored the ad through setLoadedAd before it called
        // render().
        setAdView(loadCallback.loader, getLoadedAd(loadCallback.loader).getExpressView());
        if (loadCallback.actionListener != null && getAdView(loadCallback.loader) != null) {
            int w = 0; //视图内容宽度
            int h = 0; //视图内容高度
            if (sWidth == ViewGroup.LayoutParams.MATCH_PARENT && sHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                w = ViewGroup.LayoutParams.MATCH_PARENT;
                h = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                // The width comes from the load request and the height keeps the rendered ratio.
                // With adViewWidth 1080, sWidth 640 and sHeight 360, the height is 1080 * 360 /
                // 640 = 607.5, truncated to 607.
                w = loadCallback.loader.adViewWidth;
                if (sWidth > 0) {
                    h = (int) (w * sHeight / sWidth);
                } else {
                    // Without a positive rendered width there is no ratio, so the rendered height
                    // is passed on as it is.
                    h = (int) sHeight;
                }
            }
            LogUtil.debug(getLogTag(), "onRenderSuccess" + " sWidth: " + w + ", sHeight: " + h);
            // The measured size is only logged; the caller receives w and h instead.
            int measuredWidth = getAdView(loadCallback.loader).getMeasuredWidth();
            int measuredHeight = getAdView(loadCallback.loader).getMeasuredHeight();
            LogUtil.debug(getLogTag(), "onRenderSuccess measuredWidth: " + measuredWidth + ", measuredHeight: " + measuredHeight);
            loadCallback.actionListener.onAdRendered(getAdView(loadCallback.loader), w, h);
            LogUtil.debug(getLogTag(), "onRenderSuccess ad rendered");
        } else {
            LogUtil.debug(getLogTag(), "onRenderSuccess" + " is null");

        }
    }

}
