/*
 * Plays a saved video as the live wallpaper. startLiveWallpaper stores the file path and sound
 * setting in preferences and opens the system preview for the given service class; each engine
 * then reads those preferences when its surface appears. The engine loops the video onto the
 * wallpaper surface, pauses and resumes it as the wallpaper hides and shows, and releases it when
 * the surface goes away.
 */
package com.fenvero.wallpaper.wallpaper.service;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

import app.util.common.prefs.PrefsUtils;
import wallpaper.logging.WallpaperLogger;

/**
 * A live wallpaper that loops the local video saved under "live_wallpaper_path", with sound when
 * "live_wallpaper_voice" is on. The app has two of these (see SpareLiveWallpaperService) so that a
 * new video can be set while one of them is the current wallpaper.
 */
public class LiveWallpaperService extends WallpaperService {

    private static final int REQUEST_CODE = 777;
    private static final String KEY_PATH = "live_wallpaper_path";
    private static final String KEY_VOICE = "live_wallpaper_voice";

    /** Saves the video and opens the system's preview of this wallpaper service for a result (777). */
    public static void startLiveWallpaper(Activity activity, Class<? extends LiveWallpaperService> service,
                                          String path, boolean mute) {
        // These preferences are written before the preview opens because the engine reads them in
        // onSurfaceCreated. mute is stored inverted, so mute true saves voice as false.
        PrefsUtils.putString(activity, KEY_PATH, path);
        PrefsUtils.putBoolean(activity, KEY_VOICE, !mute);
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, service));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private final class VideoEngine extends Engine {

        private MediaPlayer player;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            String path = PrefsUtils.getString(LiveWallpaperService.this, KEY_PATH, null);
            // With no saved setting the volume is 0, so sound plays only when voice was saved as
            // true.
            float volume = PrefsUtils.getBoolean(LiveWallpaperService.this, KEY_VOICE, false) ? 1f : 0f;
            player = new MediaPlayer();
            try {
                player.setSurface(holder.getSurface());
                player.setDataSource(path);
                player.setLooping(true);
                player.setVolume(volume, volume);
                // prepareAsync returns at once, and playback begins from this listener once the
                // player is prepared.
                player.setOnPreparedListener(MediaPlayer::start);
                player.prepareAsync();
            } catch (IOException | RuntimeException e) {
                WallpaperLogger.error("LiveWallpaperService", "play " + path + ": " + e.getMessage());
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // player is null before the first surface and after onSurfaceDestroyed.
            if (player == null) return;
            try {
                if (visible) {
                    player.start();
                } else {
                    player.pause();
                }
            } catch (IllegalStateException e) {
                WallpaperLogger.debug("LiveWallpaperService", "not prepared yet");
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (player != null) {
                player.release();
                // Clearing the field makes later visibility changes do nothing until a new surface
                // creates a new player.
                player = null;
            }
        }
    }
}
