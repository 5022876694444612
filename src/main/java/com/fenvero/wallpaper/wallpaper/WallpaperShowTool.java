/*
 * Shows a wallpaper preview in a video player or an ImageView, then applies it as a static or live
 * wallpaper. autoShow picks the path from the wallpaper type and the URL: remote files are looked
 * up in StoragePaths.CACHE_DIR and shown at once if present, otherwise downloaded through EasyHttp
 * while CallbackImpl updates a progress dialog and hands the finished file to playVideo or
 * loadImage. playVideo records cachedUrl, which applyLiveWallpaper later reads to start one of two
 * live wallpaper services, and onActivityResult confirms the result and saves the chosen service.
 * Static wallpapers are taken from the ImageView's current drawable on an IO thread, and release
 * cancels this object's downloads and pending handler callbacks.
 */
package com.fenvero.wallpaper.wallpaper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import cn.jzvd.Jzvd;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;
import com.fenvero.wallpaper.wallpaper.service.LiveWallpaperService;
import com.fenvero.wallpaper.wallpaper.service.SpareLiveWallpaperService;
import com.fenvero.wallpaper.widget.MyJzvdStd;

import app.util.MediaUtils;
import wallpaper.logging.WallpaperLogger;
import d.common.core.image.loader.ImageLoader;
import com.bumptech.glide.RequestBuilder;
import core.app.main.thread.ThreadPool;
import app.common.module.ui.dialog.LoadingDialog;
import app.common.module.wallpaper.WallpaperSetter;
import app.core.util.TextUtils2;
import app.core.util.FileNameUtils;
import app.common.util.device.DeviceUtils;
import app.core.util.io.StoragePaths;
import app.common.util.file.FileUtils;
import app.util.common.prefs.PrefsUtils;

import java.io.File;
import java.util.List;

/**
 * Instance state links the preview and apply steps: cachedUrl written by playVideo feeds
 * applyLiveWallpaper, and the serviceName chosen there is what isLiveWallpaperActive compares and
 * saveServiceName persists, so one instance should span the whole preview-apply-result sequence.
 */
public class WallpaperShowTool implements LifecycleOwner {

    /**
     * Values for setWallpaperWithFlagAsync; only 0 and 1 are tested, so BOTH_FLAG and any other
     * number fall through to setting both screens.
     */
    public static final int HOME_FLAG = 0;
    public static final int LOCK_FLAG = 1;
    public static final int BOTH_FLAG = 2;

    /**
     * Values for autoShow's wallpaperType; any other number skips both type branches and goes
     * straight to the URL handling.
     */
    public static final int TYPE_STATIC = 0;
    public static final int TYPE_ANIMATED = 1;

    public static final String TAG = WallpaperShowTool.class.getSimpleName();

    /**
     * Fully qualified names, so they can be compared directly with WallpaperInfo.getServiceName()
     * and stored in preferences.
     */
    public static final String LIVE_WALLPAPER_CLASS_NAME = LiveWallpaperService.class.getName();
    public static final String SPARE_WALLPAPER_CLASS_NAME = SpareLiveWallpaperService.class.getName();

    /**
     * Switched to the other service on each applyLiveWallpaper call but written to preferences
     * only by saveServiceName, so the saved value is the last service confirmed active.
     */
    private String serviceName = LIVE_WALLPAPER_CLASS_NAME;
    /**
     * Whatever was last passed to playVideo, set before playback starts; null or empty makes
     * applyLiveWallpaper return without doing anything.
     */
    private String cachedUrl;
    /**
     * Built lazily on the first showProgress call with that activity and reused afterwards, so
     * later calls only change the message.
     */
    private LoadingDialog.Builder progressDialog;
    private DownloadListener downloadListener;
    /**
     * The no-argument constructor binds to the looper of the thread creating this object; the
     * delayed dismiss and the preview check are posted here.
     */
    private final Handler handler = new Handler();
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * Starts true and is only ever set to false, by checkPreviewActivity.
     */
    private boolean canShow = true;


    /**
     * EasyHttp requests were started with this object as their lifecycle owner, so this cancels
     * those downloads; passing null clears every pending runnable and message on the handler.
     */
    public void release() {
        EasyHttp.cancel(this);
        handler.removeCallbacksAndMessages(null);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * With onlyFirstFrame the image is decoded as a Bitmap, so a GIF or WebP shows a still first
     * frame; otherwise it loads as a Drawable and can animate. The current drawable becomes the
     * placeholder so the old picture stays visible until the new one loads.
     */
    public void loadImage(Context context, @NonNull ImageView view, String url, boolean onlyFirstFrame) {
        if (context == null || TextUtils2.isEmpty(url)) {
            return;
        }
        if (onlyFirstFrame) {
            Drawable placeHolder = view.getDrawable();

            RequestBuilder<Bitmap> request = ImageLoader.with(context)
                    .asBitmap()
                    .load(url)
                    .centerCrop();

            if (placeHolder == null) {
                request.into(view);
            } else {
                request.placeholder(placeHolder)
                        .into(view);
            }
        } else {
            ImageLoader.with(context)
                    .asDrawable()
                    .load(url)
                    .centerCrop()
                    .into(view);
        }
    }

    /**
     * Called repeatedly during a download with messages such as "42%"; it does nothing once the
     * activity is finishing or destroyed.
     */
    public void showProgress(@NonNull Activity activity, String msg) {
        if (isActivityInvalid(activity)) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new LoadingDialog.Builder(activity)
                    .setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null &&
                progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Persists the in-memory choice made by applyLiveWallpaper; getSavedServiceName reads the same
     * key.
     */
    public void saveServiceName(@NonNull Context context) {
        PrefsUtils.putString(context, "live_wallpaper_service", serviceName);
    }

    /**
     * Falls back to the main service when nothing was saved, so the first applyLiveWallpaper call
     * starts the spare one.
     */
    public String getSavedServiceName(@NonNull Context context) {
        return PrefsUtils.getString(context, "live_wallpaper_service", LIVE_WALLPAPER_CLASS_NAME);
    }

    /**
     * Null counts as invalid so callers can skip the UI work with one check.
     */
    public boolean isActivityInvalid(Activity activity) {
        if (activity == null) {
            return true;
        }

        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 下载回调：完成后按文件类型展示视频或图片
     */
    private class CallbackImpl implements OnDownloadListener {

        /**
         * Targets for the downloaded file; when context is an Activity it also drives the progress
         * dialog and the liveness check in onComplete.
         */
        private final MyJzvdStd videoView;
        private final ImageView imageView;
        private final Context context;

        public CallbackImpl(MyJzvdStd videoView,
                            ImageView imageView,
                            Context context) {
            super();
            this.videoView = videoView;
            this.imageView = imageView;
            this.context = context;
        }

        /**
         * Wraps dismissProgress so it can be posted as a method reference.
         */
        private void dismissDelayed() {
            dismissProgress();
        }

        @Override
        public void onComplete(File file) {
            // Returns before showing anything or calling downloadListener if the activity is gone.
            // The type comes from the file path; audio is detected only for logging and, like any
            // unknown type, lands in the final branch. Videos are played without an ErrorListener,
            // so a failure here does not start another download.
            WallpaperLogger.debug(TAG, "autoShow: " + "onComplete file = " + file.getAbsolutePath());

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (isActivityInvalid(activity)) {
                    return;
                }
            }

            String path = file.getAbsolutePath();
            boolean isVideo = MediaUtils.isVideoFileType(path);
            boolean isAudio = MediaUtils.isAudioFileType(path);
            boolean isImg = MediaUtils.isImageFileType(path);

            WallpaperLogger.info("onComplete", "isVideoFileType: " + isVideo);
            WallpaperLogger.info("onComplete", "isAudioFileType: " + isAudio);
            WallpaperLogger.info("onComplete", "isImageFileType: " + isImg);

            if (isVideo) {
                playVideo(videoView, path, null);
            } else if (isImg) {
                loadImage(context, imageView, path, true);
            } else {
                WallpaperLogger.debug(TAG, "autoShow: " + "下载文件无法判断文件格式");
            }
            if (downloadListener == null) {
                return;
            }
            downloadListener.onFinished();
        }

        @Override
        public void onError(File file, Exception e) {
            // Removes the partly written file from the cache directory.
            WallpaperLogger.debug(TAG, "autoShow: " + "onError e = " + e.getMessage());
            file.delete();
        }

        @Override
        public void onEnd(File file) {
            WallpaperLogger.debug(TAG, "autoShow: " + "onEnd file = " + file.getAbsolutePath());
            // Dismissal waits 500 ms on the handler; release drops it if it has not run yet.
            handler.postDelayed(this::dismissDelayed, 500);
        }

        @Override
        public void onProgress(File file, int progress) {
            WallpaperLogger.debug(TAG, "autoShow: " + "onProgress file = " + file.getAbsolutePath() + ", progress = " + progress);

            // Progress is shown only when the context is an Activity; other contexts download
            // silently.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                showProgress(activity, progress + "%");
            }
        }

        @Override
        public void onStart(File file) {

        }

    }

    /**
     * 播放视频
     */
    public void playVideo(@NonNull MyJzvdStd video,
                          String url,
                          ErrorListener listener) {
        // An empty url leaves cachedUrl untouched. The File is built from the url, so for a remote
        // url it is not a valid file and neither the replay nor the deletion branch applies to it.
        if (TextUtils2.isEmpty(url)) {
            return;
        }
        cachedUrl = url;

        File file = new File(url);
        String packageName = video.getContext().getPackageName();

        // Static setting in the player library, so it affects every player, not just this one.
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
        // On any other error the file is deleted only when its path contains the app's package
        // name, so files outside the app's own directories are kept, and then the caller's
        // listener, if any, is told.
        video.setStateListener(new MyJzvdStd.StateListener() {
            @Override
            public void onError(int what, int extra) {
                WallpaperLogger.debug(TAG, "playVideo: onError what = " + what + ", extra = " + extra);
                video.loadingProgressBar.setVisibility(View.GONE);

                // what = -38, extra = 0 时直接重新播放
                if (FileUtils.isValidFile(file)
                        && what == -38
                        && extra == 0) {
                    WallpaperLogger.debug(TAG, "playVideo: onError replay");
                    video.startButton.setVisibility(View.GONE);
                    video.startVideo();
                } else {
                    if (FileUtils.isValidFile(file)) {
                        if (file.getAbsolutePath().contains(packageName)) {
                            file.delete();
                        }
                    }
                    if (listener == null) {
                        return;
                    }
                    listener.onError(what, extra);
                }
            }

            @Override
            public void onStartVideo() {
                WallpaperLogger.debug(TAG, "playVideo: onStartVideo");
            }

            @Override
            public void onStatePlaying() {
                WallpaperLogger.debug(TAG, "playVideo: onStartVideo");
            }

            @Override
            public void onStateAutoComplete() {
                // Restarting on completion makes the preview loop.
                WallpaperLogger.debug(TAG, "playVideo: onStateAutoComplete");
                video.startButton.setVisibility(View.GONE);
                video.startVideo();
            }
        });
        video.setUp(url, "");
        video.setSpeed(1.6f);
        video.startVideo();
    }

    /**
     * 自动适应策略
     */
    public void autoShow(Context context,
                         @NonNull MyJzvdStd videoView,
                         @NonNull ImageView imageView,
                         int wallpaperType,
                         String wallpaperUrl,
                         String thumbnail) {
        // Returns without touching either view when context is null or the URL is empty.
        if (context == null || TextUtils2.isEmpty(wallpaperUrl)) {
            return;
        }

        // A static wallpaper equal to its thumbnail is assumed to be in the ImageView already, so
        // it is loaded only when the view holds no drawable that can become a bitmap. A static
        // wallpaper with a different URL falls through to the cache/download logic below.
        if (wallpaperType == TYPE_STATIC) {
            videoView.setVisibility(View.GONE);
            boolean sameAsThumbnail = TextUtils2.isEqual(wallpaperUrl, thumbnail);
            if (sameAsThumbnail) {
                Bitmap bitmap = getBitmapFromView(imageView);
                if (bitmap == null) {
                    ImageLoader.with(context)
                            .asBitmap()
                            .load(wallpaperUrl)
                            .into(imageView);
                }
                return;
            }
        } else if (wallpaperType == TYPE_ANIMATED) {
            // The suffix test is case-sensitive on the raw URL, so "x.gif" matches but "x.GIF" or
            // "x.gif?size=2" does not and goes on to the download path.
            boolean webp = wallpaperUrl.endsWith("webp");
            boolean gif = wallpaperUrl.endsWith("gif");
            if (webp || gif) {
                loadImage(context, imageView, wallpaperUrl, true);
                videoView.setVisibility(View.GONE);
                return;
            }
        }

        // The prefix matches both "http" and "https". The cache file name is derived from the URL,
        // so the same URL maps to the same cached file on later calls.
        if (wallpaperUrl.startsWith("http")) {
            File file = new File(StoragePaths.CACHE_DIR, FileNameUtils.getFileName(wallpaperUrl));
            OnDownloadListener callback = new CallbackImpl(videoView,
                    imageView,
                    context);
            if (FileUtils.isValidFile(file)) {
                WallpaperLogger.debug(TAG, "autoShow: " + "valid file = " + file.getAbsolutePath());

                String path = file.getAbsolutePath();
                boolean isVideo = MediaUtils.isVideoFileType(path);
                boolean isImg = MediaUtils.isImageFileType(path);

                if (isVideo) {
                    // A playback error on a cached video downloads it again into the same file;
                    // the retry goes through CallbackImpl, whose playVideo call has no
                    // ErrorListener, so there is at most one retry per autoShow call.
                    playVideo(videoView, path, (what, extra) -> {
                        retryDownload(file, wallpaperUrl, callback, what, extra);
                    });
                } else if (isImg) {
                    loadImage(context, imageView, path, true);
                } else {
                    WallpaperLogger.debug(TAG, "autoShow: " + "无法判断文件格式");
                }
            } else {
                WallpaperLogger.debug(TAG, "autoShow: " + "invalid file = " + file.getAbsolutePath());
                // Shows "0%" at once, before the first progress callback arrives.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    showProgress(activity, "0%");
                }
                download(file, wallpaperUrl, callback);
            }
        } else {
            // A local path is shown only if the file is valid; otherwise nothing happens and no
            // progress is shown.
            File file = new File(wallpaperUrl);
            if (FileUtils.isValidFile(file)) {
                boolean isVideo = MediaUtils.isVideoFileType(wallpaperUrl);
                boolean isImg = MediaUtils.isImageFileType(wallpaperUrl);

                if (isVideo) {
                    playVideo(videoView, wallpaperUrl, null);
                } else if (isImg) {
                    loadImage(context, imageView, wallpaperUrl, true);
                } else {
                    WallpaperLogger.debug(TAG, "autoShow: " + "本地壁纸无法判断文件格式");
                }
            }

        }
    }

    /**
     * Starts the same download again with the original callback.
     */
    private void retryDownload(File newFile,
                               String url,
                               OnDownloadListener callback,
                               int what,
                               int extra) {
        download(newFile, url, callback);
    }

    /**
     * Bad URLs are reported synchronously through callback.onError, which for CallbackImpl also
     * deletes saveFile. The request is tied to this object as lifecycle owner, which is what
     * release cancels.
     */
    public void download(File saveFile,
                         String url,
                         @NonNull OnDownloadListener callback) {
        if (TextUtils2.isEmpty(url)) {
            callback.onError(saveFile,
                    new IllegalStateException("Url Cannot be empty"));
            return;
        }

        if (url.startsWith("http")) {
            EasyHttp.download(this)
                    .method(HttpMethod.GET)
                    .file(saveFile)
                    .url(url)
                    .listener(callback)
                    .start();
        } else {
            callback.onError(saveFile,
                    new IllegalStateException("URL scheme 'http' or 'https' but no colon was found"));
        }
    }

    @Override
    public @NonNull Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Returns null when the intrinsic size is not positive, as for drawables without one such as a
     * ColorDrawable (-1). Opaque drawables use RGB_565 to halve memory: 1080x1920 takes about 4.1
     * MB instead of about 8.3 MB with ARGB_8888. setBounds is required because draw paints only
     * inside the drawable's bounds.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable == null) {
            return null;
        }

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w > 0 && h > 0) {
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                    ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            bitmap = Bitmap.createBitmap(w, h, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }

        return bitmap;
    }

    public String getCachedUrl() {
        return cachedUrl;
    }

    public void setCachedUrl(String cachedUrl) {
        this.cachedUrl = cachedUrl;
    }

    /**
     * A BitmapDrawable's own bitmap is returned rather than a copy; any other drawable is rendered
     * into a new bitmap, or null.
     */
    public Bitmap getBitmapFromView(@NonNull ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            return drawableToBitmap(drawable);
        }
    }

    /**
     * Needs playVideo to have set cachedUrl first. The path and a sound flag go to preferences
     * before the service starts. With SPARE saved, the main service starts and serviceName becomes
     * main; any other saved value starts the spare one. The new choice stays in memory until
     * onActivityResult confirms it.
     */
    public void applyLiveWallpaper(@NonNull Activity activity) {
        if (TextUtils2.isEmpty(cachedUrl)) {
            return;
        }
        if (isActivityInvalid(activity)) {
            return;
        }
        Context context = activity.getApplicationContext();

        PrefsUtils.putString(context, "live_wallpaper_path", cachedUrl);
        PrefsUtils.putBoolean(context, "live_wallpaper_voice", true);

        String serviceName = getSavedServiceName(context);

        // 与上次保存的服务交替使用
        if (serviceName.equals(SPARE_WALLPAPER_CLASS_NAME)) {
            LiveWallpaperService.startLiveWallpaper(activity, LiveWallpaperService.class, cachedUrl, false);
            this.serviceName = LIVE_WALLPAPER_CLASS_NAME;
        } else {
            LiveWallpaperService.startLiveWallpaper(activity, SpareLiveWallpaperService.class, cachedUrl, false);
            this.serviceName = SPARE_WALLPAPER_CLASS_NAME;
        }

        if(DeviceUtils.needsPreviewCheck()) {
            // Waits 500 ms so the preview screen has time to appear before the task list is
            // inspected.
            handler.postDelayed(() -> {
                checkPreviewActivity(context);
            }, 500);
        }
    }

    /**
     * Reads the top activity of the front task and clears canShow if its class name contains
     * "LiveWallpaperPreview". Any failure, such as an empty task list, is swallowed and leaves
     * canShow as it was.
     */
    private void checkPreviewActivity(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            ComponentName cn = runningTasks.get(0).topActivity;
            WallpaperLogger.debug("WallpaperSetterBaseActivity", "pkg: " + cn.getPackageName());
            WallpaperLogger.debug("WallpaperSetterBaseActivity", "cls: " + cn.getClassName());
            boolean previewOnTop = cn.getClassName().contains("LiveWallpaperPreview");
            if (previewOnTop) {
                canShow = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public boolean canShow() {
        return canShow;
    }

    /**
     * A null WallpaperInfo means no live wallpaper is active. The class comparison uses the
     * in-memory serviceName, i.e. the service applyLiveWallpaper just started on this instance,
     * not the saved one.
     */
    public boolean isLiveWallpaperActive(@NonNull Context context) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        WallpaperInfo info = manager.getWallpaperInfo();

        if (info == null) {
            return false;
        }

        String packageName = info.getPackageName();
        String className = info.getServiceName();
        boolean checkPkg = packageName.equals(context.getPackageName());
        boolean checkCls = serviceName.equals(className);

        return checkPkg && checkCls;
    }

    /**
     * The ImageView is read and the listener called on the IO executor thread, so a listener that
     * updates the UI must switch threads itself.
     */
    public void setWallpaperAsync(@NonNull Context context, @NonNull ImageView imageView, @NonNull ResultListener listener) {
        ThreadPool.getIoExecutor().execute(() -> {
            setWallpaper(imageView, listener, context);
        });
    }

    /**
     * Same threading as setWallpaperAsync; the API level reflects the separate home/lock calls
     * used.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void setWallpaperWithFlagAsync(@NonNull Context context, @NonNull ImageView imageView, @NonNull ResultListener listener, int flag) {
        ThreadPool.getIoExecutor().execute(() -> {
            setWallpaperWithFlag(imageView, listener, flag, context);
        });
    }

    /**
     * 壁纸设置 策略
     * android 7.0 之后就设置锁屏 桌面
     *
     * @param flag home 0, lock 1, both 2
     */
    private void setWallpaperWithFlag(ImageView imageView,
                                      ResultListener listener,
                                      int flag,
                                      Context context) {

        // Fails without touching the wallpaper when the view has no usable drawable; onSuccess is
        // reported without checking the WallpaperSetter calls.
        Bitmap bitmap = getBitmapFromView(imageView);
        if (bitmap == null) {
            listener.onFailed();
            return;
        }

        if (flag == LOCK_FLAG) {
            WallpaperSetter.setLockWallpaper(context, bitmap);
        } else if (flag == HOME_FLAG) {
            WallpaperSetter.setHomeWallpaper(context, bitmap);
        } else {
            // 都设置
            WallpaperSetter.setLockWallpaper(context, bitmap);
            WallpaperSetter.setHomeWallpaper(context, bitmap);
        }

        listener.onSuccess();
    }

    private void setWallpaper(ImageView imageView,
                              ResultListener listener,
                              Context context) {


        Bitmap bitmap = getBitmapFromView(imageView);
        if (bitmap == null) {
            listener.onFailed();
            return;
        }

        WallpaperSetter.setWallpaper(context, bitmap);

        listener.onSuccess();
    }

    /**
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        intent
     * @param listener    result listener
     */
    public void onActivityResult(@NonNull Context context, int requestCode, int resultCode, Intent data, @NonNull ResultListener listener) {
        // Only request code 777 is handled. On success the service chosen by applyLiveWallpaper is
        // saved, so the next apply starts the other one.
        if (requestCode != 777) {
            return;
        }
        if (isLiveWallpaperActive(context)) {
            listener.onSuccess();
            saveServiceName(context);
        } else {
            listener.onFailed();
        }
    }

    /**
     * Called from background threads by the setWallpaper methods and on the caller's thread by
     * onActivityResult.
     */
    public interface ResultListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Receives the player's what/extra codes for errors that are not replayed.
     */
    public interface ErrorListener {
        void onError(int what, int extra);
    }

    /**
     * Called after a downloaded file has been handed to a view, even when its format was not
     * recognised.
     */
    public interface DownloadListener {
        void onFinished();
    }

}
