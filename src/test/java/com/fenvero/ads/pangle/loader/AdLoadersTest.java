/*
 * Checks what each caller of the splash, interstitial, native and reward-video loaders receives
 * when the ad SDK has no ad to give. Callers are dynamic proxies made by recorder, which log each
 * method name into one shared events list. setUp resets the static FeatureFlags switches before
 * every test, because they live for the whole process. Each test then turns single switches on or
 * off to reach the loaders' blocked paths. idle runs the main looper's posted work, so SDK
 * callbacks have arrived before the assertions.
 */
package com.fenvero.ads.pangle.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.flags.FeatureFlags;
import app.lifecycle.LifecycleCallback;
import app.lifecycle.OpenCloseListener;
import app.lifecycle.ViewListener;
import sdk.ads.core.common.listener.InterstitialCallback;
import wallpaper.ads.mediation.MediationInitHelper;

/** Each loader against the ad SDK stand-in, which has no ad to give: what its caller receives. */
@RunWith(RobolectricTestRunner.class)
public class AdLoadersTest {
    /**
     * One list for all recorders, so its order shows the order of calls across loaders.
     */
    private final List<String> events = new ArrayList<>();
    private AppCompatActivity activity;

    /** The switches as the app starts with them (another test may have stored a server config). */
    @Before
    public void setUp() {
        // Each chained assignment sets all the fields named in it to one value.
        FeatureFlags.displayBlocked = FeatureFlags.adsDisabled = FeatureFlags.creationActivityOnly = false;
        FeatureFlags.displayConfigured = FeatureFlags.portraitInterstitialEnabled = FeatureFlags.landscapeInterstitialEnabled = true;
        FeatureFlags.horizontalNativeEnabled = FeatureFlags.verticalNativeEnabled = FeatureFlags.adEnabled = true;
        // A fresh activity for each test.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private <T> T recorder(Class<T> type) {
        return recorder(type, "");
    }

    /** Records each call it gets, its method name after the given caller name. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, String caller) {
        // The handler returns null for every method. The caller prefix tells apart two recorders
        // of the same interface in one list, for example "first onAdLoadFailed" and "second
        // onAdLoadFailed".
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(caller + method.getName());
            return null;
        });
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashWithoutAdClosesSoTheAppGoesOn() {
        // Initialises the mediation SDK on the application. The assertion then confirms that
        // initialisation succeeded before any splash load.
        MediationInitHelper.init(activity.getApplication());
        assertTrue(TTAdSdk.isInitSuccess());
        OpenCloseListener listener = recorder(OpenCloseListener.class);
        new TTMediationSplashAdLoader().loadSplashAd(activity, new FrameLayout(activity), listener);
        idle();
        // Without an ad the loader calls onClosed, which lets the app move past the splash.
        assertEquals(List.of("onClosed"), events);

        events.clear();
        // With displayBlocked on, the listener gets onOpened alone.
        FeatureFlags.displayBlocked = true;
        new TTMediationSplashAdLoader().loadSplashAd(activity, new FrameLayout(activity), listener);
        idle();
        assertEquals("no load, so no close from the SDK", List.of("onOpened"), events);
    }

    @Test
    public void interstitialReportsNoAdAndHonoursItsSwitches() {
        TTMediationInterstitialAdLoader loader = new TTMediationInterstitialAdLoader();
        InterstitialCallback callback = recorder(InterstitialCallback.class);
        // A load followed by a show gives two onAdLoadFailed calls, so showing with no loaded ad
        // also reports failure to the same callback.
        loader.loadInterstitialAd(activity, TTMediationInterstitialAdLoader.TYPE_LANDSCAPE, callback);
        idle();
        loader.showInterstitialAd(activity);
        idle();
        assertEquals(List.of("onAdLoadFailed", "onAdLoadFailed"), events);

        events.clear();
        // adsDisabled is turned on before the landscape load, and portrait is switched off before
        // the portrait load. Together the two loads give one onRewardVerify.
        FeatureFlags.adsDisabled = true;
        loader.loadInterstitialAd(activity, TTMediationInterstitialAdLoader.TYPE_LANDSCAPE, callback);
        FeatureFlags.portraitInterstitialEnabled = false;
        loader.loadInterstitialAd(activity, TTMediationInterstitialAdLoader.TYPE_PORTRAIT, callback);
        idle();
        assertEquals(List.of("onRewardVerify"), events);

        events.clear();
        FeatureFlags.portraitInterstitialEnabled = true;
        // adsDisabled is still on from above. With portrait enabled again, the load answers
        // onRewardVerify.
        loader.loadInterstitialAd(activity, TTMediationInterstitialAdLoader.TYPE_PORTRAIT, callback);
        idle();
        assertEquals("ads off hold for portrait too", List.of("onRewardVerify"), events);
    }

    @Test
    public void aLoaderUsedAgainReportsToTheNewCaller() {
        TTMediationInterstitialAdLoader interstitial = new TTMediationInterstitialAdLoader();
        // The same loader, given a second callback, reports to that new callback, not to the one
        // from the first call.
        interstitial.loadInterstitialAd(activity, TTMediationInterstitialAdLoader.TYPE_LANDSCAPE, recorder(InterstitialCallback.class, "first "));
        idle();
        interstitial.loadInterstitialAd(activity, TTMediationInterstitialAdLoader.TYPE_LANDSCAPE, recorder(InterstitialCallback.class, "second "));
        idle();
        TTMediationNativeAdLoader nativeLoader = new TTMediationNativeAdLoader();
        // With no ad, the native loader reports onDismissed to the listener passed in that call.
        nativeLoader.loadNativeAd(activity, recorder(ViewListener.class, "first "), 300, 0, TTMediationNativeAdLoader.ORIENTATION_VERTICAL);
        idle();
        nativeLoader.loadNativeAd(activity, recorder(ViewListener.class, "second "), 300, 0, TTMediationNativeAdLoader.ORIENTATION_VERTICAL);
        idle();
        // The interstitial entries come first because each idle drains that loader's callbacks
        // before the next load starts.
        assertEquals(List.of("first onAdLoadFailed", "second onAdLoadFailed", "first onDismissed", "second onDismissed"), events);
    }

    @Test
    public void nativeReportsNoAdAndHonoursItsSwitches() {
        ViewListener listener = recorder(ViewListener.class);
        new TTMediationNativeAdLoader().loadNativeAd(activity, listener, 300, 0, TTMediationNativeAdLoader.ORIENTATION_VERTICAL);
        idle();
        assertEquals(List.of("onDismissed"), events);

        events.clear();
        // With horizontal native disabled, and then with ads disabled, neither load calls the
        // listener at all.
        FeatureFlags.horizontalNativeEnabled = false;
        new TTMediationNativeAdLoader().loadNativeAd(activity, listener, 300, 0, TTMediationNativeAdLoader.ORIENTATION_HORIZONTAL);
        FeatureFlags.adsDisabled = true;
        new TTMediationNativeAdLoader().loadNativeAd(activity, listener, 300, 0, TTMediationNativeAdLoader.ORIENTATION_VERTICAL);
        idle();
        assertEquals(List.of(), events);
    }

    @Test
    public void rewardGrantsOnlyWithAdsOffNeverWithoutAnAd() {
        TTMediationRewardVideoAdLoader loader = new TTMediationRewardVideoAdLoader();
        LifecycleCallback callback = recorder(LifecycleCallback.class);
        loader.loadRewardVideoAd(activity, callback);
        loader.showRewardVideoAd(activity);
        // Thirteen seconds of main-looper time lets delayed work run. Still no callback arrives,
        // so a missing ad never grants the reward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals("no ad, no reward: the paid wallpaper stays locked", List.of(), events);

        // With adEnabled off, and separately with creationActivityOnly on, the loader answers
        // onResumed. It does so without any idle, so that answer comes during the load call
        // itself.
        FeatureFlags.adEnabled = false;
        loader.loadRewardVideoAd(activity, callback);
        FeatureFlags.adEnabled = true;
        FeatureFlags.creationActivityOnly = true;
        loader.loadRewardVideoAd(activity, callback);
        assertEquals(List.of("onResumed", "onResumed"), events);
    }
}
