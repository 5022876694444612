/*
 * Robolectric tests for MineFragment, the Mine tab, run against a local WallpaperBackend started
 * once per class. openMine hosts a fresh fragment in its own Host on each call, so a second call
 * acts as an app restart and can show only what was stored in LoginStore, PrefsUtils,
 * NotificationSettings or MMKV. signIn, confirm and settle chain the WeChat login dialog, the
 * confirmation dialog and the wait for server answers. assertGuest, switchOf, text and target read
 * back the header views, the notification switch and the started intents. The tests cover sign-in,
 * sign-out, account log-off, the notification switch, the settings grid, clear cache, the update
 * check, the VIP badge and the ad carousel.
 */
package com.fenvero.wallpaper.ui.fragment;

import static com.fenvero.wallpaper.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvero.shortcut.NoticeService;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.TestSupport;
import com.fenvero.wallpaper.TestSupport.Host;
import com.fenvero.wallpaper.ui.activity.HomeActivity;
import com.hjq.base.FragmentPagerAdapter;
import com.hjq.widget.view.SwitchButton;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.util.common.prefs.PrefsUtils;
import backend.WallpaperBackend;
import base.core.app.event.RefreshEvent;
import base.core.utils.store.LoginStore;
import base.core.utils.store.NotificationSettings;
import core.app.util.permission.NotificationPermissionHelper;

/** The Mine tab as a new user meets it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Shared by every test: started in startBackend before the first test and closed in
     * stopBackend after the last.
     */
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
    public void weChatSignInShowsTheUserInTheHeaderAfterARestartToo() {
        MineFragment mine = openMine();
        // The guest avatar drawable is kept so the test can show that sign-in replaces it with
        // another instance.
        Drawable guest = ((ImageView) mine.findViewById(R.id.iv_mine_avatar)).getDrawable();
        signIn(mine);

        String nick = text(mine, R.id.tv_mine_nick);
        String id = text(mine, R.id.tv_mine_id);
        assertTrue(nick.startsWith("WeChat user "));
        // The header shows the server's numeric id behind an ID: prefix.
        assertTrue(id.matches("ID:\\d+"));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_mine_login).getVisibility());
        assertNotSame(guest, ((ImageView) mine.findViewById(R.id.iv_mine_avatar)).getDrawable());

        // A fresh fragment reads only stored data, so a matching nick and id show that the session
        // survives a restart.
        MineFragment restarted = openMine();
        assertEquals(nick, text(restarted, R.id.tv_mine_nick));
        assertEquals(id, text(restarted, R.id.tv_mine_id));
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.btn_mine_sign_out).getVisibility());
    }

    @Test
    public void signOutReturnsToTheGuestHeaderAndStaysSoAfterARestart() {
        MineFragment mine = openMine();
        signIn(mine);
        mine.findViewById(R.id.btn_mine_sign_out).performClick();
        // confirm taps the message dialog's confirm button and waits for any request the tap
        // sends.
        confirm();

        assertEquals(app.getString(R.string.mine_logged_out), ShadowToast.getTextOfLatestToast());
        assertGuest(mine);
        // The profile JSON is still stored, but the session is over.
        assertGuest(openMine());
    }

    @Test
    public void logOffDropsTheAccountOnTheServer() {
        MineFragment mine = openMine();
        signIn(mine);
        String id = text(mine, R.id.tv_mine_id);
        mine.findViewById(R.id.tv_mine_logoff_account).performClick();
        confirm();

        assertEquals(app.getString(R.string.account_has_been_logoff), ShadowToast.getTextOfLatestToast());
        assertGuest(mine);
        // The server forgot the openId: the same WeChat user now gets a new id.
        signIn(mine);
        // A different id after signing in again shows the server created a new account for the
        // same WeChat user.
        assertNotEquals(id, text(mine, R.id.tv_mine_id));
    }

    @Test
    public void logOffWithATokenTheServerRefusesShowsItsMessageAndKeepsTheUser() {
        MineFragment mine = openMine();
        signIn(mine);
        // The stored token is replaced with one the server does not know, so the log-off request
        // is refused.
        LoginStore.setToken(app, "stale");
        mine.findViewById(R.id.tv_mine_logoff_account).performClick();
        confirm();

        // The server's own error text is shown unchanged, and both the session and the header stay
        // as they were.
        assertEquals("invalid token", ShadowToast.getTextOfLatestToast());
        assertTrue(LoginStore.isLoggedIn(app));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_mine_nick).getVisibility());
    }

    @Test
    public void notificationSwitchStartsAndStopsTheNoticeServiceAndIsRemembered() {
        // Notifications are allowed here, so one click turns the switch on directly, stores the
        // setting and starts NoticeService.
        switchOf(openMine()).performClick();
        assertTrue(NotificationSettings.isNotificationBarEnabled(app));
        assertService(shadowOf(app).getNextStartedService());

        // The checked state in a new fragment can only come from NotificationSettings.
        SwitchButton restarted = switchOf(openMine());
        assertTrue(restarted.isChecked());
        restarted.performClick();
        // Turning the switch off stops the same service it started.
        assertService(shadowOf(app).getNextStoppedService());
        assertFalse(switchOf(openMine()).isChecked());
    }

    @Test
    public void withoutPermissionTheSwitchAsksForItAndSavesOnOnceGranted() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        shadowOf(manager).setNotificationsEnabled(false);
        MineFragment mine = openMine();
        switchOf(mine).performClick();
        // With notifications blocked, the click shows a dialog; confirming it opens the app's
        // notification settings through startActivityForResult.
        confirm();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(mine.getActivity()).getNextStartedActivityForResult().intent.getAction());

        shadowOf(manager).setNotificationsEnabled(true);
        // The result is passed as RESULT_CANCELED and the switch is still expected to save on, so
        // only the permission state counts here, not the result code.
        mine.onActivityResult(NotificationPermissionHelper.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertTrue(NotificationSettings.isNotificationBarEnabled(app));
        assertService(shadowOf(app).getNextStartedService());
        assertTrue(switchOf(openMine()).isChecked());
    }

    @Test
    public void settingsGridOffersElevenEntriesAndTutorialsOpenTheWebScreen() throws Exception {
        // The app config in MMKV supplies the QQ group key and the URLs that the grid's web
        // entries and the tutorials button open.
        MMKV.mmkvWithID("appInfo").putString("appConfig", "{\"qqGroupKey\":\"k1\",\"userAgreementUrl\":\"http://x/agreement\","
                + "\"privacyPolicyUrl\":\"http://x/policy\",\"tutorialUrl\":\"http://x/tutorial\"}");
        MineFragment mine = openMine();
        RecyclerView grid = mine.findViewById(R.id.rv_settings);
        List<String> names = new ArrayList<>();
        List<String> targets = new ArrayList<>();
        // Every row is read for its label, and each clicked row's started intent is reduced by
        // target to one string.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) item).getText().toString());
            if (i != 5 && i != 6) { // update and clear cache: tests of their own below
                item.performClick();
                targets.add(target(shadowOf(app).getNextStartedActivity()));
            }
        }
        // There are eleven labels but only nine targets, because positions 5 and 6 are not
        // clicked.
        assertEquals(List.of("QQ group", "TikTok", "Kwai", "Weibo", "Feedback", "Check for updates", "Clear cache",
                "Rate us", "User Agreement", "Privacy Policy", "About"), names);
        // QQ group puts key k1 into its link. The three social apps and Rate us open market pages.
        // Feedback and About open their screens, and the two web entries carry a title and a URL.
        assertEquals(List.of(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dk1",
                "market://details?id=com.ss.android.ugc.aweme", "market://details?id=com.smile.gifmaker",
                "market://details?id=com.sina.weibo", "FeedbackActivity",
                "market://details?id=com.fenvero.wallpaper", "WebActivity User Agreement http://x/agreement",
                "WebActivity Privacy Policy http://x/policy", "AboutActivity"), targets);

        mine.findViewById(R.id.iv_mine_tutorials).performClick();
        assertEquals("WebActivity Tutorials http://x/tutorial", target(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void clearCacheEmptiesTheCacheAndToastsItsSize() throws Exception {
        File junk = new File(app.getCacheDir(), "junk.bin");
        // 2048 bytes is expected in the toast as 2048 / 1024 = 2.0 KB.
        Files.write(junk.toPath(), new byte[2048]);
        RecyclerView grid = openMine().findViewById(R.id.rv_settings);
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        // The toast arrives some time after the click, so the loop polls up to 100 times 20 ms,
        // idling the main looper so a posted toast gets shown.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(app.getString(R.string.cleaned_up) + "2.0 KB", ShadowToast.getTextOfLatestToast());
        assertFalse(junk.exists());
    }

    @Test
    public void updateEntryChecksForUpdatesThroughHome() {
        // HomeActivity runs with an external storage directory present. The Mine page is the
        // pager's fourth page, at index 3.
        ShadowEnvironment.addExternalDir("sdcard");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.vp_home_pager);
        pager.setCurrentItem(3);
        settle();
        // Dialogs shown while Home starts are dismissed, so the latest dialog afterwards is the
        // one the update entry causes.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        MineFragment mine = (MineFragment) ((FragmentPagerAdapter<?>) pager.getAdapter()).getItem(3);
        ((RecyclerView) mine.findViewById(R.id.rv_settings)).findViewHolderForAdapterPosition(5).itemView.performClick();
        settle();

        // The stand-in offers version 1.1.0 against the app's 1.0.0: Home shows its update dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vipBadgeShowsForAStoredVipUserOnTheRefreshEvent() {
        MineFragment mine = openMine();
        // The stored VIP flag with nobody signed in leaves the badge hidden, even on a
        // RefreshEvent.
        PrefsUtils.putBoolean(app, "login_vip", true);
        EventBus.getDefault().post(new RefreshEvent());
        assertEquals(View.GONE, mine.findViewById(R.id.iv_mine_vip_sign).getVisibility());

        signIn(mine);
        // Signing in does not update the badge by itself; the next RefreshEvent shows it and hides
        // the tutorials button.
        assertEquals(View.GONE, mine.findViewById(R.id.iv_mine_vip_sign).getVisibility());
        EventBus.getDefault().post(new RefreshEvent());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_mine_vip_sign).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.iv_mine_tutorials).getVisibility());

        mine.findViewById(R.id.btn_mine_sign_out).performClick();
        confirm();
        // After sign-out the badge is hidden again and the tutorials button is back.
        assertEquals(View.GONE, mine.findViewById(R.id.iv_mine_vip_sign).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_mine_tutorials).getVisibility());
    }

    @Test
    public void visibleOwnAdsBecomeCarouselPagesThatOpenTheirApp() {
        // The config has two own ads: the first is visible (hide 0) with an image served by the
        // backend, the second is hidden (hide 1) and has no image.
        MMKV.mmkvWithID("appInfo").putString("appAd", "[{\"name\":\"Icon Studio\",\"imageUrl\":\"" + backend.getUrl()
                + "files/orange.png\",\"link\":\"iconstudio://open\",\"packageName\":\"com.example.iconstudio\",\"hide\":0},"
                + "{\"name\":\"Note Pad\",\"imageUrl\":\"\",\"packageName\":\"com.example.notepad\",\"hide\":1}]");
        ViewPager pager = openMine().findViewById(R.id.vp_ad);

        // Only the entry with hide 0 becomes a carousel page.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.iconstudio", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * A new host on every call, so state read from a second call must have been persisted rather
     * than kept in views.
     */
    private static MineFragment openMine() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MineFragment mine = MineFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        settle();
        return mine;
    }

    /** Signs in with WeChat (installed) from the header's sign-in text. */
    private void signIn(MineFragment mine) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering the WeChat package lets the sign-in go through instead of stopping at the
        // install toast.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        mine.findViewById(R.id.tv_mine_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_wechat).performClick();
        settle();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_confirm).performClick();
        settle();
    }

    private void assertGuest(MineFragment mine) {
        assertFalse(LoginStore.isLoggedIn(app));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_mine_login).getVisibility());
        // A guest sees only the sign-in text: nick, id, sign-out and log-off are all hidden.
        for (int id : new int[]{R.id.tv_mine_nick, R.id.tv_mine_id, R.id.btn_mine_sign_out, R.id.tv_mine_logoff_account}) {
            assertEquals(View.GONE, mine.findViewById(id).getVisibility());
        }
    }

    private static void assertService(Intent intent) {
        assertEquals(NoticeService.class.getName(), intent.getComponent().getClassName());
    }

    private static SwitchButton switchOf(MineFragment mine) {
        return mine.findViewById(R.id.sb_mine_notification_bar_switch);
    }

    private static String text(MineFragment mine, int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    /** What a started intent opens: its data, else the screen (with title and url for the web screen). */
    private static String target(Intent intent) {
        // A click that starts nothing yields "none", so it fails the list comparison instead of
        // throwing.
        if (intent == null) {
            return "none";
        }
        if (intent.getDataString() != null) {
            return intent.getDataString();
        }
        // The regex drops everything up to the last dot, so .ui.activity.WebActivity becomes
        // WebActivity.
        String screen = intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
        return intent.hasExtra("url") ? screen + " " + intent.getStringExtra("title") + " " + intent.getStringExtra("url") : screen;
    }
}
