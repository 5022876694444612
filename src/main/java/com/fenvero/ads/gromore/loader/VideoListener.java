/*
 * Logs the video playback events of the first loaded ad under the loader's shared tag;
 * LoadCallback attaches it before rendering. Nothing here changes state or calls the
 * ActionListener, and the stored loadCallback is never read.
 */
package com.fenvero.ads.gromore.loader;

import static com.fenvero.ads.gromore.loader.GroMoreNativeAdLoader.getLogTag;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMVideoListener;

import app.common.log.LogUtil;

public class VideoListener implements GMVideoListener {
    public final LoadCallback loadCallback;

    public VideoListener(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onProgressUpdate(long current, long duration) {
        LogUtil.debug(getLogTag(), "onProgressUpdate " + "current:" + current + "  duration: " + duration);
    }

    @Override
    public void onVideoCompleted() {
        LogUtil.debug(getLogTag(), "onVideoCompleted");
    }

    @Override
    public void onVideoError(@NonNull AdError adError) {
        // Only the event name is logged; the error's code and message are dropped.
        LogUtil.debug(getLogTag(), "onVideoError");
    }

    @Override
    public void onVideoPause() {
        LogUtil.debug(getLogTag(), "onVideoPause");
    }

    @Override
    public void onVideoResume() {
        LogUtil.debug(getLogTag(), "onVideoResume");
    }

    @Override
    public void onVideoStart() {
        LogUtil.debug(getLogTag(), "onVideoStart");
    }
}
