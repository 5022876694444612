/*
 * Opens each wallpaper kind's tab fragment in a fresh TestSupport.Host and checks its category
 * pages and wallpaper grid against the backend started for the class. The helpers at the end lead
 * from a tab to its ViewPager, then to a page fragment, to that page's WrapRecyclerView, and
 * finally to the WallpaperShowAdapter that follows the header adapters inside its ConcatAdapter.
 * The tests change static state that outlives a test: AdConfig.AD_INTERVAL, the MMKV "appInfo"
 * store and the EasyConfig server address. Requests are settled after every test.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import static com.fenvero.wallpaper.TestSupport.loadMoreFailingOnce;
import static com.fenvero.wallpaper.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.TestSupport;
import com.fenvero.wallpaper.TestSupport.Host;
import com.fenvero.wallpaper.http.response.WallpaperBean;
import com.fenvero.wallpaper.wallpaper.ui.activity.ScrollWallpaperActivity;
import com.fenvero.wallpaper.wallpaper.ui.adapter.WallpaperShowAdapter;
import com.google.android.material.tabs.TabLayout;
import com.hjq.base.FragmentPagerAdapter;
import com.hjq.http.EasyConfig;
import com.hjq.widget.layout.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.config.ad.AdConfig;
import backend.WallpaperBackend;

/** The Wallpaper tab's server lists, hosted as WallpaperFragment hosts them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperListsTest {

    /**
     * Started once in startBackend for all tests and stopped in stopBackend.
     */
    private static WallpaperBackend backend;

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

    /** The local tabs ask whether the app may read the shared storage, which needs one. */
    @Before
    public void sharedStorage() {
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @After
    public void resetInterval() {
        // The first test changes AD_INTERVAL for each kind. Setting it back to 5 after every test
        // keeps the slot count of the next test independent of the run order.
        AdConfig.AD_INTERVAL = 5;
    }

    @Test
    public void eachKindListsItsFirstCategoryWithAdSlotsAndBadgesAndOpensTheViewer() {
        // Each row holds the tab fragment, its page titles joined with commas, and, at index 3,
        // the ad interval used for that kind. Local comes second only for the dynamic kind and for
        // static kind 0.
        Object[][] kinds = {
                {DynamicWallpaperTabFragment.newInstance(), "Ocean,Local,Particles,Cartoon", "d31", 5},
                {StaticWallpaperTabFragment.newInstance(0), "Scenery,Local,Animals,Abstract", "s11", 5},
                {StaticWallpaperTabFragment.newInstance(1), "City,Space", "h21", 5},
                {MaterialNoteTabFragment.newInstance(), "Morning,Quotes", "n41", 4}};
        for (Object[] kind : kinds) {
            // The interval is set before the tab opens, so the first page is laid out with it.
            AdConfig.AD_INTERVAL = (int) kind[3];
            Fragment tab = open((Fragment) kind[0]);
            assertEquals(kind[1], titles(tab));
            WrapRecyclerView list = list(page(tab, 0));
            WallpaperShowAdapter<?> adapter = adapter(list);
            // 10 of the 12 wallpapers, an ad slot after every AD_INTERVAL of them.
            int interval = (int) kind[3];
            // With an interval of 5 this gives 10 + 2 = 12 items, with slots at 5 and 11. With 4
            // it gives 10 + 2 = 12, with slots at 4 and 9.
            assertEquals(10 + 10 / interval, adapter.getItemCount());
            for (int i = 0, n = 1; i < adapter.getItemCount(); i++) {
                // A slot follows each run of interval wallpapers, so position i is a slot when i +
                // 1 is a multiple of interval + 1.
                boolean slot = (i + 1) % (interval + 1) == 0;
                assertEquals(slot, adapter.isAdPosition(i));
                if (!slot) {
                    // Every 4th wallpaper is paid: its card carries the lock until it is unlocked.
                    RecyclerView.ViewHolder holder = bind(adapter, list, i);
                    // n counts only wallpapers, from 1, so the 4th and the 8th show the lock.
                    assertEquals(n % 4 == 0 ? View.VISIBLE : View.GONE, holder.itemView.findViewById(R.id.cl_reward_unlock).getVisibility());
                    n++;
                }
            }

            // Adapter position header count + 1 is index 1 of the wallpaper adapter.
            // findViewHolderForAdapterPosition gives null unless that row is laid out.
            list.findViewHolderForAdapterPosition(list.getHeaderViewsCount() + 1).itemView.performClick();
            Intent viewer = shadowOf(tab.getActivity()).getNextStartedActivity();
            assertEquals(ScrollWallpaperActivity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(0, viewer.getIntExtra("wallpaper_position", -1));
            ArrayList<Parcelable> shown = viewer.getParcelableArrayListExtra("wallpaper_list");
            // The viewer gets one entry fewer than the adapter, beginning with the tapped item,
            // and opens at index 0. For example, 12 items with item 1 tapped give 11 entries whose
            // first is getItem(1).
            assertEquals(adapter.getItemCount() - 1, shown.size());
            assertEquals(adapter.getItem(1), shown.get(0));
            // Only the material-note kind sets material_note to true.
            assertEquals(kind[0] instanceof MaterialNoteTabFragment, viewer.getBooleanExtra("material_note", false));
        }
    }

    @Test
    public void loadMoreAddsTheNextPageThenSaysNoMore() {
        for (Fragment tab : new Fragment[]{DynamicWallpaperTabFragment.newInstance(), StaticWallpaperTabFragment.newInstance(0),
                MaterialNoteTabFragment.newInstance()}) {
            Fragment page = page(open(tab), 0);
            SmartRefreshLayout refresh = page.getView().findViewById(R.id.srl_icon_list);
            WallpaperShowAdapter<?> adapter = adapter(list(page));
            // Starts the load of the next page, and settle waits for its answer before the count
            // is checked.
            refresh.autoLoadMore();
            settle();
            // The first page's 10 wallpapers plus 2 slots grow to 12 wallpapers plus 2 slots at an
            // interval of 5 (12 / 5 = 2), which makes 14.
            assertEquals(14, adapter.getItemCount());
            refresh.autoLoadMore();
            settle();
            assertEquals(14, adapter.getItemCount());
            // The second load added nothing, and autoLoadMore now returns false, so no further
            // load starts once the end is reached.
            assertFalse("no more", refresh.autoLoadMore());
            refresh.autoRefresh();
            settle();
            // A refresh goes back to the first page alone, so the count falls back to 12.
            assertEquals(12, adapter.getItemCount());
        }
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        for (Fragment tab : new Fragment[]{DynamicWallpaperTabFragment.newInstance(), StaticWallpaperTabFragment.newInstance(0),
                MaterialNoteTabFragment.newInstance()}) {
            Fragment page = page(open(tab), 0);
            SmartRefreshLayout refresh = page.getView().findViewById(R.id.srl_icon_list);
            // loadMoreFailingOnce must report true. The count of 14 afterwards shows that the
            // retry fetched the second page rather than moving past it.
            assertTrue(loadMoreFailingOnce(refresh));
            assertEquals(14, adapter(list(page)).getItemCount());
        }
    }

    @Test
    public void backFromTheViewerTheGridShowsTheWallpaperLastShown() {
        WrapRecyclerView list = list(page(open(StaticWallpaperTabFragment.newInstance(0)), 0));
        // The second wallpaper tapped, then one swipe on in the viewer.
        list.findViewHolderForAdapterPosition(list.getHeaderViewsCount() + 1).itemView.performClick();
        Activity host = (Activity) list.getContext();
        Intent viewer = shadowOf(host).getNextStartedActivity();
        // Hands the viewer's OK result to the host. Index 1 counts in the viewer's list, which
        // began at tapped item 1, so it names adapter item 2, the third wallpaper.
        shadowOf(host).receiveResult(viewer, Activity.RESULT_OK, new Intent().putExtra("wallpaper_position", 1));
        // Lets the grid scroll before the layout is checked.
        settle();
        // The third wallpaper, the one last shown, is wholly on screen.
        RecyclerView.LayoutManager grid = list.getLayoutManager();
        // The two true flags ask for the view to be completely visible, with its edges allowed to
        // touch the list's bounds. findViewByPosition gives null if that row is not laid out.
        assertTrue(grid.isViewPartiallyVisible(grid.findViewByPosition(list.getHeaderViewsCount() + 2), true, true));
    }

    @Test
    public void withoutNetworkTheCategoriesComeFromEachKindsOwnCache() {
        // The configured server is kept so it can be put back after the first, offline open.
        String server = EasyConfig.getInstance().getServer();
        // Pointing at port 1 on the loopback address makes the category requests fail.
        EasyConfig.getInstance().setServer("http://127.0.0.1:1/");
        // Neither server nor cache: the local tab alone.
        Fragment first = open(StaticWallpaperTabFragment.newInstance(0));
        assertEquals("Local", titles(first));
        // The tab strip is hidden when Local is the only page.
        assertEquals(View.GONE, first.getView().findViewById(R.id.tl_home_tab).getVisibility());

        EasyConfig.getInstance().setServer(server);
        // Opening each kind once while online fills that kind's cache, which the offline opens
        // below read back. The two kinds get different lists.
        open(StaticWallpaperTabFragment.newInstance(0));
        open(StaticWallpaperTabFragment.newInstance(1));
        EasyConfig.getInstance().setServer("http://127.0.0.1:1/");
        assertEquals("Scenery,Local,Animals,Abstract", titles(open(StaticWallpaperTabFragment.newInstance(0))));
        assertEquals("City,Space", titles(open(StaticWallpaperTabFragment.newInstance(1))));
    }

    @Test
    public void eachKindRemembersItsLastChosenCategory() {
        ((TabLayout) open(StaticWallpaperTabFragment.newInstance(0)).getView().findViewById(R.id.tl_home_tab)).getTabAt(2).select();
        ((TabLayout) open(StaticWallpaperTabFragment.newInstance(1)).getView().findViewById(R.id.tl_home_tab)).getTabAt(1).select();

        // New fragments in new hosts come back on the chosen categories, so the choice is kept per
        // kind outside the fragment instance.
        assertEquals("Animals", selected(open(StaticWallpaperTabFragment.newInstance(0))));
        assertEquals("Space", selected(open(StaticWallpaperTabFragment.newInstance(1))));
    }

    @Test
    public void ownAdsFromTheCacheRotateOnTheRememberedPageAndOpenTheAppOrTheStore() {
        // Two own ads are cached under appAd before the tab opens. The one with adType 0 is not
        // shown, so the carousel has one page.
        MMKV.mmkvWithID("appInfo").encode("appAd", "[{\"name\":\"Icon Studio\",\"imageUrl\":\"x.png\",\"link\":\"iconstudio://open\","
                + "\"packageName\":\"com.example.iconstudio\",\"adType\":1},{\"name\":\"Off\",\"packageName\":\"a.b\",\"adType\":0}]");
        Fragment tab = open(StaticWallpaperTabFragment.newInstance(0));
        WrapRecyclerView list = list(page(tab, 0));
        // With the ad, the list carries three headers and the carousel is the third (index 2).
        // Closing it leaves two.
        assertEquals(3, list.getHeaderViewsCount());
        View carousel = list.getHeaderViews().get(2);
        ViewPager pager = carousel.findViewById(R.id.ad_vp);
        assertEquals(1, pager.getAdapter().getCount());

        // The advertised app is not installed yet, so the tap opens its store page through a
        // market link.
        pager.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.iconstudio", shadowOf(tab.getActivity()).getNextStartedActivity().getDataString());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.iconstudio";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // Once the package is installed, the same tap opens the ad's own link instead.
        pager.getChildAt(0).performClick();
        assertEquals("iconstudio://open", shadowOf(tab.getActivity()).getNextStartedActivity().getDataString());

        View close = carousel.findViewById(R.id.ad_close_iv);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(2, list.getHeaderViewsCount());
    }

    @Test
    public void aMiniProgramAdWithNoPathIsTappedWithoutACrash() {
        MMKV.mmkvWithID("appInfo").encode("appAd", "[{\"name\":\"Mini\",\"imageUrl\":\"x.png\",\"link\":\"gh_mini::\","
                + "\"packageName\":\"com.tencent.mm\",\"adType\":1}]");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.tencent.mm";
        installed.signatures = new Signature[] {new Signature(new byte[] {1})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        ViewPager pager = list(page(open(StaticWallpaperTabFragment.newInstance(0)), 0)).getHeaderViews().get(2).findViewById(R.id.ad_vp);
        // The test has no assertion: it passes as long as this tap throws nothing.
        pager.getChildAt(0).performClick();
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aRecycledCardShowsItsBottomLayerAgain() {
        WrapRecyclerView list = list(page(open(StaticWallpaperTabFragment.newInstance(0)), 0));
        WallpaperShowAdapter adapter = adapter(list);
        // A wallpaper with no count and no name has no bottom layer; the next one bound to that card has.
        WallpaperBean bare = new WallpaperBean(Parcel.obtain());
        bare.setUrl("x.png");
        // setData replaces the grid's items with the bare bean followed by the first wallpaper
        // from the server.
        adapter.setData(new ArrayList<>(List.of(bare, adapter.getItem(0))));
        RecyclerView.ViewHolder holder = bind(adapter, list, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.layer).getVisibility());
        // Rebinding the same holder to position 1 must show the layer again, so binding sets its
        // visibility both ways.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.layer).getVisibility());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aCardRecycledBeforeItsPictureLoadedTakesTheSizeOfItsNextWallpaper() throws Exception {
        WrapRecyclerView list = list(page(open(StaticWallpaperTabFragment.newInstance(0)), 0));
        WallpaperShowAdapter adapter = adapter(list);
        // The square picture's ratio is not known yet; the next wallpaper's is.
        WallpaperBean square = new WallpaperBean(Parcel.obtain());
        // The relative path is made absolute against the working directory, so the picture loads
        // from a local file.
        square.setUrl(new File("stubs/server/data/files/icon.png").getAbsolutePath());
        WallpaperBean tall = new WallpaperBean(Parcel.obtain());
        tall.setUrl(new File("stubs/server/data/files/red.png").getAbsolutePath());
        // scaleStore keeps a height-to-width ratio per URL. Only tall gets one, 2, before any
        // binding.
        adapter.scaleStore.encode(tall.getUrl(), 2f);
        adapter.setData(new ArrayList<>(List.of(square, tall)));
        RecyclerView.ViewHolder holder = bind(adapter, list, 0);
        // Recycling before square's ratio is known, then binding tall, must size the card by
        // tall's ratio and not by anything left from square.
        adapter.onViewRecycled(holder);
        adapter.onBindViewHolder(holder, 1);
        ImageView image = holder.itemView.findViewById(R.id.iv_wallpaper_image);
        TestSupport.awaitPicture(image);
        // With a ratio of 2, the height is twice the width: for example, 300 wide gives 600 high.
        assertEquals(image.getLayoutParams().width * 2, image.getLayoutParams().height);
    }

    static <F extends Fragment> F open(F fragment) {
        // Each call builds a new Host through setup(), so no two opens share a host activity.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment at once, and settle then waits for the requests it
        // started, so the pages are filled on return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return fragment;
    }

    private static String titles(Fragment tab) {
        ViewPager pager = tab.getView().findViewById(R.id.vp_home_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // String.valueOf turns a missing title into "null" rather than failing.
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return String.join(",", titles);
    }

    private static String selected(Fragment tab) {
        TabLayout tabs = tab.getView().findViewById(R.id.tl_home_tab);
        // With no tab selected the position is -1, so getTabAt gives null and this call throws.
        return String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
    }

    private static Fragment page(Fragment tab, int i) {
        // Reads the page fragment at index i from the pager's FragmentPagerAdapter. Its view must
        // already exist for list() to find the grid.
        return ((FragmentPagerAdapter<?>) ((ViewPager) tab.getView().findViewById(R.id.vp_home_pager)).getAdapter()).getItem(i);
    }

    static WrapRecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.rv_icon_list);
    }

    private static WallpaperShowAdapter<?> adapter(WrapRecyclerView list) {
        // The header count is used as the index into the ConcatAdapter's adapters, so with 3
        // headers this takes getAdapters().get(3).
        return (WallpaperShowAdapter<?>) ((ConcatAdapter) list.getAdapter()).getAdapters().get(list.getHeaderViewsCount());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecyclerView.ViewHolder bind(RecyclerView.Adapter adapter, ViewGroup parent, int position) {
        // Creates and binds a holder directly through the adapter, using parent only for
        // inflation. The holder is never attached to the list, and raw types let this take any
        // adapter.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }
}
