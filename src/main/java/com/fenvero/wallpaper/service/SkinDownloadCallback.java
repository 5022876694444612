/*
 * Download listener for a remote skin video. It logs each stage under ForegroundService's tag with
 * the given prefix, and plays the finished file in the given video view through ForegroundService.
 * If the download fails, it dismisses the skin floating window.
 */
package com.fenvero.wallpaper.service;

import com.hjq.http.listener.OnDownloadListener;
import com.lzf.easyfloat.EasyFloat;
import com.fenvero.wallpaper.widget.MyJzvdStd;

import wallpaper.logging.WallpaperLogger;

import java.io.File;

public class SkinDownloadCallback implements OnDownloadListener {
    /**
     * Needed to reach the private playVideo through ForegroundService's static bridge.
     */
    private final ForegroundService service;
    /**
     * logPrefix is only used as a prefix on every log line.
     */
    private final String logPrefix;
    private final MyJzvdStd videoView;
    private final boolean sound;

    public SkinDownloadCallback(final ForegroundService service, final String logPrefix, final MyJzvdStd videoView, final boolean sound) {
        this.service = service;
        this.logPrefix = logPrefix;
        this.videoView = videoView;
        this.sound = sound;
    }

    @Override
    public void onStart(File file) {
        WallpaperLogger.debug(ForegroundService.getTag(), logPrefix + "onStart file = " + file.getAbsolutePath());
    }

    @Override
    public void onComplete(File file) {
        WallpaperLogger.debug(ForegroundService.getTag(), logPrefix + "onComplete file = " + file.getAbsolutePath());
        // The sound flag is passed along so the volume set on playback matches the skin setting.
        ForegroundService.playVideoFromService(service, videoView, file, sound);
    }

    @Override
    public void onError(File file, Exception e) {
        WallpaperLogger.debug(ForegroundService.getTag(), logPrefix + "onError e = " + e.getMessage());
        // Without the video the window has nothing to show, so it is closed; if a target package
        // is still in front, the next timer check reopens it and starts the download again.
        EasyFloat.dismiss("type_skin_res_json");
    }

    @Override
    public void onProgress(File file, int progress) {
        WallpaperLogger.debug(ForegroundService.getTag(), logPrefix + "onProgress file = " + file.getAbsolutePath() + ", progress = " + progress);
    }

    @Override
    public void onEnd(File file) {
        WallpaperLogger.debug(ForegroundService.getTag(), logPrefix + "onEnd file = " + file.getAbsolutePath());
    }
}
