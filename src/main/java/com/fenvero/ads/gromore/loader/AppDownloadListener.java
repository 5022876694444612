/*
 * Receives the app-download events that the native ad reports while its advertised app is fetched
 * and installed, and writes each one to the debug log under the loader's shared tag. LoadCallback
 * attaches one instance to the first loaded ad before rendering it. No method here changes any
 * state or calls back into the loader.
 */
package com.fenvero.ads.gromore.loader;

import static com.fenvero.ads.gromore.loader.GroMoreNativeAdLoader.getLogTag;

import com.bytedance.msdk.api.v2.ad.GMAdAppDownloadListener;

import app.common.log.LogUtil;

public class AppDownloadListener implements GMAdAppDownloadListener {

    /**
     * Kept so the listener can reach the load's loader and ActionListener, but none of the
     * download callbacks here reads it.
     */
    public final LoadCallback loadCallback;

    public AppDownloadListener(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        LogUtil.debug(getLogTag(), "onDownloadFailed");
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        LogUtil.debug(getLogTag(), "onDownloadFinished");
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        LogUtil.debug(getLogTag(), "onDownloadPaused");
    }

    @Override
    public void onDownloadProgress(long totalBytes, long currBytes, int progress, int adnType) {
        LogUtil.debug(getLogTag(), "onDownloadActive");
    }

    @Override
    public void onDownloadStarted() {
        LogUtil.debug(getLogTag(), "onDownloadStarted");
    }

    @Override
    public void onIdle() {
        LogUtil.debug(getLogTag(), "onIdle");
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        LogUtil.debug(getLogTag(), "onInstalled");
    }
}
