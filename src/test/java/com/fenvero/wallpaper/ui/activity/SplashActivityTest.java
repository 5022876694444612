/*
 * Tests SplashActivity's first-run consent flow and its startup path on to HomeActivity, with the
 * WallpaperBackend answering the startup requests. Consent dialogs are found by their check box.
 * Refusing three times kills the process, and agreeing requires the box to be ticked and starts
 * the ad SDK. A start with consent already stored skips the dialogs, saves the ad list and config
 * into MMKV, and applies the config to AdConfig and FeatureFlags. settle() waits for answers
 * inside tests and after each one, and nextStarted() reports the next screen only once the splash
 * is finishing.
 */
package com.fenvero.wallpaper.ui.activity;

import static com.fenvero.wallpaper.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.TestSupport;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.hjq.base.BaseDialog;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.config.flags.FeatureFlags;
import app.util.config.ad.AdConfig;
import backend.WallpaperBackend;
import lib.core.utils.privacy.PrivacyUtils;
import wallpaper.ads.mediation.MediationInitHelper;

/** The launcher: first-run consent, the startup requests, and the way on to Home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static WallpaperBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        TestSupport.stopBackend(backend);
    }

    /** Answers to this test's requests are waited for here, so that none reaches the next test. */
    @After
    public void settleRequests() {
        settle();
    }

    @Test
    public void refusingLeadsThroughThreeDialogsAndTheLastExits() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each row gives the expected title and cancel label of one dialog; the confirm label must
        // be the same in all three.
        int[][] dialogs = {{R.string.tips_welcome_to_use_this_app, R.string.tips_disagree},
                {R.string.tips_please_also_agree_to_use, R.string.tips_disagree_still},
                {R.string.tips_we_will_fully_protect_user_privacy, R.string.tips_exit_the_app}};
        for (int[] expected : dialogs) {
            Dialog dialog = consentDialog();
            assertEquals(app.getString(expected[0]), text(dialog, R.id.tv_message_title));
            assertEquals(app.getString(expected[1]), text(dialog, R.id.tv_message_cancel));
            assertEquals(app.getString(R.string.tips_agree), text(dialog, R.id.tv_message_confirm));
            // Cancel closes the current dialog, and for the first two it opens the next one, which
            // consentDialog finds on the next pass.
            dialog.findViewById(R.id.tv_message_cancel).performClick();
            assertFalse(dialog.isShowing());
        }
        assertNull(consentDialog());
        assertTrue(splash.isFinishing());
        // The last refusal must finish the splash and kill the process, checked through
        // Robolectric's record of killed pids, while consent stays unsaved.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(PrivacyUtils.isAgreed(app));
    }

    @Test
    public void firstDialogsLinksOpenTheServersPagesOnceItsSettingsArrive() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView message = consentDialog().findViewById(R.id.tv_message_message);
        // The link targets depend on settings sent by the backend, so requests are settled before
        // the links are clicked.
        settle();
        // The spans come back in text order: user agreement first, then privacy policy.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        int[] titles = {R.string.mine_user_agreement, R.string.mine_privacy_policy};
        String[] pages = {"agreement.html", "privacy.html"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(message);
            Intent web = shadowOf(splash).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(app.getString(titles[i]), web.getStringExtra("title"));
            // Each URL is the backend's base address plus files/ and the page name.
            assertEquals(backend.getUrl() + "files/" + pages[i], web.getStringExtra("url"));
        }
    }

    @Test
    public void agreeOnTheNextDialogNeedsItsOwnBoxTicked() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog first = consentDialog();
        // Ticking the box on the first dialog and then refusing must not carry over: the second
        // dialog still asks for its own tick.
        first.findViewById(R.id.cb_message_check).performClick();
        first.findViewById(R.id.tv_message_cancel).performClick();

        Dialog second = consentDialog();
        second.findViewById(R.id.tv_message_confirm).performClick();
        assertEquals(app.getString(R.string.tips_please_tick_the_box_first), ShadowToast.getTextOfLatestToast());
        assertTrue(second.isShowing());
        assertFalse(PrivacyUtils.isAgreed(app));
    }

    @Test
    public void aStartWithConsentStoredStartsTheAdSdk() {
        PrivacyUtils.saveAgreement(app, true);
        // Both static flags are set to false so the later check reflects this onCreate call rather
        // than state left by an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(MediationInitHelper.class, "initialized", false);
        ReflectionHelpers.setStaticField(TTAdSdk.class, "started", false);
        // onCreate is called again by hand to run the application's startup with consent already
        // stored.
        app.onCreate();
        assertTrue(TTAdSdk.isInitSuccess());
    }

    @Test
    public void agreeingNeedsTheTickedBoxThenStartsAndGoesHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = consentDialog();
        // Confirming without the tick must only toast and leave the dialog up.
        dialog.findViewById(R.id.tv_message_confirm).performClick();
        assertEquals(app.getString(R.string.tips_please_tick_the_box_first), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.cb_message_check).performClick();
        dialog.findViewById(R.id.tv_message_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PrivacyUtils.isAgreed(app));
        assertTrue(TTAdSdk.isInitSuccess());
        // The ad stand-in has no ad: Home follows.
        assertEquals(HomeActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void laterStartSkipsConsentAndStoresAdListAndConfig() {
        PrivacyUtils.saveAgreement(app, true);
        // These values are the opposite of the config the backend returns, so the assertions below
        // prove that startup overwrote them.
        FeatureFlags.displayConfigured = true;
        AdConfig.AD_INTERVAL = 1;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(consentDialog());
        assertEquals(HomeActivity.class.getName(), nextStarted(splash));

        // Reads the same MMKV store and keys that the activity writes to.
        MMKV store = MMKV.mmkvWithID(SplashActivity.APP_INFO_KEY);
        assertTrue(store.getString(SplashActivity.APP_AD_KEY, "").contains("\"Icon Studio\""));
        assertTrue(store.getString(SplashActivity.APP_CONFIG_KEY, "").contains("\"adCount\""));
        // The stand-in's config: interval 5, count 3, every feature toggle off.
        assertEquals(5, AdConfig.AD_INTERVAL);
        assertEquals(3, AdConfig.adCount);
        assertFalse(FeatureFlags.displayConfigured);
        assertFalse(FeatureFlags.verticalNativeEnabled);
    }

    @Test
    public void withoutNetworkHomeOpensAfterTheSplash() {
        PrivacyUtils.saveAgreement(app, true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Nothing has started after 900 ms, and Home has started by 1100 ms, so the offline delay
        // falls between those two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The consent dialog on screen, or null. */
    private static Dialog consentDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only BaseDialog instances that hold the consent check box count, and the last one
            // still showing wins.
            if (dialog instanceof BaseDialog && dialog.isShowing() && dialog.findViewById(R.id.cb_message_check) != null) {
                found = dialog;
            }
        }
        return found;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the main thread until the startup requests are answered and the splash's delay is over. */
    private static String nextStarted(SplashActivity splash) {
        settle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Returns null when nothing was started or the splash is not finishing, so a splash that
        // starts Home but stays open fails the comparison.
        return next == null || !splash.isFinishing() ? null : next.getComponent().getClassName();
    }
}
