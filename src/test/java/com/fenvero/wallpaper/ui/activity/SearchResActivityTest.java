/*
 * Tests SearchResActivity's result pages and keyword history against the WallpaperBackend. Each
 * activity is opened for one wallpaper type, and its first fragment is a SearchBaseFragment
 * subclass. search() types into the field, fires the keyboard's search action and waits until the
 * history stored in prefs starts with that keyword. Results are read from the fragment's private
 * adapter by reflection and polled with await(), which alternates main-looper idling with real
 * sleeps so that work finishing off the main thread can post back. History is checked both in the
 * records list and in the stored JSON text.
 */
package com.fenvero.wallpaper.ui.activity;

import static com.fenvero.wallpaper.TestSupport.loadMoreFailingOnce;
import static com.fenvero.wallpaper.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.TestSupport;
import com.fenvero.wallpaper.http.response.DynamicWallpaperBean;
import com.fenvero.wallpaper.http.response.WallpaperBean;
import com.fenvero.wallpaper.ui.adapter.SearchRecordsAdapter;
import com.fenvero.wallpaper.ui.fragment.SearchBaseFragment;
import com.fenvero.wallpaper.wallpaper.ui.fragment.SearchDynamicWallpaperFragment;
import com.fenvero.wallpaper.wallpaper.ui.fragment.SearchStaticWallpaperFragment;
import com.hjq.base.AppAdapter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import app.util.common.prefs.PrefsUtils;
import backend.WallpaperBackend;

@RunWith(RobolectricTestRunner.class)
public class SearchResActivityTest {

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

    @Test
    public void searchesTheTypeOfTheTabAndPagesOn() throws Exception {
        ActivityController<SearchResActivity> dynamic = open(SearchResActivity.TYPE_DYNAMIC_WALLPAPER);

        SearchBaseFragment page = page(dynamic.get());
        assertTrue(page instanceof SearchDynamicWallpaperFragment);
        search(dynamic.get(), "ocean");
        // 12 live wallpapers hold "Ocean": a page of 10, an ad slot after every 5.
        await(() -> results(page).size() == 12);
        assertEquals("Ocean orange 1", ((DynamicWallpaperBean) results(page).get(0)).getName());
        page.refreshLayout.autoLoadMore();
        // The second page holds the last two of the twelve matches, so the list grows from 12 to
        // 14 with no new slot; item 13 is the twelfth match.
        await(() -> results(page).size() == 14);
        assertEquals("Ocean red 12", ((DynamicWallpaperBean) results(page).get(13)).getName());
        // The first activity goes through pause, stop and destroy before the second one is opened.
        dynamic.pause().stop().destroy();

        ActivityController<SearchResActivity> statics = open(SearchResActivity.TYPE_STATIC_WALLPAPER);
        SearchResActivity still = statics.get();
        SearchBaseFragment staticPage = page(still);
        assertTrue(staticPage instanceof SearchStaticWallpaperFragment);
        search(still, "Animals");
        // The four matches are fewer than the five that come before the first ad slot, so the list
        // holds exactly four.
        await(() -> results(staticPage).size() == 4);
        assertEquals("Animals blue 4", ((WallpaperBean) results(staticPage).get(3)).getName());
        // A blank keyword must be rejected with a toast; search() does not wait on the history for
        // blank text.
        search(still, "   ");
        assertEquals(still.getString(R.string.enter_keywords_to_search_for_wallpaper), ShadowToast.getTextOfLatestToast());
        statics.pause().stop().destroy();
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        // Each pair gives a type and a keyword whose first page yields 12 items, so a single
        // successful retry brings the list to 14.
        Object[][] kinds = {{SearchResActivity.TYPE_DYNAMIC_WALLPAPER, "ocean"}, {SearchResActivity.TYPE_STATIC_WALLPAPER, "Scenery"}};
        for (Object[] kind : kinds) {
            ActivityController<SearchResActivity> controller = open((int) kind[0]);
            SearchBaseFragment page = page(controller.get());
            search(controller.get(), (String) kind[1]);
            await(() -> results(page).size() == 12);
            loadMoreFailingOnce(page.refreshLayout);
            // 14 means the failed page was fetched again exactly once: skipping it or adding it
            // twice would give a different count.
            assertEquals(14, results(page).size());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void historyKeepsTheLastTenNewestFirstAcrossRestarts() throws Exception {
        ActivityController<SearchResActivity> first = open(SearchResActivity.TYPE_DYNAMIC_WALLPAPER);
        // Eleven keywords overflow the ten-entry history, which drops k1. Searching k5 again then
        // moves it to the front instead of adding a copy.
        for (int i = 1; i <= 11; i++) {
            search(first.get(), "k" + i);
        }
        search(first.get(), "k5");
        first.pause().stop().destroy();

        ActivityController<SearchResActivity> second = open(SearchResActivity.TYPE_DYNAMIC_WALLPAPER);
        SearchResActivity again = second.get();
        // After the restart the list comes from storage: k5, then k11 down to k2 without k5's old
        // place, and no k1.
        assertEquals(List.of("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), records(again));

        // Position 1 holds k11, and its clear icon removes only that row.
        row(again, 1).findViewById(R.id.iv_clear_keyword).performClick();
        assertEquals(List.of("k5", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), records(again));

        // Position 2 now holds k9. Tapping a row fills the field, hands the keyword to the page
        // and moves it to the front.
        row(again, 2).performClick();
        assertEquals("k9", ((EditText) again.findViewById(R.id.et_search_voice)).getText().toString());
        assertEquals("k9", page(again).keyword);
        assertEquals(List.of("k9", "k5", "k10", "k8", "k7", "k6", "k4", "k3", "k2"), records(again));

        // The list empties at once, while the stored value is awaited because it becomes "[]" only
        // later.
        again.findViewById(R.id.iv_clear_records).performClick();
        assertTrue(records(again).isEmpty());
        await(() -> stored().equals("[]"));
        second.pause().stop().destroy();
    }

    private static ActivityController<SearchResActivity> open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResActivity.class)
                .putExtra(SearchResActivity.TYPE_SEARCH_KEY, type);
        // setup() is followed by a short idle so the fragment's first posted work runs.
        ActivityController<SearchResActivity> controller = Robolectric.buildActivity(SearchResActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Types the keyword and presses the keyboard's search key; waits until the history is saved. */
    private static void search(SearchResActivity activity, String keyword) throws Exception {
        EditText input = activity.findViewById(R.id.et_search_voice);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        if (!keyword.isBlank()) {
            // Waits until the stored JSON begins with the new keyword as its first entry; for k3
            // the stored text must start with ["k3".
            await(() -> stored().startsWith("[\"" + keyword + "\""));
        }
    }

    private static SearchBaseFragment page(SearchResActivity activity) {
        // Relies on the search page being the first fragment in the manager.
        return (SearchBaseFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static List<?> results(SearchBaseFragment page) throws Exception {
        // getClass() is the concrete subclass, and getDeclaredField does not search superclasses,
        // so the adapter field must be declared in that subclass.
        Field field = page.getClass().getDeclaredField("adapter");
        field.setAccessible(true);
        return ((AppAdapter<?>) field.get(page)).getData();
    }

    private static List<String> records(SearchResActivity activity) {
        RecyclerView view = activity.findViewById(R.id.rv_search_records);
        return ((SearchRecordsAdapter) view.getAdapter()).getData();
    }

    private static View row(SearchResActivity activity, int position) {
        idle();
        RecyclerView view = activity.findViewById(R.id.rv_search_records);
        // The row must be laid out first; findViewHolderForAdapterPosition returns null for an
        // unbound position, which would throw here.
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String stored() {
        // The default "[]" stands for an empty history, so stored() never returns null.
        return PrefsUtils.getString(RuntimeEnvironment.getApplication(), "search_wallpaper_records", "[]");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls at most 300 times, each round giving 100 ms of looper time and 10 ms of real
        // sleep, so about three seconds of real time; the final assert turns a timeout into a
        // failure.
        for (int i = 0; i < 300 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
