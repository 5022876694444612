/*
 * Tests HomeActivity against a WallpaperBackend that TestSupport starts once for the class. It
 * covers tab switching from the bottom bar and from launch data, the update check, the Back path
 * with and without an exit ad, and version comparison. Every activity is opened through open(),
 * which calls settle() to wait for the startup requests, and settle() runs again after each test
 * so late answers land in the test that sent them. shownDialogWith tells the update dialog and the
 * ad dialog apart by a view id that each one contains.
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
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.TestSupport;
import com.google.android.material.bottomnavigation.BottomNavigationView;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.WallpaperBackend;

/** Home against the backend stand-in: tabs, shortcut data, update check, Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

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
    public void bottomNavigationSwitchesTheFourTabs() {
        HomeActivity home = open(new Intent(app, HomeActivity.class));
        BottomNavigationView navigation = home.findViewById(R.id.bv_home_navigation);
        ViewPager pager = home.findViewById(R.id.vp_home_pager);
        // Menu items and expected pager positions are paired by index. The wallpaper item comes
        // last, so starting from page 0, every selection moves the pager: 1, 2, 3, then back to 0.
        int[] items = {R.id.home_theme, R.id.home_message, R.id.home_me, R.id.home_wallpaper};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            assertEquals(pages[i], pager.getCurrentItem());
        }
    }

    @Test
    public void shortcutDataOpensItsTab() {
        // Each string is parsed as a Uri and set as the launch intent's data. A fresh activity is
        // built for each one, and the strings map to the same pages as the menu items.
        String[] data = {"themeTouch", "newsTouch", "meTouch", "wallpaperTouch"};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < data.length; i++) {
            HomeActivity home = open(new Intent(app, HomeActivity.class).setData(Uri.parse(data[i])));
            assertEquals(pages[i], ((ViewPager) home.findViewById(R.id.vp_home_pager)).getCurrentItem());
        }
    }

    @Test
    public void silentCheckShowsTheNewerVersionAndTheSameVersionIsNoUpdate() {
        HomeActivity home = open(new Intent(app, HomeActivity.class));
        // The stand-in offers 1.1.0 against the app's 1.0.0.
        Dialog update = shownDialogWith(R.id.tv_update_name);
        assertEquals(app.getString(R.string.update_version, "1.1.0"),
                ((TextView) update.findViewById(R.id.tv_update_name)).getText().toString());
        update.dismiss();

        // Raising the installed versionName to 1.1.0 makes the server's version equal instead of
        // newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
        // Runs the check again and settles its request; an equal version must show no dialog and
        // must toast the no-update text.
        home.update(false);
        settle();
        assertNull(shownDialogWith(R.id.tv_update_name));
        assertEquals(app.getString(R.string.update_no_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsTheExitAdOfThisChannelAndItsExitCloses() {
        // The ad is stored before the activity opens so that startup can read it.
        storeAds("official");
        HomeActivity home = open(new Intent(app, HomeActivity.class));
        home.onBackPressed();
        Dialog ad = shownDialogWith(R.id.iv_ad_image);
        ad.findViewById(R.id.tv_ad_exit).performClick();
        assertFalse(ad.isShowing());
        // The exit click closes the dialog at once, but finishing is only seen after a second of
        // main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutAnAdForThisChannelBackHintsThenASecondBackExits() {
        // This ad names a different channel from the one that showed the ad in the previous test,
        // so no ad dialog may appear.
        storeAds("huawei");
        HomeActivity home = open(new Intent(app, HomeActivity.class));
        home.onBackPressed();
        assertNull(shownDialogWith(R.id.iv_ad_image));
        assertEquals(app.getString(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after the first Back the activity must still be open, so the hint alone does
        // not exit.
        assertFalse(home.isFinishing());

        // The second Back comes after that second of idling and must still finish the activity.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.isFinishing());
    }

    @Test
    public void versionNamesCompareByNumberPerPart() {
        // Parts compare as numbers: 10 is greater than 9, even though "10" sorts before "9" as
        // text.
        assertTrue(HomeActivity.compareVersions("1.10", "1.9") > 0);
        assertTrue(HomeActivity.compareVersions("1.9.9", "2.0") < 0);
        // A missing trailing part counts as zero, so 1.0 equals 1.0.0; next, a "-beta" suffix is
        // expected not to change the result.
        assertEquals(0, HomeActivity.compareVersions("1.0", "1.0.0"));
        assertEquals(0, HomeActivity.compareVersions("2.1-beta", "2.1"));
    }

    /** One exit dialog ad (show type 1, status 0) for this channel. */
    private void storeAds(String channel) {
        // Writes a JSON array holding one ad into the appInfo MMKV store under appAd. The image
        // URL points at a file that the backend serves.
        MMKV.mmkvWithID("appInfo").putString("appAd", "[{\"name\":\"Icon Studio\",\"imageUrl\":\"" + backend.getUrl()
                + "files/orange.png\",\"link\":\"iconstudio://open\",\"packageName\":\"com.example.iconstudio\","
                + "\"channel\":\"" + channel + "\",\"showType\":1,\"status\":0}]");
    }

    private static HomeActivity open(Intent intent) {
        // External storage is added before each activity is built.
        ShadowEnvironment.addExternalDir("sdcard");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        settle();
        return home;
    }

    private static Dialog shownDialogWith(int viewId) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so isShowing filters them out; if several
            // match, the last one wins.
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                found = dialog;
            }
        }
        return found;
    }
}
