/*
 * Loads a mediated splash ad, places its rendered view in a caller-supplied container, and reports
 * back through an OpenCloseListener. If the display flags reject ads, loadSplashAd calls onOpened
 * at once and requests nothing. Otherwise it builds an AdSlot sized to the screen and creates the
 * load, show and download listeners, but only those that are still null. It then requests the ad
 * with a 5000 ms timeout. On render success the load listener wires the other two listeners into
 * the ad and adds its view. An ad close or the channel timer reaches onClosed through
 * launchNextActivity and its one-shot closed flag, while load or render failures post onClosed
 * directly. A lifecycle observer calls destroy when the activity is destroyed.
 */
package com.fenvero.ads.pangle.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;

import app.config.flags.FeatureFlags;
import sdk.ads.core.common.util.DisplayUtils;
import app.lifecycle.OpenCloseListener;
import wallpaper.ads.mediation.MediationInitHelper;
import wallpaper.ads.preload.MediationPreloadHelper;
import wallpaper.logging.WallpaperLogger;

import java.util.Objects;

public class TTMediationSplashAdLoader extends MediationPreloadHelper {
  private static final String TAG = "TTMediationSDK_Acme_" + TTMediationSplashAdLoader.class.getSimpleName();
  /**
   * Every hand-back to the caller is posted here, so onClosed runs on the main thread. destroy can
   * also cancel a post that has not yet run, including the delayed channel task.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Set by launchNextActivity and cleared nowhere in this class, so once one hand-off has gone
   * through, later ones from this instance are dropped.
   */
  private boolean closed;

  private TTAdNative.CSJSplashAdListener loadListener;

  private CSJSplashAd.SplashAdListener splashAdListener;

  private TTAppDownloadListener downloadListener;

  /**
   * Reset to false by each loadSplashAd call that passes the flag check, and set by
   * onSplashAdClick, so it covers only the most recent request.
   */
  private boolean adClicked;

  /**
   * Passed as the timeout argument to TTAdNative.loadSplashAd.
   */
  private static final int SPLASH_TIMEOUT_MS = 5000;
  /**
   * Assigned only in onSplashRenderSuccess, so it stays null after a load or render failure and
   * destroy then skips the release.
   */
  private CSJSplashAd splashAd;

  /**
   * The tag argument is only logged. The check and set of closed run on the calling thread, and
   * the post defers onClosed to the main looper.
   */
  private void launchNextActivity(String tag, @NonNull OpenCloseListener openCloseListener) {
    WallpaperLogger.debug(TAG, tag);
    WallpaperLogger.debug(TAG, "launchNextActivity: before closed = " + closed);
    if (closed) {
      return;
    }
    closed = true;

    mainHandler.post(openCloseListener::onClosed);
  }


  /**
   * Nulling the three listeners makes the next loadSplashAd build fresh ones bound to its own
   * arguments. Neither closed nor splashAd is reset here.
   */
  public void destroy() {
    WallpaperLogger.debug(TAG, "destroy");
    if (Objects.nonNull(splashAd) && Objects.nonNull(splashAd.getMediationManager())) {
      splashAd.getMediationManager().destroy();
    }
    loadListener = null;
    splashAdListener = null;
    downloadListener = null;
    mainHandler.removeCallbacksAndMessages(null);
  }

  /**
   * 开屏广告请求参数
   * @return 开屏广告请求参数信息
   */
  public MediationSplashRequestInfo createRequestInfo() {
    // 开屏广告请求参数
    MediationSplashRequestInfo mediationSplashRequestInfo = new MediationSplashRequestInfo("pangle",
        "YOUR_PANGLE_SLOT_ID", "YOUR_PANGLE_APP_ID", null) {
    };
    // A new request info is built on each call, and loadSplashAd passes it to
    // MediationAdSlot.Builder.setMediationSplashRequestInfo.
    WallpaperLogger.debug(TAG, "getMediationSplashRequestInfo");
    return mediationSplashRequestInfo;
  }

  /**
   * Read after the ad closes to learn whether the user tapped it. It is false again as soon as a
   * new load starts.
   */
  public boolean isAdClicked() {
    return adClicked;
  }

  /**
   * The caller learns the outcome only through openCloseListener. onOpened is called when ads are
   * switched off. onClosed is posted on a load failure, a render failure, an ad close, or the
   * channel timer.
   */
  public void loadSplashAd(@NonNull AppCompatActivity splashActivity, @NonNull ViewGroup container,
                           @NonNull final OpenCloseListener openCloseListener) {
    WallpaperLogger.info(TAG, "loadSplashAd");
    // An ad is requested only when displayConfigured is true and displayBlocked is false. For
    // example, configured but blocked returns here, leaving adClicked and every listener
    // untouched.
    if (!FeatureFlags.displayConfigured || FeatureFlags.displayBlocked) {
      WallpaperLogger.info(TAG, "loadSplashAd: display not configured.");
      openCloseListener.onOpened();
      return;
    }

    // The application context, not the activity, is used for the screen size and for the channel
    // lookup inside the show callback.
    final Context applicationContext = splashActivity.getApplicationContext();
    // Cleared before the request so that isAdClicked cannot report a click on a previous ad.
    adClicked = false;

    // 创建TTAdNative对象用于请求穿山甲SDK的广告
    TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(splashActivity);

    // 开屏广告请求参数
    final MediationSplashRequestInfo mediationSplashRequestInfo = createRequestInfo();

    // 创建开屏广告请求参数AdSlot
    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId("YOUR_SPLASH_CODE_ID")
        .setImageAcceptedSize(DisplayUtils.screenWidth(applicationContext),
            DisplayUtils.screenHeight(applicationContext))
        .setMediationAdSlot(
            new MediationAdSlot.Builder()
                // 设置开屏广告请求参数
                .setMediationSplashRequestInfo(mediationSplashRequestInfo)
                // 为开屏广告设置预加载的策略
                .setSplashPreLoad(true)
                // 设置支持竞价
                .setBidNotify(true)
                // 为开屏设置支持摇一摇
                .setSplashShakeButton(true)
                .build())
        .build();

    // Built only when null, so after destroy a new call creates listeners bound to its own
    // arguments.
    if (loadListener == null) {
      // Holds the container and openCloseListener of the call that created it. A second call made
      // before destroy reuses this listener and therefore the first call's container.
      loadListener = new TTAdNative.CSJSplashAdListener() {
        @Override
        public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
          // Nothing is shown here; the view is attached only once rendering succeeds.
          WallpaperLogger.debug(TAG, "onSplashLoadSuccess");
        }

        @Override
        public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
          WallpaperLogger.debug(TAG, "onSplashRenderSuccess");
          // Kept so destroy can release the mediation manager.
          splashAd = csjSplashAd;
          // 监听CSJSplashAd的事件并传入CSJSplashAd.SplashAdListener
          csjSplashAd.setSplashAdListener(splashAdListener);
          // 监听下载器
          csjSplashAd.setDownloadListener(downloadListener);
          // 获取开屏广告视图
          View splashView = csjSplashAd.getSplashView();

          // Called on the view before it is attached to the container.
          DisplayUtils.prepareView(splashView);
          // 将开屏广告视图添加到容器中
          container.removeAllViews();
          // The earlier removeAllViews leaves the splash view as the container's only child.
          container.addView(splashView);
        }

        @Override
        public void onSplashLoadFail(CSJAdError csjAdError) {
          int code = csjAdError.getCode();
          String msg = csjAdError.getMsg();
          WallpaperLogger.error(TAG, "onSplashLoadFail: code = " + code + ", msg = " + msg);
          // Posted directly rather than through launchNextActivity, so the closed flag is neither
          // checked nor set on this path.
          mainHandler.post(openCloseListener::onClosed);
        }

        @Override
        public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
          int code = csjAdError.getCode();
          String msg = csjAdError.getMsg();
          WallpaperLogger.error(TAG, "onSplashRenderFail: code = " + code + ", msg = " + msg);
          // As with a load failure, the caller gets onClosed and no view is added.
          mainHandler.post(openCloseListener::onClosed);
        }
      };
    }

    if (splashAdListener == null) {
      // Attached to the ad in onSplashRenderSuccess, so these callbacks can only fire for an ad
      // that rendered.
      splashAdListener = new CSJSplashAd.SplashAdListener() {
        @Override
        public void onSplashAdShow(CSJSplashAd csjSplashAd) {
          WallpaperLogger.debug(TAG, "onSplashAdShow");
          if (isNotNull(csjSplashAd)) {
            printShowInfo(TAG, csjSplashAd.getMediationManager());
          }

          String umengChannel = MediationInitHelper.getUmengChannel(applicationContext);
          // For this one channel, a hand-off is scheduled 6000 ms after the ad shows, separate
          // from the ad's own close. The closed flag lets only the first of the two through. The
          // task checks the activity because it can outlive it, and destroy removes it on
          // ON_DESTROY.
          if (Objects.nonNull(umengChannel) && "HUAWEI".equalsIgnoreCase(umengChannel)) {
            // HUAWEI 渠道下延时后进入下一界面
            mainHandler.postDelayed(() -> {
              if (splashActivity.isFinishing() || splashActivity.isDestroyed()) {
                WallpaperLogger.debug(TAG, "onAdLoaded: splash activity has been closed.");
                return;
              }
              launchNextActivity("onAdLoaded: next activity.", openCloseListener);
            }, 6000);
          }
        }

        @Override
        public void onSplashAdClick(CSJSplashAd csjSplashAd) {
          WallpaperLogger.debug(TAG, "onSplashAdClick");
          // Only records the click; the hand-off waits for onSplashAdClose.
          adClicked = true;
        }

        @Override
        public void onSplashAdClose(CSJSplashAd ad, int closeType) {
          WallpaperLogger.debug(TAG, "onSplashAdClose: closeType = " + closeType);
          // closeType 1 to 4 only choose the log text. Every value, including ones not listed,
          // goes on to launchNextActivity.
          if (closeType == 1) {
            WallpaperLogger.debug(TAG, "onSplashAdClose: 开屏广告点击跳过");
          } else if (closeType == 2) {
            WallpaperLogger.debug(TAG, "onSplashAdClose: 开屏广告点击倒计时结束");
          } else if (closeType == 3) {
            WallpaperLogger.debug(TAG, "onSplashAdClose: 点击跳转");
          } else if (closeType == 4) {
            WallpaperLogger.debug(TAG, "onSplashAdClose: 视频类广告播放完成");
          }
          launchNextActivity("onSplashAdClose: next activity.", openCloseListener);
        }
      };
    }


    // 监听下载器
    if (downloadListener == null) {
      // Each callback only logs; the listener is handed to the ad at render success.
      downloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
          WallpaperLogger.debug(TAG, "onIdle");
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
          WallpaperLogger.debug(TAG, "onDownloadActive: totalBytes = " + totalBytes +
              ", currBytes = " + currBytes +
              ", fileName = " + fileName + ", appName = " + appName);
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
          WallpaperLogger.debug(TAG, "onDownloadPaused: totalBytes = " + totalBytes +
              ", currBytes = " + currBytes + ", fileName = " + fileName + ", appName = " + appName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
          WallpaperLogger.debug(TAG, "onDownloadFailed: totalBytes = " + totalBytes +
              ", currBytes = " + currBytes + ", fileName = " + fileName + ", appName = " + appName);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
          WallpaperLogger.debug(TAG, "onDownloadFinished: totalBytes = " + totalBytes + ", fileName = " + fileName +
              ", appName = " + appName);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
          WallpaperLogger.debug(TAG, "onInstalled: fileName = " + fileName + ", appName = " + appName);
        }
      };
    }

    // 加载开屏广告
    ttAdNative.loadSplashAd(adSlot, loadListener, SPLASH_TIMEOUT_MS);

    // 监听Activity的生命周期，在onDestroy时销毁广告
    final Lifecycle lifecycle = splashActivity.getLifecycle();
    // The observer removes itself, so it runs once. It clears the container before destroy
    // releases the ad. Each loadSplashAd call adds another observer.
    lifecycle.addObserver(new LifecycleEventObserver() {
      @Override
      public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Other lifecycle events are ignored, so the ad stays attached through pause and stop.
        if (event == Lifecycle.Event.ON_DESTROY) {
          lifecycle.removeObserver(this);
          container.removeAllViews();
          destroy();
        }
      }
    });
  }
}
