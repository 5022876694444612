/*
 * Tests ThemeFragment's category tabs and ThemeActivity's apply flow against a WallpaperBackend
 * started once for the class. open hosts a fragment in a fresh TestSupport.Host and settles
 * pending requests. themeIntent clicks a theme on the first category page and captures the intent
 * that would start ThemeActivity, which start then launches. The tests check grid paging, ad
 * slots, paid badges, cached categories and per-theme icons when offline, shortcut creation, and
 * the permission dialogs. Answers are settled after every test so none reaches the next.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import static com.fenvero.wallpaper.TestSupport.loadMoreFailingOnce;
import static com.fenvero.wallpaper.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.TestSupport;
import com.fenvero.wallpaper.TestSupport.Host;
import com.fenvero.wallpaper.http.response.IconListBean;
import com.fenvero.wallpaper.wallpaper.ui.activity.ThemeActivity;
import com.fenvero.wallpaper.wallpaper.ui.adapter.WallpaperShowAdapter;
import com.google.android.material.tabs.TabLayout;
import com.hjq.base.AppAdapter;
import com.hjq.base.FragmentPagerAdapter;
import com.hjq.http.EasyConfig;
import com.hjq.widget.layout.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.WallpaperBackend;

/** The Theme tab and applying a theme, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * Started once before all tests and stopped after them, so every test shares the same server
     * and data.
     */
    private static WallpaperBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private final WallpaperManager wallpapers = WallpaperManager.getInstance(app);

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
    public void categoriesAreTabsOfPagedGridsWithAdSlotsAndPaidBadges() {
        ThemeFragment tab = open(ThemeFragment.newInstance());
        assertEquals("Minimal,Colourful", titles(tab));
        // Page 0 is the first category, "Minimal".
        Fragment page = ((FragmentPagerAdapter<?>) pager(tab).getAdapter()).getItem(0);
        WrapRecyclerView list = page.getView().findViewById(R.id.rv_icon_list);
        // The theme adapter is the one after the header adapters in the ConcatAdapter.
        WallpaperShowAdapter<?> adapter = (WallpaperShowAdapter<?>) ((ConcatAdapter) list.getAdapter()).getAdapters().get(list.getHeaderViewsCount());
        // 10 of the 12 "Minimal" themes with an ad slot after the 5th and the 10th; the 4th and 8th are paid.
        assertEquals(12, adapter.getItemCount());
        for (int i = 0; i < 12; i++) {
            // Ten themes and two slots make 12 items. Themes 0 to 4 are followed by a slot at 5,
            // and themes 6 to 10 by a slot at 11. The paid badges at adapter positions 3 and 8
            // belong to the 4th theme and the 8th theme, since one slot comes before position 8.
            assertEquals(i == 5 || i == 11, adapter.isAdPosition(i));
            if (i != 5 && i != 11) {
                // Each item is bound directly, without layout, so positions beyond the screen are
                // checked too.
                RecyclerView.ViewHolder holder = bind(adapter, list, i);
                assertEquals(i == 3 || i == 8 ? View.VISIBLE : View.GONE, holder.itemView.findViewById(R.id.cl_reward_unlock).getVisibility());
            }
        }
        SmartRefreshLayout refresh = page.getView().findViewById(R.id.srl_icon_list);
        refresh.autoLoadMore();
        settle();
        // One load-more brings the count from 12 to 14. A second load-more adds nothing, and a
        // refresh goes back to the first page's 12.
        assertEquals(14, adapter.getItemCount());
        refresh.autoLoadMore();
        settle();
        assertEquals(14, adapter.getItemCount());
        refresh.autoRefresh();
        settle();
        assertEquals(12, adapter.getItemCount());
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        Fragment page = ((FragmentPagerAdapter<?>) pager(open(ThemeFragment.newInstance())).getAdapter()).getItem(0);
        WrapRecyclerView list = page.getView().findViewById(R.id.rv_icon_list);
        SmartRefreshLayout refresh = page.getView().findViewById(R.id.srl_icon_list);
        // The count of 14 matches one successful load-more in the test above, so the retry fetched
        // the same page rather than skipping one.
        loadMoreFailingOnce(refresh);
        assertEquals(14, ((ConcatAdapter) list.getAdapter()).getAdapters().get(list.getHeaderViewsCount()).getItemCount());
    }

    @Test
    public void withoutNetworkTheCachedCategoriesShowWithTheLastOneChosen() {
        ((TabLayout) open(ThemeFragment.newInstance()).getView().findViewById(R.id.tl_home_tab)).getTabAt(1).select();
        // The server now points at an address that cannot be reached, so the second tab can only
        // show what the first one cached.
        EasyConfig.getInstance().setServer("http://127.0.0.1:1/");
        ThemeFragment tab = open(ThemeFragment.newInstance());
        assertEquals("Minimal,Colourful", titles(tab));
        // Tab 1, chosen in the first tab, is restored along with the cached categories.
        assertEquals(1, pager(tab).getCurrentItem());
    }

    @Test
    public void applyingAThemeSetsItsWallpaperThenCreatesItsIconsOneAfterAnother() throws Exception {
        ThemeActivity activity = start(themeIntent(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_theme_pre).getVisibility());
        // The preview must load before the click, since applying starts by setting that image as
        // wallpaper.
        await(() -> activity.imageView.getDrawable() != null);
        activity.submitButton.performClick();
        // The wallpaper is set first, and only then does the icon dialog open.
        await(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("WeChat,QQ,Settings", offered(dialog));
        dialog.findViewById(R.id.tv_icon_select_confirm).performClick();
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        // Three offered icons lead to three pinned shortcuts, which are created one after another,
        // so the test waits for the count.
        await(() -> shortcuts.getPinnedShortcuts().size() == 3);
    }

    @Test
    public void aPaidThemeStaysLockedAndAMissingPermissionShowsItsDialog() throws Exception {
        // Position 3 is a theme the first test shows as paid, so applying opens the reward-video
        // option instead.
        ThemeActivity paid = start(themeIntent(3));
        paid.submitButton.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_reward_video));

        ThemeActivity activity = start(themeIntent(0));
        // With pinning unsupported, applying stops at the shortcut permission dialog.
        shadowOf(activity.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        activity.submitButton.performClick();
        assertEquals(app.getString(R.string.permission_request_of_shortcut), message(ShadowDialog.getLatestDialog()));

        // With pinning supported, the manufacturer is set and an activity is registered for the
        // APP_PERM_EDITOR action with the default category, so a background-permission editor
        // resolves and applying stops at the background permission dialog.
        shadowOf(activity.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(true);
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName security = new ComponentName("com.miui.securitycenter", "com.miui.securitycenter.Settings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(security);
        IntentFilter filter = new IntentFilter("miui.intent.action.APP_PERM_EDITOR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(security, filter);
        activity.submitButton.performClick();
        assertEquals(app.getString(R.string.permission_request_of_background), message(ShadowDialog.getLatestDialog()));
        idleFor(1000);
        // None of the three attempts set a wallpaper, even after 1 s of simulated time.
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /** A theme's icons are asked with its catId, which must neither reach the tab's request nor its cache. */
    @Test
    public void openingThemesLeavesTheTabsAndEachThemeKeepsItsOwnIcons() throws Exception {
        Intent first = themeIntent(0);
        start(first);
        start(themeIntent(1)); // the tab, opened again after a theme, lists categories, not icons

        // From here on the server cannot be reached, so the tab and the theme rely on what was
        // cached while online.
        EasyConfig.getInstance().setServer("http://127.0.0.1:1/");
        assertEquals("Minimal,Colourful", titles(open(ThemeFragment.newInstance())));
        ThemeActivity offline = start(first);
        offline.submitButton.performClick();
        // Offline, the first theme still offers its own three icons, so opening the second theme
        // did not overwrite its icon cache.
        assertEquals("WeChat,QQ,Settings", offered(ShadowDialog.getLatestDialog()));
    }

    /**
     * Opens a fresh tab each time and clicks the theme at the header count plus position. Then it
     * checks that the captured intent targets ThemeActivity and returns it, so the same intent can
     * be started more than once.
     */
    private Intent themeIntent(int position) {
        Fragment page = ((FragmentPagerAdapter<?>) pager(open(ThemeFragment.newInstance())).getAdapter()).getItem(0);
        WrapRecyclerView list = page.getView().findViewById(R.id.rv_icon_list);
        list.findViewHolderForAdapterPosition(list.getHeaderViewsCount() + position).itemView.performClick();
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Settles after setup so the theme's requests are answered before the test acts.
     */
    private static ThemeActivity start(Intent intent) {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static String offered(Dialog dialog) {
        RecyclerView icons = dialog.findViewById(R.id.rv_icon_select_list);
        List<String> names = new ArrayList<>();
        for (IconListBean icon : ((AppAdapter<IconListBean>) icons.getAdapter()).getData()) {
            names.add(icon.getName());
        }
        return String.join(",", names);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_message_message)).getText().toString();
    }

    /**
     * commitNow adds the fragment synchronously, so its view exists when settle lets its requests
     * finish.
     */
    private static <F extends Fragment> F open(F fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return fragment;
    }

    private static ViewPager pager(Fragment tab) {
        return tab.getView().findViewById(R.id.vp_home_pager);
    }

    /**
     * Joins every page title of the pager with commas, in page order.
     */
    private static String titles(Fragment tab) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager(tab).getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager(tab).getAdapter().getPageTitle(i)));
        }
        return String.join(",", titles);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecyclerView.ViewHolder bind(RecyclerView.Adapter adapter, RecyclerView parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * Runs at most 100 rounds of 100 ms simulated main-looper time plus 30 ms real sleep, then
     * asserts the condition, so it fails after about 10 s simulated.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idleFor(100);
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs main-looper tasks that fall due within the given simulated time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
