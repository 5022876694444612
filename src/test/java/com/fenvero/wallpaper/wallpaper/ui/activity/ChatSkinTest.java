package com.fenvero.wallpaper.wallpaper.ui.activity;

import static com.fenvero.wallpaper.wallpaper.ui.activity.ViewerTest.RED;
import static com.fenvero.wallpaper.wallpaper.ui.activity.ViewerTest.await;
import static com.fenvero.wallpaper.wallpaper.ui.activity.ViewerTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.Arrays;

import core.app.main.skin.model.SkinConfig;

/** The chat skin: chosen in the viewer, shown by the service over WeChat and QQ only. */
@RunWith(RobolectricTestRunner.class)
public class ChatSkinTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savesTheSkinAndShowsItOnlyWhileWeChatOrQqIsInFront() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        MMKV.mmkvWithID("dynamic_wp_id").encode("s1", false); // the skin is paid: this one is unlocked
        Intent intent = new Intent(app, ScrollWallpaperActivity.class).putParcelableArrayListExtra(
                ScrollWallpaperActivity.EXTRA_WALLPAPER_LIST, new ArrayList<>(Arrays.asList(image("s1", RED, true))));
        ScrollWallpaperActivity activity = Robolectric.buildActivity(ScrollWallpaperActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_skin).performClick();

        SkinConfig skin = new Gson().fromJson(MMKV.mmkvWithID("float_res_mmap_id")
                .getString("type_skin_res_json", null), SkinConfig.class);
        assertEquals(RED, skin.getRes());
        assertTrue(skin.isEnabled());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());

        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, started)
                .create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        int others = windows.getViews().size();
        try {
            for (String front : new String[]{"com.tencent.mm", "com.android.launcher", "com.tencent.mobileqq"}) {
                shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(front,
                        System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
                boolean chat = front.startsWith("com.tencent");
                await(() -> EasyFloat.isShow("type_skin_res_json") == chat && windows.getViews().size() == others + (chat ? 1 : 0));
            }
        } finally {
            service.destroy();
        }
    }
}
