/*
 * Tests BatchToCreateIconsActivity's batch shortcut flow through IconsActivity, a subclass with no
 * layout. icons writes one small PNG to the cache and builds IconListBean entries that point at
 * it. runBatch opens the chooser dialog, confirms it, and runs the main looper until the progress
 * bar reaches 100. The tests check the pinned shortcuts, the dialog's final buttons, that an icon
 * which cannot load is skipped, the desktop-mode hint after a second batch, and the permission
 * dialogs that open settings. answer registers an activity in ShadowPackageManager so that an
 * action can resolve.
 */
package com.fenvero.wallpaper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.http.response.IconListBean;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowShortcutManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.util.common.prefs.PrefsUtils;
import d.common.core.image.loader.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class BatchToCreateIconsActivityTest {

    /** As Home, Search and the setter screens use the base class. */
    public static class IconsActivity extends BatchToCreateIconsActivity {
        /**
         * Returning 0 gives no content view; the dialogs are what the tests drive.
         */
        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initData() {
        }
    }

    /**
     * Kept so tearDown can take down the activity that start made; icons also reads it, so start
     * must run first.
     */
    private ActivityController<IconsActivity> controller;

    private IconsActivity start() {
        controller = Robolectric.buildActivity(IconsActivity.class).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        // Takes the activity through pause, stop and destroy in lifecycle order.
        controller.pause().stop().destroy();
    }

    /**
     * All icons share one 8x8 PNG, and their ids run com.example.app0 to app(count-1).
     */
    private List<IconListBean> icons(int count) throws Exception {
        IconsActivity activity = controller.get();
        File png = new File(activity.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<IconListBean> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(icon("com.example.app" + i, png));
        }
        return list;
    }

    private static IconListBean icon(String id, File png) {
        // The local file path goes in as iconUrl, so the loader reads the picture from disk. The
        // same string is used as both id and name.
        String json = "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"iconUrl\":\"" + png + "\"}";
        return new Gson().fromJson(json, IconListBean.class);
    }

    /** An activity of that package answers the action. */
    private static void answer(String packageName, String action) throws Exception {
        // The component is the package name followed by ".Settings".
        ComponentName component = new ComponentName(packageName, packageName + ".Settings");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // An implicit activity start only matches filters that include CATEGORY_DEFAULT, so
        // without it the action would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_message_message)).getText().toString();
    }

    /** Chooses all icons and waits until the batch has gone through each one. */
    private Dialog runBatch(IconsActivity activity, List<IconListBean> icons) throws Exception {
        // batchCreateIcons shows the chooser dialog, and clicking confirm starts the batch.
        activity.batchCreateIcons(icons);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_icon_select_confirm).performClick();
        ProgressBar progress = dialog.findViewById(R.id.pb_icon_select_progress);
        // Waits at most 500 rounds of 10 ms. The extra idle afterwards runs what the final
        // progress step posted, such as the new button texts.
        for (int i = 0; i < 500 && progress.getProgress() < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void batchPinsEachIconAndEndsWithContinueOrReturn() throws Exception {
        IconsActivity activity = start();
        Dialog dialog = runBatch(activity, icons(3));

        List<String> pinned = new ArrayList<>();
        activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().forEach(s -> pinned.add(s.getId()));
        // Sorted because the test does not depend on the order of pinning.
        pinned.sort(null);
        assertEquals(List.of("com.example.app0", "com.example.app1", "com.example.app2"), pinned);
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_icon_select_progress)).getProgress());
        assertEquals(activity.getString(R.string.continue_to_create_icon),
                ((TextView) dialog.findViewById(R.id.tv_icon_select_confirm)).getText().toString());
        assertEquals(activity.getString(R.string.common_step_return),
                ((TextView) dialog.findViewById(R.id.tv_icon_select_cancel)).getText().toString());
        // After a first batch no hint dialog appears, so the batch dialog is still the latest.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anIconThatFailsToLoadIsSkippedAndTheOthersLeaveTheirPictureUsable() throws Exception {
        IconsActivity activity = start();
        List<IconListBean> list = icons(2);
        // This file is never written. Put first in the list, it makes the batch meet a failure
        // before the good icons and keep going.
        list.add(0, icon("com.example.gone", new File(activity.getCacheDir(), "gone.png")));
        runBatch(activity, list);
        assertEquals(2, activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());

        // The batch recycles its bitmaps; a later load of the same picture still gets a live one.
        Bitmap later = Executors.newSingleThreadExecutor().submit(() -> ImageLoader.with(activity).asBitmap()
                .load(list.get(1).getIconUrl()).submit().get()).get();
        assertFalse(later.isRecycled());
    }

    @Test
    public void secondFinishedBatchShowsDesktopModeHint() throws Exception {
        // A stored count of 1 makes this run the second finished batch.
        PrefsUtils.putInt(RuntimeEnvironment.getApplication(), "count_of_batch_creations", 1);
        // A launcher activity answers the home-settings action, so the hint's confirm button has
        // somewhere to go.
        answer("com.android.launcher3", Settings.ACTION_HOME_SETTINGS);
        IconsActivity activity = start();
        runBatch(activity, icons(2));

        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.desktop_mode_prompt), message(hint));
        hint.findViewById(R.id.tv_message_confirm).performClick();
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void missingShortcutPermissionOpensItsSettings() throws Exception {
        IconsActivity activity = start();
        ShadowShortcutManager shortcuts = shadowOf(activity.getSystemService(ShortcutManager.class));
        // Pinning reported as unsupported sends the activity to the permission dialog instead of
        // the chooser.
        shortcuts.setIsRequestPinShortcutSupported(false);
        activity.batchCreateIcons(icons(2));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_request_of_shortcut), message(dialog));
        dialog.findViewById(R.id.tv_message_confirm).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens for this app's package through a "package:" URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void missingBackgroundStartOpensItsSettings() throws Exception {
        // The manufacturer is set so the activity takes that vendor's background-start path.
        // answer then registers an activity for that vendor's permission-editor action.
        ShadowBuild.setManufacturer("Xiaomi");
        answer("com.miui.securitycenter", "miui.intent.action.APP_PERM_EDITOR");
        IconsActivity activity = start();
        activity.batchCreateIcons(icons(2));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_request_of_background), message(dialog));
        dialog.findViewById(R.id.tv_message_confirm).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra("extra_pkgname"));
        // The batch never began, so nothing was pinned.
        assertTrue(activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }
}
