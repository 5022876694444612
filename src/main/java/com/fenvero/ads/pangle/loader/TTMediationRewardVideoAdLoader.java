/*
 * Loads, shows and reloads one mediated rewarded video ad through the Pangle ad SDK, and reports
 * ad progress to a LifecycleCallback. loadRewardVideoAd checks feature flags and the activity
 * class, builds an AdSlot and starts an SDK load. The load listener stores the returned ad in
 * rewardVideoAd, and showRewardVideoAd plays it once its mediation manager is ready, or otherwise
 * starts a load. Load errors, playback errors and ad close each schedule a new load on a
 * main-thread handler after timeoutMillis. The loadingInProgress flag keeps loads from
 * overlapping, and a lifecycle observer calls destroy3 when the activity is destroyed.
 */
package com.fenvero.ads.pangle.loader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

import device.identity.DeviceIdProvider;
import app.config.flags.FeatureFlags;
import app.lifecycle.LifecycleCallback;
import wallpaper.ads.preload.MediationPreloadHelper;
import wallpaper.logging.WallpaperLogger;

import java.util.Objects;

/**
 * One instance holds at most one loaded ad at a time in rewardVideoAd, and each successful load
 * replaces it.
 */
public class TTMediationRewardVideoAdLoader extends MediationPreloadHelper {
    private static final String logTag = "TTMediationSDK_Northwind_" + TTMediationRewardVideoAdLoader.class.getSimpleName();

    /**
     * 已加载的激励视频广告
     */
    private TTRewardVideoAd rewardVideoAd;

    /**
     * 激励广告加载回调，主要用于获取激励数据源数据
     */
    private TTAdNative.RewardVideoAdListener rewardVideoAdListener;

    /**
     * 激励广告事件回调，主要用于广告各种状态的监听
     */
    private TTRewardVideoAd.RewardAdInteractionListener interactionListener;

    /**
     * 重新请求广告前的延迟时间。单位毫秒
     */
    public final int timeoutMillis = 6 * 1000;
    /**
     * Bound to the main looper, so every delayed reload runs on the main thread; destroy3 drops
     * all of its pending posts.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 是否正在加载广告，true正在加载，false加载完成
     */
    private boolean loadingInProgress;
    /**
     * Overwritten on every loadRewardVideoAd call, including skipped ones. The close and
     * video-error reloads and the not-ready branch of showRewardVideoAd pass this field on, while
     * the listeners' other callbacks use the callback captured when the listeners were created.
     */
    private LifecycleCallback loadCallback;

    /**
     * Releases the mediation resources of the current ad and clears the callback and both
     * listeners, so the next load builds fresh listeners bound to its own activity and callback.
     * Removing every handler message cancels any reload still waiting out its delay. rewardVideoAd
     * and loadingInProgress keep their values.
     */
    public void destroy3() {
        WallpaperLogger.debug(logTag, "destroy");
        if (Objects.nonNull(rewardVideoAd) && Objects.nonNull(rewardVideoAd.getMediationManager())) {
            rewardVideoAd.getMediationManager().destroy();
        }

        loadCallback = null;
        rewardVideoAdListener = null;
        interactionListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns on a null bundle and logs the server-side verification fields only when
     * isGroMoreServerSideVerify is true. A missing key reads as false from a Bundle, so nothing is
     * logged then.
     */
    public void logServerVerifyExtras(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        if (extraInfo == null) {
            return;
        }
        boolean isGroMoreServerSideVerify = extraInfo.getBoolean("isGroMoreServerSideVerify");
        if (isGroMoreServerSideVerify) {
            int reason = extraInfo.getInt("reason");
            String logTag = TTMediationRewardVideoAdLoader.logTag;
            WallpaperLogger.debug(logTag, "开发者服务器回传的 reason，开发者不传时为空，reason：" + reason);
            WallpaperLogger.debug(logTag, "GroMore 服务端验证异常时的错误信息，未发生异常时为 0 或 20000，errorCode：" + extraInfo.getInt("errorCode") + ", errMsg：" + extraInfo.getString("errorMsg"));
            WallpaperLogger.debug(logTag, "开发者通过 AdSlot 传入的 extra 信息，会透传给媒体的服务器。开发者不传时为空，extra：" + extraInfo.getString("gromoreExtra"));
            WallpaperLogger.debug(logTag, "GroMore 服务端验证产生的transId，一次广告播放会产生的唯一的 transId：" + extraInfo.getString("transId"));
        }
    }

    /**
     * Example: with adEnabled true, creationActivityOnly true and an activity class named
     * MainActivity, the check fails. callback.onResumed() then runs at once and no request is
     * made, so the caller gets the same signal that a valid reward gives.
     */
    public void loadRewardVideoAd(@NonNull AppCompatActivity activity, LifecycleCallback callback) {
        WallpaperLogger.info(logTag, "loadRewardVideoAd");
        // Stored before the flag checks, so even a skipped load replaces the callback that later
        // reloads use.
        loadCallback = callback;

        // Substring match on the simple class name: any activity class whose name contains
        // CreationActivity passes.
        boolean canBeShow = activity.getClass().getSimpleName().contains("CreationActivity");
        if (!FeatureFlags.adEnabled || (FeatureFlags.creationActivityOnly && !canBeShow)) {
            WallpaperLogger.info(logTag, "loadRewardVideoAd: ad not enable.");
            if (Objects.nonNull(callback)) {
                callback.onResumed();
            }
            return;
        }

        // A call made while a request or an error retry is pending returns here without touching
        // the listeners, though the callback was already stored above.
        if (loadingInProgress) {
            WallpaperLogger.info(logTag, "loadRewardVideoAd: 激励广告正在加载中");
            return;
        }
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //创建广告请求参数AdSlot
        AdSlot mAdSlot = new AdSlot.Builder()
                //激励广告 id
                .setCodeId("YOUR_REWARD_CODE_ID")
                //广告方向
                .setOrientation(1)
                //用户 id
                .setUserID(DeviceIdProvider.getUserId())
                //请求聚合参数
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(false)
                        .setVolume(1)
                        //允许展示关闭按钮
                        .setAllowShowCloseBtn(true)
                        .setRewardName("金币")
                        .setRewardAmount(1)
                        //渲染过程是否使用SurfaceView
                        .setUseSurfaceView(false)
                        //设置是否用价格回传竞价结果，true-回传价格，false-不回传价格
                        .setBidNotify(true)
                        .build())
                .build();
        // Created only when null, so the anonymous listener keeps the activity and callback of the
        // call that created it until destroy3 clears it. Later calls reuse it with those captured
        // values.
        if (rewardVideoAdListener == null) {
            rewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
                private void reloadAd(AppCompatActivity activity, LifecycleCallback callback) {
                    WallpaperLogger.debug(logTag, "onError: 重新请求激励视频广告");
                    // Cleared first because loadRewardVideoAd returns early while the flag is
                    // true.
                    loadingInProgress = false;
                    TTMediationRewardVideoAdLoader.this.loadRewardVideoAd(activity, callback);
                }

                /**
                 * 填充失败的回调，开发者可以进行一些错误原因排查
                 *
                 * @param code    请求错误码，通过错误码和错误信息可定位问题
                 * @param message 请求错误原因
                 */
                @Override
                public void onError(int code, String message) {
                    WallpaperLogger.error(logTag, "onError: code = " + code + ", msg = " + message);
                    // The flag stays true during the 6000 ms wait, so other load calls are ignored
                    // until this retry runs.
                    handler.postDelayed(() -> reloadAd(activity, callback), timeoutMillis);
                }

                /**
                 * 视频广告素材加载到位回调
                 *
                 * @param ad {@link TTRewardVideoAd}
                 */
                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    WallpaperLogger.debug(logTag, "onRewardVideoAdLoad");
                    // The ad can arrive through this method or the cached callback. Both clear the
                    // flag and store the ad, and showRewardVideoAd still checks readiness itself.
                    loadingInProgress = false;
                    rewardVideoAd = ad;
                }

                /**
                 * 视频广告加载后，视频资源缓存到本地的回调
                 */
                @Override
                public void onRewardVideoCached() {
                    WallpaperLogger.debug(logTag, "onRewardVideoCached");
                }

                /**
                 * 视频广告加载后，视频资源缓存到本地的回调
                 *
                 * @param ad {@link TTRewardVideoAd}
                 */
                @Override
                public void onRewardVideoCached(TTRewardVideoAd ad) {
                    WallpaperLogger.debug(logTag, "onRewardVideoCached");
                    loadingInProgress = false;
                    rewardVideoAd = ad;
                }
            };
        }
        // Created lazily like the load listener. Its callbacks notify the captured callback,
        // except the two reload helpers, which read the loadCallback field when they run.
        if (interactionListener == null) {
            interactionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
                private void preloadNext(AppCompatActivity activity) {
                    WallpaperLogger.debug(logTag, "onAdClose: 预加载下一个广告");
                    // Unlike reloadAd, this does not clear loadingInProgress. It relies on the
                    // load that produced the shown ad having cleared it, or the guard skips this
                    // call.
                    TTMediationRewardVideoAdLoader.this.loadRewardVideoAd(activity, loadCallback);
                }

                private void reloadAfterError(AppCompatActivity activity) {
                    WallpaperLogger.debug(logTag, "onVideoError: 重新请求激励视频广告");
                    TTMediationRewardVideoAdLoader.this.loadRewardVideoAd(activity, loadCallback);
                }

                /**
                 * 视频播放出错时，回调该方法
                 */
                @Override
                public void onVideoError() {
                    WallpaperLogger.debug(logTag, "onVideoError");
                    // Schedules a fresh load after timeoutMillis instead of retrying at once.
                    handler.postDelayed(() -> reloadAfterError(activity), timeoutMillis);
                }

                /**
                 * 广告播放结束回调
                 */
                @Override
                public void onVideoComplete() {
                    WallpaperLogger.debug(logTag, "onVideoComplete");
                }

                /**
                 * 广告播放后跳过，回调该方法
                 */
                @Override
                public void onSkippedVideo() {
                    WallpaperLogger.debug(logTag, "onSkippedVideo");
                }

                /**
                 * 广告奖励发放回调
                 *
                 * @param isRewardValid 激励视频广告奖励验证结果，如果为true表示有效，可以发放奖励
                 * @param rewardType    激励视频广告的奖励类型
                 * @param extraInfo     激励视频广告的参数信息
                 */
                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    String extraStr = extraInfo == null ? null : extraInfo.toString();
                    WallpaperLogger.debug(logTag, "onRewardArrived: isRewardValid = " + isRewardValid
                            + ", rewardType = " + rewardType
                            + ", extraInfo = " + extraStr);
                    logServerVerifyExtras(isRewardValid, rewardType, extraInfo);
                    // Only a valid reward resumes the caller. An invalid one is logged, and the
                    // caller gets no resume signal.
                    if (isRewardValid && Objects.nonNull(callback)) {
                        callback.onResumed();
                    }
                }

                /**
                 * 广告的播放页即将打开回调
                 */
                @Override
                public void onAdShow() {
                    WallpaperLogger.debug(logTag, "onAdShow");
                    if (isNotNull(rewardVideoAd)) {
                        printShowInfo(logTag, rewardVideoAd.getMediationManager());
                    }
                    // Callback events follow the ad state: show calls onStarted, a download-bar
                    // click calls onPaused, close calls onStopped and a valid reward calls
                    // onResumed.
                    if (Objects.nonNull(callback)) {
                        callback.onStarted();
                    }
                }

                /**
                 * 广告的下载bar点击回调
                 */
                @Override
                public void onAdVideoBarClick() {
                    WallpaperLogger.debug(logTag, "onAdVideoBarClick");
                    if (Objects.nonNull(callback)) {
                        callback.onPaused();
                    }
                }

                /**
                 * 广告关闭回调
                 */
                @Override
                public void onAdClose() {
                    WallpaperLogger.debug(logTag, "onAdClose");
                    if (Objects.nonNull(callback)) {
                        callback.onStopped();
                    }
                    // Preloads the next ad 6000 ms after close, so a later showRewardVideoAd can
                    // find one ready.
                    handler.postDelayed(() -> preloadNext(activity), timeoutMillis);
                }

                /**
                 * 广告奖励验证回调
                 *
                 * @param rewardVerify 激励视频广告奖励验证结果，如果为true表示有效，可以发放奖励
                 * @param rewardAmount 奖励数量
                 * @param rewardName   奖励名称
                 * @param errorCode    错误码
                 * @param errorMsg     错误信息
                 */
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    // Only logged; the caller is notified of the reward from onRewardArrived.
                    WallpaperLogger.debug(logTag, "onRewardVerify: rewardVerify = " + rewardVerify
                            + ", rewardAmount = " + rewardAmount
                            + ", rewardName = " + rewardName
                            + ", errorCode = " + errorCode
                            + ", errorMsg = " + errorMsg);
                }
            };
        }
        // Set just before the request, so the guard above blocks overlapping loads until a load,
        // cache or error-retry callback clears the flag.
        loadingInProgress = true;
        mTTAdNative.loadRewardVideoAd(mAdSlot, rewardVideoAdListener);

        Lifecycle lifecycle = activity.getLifecycle();
        // Each call that reaches this point adds one more observer to the activity. Each observer
        // removes itself on ON_DESTROY before calling destroy3, so destroy3 runs once per added
        // observer.
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this);
                    destroy3();
                }
            }
        });
    }

    public void showRewardVideoAd(@NonNull AppCompatActivity rewardActivity) {
        // No ad yet, no mediation manager, or a manager that is not ready all fall through to a
        // fresh load instead of a show.
        if (Objects.nonNull(rewardVideoAd) && Objects.nonNull(rewardVideoAd.getMediationManager()) && rewardVideoAd.getMediationManager().isReady()) {
            WallpaperLogger.info(logTag, "showRewardVideoAd: 可以展示广告");
            //设置下载监听
            rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                /**
                 * 下载中，会回调多次
                 *
                 * @param totalBytes 下载的文件的总大小
                 * @param currBytes 当前下载的大小
                 * @param fileName 下载文件的名字
                 * @param appName 下载应用对应的名称
                 */
                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    // The download callbacks only log progress and leave the loader's state and
                    // callback untouched.
                    WallpaperLogger.debug(logTag, "onDownloadActive: totalBytes = " + totalBytes
                            + ", currBytes = " + currBytes
                            + ", fileName = " + fileName
                            + ", appName = " + appName);
                }

                /**
                 * 下载暂停
                 *
                 * @param totalBytes 下载的文件的总大小
                 * @param currBytes 当前下载的大小
                 * @param fileName 下载文件的名字
                 * @param appName 下载应用对应的名称
                 */
                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    WallpaperLogger.debug(logTag, "onDownloadPaused: totalBytes = " + totalBytes
                            + ", currBytes = " + currBytes
                            + ", fileName = " + fileName
                            + ", appName = " + appName);
                }

                /**
                 * 下载失败
                 *
                 * @param totalBytes 下载的文件的总大小
                 * @param currBytes 当前下载的大小
                 * @param fileName 下载文件的名字
                 * @param appName 下载应用对应的名称
                 */
                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    WallpaperLogger.debug(logTag, "onDownloadFailed: totalBytes = " + totalBytes
                            + ", currBytes = " + currBytes
                            + ", fileName = " + fileName
                            + ", appName = " + appName);
                }

                /**
                 * 下载完成
                 *
                 * @param totalBytes 下载的文件的总大小
                 * @param fileName 下载文件的名字
                 * @param appName 下载应用对应的名称
                 */
                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    WallpaperLogger.debug(logTag, "onDownloadFinished: totalBytes = " + totalBytes
                            + ", fileName = " + fileName
                            + ", appName = " + appName);
                }

                /**
                 * 安装完成
                 *
                 * @param fileName 下载文件的名字
                 * @param appName 下载应用对应的名称
                 */
                @Override
                public void onInstalled(String fileName, String appName) {
                    WallpaperLogger.debug(logTag, "onInstalled: fileName = " + fileName
                            + ", appName = " + appName);
                }

                /**
                 * 下载空闲状态回调
                 */
                @Override
                public void onIdle() {
                    WallpaperLogger.debug(logTag, "onIdle");
                }
            });
            // Attached right before showing, so playback, reward and close events for this show
            // reach the shared interaction listener.
            rewardVideoAd.setRewardAdInteractionListener(interactionListener);
            rewardVideoAd.showRewardVideoAd(rewardActivity);
        } else {
            WallpaperLogger.info(logTag, "showRewardVideoAd: 请先加载广告或等待广告加载完毕后再展示");
            // Passes the stored loadCallback because this method takes none. A finished load only
            // stores the ad, so the caller must call showRewardVideoAd again to play it.
            loadRewardVideoAd(rewardActivity, loadCallback);
        }
    }
}
