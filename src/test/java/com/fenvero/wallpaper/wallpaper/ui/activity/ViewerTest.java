/*
 * Robolectric tests drive ScrollWallpaperActivity and WallpaperSetterActivity. Each test opens an
 * activity through open or setter, with an intent that carries wallpaper beans. The image and
 * video helpers build those beans by writing fields into a Parcel in the order each CREATOR reads
 * them. Because the main looper is paused, idleFor advances simulated time and await polls a
 * condition while background work runs. Results are read back from the shadow WallpaperManager,
 * started intents, dialogs, toasts and prefs.
 */
package com.fenvero.wallpaper.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.http.response.DynamicWallpaperBean;
import com.fenvero.wallpaper.http.response.WallpaperBean;
import com.fenvero.wallpaper.wallpaper.service.SpareLiveWallpaperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.config.flags.FeatureFlags;
import app.core.util.FileNameUtils;
import app.core.util.io.StoragePaths;
import app.util.common.prefs.PrefsUtils;
import backend.WallpaperBackend;

/** The viewer and the single wallpaper setter, with the system's wallpaper service recording. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * The path is resolved against the test run's working directory and made absolute, so the
     * activity can read it as a local file.
     */
    static final String RED = new File("stubs/server/data/files/red.png").getAbsolutePath();
    static final String BLUE = new File("stubs/server/data/files/blue.png").getAbsolutePath();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed by Robolectric, so getBitmap on its shadow returns whatever bitmap the activities
     * set for the home or lock screen.
     */
    private final WallpaperManager wallpapers = WallpaperManager.getInstance(app);

    /**
     * FeatureFlags.adEnabled is static and one test turns it off, so it is restored after every
     * test to keep later tests from running with reward ads off.
     */
    @After
    public void adsOn() {
        FeatureFlags.adEnabled = true;
    }

    @Test
    public void swipesThroughTheListAndHandsBackThePageShown() {
        ScrollWallpaperActivity activity = open(false, image("a", RED, false), image("b", BLUE, false), image("c", RED, false));
        ((RecyclerView) activity.findViewById(R.id.rv_tiktok)).smoothScrollToPosition(2);
        // The main looper is paused, so the smooth scroll only moves as simulated time passes;
        // 3000 ms lets it reach page 2.
        idleFor(3000);
        activity.finish();
        // Page 2 is the third and last item; the -1 default makes a missing extra fail the check.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra(ScrollWallpaperActivity.EXTRA_POSITION, -1));
    }

    @Test
    public void setsTheImageOnHomeLockOrBoth() throws Exception {
        // Row index is the dialog item clicked: item 0 gives {1, 0}, home only; item 1 gives {0,
        // 1}, lock only; item 2 gives {1, 1}, both.
        int[][] expected = {{1, 0}, {0, 1}, {1, 1}}; // per choice: home set, lock set
        for (int choice = 0; choice < 3; choice++) {
            // Clears the bitmaps left by the previous choice, so a null check can't be satisfied
            // or broken by an earlier round.
            ShadowWallpaperManager.reset();
            ScrollWallpaperActivity activity = open(false, image("a", RED, false));
            // The shown bitmap is kept so assertSame can check that this same object, not a copy,
            // is what was set.
            Bitmap shown = awaitImage(activity);
            activity.findViewById(R.id.btn_wallpaper_setter).performClick();
            ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_items)).getChildAt(choice).performClick();
            // Setting the wallpaper ends by starting an activity; the test waits for it before
            // checking that it goes to the home screen.
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            assertSame(expected[choice][0] == 1 ? shown : null, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
            assertSame(expected[choice][1] == 1 ? shown : null, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));
        }
    }

    @Test
    public void setsAVideoAsLiveWallpaperThroughTheChooser() throws Exception {
        // The clip is copied into the cache under the file name FileNameUtils derives from this
        // URL, so the activity can find the video there.
        String url = "http://127.0.0.1:9/clip.mp4";
        File cached = new File(StoragePaths.CACHE_DIR, FileNameUtils.getFileName(url));
        StoragePaths.CACHE_DIR.mkdirs();
        Files.copy(new File("stubs/server/data/files/clip.mp4").toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Removes the copied clip when the JVM exits, so it does not stay in the cache directory.
        cached.deleteOnExit();
        ScrollWallpaperActivity activity = open(false, video("v", url, false));
        activity.findViewById(R.id.btn_wallpaper_setter).performClick();

        // For a video, the setter button starts the live wallpaper chooser for a result instead of
        // opening a dialog.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        ComponentName service = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(SpareLiveWallpaperService.class.getName(), service.getClassName());
        // The permission is granted before setWallpaperComponent so the call is allowed; together
        // the two lines stand in for the user picking the service in the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        wallpapers.setWallpaperComponent(service);
        // Delivering RESULT_OK back to the activity is what makes it store the service's class
        // name under "live_wallpaper_service".
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(service.getClassName(), PrefsUtils.getString(app, "live_wallpaper_service", null));
    }

    @Test
    public void savesAMaterialNoteImage() throws Exception {
        // All-files access and an external storage dir are needed before the image can be written
        // to the public Pictures folder.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        // With the material note flag on, the setter button saves the image instead of setting it
        // as wallpaper.
        ScrollWallpaperActivity activity = open(true, image("m", RED, false));
        awaitImage(activity);
        activity.findViewById(R.id.btn_wallpaper_setter).performClick();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpaper");
        // Exactly one saved file is expected; if the Wallpaper folder was never created, listFiles
        // returns null and this line throws.
        assertEquals(1, dir.listFiles().length);
        assertEquals(app.getString(R.string.material_note_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesThePictureToWeChat() throws Exception {
        // A package with the name the share option targets is installed, so the option has an app
        // to send to.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        ScrollWallpaperActivity activity = open(false, image("s", RED, false));
        activity.findViewById(R.id.tv_share_media).performClick();
        // The share dialog appears asynchronously, so the test waits until both the dialog and its
        // option view exist.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.share_app_desc)));
    }

    @Test
    public void showsTheSwipeUpHintUntilItIsTapped() throws Exception {
        // A local backend serves the files under stubs/server/data; its base URL comes from
        // getUrl.
        WallpaperBackend backend = WallpaperBackend.start(0, new File("stubs/server/data").toPath());
        try {
            // Two runs: the hint should show in the first, and the tap at the end of the first
            // should keep it hidden in the second, even though each run opens a new activity.
            for (int run = 0; run < 2; run++) {
                // The nanoTime query makes each run ask for a URL not used before, so each run
                // waits for its own download.
                String url = backend.getUrl() + "files/red.png?n=" + System.nanoTime();
                ScrollWallpaperActivity activity = open(false, image("h", url, backend.getUrl() + "files/blue.png"));
                View hint = activity.findViewById(R.id.ll_slide_up);
                File cached = new File(StoragePaths.CACHE_DIR, FileNameUtils.getFileName(url));
                cached.deleteOnExit();
                // The cached file growing past zero bytes shows the download has been written.
                await(() -> cached.length() > 0);
                // The real sleep gives background threads time to finish, and then 2500 ms of
                // simulated time lets delayed main-thread work, such as showing the hint, run.
                Thread.sleep(300);
                idleFor(2500);
                assertEquals(run == 0 ? View.VISIBLE : View.GONE, hint.getVisibility());
                hint.performClick();
            }
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aPaidOneStaysLockedAndUnlocksAreRememberedPerId() {
        ScrollWallpaperActivity activity = open(false, image("p1", RED, true));
        activity.findViewById(R.id.btn_wallpaper_setter).performClick();
        // With ads on, tapping the reward-video option does not grant the unlock by itself, so
        // after 1 s p1 is still locked.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_reward_video).performClick();
        idleFor(1000);
        // checkPayLock returns true while the id is still locked.
        assertTrue(activity.checkPayLock(true, "p1"));

        FeatureFlags.adEnabled = false; // reward ads off: the loader grants at once
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_reward_video).performClick();
        // After the grant, p1 is unlocked but p2 is not, so unlocks are kept per id.
        assertFalse(activity.checkPayLock(true, "p1"));
        assertTrue(activity.checkPayLock(true, "p2"));
        // A fresh setter activity for p1 needs no unlock, so the unlock outlives the viewer that
        // granted it.
        assertFalse(setter(image("p1", RED, true)).needsUnlock());
        assertFalse(setter(image("p3", RED, true)).needsUnlock()); // opened with reward ads off
    }

    @Test
    public void aRecycledPageShowsItsVideoPlayerAgain() {
        // An image page is followed by a video page whose file does not exist, so only view
        // visibility is under test here.
        ScrollWallpaperActivity activity = open(false, image("a", RED, false), video("v", "/none/v.mp4", false));
        RecyclerView.Adapter adapter = ScrollWallpaperActivity.getAdapter(activity);
        // One holder is created and bound first to the image at 0 and then to the video at 1, as
        // RecyclerView does when it reuses a view.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(activity.findViewById(R.id.rv_tiktok), 4);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.video_std).getVisibility());
    }

    @Test
    public void setterSetsItsWallpaperOrSaysItHasNone() throws Exception {
        // Started with no extras, the setter finishes at once and shows the parameter error toast.
        WallpaperSetterActivity empty = Robolectric.buildActivity(WallpaperSetterActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(app.getString(R.string.page_parameter_error), ShadowToast.getTextOfLatestToast());

        // The path does not exist, so the attempt to set it fails.
        WallpaperSetterActivity broken = setter(image("x", "/none/x.png", false));
        broken.submitButton.performClick();
        // The button being enabled again marks the end of the failed attempt, and the error toast
        // is expected after it.
        await(() -> broken.submitButton.isEnabled());
        assertEquals(app.getString(R.string.wallpaper_set_as_error), ShadowToast.getTextOfLatestToast());

        WallpaperSetterActivity activity = setter(image("w", RED, false));
        // The preview must load before the click, because setting reads the image that is shown.
        await(() -> activity.imageView.getDrawable() != null);
        activity.submitButton.performClick();
        // A successful set covers both the home screen and the lock screen.
        await(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    /**
     * Builds the intent with the items as an ArrayList, which the extra requires, and runs the
     * activity through setup. Idling the main looper then runs work the activity posted while
     * starting.
     */
    private ScrollWallpaperActivity open(boolean materialNote, Parcelable... items) {
        Intent intent = new Intent(app, ScrollWallpaperActivity.class)
                .putParcelableArrayListExtra(ScrollWallpaperActivity.EXTRA_WALLPAPER_LIST, new ArrayList<>(Arrays.asList(items)))
                .putExtra(ScrollWallpaperActivity.EXTRA_MATERIAL_NOTE, materialNote);
        ScrollWallpaperActivity activity = Robolectric.buildActivity(ScrollWallpaperActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Besides the whole bean, the id, paid flag and URL go in as separate extras under the base
     * activity's keys.
     */
    private WallpaperSetterActivity setter(WallpaperBean wallpaper) {
        Intent intent = new Intent(app, WallpaperSetterActivity.class)
                .putExtra(WallpaperSetterBaseActivity.wallpaperInfoKey, wallpaper)
                .putExtra(WallpaperSetterBaseActivity.wallpaperIdKey, wallpaper.getId())
                .putExtra(WallpaperSetterBaseActivity.wallpaperPayTagKey, wallpaper.isPaid())
                .putExtra(WallpaperSetterBaseActivity.wallpaperPreKey, wallpaper.getUrl());
        return Robolectric.buildActivity(WallpaperSetterActivity.class, intent).setup().get();
    }

    /**
     * Polls until the page's ImageView holds a BitmapDrawable, then returns that bitmap so callers
     * can compare it by identity.
     */
    private static Bitmap awaitImage(ScrollWallpaperActivity activity) throws InterruptedException {
        ImageView view = activity.findViewById(R.id.iv_wallpaper);
        await(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Runs at most 100 rounds, each adding 100 ms of simulated main-looper time and 30 ms of real
     * sleep for background threads, which is about 10 s simulated and 3 s real. A condition that
     * is already true skips the loop, and the final assert fails if the condition never became
     * true.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idleFor(100);
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs every main-looper task that falls due within the given span of simulated time.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The same path is used for both URL fields.
     */
    static WallpaperBean image(String id, String url, boolean paid) {
        return image(id, url, url, paid);
    }

    static WallpaperBean image(String id, String url, String imageUrl) {
        return image(id, url, imageUrl, false);
    }

    /**
     * Writes, in order: the id twice, the URL, the image URL, a null string, int 0, a null string,
     * then five ints, the first of which is the paid flag as 1 or 0. Rewinding to position 0 makes
     * createFromParcel read from the start; without it, reading would begin past the written data.
     */
    private static WallpaperBean image(String id, String url, String imageUrl, boolean paid) {
        Parcel p = Parcel.obtain();
        p.writeString(id);
        p.writeString(id);
        p.writeString(url);
        p.writeString(imageUrl);
        p.writeString(null);
        p.writeInt(0);
        p.writeString(null);
        for (int value : new int[]{paid ? 1 : 0, 0, 0, 0, 0}) p.writeInt(value);
        p.setDataPosition(0);
        return WallpaperBean.CREATOR.createFromParcel(p);
    }

    /**
     * Writes, in order: the id twice, the URL, RED's path, int 1, a null string, the paid flag,
     * int 0, a null string, two int 0s, three null strings and a last int 0. Then it rewinds so
     * the CREATOR reads from the start.
     */
    static DynamicWallpaperBean video(String id, String url, boolean paid) {
        Parcel p = Parcel.obtain();
        p.writeString(id);
        p.writeString(id);
        p.writeString(url);
        p.writeString(RED);
        p.writeInt(1);
        p.writeString(null);
        p.writeInt(paid ? 1 : 0);
        p.writeInt(0);
        p.writeString(null);
        p.writeInt(0);
        p.writeInt(0);
        for (int i = 0; i < 3; i++) p.writeString(null);
        p.writeInt(0);
        p.setDataPosition(0);
        return DynamicWallpaperBean.CREATOR.createFromParcel(p);
    }
}
