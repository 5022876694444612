/*
 * Runs as a foreground service that checks every second whether one of two fixed packages is in
 * front. If one is, it shows a full-screen, non-draggable floating window carrying the user's
 * configured skin, which is either an image or a looping video; otherwise it releases video
 * playback and dismisses that window. Skin settings are read as JSON from an MMKV store. A remote
 * video is first downloaded to the cache directory, and SkinDownloadCallback hands the file back
 * to playVideo. A SkinEvent of type 803 also triggers display. The service registers on EventBus
 * in onCreate, and in onDestroy it unregisters, cancels the timer and drops pending main-thread
 * posts.
 */
package com.fenvero.wallpaper.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import cn.jzvd.Jzvd;

import com.google.gson.Gson;
import com.hjq.http.EasyHttp;
import com.hjq.http.model.HttpMethod;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnDisplayHeight;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.utils.DisplayUtils;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.widget.MyJzvdStd;
import com.tencent.mmkv.MMKV;

import app.util.MediaUtils;
import wallpaper.logging.WallpaperLogger;
import app.core.module.anim.FloatAnimator;
import app.core.module.event.SkinEvent;
import d.common.core.image.loader.ImageLoader;
import core.app.main.skin.model.SkinConfig;
import app.config2.info.AppInfo;
import app.core.util.FileNameUtils;
import app.core.util.ProcessUtils;
import app.core.util.ResourceUtils;
import app.core.util.TextUtils2;
import app.core.util.access.AccessUtils;
import app.core.util.activity.ActivityUtils;
import app.common.util.file.FileUtils;
import app.core.util.io.StoragePaths;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForegroundService extends Service implements LifecycleOwner {
    private static final String TAG = ForegroundService.class.getSimpleName();

    /**
     * The same id is used by startForeground here and in InnerService, so both calls refer to one
     * notification.
     */
    private static final int NOTIFICATION_ID = -2023;
    public static final String FLOAT_TYPE_SKIN = "float_type_skin";
    // 客户端缓存
    private final MMKV floatResCache = MMKV.mmkvWithID("float_res_mmap_id");
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Timer tasks run on the timer's own background thread, which is why the task posts all window
     * work through mainHandler.
     */
    private final Timer timer = new Timer();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String getTag() {
        return TAG;
    }

    /**
     * Static bridge that lets SkinDownloadCallback start playback once a download finishes, since
     * playVideo is private.
     */
    public static void playVideoFromService(ForegroundService service, MyJzvdStd videoView, File file, boolean sound) {
        service.playVideo(videoView, file, sound);
    }

    /**
     * Sets fill-parent scaling, attaches the listener, shows the file as the poster and starts
     * playback at 1.6x speed. Volume can only be set once the media interface exists, so it is
     * applied in onStatePlaying rather than here.
     */
    private void playVideo(MyJzvdStd videoView, File file, boolean sound) {
        final Context applicationContext = getApplicationContext();
        final String packageName = applicationContext.getPackageName();
        final String path = file.getAbsolutePath();
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
        videoView.setStateListener(new MyJzvdStd.StateListener() {

            @Override
            public void onStartVideo() {
                WallpaperLogger.debug(TAG, "showVideo: onStartVideo");
            }

            @Override
            public void onStatePlaying() {
                WallpaperLogger.debug(TAG, "showVideo: onStatePlaying");
                if (videoView.mediaInterface == null) {
                    WallpaperLogger.debug(TAG, "showVideo: onStatePlaying mediaInterface is unavailable");
                } else {
                    WallpaperLogger.debug(TAG, "showVideo: onStatePlaying mediaInterface is available");
                    WallpaperLogger.debug(TAG, "showVideo: onStatePlaying sound is " + sound);
                    if (sound) {
                        videoView.mediaInterface.setVolume(1f, 1f);
                    } else {
                        videoView.mediaInterface.setVolume(0f, 0f);
                    }
                }
            }

            @Override
            public void onError(int what, int extra) {
                WallpaperLogger.debug(TAG, "showVideo: onError what = " + what + ", extra = " + extra);
                videoView.loadingProgressBar.setVisibility(View.GONE);
                // Only error what = -38, extra = 0, on a file that still validates, is treated as
                // retryable and restarts the video; every other error falls through to the
                // deletion check.
                if (FileUtils.isValidFile(file) && what == -38 && extra == 0) {
                    // 文件仍在，重新播放
                    WallpaperLogger.debug(TAG, "showVideo: onError replay");
                    videoView.startButton.setVisibility(View.GONE);
                    videoView.startVideo();
                    return;
                }

                // 删除 App 缓存的非法视频文件
                if (path.contains(packageName)) {
                    file.delete();
                    WallpaperLogger.debug(TAG, "showVideo: onError delete file = " + path);
                }
            }

            @Override
            public void onStateAutoComplete() {
                WallpaperLogger.debug(TAG, "showVideo: onStateAutoComplete");
                // 播放完毕后重头开始播放
                videoView.startButton.setVisibility(View.GONE);
                videoView.startVideo();
            }
        });

        ImageLoader.with(applicationContext).load(file).into(videoView.posterImageView);
        videoView.setUp(path, "");
        videoView.setSpeed(1.6F);
        videoView.startVideo();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private Notification createForegroundNotification() {
        final String packageName = getPackageName();
        final String appName = AppInfo.getAppName(getApplicationContext());
        // 创建通知渠道
        NotificationChannel channel = new NotificationChannel(packageName, appName, NotificationManager.IMPORTANCE_LOW);
        // 渠道的描述信息
        channel.setDescription("");
        // 闪光灯
        channel.enableLights(false);
        // 是否显示角标
        channel.setShowBadge(true);
        // 锁屏可见性
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        // 是否允许震动
        channel.enableVibration(false);
        channel.setVibrationPattern(new long[]{0});
        // 设置不响铃
        channel.setSound(null, null);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // 在系统service中创建通知渠道
            manager.createNotificationChannel(channel);
        }

        Notification notification = null;
        // Under the API 26 requirement of this method, this always selects the platform
        // Notification.Builder.
        String builderClass = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "android.app.Notification$Builder" : "androidx.core.app.NotificationCompat$Builder";
        try {
            Class<?> clazz = Class.forName(builderClass);
            Constructor<?> constructor = clazz.getConstructor(Context.class, String.class);
            Method setContentTitle = clazz.getMethod("setContentTitle", CharSequence.class);
            Method setContentText = clazz.getMethod("setContentText", CharSequence.class);
            Method setSmallIcon = clazz.getMethod("setSmallIcon", int.class);
            Method build = clazz.getMethod("build");
            // The channel id passed here is the package name, matching the channel created above.
            Object notificationBuilder = constructor.newInstance(this, packageName);
            setContentTitle.invoke(notificationBuilder, getResources().getText(R.string.notification_foreground_service_title));
            setContentText.invoke(notificationBuilder, getResources().getText(R.string.notification_foreground_service_text));
            setSmallIcon.invoke(notificationBuilder, ResourceUtils.getResId(getApplicationContext(), "mipmap", "ic_launcher"));
            notification = (Notification) build.invoke(notificationBuilder);
        } catch (Exception e) {
            WallpaperLogger.error(TAG, e.getMessage());
        }
        return notification;
    }

    /**
     * 绑定悬浮窗中的视频或图片
     */
    private void bindSkinView(float alpha, String res, String scheme, boolean sound, String logPrefix, Context context, View view) {
        MyJzvdStd videoView = view.findViewById(R.id.video_std);
        ImageView wallpaperView = view.findViewById(R.id.iv_wallpaper);
        videoView.setAlpha(alpha);
        wallpaperView.setAlpha(alpha);
        if (MediaUtils.isVideo(res)) {
            wallpaperView.setVisibility(View.GONE);
            File file;
            // The caller passes "http", and "https" URLs also start with it, so both count as
            // remote.
            if (res.startsWith(scheme)) {
                // 远程资源缓存到本地
                String fileName = FileNameUtils.getFileName(res);
                file = new File(StoragePaths.CACHE_DIR, fileName);
            } else {
                file = new File(res);
            }
            if (FileUtils.isValidFile(file)) {
                playVideo(videoView, file, sound);
            } else if (res.startsWith(scheme)) {
                EasyHttp.download(this)
                        .method(HttpMethod.GET)
                        .file(file)
                        .url(res)
                        .listener(new SkinDownloadCallback(this, logPrefix, videoView, sound))
                        .start();
            } else {
                WallpaperLogger.error(TAG, "URL scheme 'http' or 'https' but no colon was found");
                EasyFloat.dismiss("type_skin_res_json");
            }
        } else {
            videoView.setVisibility(View.GONE);
            ImageLoader.with(context).load(res).centerCrop().into(wallpaperView);
        }
    }

    private void showSkinFloatWindow() {
        // The "{}" default gives a config whose res is not set when nothing is stored, and the
        // emptiness check below then rejects it.
        final String typeSkinResJson = floatResCache.getString("type_skin_res_json", "{}");
        final SkinConfig floatSkinConfig = new Gson().fromJson(typeSkinResJson, SkinConfig.class);
        final String res = floatSkinConfig.getRes();
        final float alpha = floatSkinConfig.getAlpha();
        final boolean enabled = floatSkinConfig.isEnabled();
        final boolean sound = floatSkinConfig.isSound();

        if (TextUtils2.isNotEmpty(res) && enabled) {
            WallpaperLogger.debug(TAG, "showSkinFloatWindow: " + "有效展示资源");

            // The timer calls this every second while a target package is in front, so this check
            // stops the window from being rebuilt each time.
            if (EasyFloat.isShow("type_skin_res_json")) {
                WallpaperLogger.debug(TAG, "showSkinFloatWindow: " + "悬浮窗正在展示，无需重复展示");
                return;
            }
            WallpaperLogger.debug(TAG, "showSkinFloatWindow: " + "悬浮尚未展示，可以正常展示");

            final Context applicationContext = getApplicationContext();
            // The window is built on the application context so it is not tied to any activity;
            // its tag is the one used to dismiss it from the timer and from the download callback.
            EasyFloat.with(applicationContext)
                    .setLayout(R.layout.item_skin_float_view,
                            view -> bindSkinView(alpha, res, "http", sound, "showSkinFloatWindow: ", applicationContext, view))
                    .setImmersionStatusBar(true)
                    .setShowPattern(ShowPattern.ALL_TIME)
                    .setSidePattern(SidePattern.RESULT_SIDE)
                    .setTag("type_skin_res_json")
                    // 不可拖拽
                    .setDragEnable(false)
                    .hasEditText(false)
                    // 竖直居中
                    .setGravity(Gravity.CENTER_VERTICAL)
                    .setMatchParent(true, true)
                    .setAnimator(new FloatAnimator())
                    .setDisplayHeight(new OnDisplayHeight() {
                        @Override
                        public int getDisplayRealHeight(@NonNull Context context) {
                            final DisplayUtils displayUtils = DisplayUtils.INSTANCE;

                            int screenHeight = displayUtils.getScreenHeight(context);
                            WallpaperLogger.debug(TAG, "getDisplayRealHeight: screenHeight = " + screenHeight);
                            int statusBarHeight = displayUtils.getStatusBarHeight(context);
                            WallpaperLogger.debug(TAG, "getDisplayRealHeight: statusBarHeight = " + statusBarHeight);
                            int rejectedNavHeight = displayUtils.rejectedNavHeight(context);
                            WallpaperLogger.debug(TAG, "getDisplayRealHeight: rejectedNavHeight = " + rejectedNavHeight);
                            int navigationBarHeight = displayUtils.getNavigationBarHeight(context);
                            WallpaperLogger.debug(TAG, "getDisplayRealHeight: navigationBarHeight = " + navigationBarHeight);
                            int navigationBarCurrentHeight = displayUtils.getNavigationBarCurrentHeight(context);
                            WallpaperLogger.debug(TAG, "getDisplayRealHeight: navigationBarCurrentHeight = " + navigationBarCurrentHeight);
                            boolean hasNavigationBar = displayUtils.hasNavigationBar(context);
                            WallpaperLogger.debug(TAG, "getDisplayRealHeight: hasNavigationBar = " + hasNavigationBar);

                            // 整个可显示的区域高度
                            int displayRealHeight = statusBarHeight;
                            displayRealHeight += rejectedNavHeight;
                            if (hasNavigationBar) {
                                displayRealHeight += navigationBarHeight;
                            }
                            WallpaperLogger.debug(TAG, "getDisplayRealHeight: displayRealHeight = " + displayRealHeight);

                            return displayRealHeight;
                        }
                    })
                    .registerCallbacks(new OnFloatCallbacks() {
                        @Override
                        public void drag(@NonNull View v, @NonNull MotionEvent event) {

                        }

                        @Override
                        public void dragEnd(@NonNull View v) {

                        }

                        @Override
                        public void touchEvent(@NonNull View view, @NonNull MotionEvent event) {

                        }

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void createdResult(boolean isCreated, @Nullable String msg, @Nullable View view) {

                        }

                        @Override
                        public void show(@NonNull View view) {

                        }

                        @Override
                        public void hide(@NonNull View view) {

                        }
                    })
                    .show();
        } else {
            WallpaperLogger.debug(TAG, "showSkinFloatWindow: " + "无效展示资源");
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);

        // Only ON_CREATE and ON_DESTROY are dispatched, so observers of this lifecycle never see
        // STARTED or RESUMED.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // Drops show and dismiss runnables already queued by the timer, so none touch the window
        // after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);

        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SkinEvent event) {
        switch (event.getType()) {
            case 803:
                showSkinFloatWindow();
                break;
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below API 18 an empty notification is used. From API 18 to 25 the service also starts
        // InnerService, which claims the same id. From API 26 it uses the channel-backed
        // notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(NOTIFICATION_ID, new Notification());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(this, InnerService.class));
            startForeground(NOTIFICATION_ID, new Notification());
        } else {
            startForeground(NOTIFICATION_ID, createForegroundNotification());
        }

        final Context applicationContext = getApplicationContext();
        // The first check runs after 1 s and then every 1 s; each call to onStartCommand schedules
        // one more task on this same timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                String topActivityName = ActivityUtils.getTopActivityName(applicationContext);
                String foregroundProcessName = ProcessUtils.getForegroundProcessName(applicationContext);
                WallpaperLogger.debug(TAG, "topActivity is " + topActivityName);
                WallpaperLogger.debug(TAG, "foregroundProcessName is " + foregroundProcessName);
                boolean targetAppInFront;
                // With access granted, a top activity name containing a target package or an exact
                // foreground process match counts as in front; without access, only the process
                // name is checked. For example, a top activity "com.tencent.mm.ui.LauncherUI"
                // counts even when the process name is empty.
                if (AccessUtils.hasAccess()) {
                    targetAppInFront = false;
                    // 检测 Activity
                    if (TextUtils2.isNotEmpty(topActivityName) && (topActivityName.contains("com.tencent.mm") || topActivityName.contains("com.tencent.mobileqq"))) {
                        targetAppInFront = true;
                    }
                    // 检测进程
                    if (TextUtils2.isNotEmpty(foregroundProcessName)) {
                        if ("com.tencent.mm".equals(foregroundProcessName) || "com.tencent.mobileqq".equals(foregroundProcessName)) {
                            targetAppInFront = true;
                        }
                    }
                } else {
                    // 只检测进程
                    targetAppInFront = false;
                    if (TextUtils2.isNotEmpty(foregroundProcessName) && ("com.tencent.mm".equals(foregroundProcessName) || "com.tencent.mobileqq".equals(foregroundProcessName))) {
                        targetAppInFront = true;
                    }
                }

                if (targetAppInFront) {
                    // Posted to the main looper because EasyFloat and the views must be used on
                    // the UI thread.
                    mainHandler.post(() -> showSkinFloatWindow());
                } else {
                    mainHandler.post(() -> {
                        if (EasyFloat.isShow("type_skin_res_json")) {
                            // Videos are released before the window goes, so playback does not
                            // continue behind the dismissed window.
                            Jzvd.releaseAllVideos();
                            EasyFloat.dismiss("type_skin_res_json");
                        }
                    });
                }
            }
        }, 1000, 1000);

        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Used only from API 18 to 25: it enters the foreground under NOTIFICATION_ID with an empty
     * notification and stops itself at once.
     */
    public static class InnerService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(NOTIFICATION_ID, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
