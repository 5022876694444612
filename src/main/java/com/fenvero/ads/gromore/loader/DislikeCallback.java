/*
 * Handles the ad's dislike menu. Cancel, refuse and show are only logged, while choosing an option
 * takes the rendered ad view out of its parent layout and tells the caller's ActionListener. The
 * view is read from the loader through the static getAdView accessor, so it exists only after
 * ExpressAdListener has stored it on a successful render.
 */
package com.fenvero.ads.gromore.loader;

import static com.fenvero.ads.gromore.loader.GroMoreNativeAdLoader.getAdView;
import static com.fenvero.ads.gromore.loader.GroMoreNativeAdLoader.getLogTag;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.msdk.api.v2.GMDislikeCallback;

import app.common.log.LogUtil;

public class DislikeCallback implements GMDislikeCallback {
    public final LoadCallback loadCallback;

    public DislikeCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onCancel() {
        LogUtil.debug(getLogTag(), "dislike 点击了取消");
    }

    @Override
    public void onRefuse() {
        LogUtil.debug(getLogTag(), "dislike onRefuse");
    }

    @Override
    public void onSelected(int position, String value) {
        //用户选择了dislike选项时，从父布局中移除广告view并通知监听者
        if (getAdView(loadCallback.loader) == null) {
            LogUtil.debug(getLogTag(), "onSelected view is null");
            return;
        }

        // A view that the caller never added to a layout has no parent; then nothing is removed
        // and onAdDismissed is not sent.
        ViewParent parent = getAdView(loadCallback.loader).getParent();
        if (parent == null) {
            LogUtil.debug(getLogTag(), "onSelected parent is null");
            return;
        }

        ((ViewGroup) parent).removeView(getAdView(loadCallback.loader));
        // The listener receives the view already detached, and the loader still keeps its adView
        // reference afterwards.
        if (loadCallback.actionListener != null) {
            loadCallback.actionListener.onAdDismissed(getAdView(loadCallback.loader));
        }
        LogUtil.debug(getLogTag(), "onSelected");
    }

    @Override
    public void onShow() {
        LogUtil.debug(getLogTag(), "dislike onShow");
    }
}
