/*
 * Robolectric tests for the chat skin. Choosing a wallpaper as skin in ScrollWallpaperActivity
 * stores a SkinConfig in MMKV and starts ForegroundService, which shows a floating window only
 * while WeChat or QQ is the foreground app. Both tests run showsOnlyWhileWeChatOrQqIsInFront with
 * an image or a video wallpaper built by ViewerTest's helpers. That method grants overlay and
 * usage-stats access, taps the skin button and checks the stored config and the started service.
 * It then feeds foreground usage events to the running service and uses ViewerTest.await to wait
 * for the overlay to appear or vanish.
 */
package com.fenvero.wallpaper.wallpaper.ui.activity;

import static com.fenvero.wallpaper.wallpaper.ui.activity.ViewerTest.RED;
import static com.fenvero.wallpaper.wallpaper.ui.activity.ViewerTest.await;
import static com.fenvero.wallpaper.wallpaper.ui.activity.ViewerTest.image;
import static com.fenvero.wallpaper.wallpaper.ui.activity.ViewerTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Parcelable;
import android.os.Process;
import android.view.WindowManager;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.service.ForegroundService;
import com.google.gson.Gson;
import com.lzf.easyfloat.EasyFloat;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import cn.jzvd.Jzvd;
import core.app.main.skin.model.SkinConfig;

/** The chat skin: chosen in the viewer, shown by the service over WeChat and QQ only. */
@RunWith(RobolectricTestRunner.class)
public class ChatSkinTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savesTheSkinAndShowsItOnlyWhileWeChatOrQqIsInFront() throws Exception {
        showsOnlyWhileWeChatOrQqIsInFront(image("s1", RED, true), RED, false);
    }

    /** The overlay's player has no Activity behind it: it starts there and is released without a chat. */
    @Test
    public void aVideoSkinStartsOverWeChatAndQqAndIsReleasedWithoutThem() throws Exception {
        // The clip is resolved against the working directory, and this absolute path is what the
        // stored config must hold as res.
        String clip = new File("stubs/server/data/files/clip.mp4").getAbsolutePath();
        showsOnlyWhileWeChatOrQqIsInFront(video("s1", clip, true), clip, true);
    }

    private void showsOnlyWhileWeChatOrQqIsInFront(Parcelable wallpaper, String res, boolean video) throws Exception {
        // Both grants are set before the viewer opens: drawing over other apps for the floating
        // skin, and usage stats for reading which app is in front.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        MMKV.mmkvWithID("dynamic_wp_id").encode("s1", false); // the skin is paid: this one is unlocked
        Intent intent = new Intent(app, ScrollWallpaperActivity.class).putParcelableArrayListExtra(
                ScrollWallpaperActivity.EXTRA_WALLPAPER_LIST, new ArrayList<>(Arrays.asList(wallpaper)));
        ScrollWallpaperActivity activity = Robolectric.buildActivity(ScrollWallpaperActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_skin).performClick();

        // The skin is read back as JSON under type_skin_res_json; res must equal the image value
        // or video path passed in.
        SkinConfig skin = new Gson().fromJson(MMKV.mmkvWithID("float_res_mmap_id")
                .getString("type_skin_res_json", null), SkinConfig.class);
        assertEquals(res, skin.getRes());
        assertTrue(skin.isEnabled());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());

        // The service is built from the exact intent the viewer started and given one start
        // command with start id 1.
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, started)
                .create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // Windows already attached before the service reacts are counted, so the overlay can be
        // checked as exactly one more.
        int others = windows.getViews().size();
        try {
            // Alternating chat apps with the launcher checks show, hide, show again and hide, in
            // that order.
            for (String front : new String[]{"com.tencent.mm", "com.android.launcher", "com.tencent.mobileqq", "com.android.launcher"}) {
                shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(front,
                        System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
                boolean chat = front.startsWith("com.tencent");
                // The wait ends only when the float's shown state, the window count and, when no
                // chat app is in front, the released player all agree.
                await(() -> EasyFloat.isShow("type_skin_res_json") == chat && windows.getViews().size() == others + (chat ? 1 : 0)
                        && (chat || Jzvd.CURRENT_JZVD == null));
                if (chat && video) {
                    // The overlay is the window added after the others. Its video_std player must
                    // be the one Jzvd tracks as current, and already preparing.
                    Jzvd player = windows.getViews().get(others).findViewById(R.id.video_std);
                    assertSame(player, Jzvd.CURRENT_JZVD);
                    assertEquals(Jzvd.STATE_PREPARING, player.state);
                }
            }
        } finally {
            // Destroying the service in finally keeps it from running into the next test when an
            // assertion or wait fails.
            service.destroy();
        }
    }
}
