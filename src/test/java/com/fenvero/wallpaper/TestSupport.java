package com.fenvero.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.fenvero.wallpaper.app.AppActivity;
import com.hjq.http.EasyConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;

import backend.WallpaperBackend;
import okhttp3.Dispatcher;

/**
 * What the screen tests share: an empty screen to host a fragment in, the backend stand-in, and
 * waiting for the requests a screen started.
 */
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

    /**
     * Runs the main thread until every request has been answered and the lists are laid out. A
     * screen test calls it before it ends too, so that no answer reaches the next test's main thread.
     */
    public static void settle() {
        Dispatcher dispatcher = EasyConfig.getInstance().getClient().dispatcher();
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (i > 10 && dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A load-more while the server cannot be reached, then one that reaches it again; whether the
     * second one could start.
     */
    public static boolean loadMoreFailingOnce(SmartRefreshLayout refresh) {
        String server = EasyConfig.getInstance().getServer();
        EasyConfig.getInstance().setServer("http://127.0.0.1:1/");
        refresh.autoLoadMore();
        settle();
        EasyConfig.getInstance().setServer(server);
        boolean started = refresh.autoLoadMore();
        settle();
        return started;
    }

    /** Waits until Glide has put a picture into the view, then for the requests to settle. */
    public static void awaitPicture(ImageView image) throws InterruptedException {
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }
}
