/*
 * Tests LocalMediaShowFragment's video tab against Media, a content provider registered under the
 * "media" authority and backed by an in-memory SQLite table that is refilled before each test.
 * Through the fragment, the tests check the list order, folder and duration filters, and the
 * permission tip that sends the user to the settings screen. They also check
 * LocalMediaShowAdapter's cell sizing when a cell is recycled. The fragment is hosted through
 * WallpaperListsTest's open and list helpers, and the names helper turns the adapter's data into a
 * string of single-letter names for comparison.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import static com.fenvero.wallpaper.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.TestSupport;
import com.fenvero.wallpaper.mvc.bean.LocalMediaBean;
import com.fenvero.wallpaper.wallpaper.ui.adapter.LocalMediaShowAdapter;
import com.hjq.widget.layout.WrapRecyclerView;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The local tab over a MediaStore of five videos in two folders. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaShowFragmentTest {

    /** MediaStore: the query runs as asked (columns, order) on a table per media kind. */
    public static final class Media extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void fillMediaStore() {
        ShadowEnvironment.addExternalDir("sdcard");
        // A null path gives an in-memory database, so nothing from an earlier test is kept.
        Media.db = SQLiteDatabase.create(null);
        Media.db.execSQL("CREATE TABLE video (_id INTEGER, _data TEXT, bucket_display_name TEXT, date_added INTEGER, _size INTEGER, duration INTEGER)");
        // name, folder, added (s), duration (ms)
        Object[][] rows = {{"a", "Camera", 100, 800}, {"b", "Camera", 400, 3000}, {"c", "Movies", 300, 30000},
                {"d", "Movies", 500, 60999}, {"e", "Camera", 200, 61000}};
        // Row i gets _id i, the path "/sdcard/<name>.mp4", and a size of 2048 for every row.
        for (int i = 0; i < rows.length; i++) {
            Media.db.execSQL("INSERT INTO video VALUES (?, ?, ?, ?, 2048, ?)",
                    new Object[]{i, "/sdcard/" + rows[i][0] + ".mp4", rows[i][1], rows[i][2], rows[i][3]});
        }
        // "media" is MediaStore's authority, so the fragment's MediaStore queries reach this
        // provider.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    @Test
    public void videosNewestFirstByFolderAndWithinTheChosenDuration() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        LocalMediaShowFragment local = WallpaperListsTest.open(LocalMediaShowFragment.newInstance(LocalMediaShowFragment.TYPE_DYNAMIC));
        WrapRecyclerView list = WallpaperListsTest.list(local);
        // Newest first by date_added: d 500, b 400, c 300, e 200, a 100.
        assertEquals("d b c e a", names(list));

        // Folders: the one with the newest video first, after "All".
        list.getHeaderViews().get(1).performClick();
        // Row 0 is "All". The folders follow, sorted by their newest video: Movies (d at 500) is
        // row 1 and Camera (b at 400) is row 2.
        pick(R.id.rv_selector_list, 2);
        // Only Camera's videos remain, still newest first.
        assertEquals("b e a", names(list));
        assertEquals("Camera", ((TextView) list.getHeaderViews().get(1).findViewById(R.id.tv_picture_category)).getText().toString());

        // Kept: more than the start in whole seconds, up to the end in minutes. First 0 s to 1 min.
        list.getHeaderViews().get(2).performClick();
        // In whole seconds, a is 0 s, which is not more than 0, so it drops out. d is 60 s, which
        // is within 1 min, so it stays. e is 61 s, so it drops out. The result also holds the
        // Movies videos d and c, so the Camera choice is not applied here.
        confirmDuration(0, 0);
        assertEquals("d b c", names(list));
        // Then 5 s to no limit.
        list.getHeaderViews().get(2).performClick();
        // Row 1 of the start wheel is 5 s and row 5 of the end wheel is no limit. b (3 s) and a (0
        // s) drop out, and d, c and e stay in date order.
        confirmDuration(1, 5);
        assertEquals("d c e", names(list));
    }

    @Test
    public void withoutPermissionTheTipAsksForItInTheSettings() {
        // An errored app-op means all-files access is denied, so no list loads and the tip shows.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        LocalMediaShowFragment local = WallpaperListsTest.open(LocalMediaShowFragment.newInstance(LocalMediaShowFragment.TYPE_DYNAMIC));
        View tip = local.getView().findViewById(R.id.tv_request_permission);
        assertEquals(View.VISIBLE, tip.getVisibility());

        tip.performClick();
        // Confirms the explanation dialog, which leads to the all-files access settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_confirm).performClick();
        settle();
        Activity activity = local.getActivity();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

        // Access is granted before the result comes back, so when the fragment checks again it
        // hides the tip and loads the full list.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        settle();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals("d b c e a", names(WallpaperListsTest.list(local)));
    }

    @Test
    public void aCellRecycledBeforeItsPictureLoadedTakesTheSizeOfItsNextPicture() throws Exception {
        Activity host = Robolectric.buildActivity(TestSupport.Host.class).setup().get();
        String tall = new File("stubs/server/data/files/red.png").getAbsolutePath();
        String square = new File("stubs/server/data/files/icon.png").getAbsolutePath();
        // Stores a scale of 1f for the picture in square under the adapter's MMKV store, so its
        // cell size is known before the picture loads; the final check expects this to give equal
        // width and height.
        MMKV.mmkvWithID(LocalMediaShowAdapter.SCALE_STORE_ID).encode(square, 1f);
        LocalMediaShowAdapter adapter = new LocalMediaShowAdapter(host, 2);
        adapter.setData(new ArrayList<>(List.of(new LocalMediaBean(1, tall, 0, 0, 0), new LocalMediaBean(2, square, 0, 0, 0))));
        LocalMediaShowAdapter.LocalMediaViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        // The holder is bound to the first picture, recycled before that picture loads, and bound
        // again to the second.
        adapter.onBindViewHolder(holder, 0);
        adapter.onViewRecycled(holder);
        adapter.onBindViewHolder(holder, 1);
        ImageView image = holder.itemView.findViewById(R.id.iv_wallpaper_image);
        TestSupport.awaitPicture(image);
        // Equal sides show that the second picture's stored scale sized the cell, not the first
        // picture's late load.
        assertEquals(image.getLayoutParams().width, image.getLayoutParams().height);
    }

    /**
     * Sets the all-files access app-op for this app's own uid and package;
     * AppOpsManager.MODE_ALLOWED grants it and MODE_ERRORED denies it.
     */
    private static void allFilesAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * The duration dialog reuses the year and month wheels: the first sets the start row and the
     * second sets the end row. Settling lets the scroll land before confirming.
     */
    private static void confirmDuration(int startRow, int endRow) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RecyclerView) dialog.findViewById(R.id.rv_date_year)).scrollToPosition(startRow);
        ((RecyclerView) dialog.findViewById(R.id.rv_date_month)).scrollToPosition(endRow);
        settle();
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * Settling first lets the dialog lay out its rows; findViewHolderForAdapterPosition returns
     * null for a row that is not laid out.
     */
    private static void pick(int listId, int row) {
        settle();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(listId);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static String names(WrapRecyclerView list) {
        // The data adapter sits in the ConcatAdapter right after the header adapters, so its index
        // equals the header count.
        LocalMediaShowAdapter adapter = (LocalMediaShowAdapter) ((ConcatAdapter) list.getAdapter()).getAdapters().get(list.getHeaderViewsCount());
        List<String> names = new ArrayList<>();
        for (LocalMediaBean bean : adapter.getData()) {
            // "/sdcard/" is 8 characters, so index 8 is the one-letter name: "/sdcard/d.mp4" gives
            // "d".
            names.add(bean.getPath().substring(8, 9));
        }
        return String.join(" ", names);
    }
}
