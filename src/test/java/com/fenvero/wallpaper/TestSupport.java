package com.fenvero.wallpaper;

import com.fenvero.wallpaper.app.AppActivity;

import java.io.IOException;
import java.nio.file.Paths;

import backend.WallpaperBackend;

/** What the screen tests share: an empty screen to host a fragment in, and the backend stand-in. */
public final class TestSupport {

    private TestSupport() {
    }

    /** An AppActivity with no layout of its own; a test adds the fragment it drives. */
    public static final class Host extends AppActivity {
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

    /** Starts the backend stand-in on a free port and points the app at it, before the app starts. */
    public static WallpaperBackend startBackend() throws IOException {
        WallpaperBackend backend = WallpaperBackend.start(0, Paths.get("stubs/server/data"));
        System.setProperty("wallpaper.server", backend.getUrl());
        return backend;
    }

    public static void stopBackend(WallpaperBackend backend) {
        backend.stop();
        System.clearProperty("wallpaper.server");
    }
}
