package com.fenvero.wallpaper.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CompoundButton;

import com.fenvero.wallpaper.R;
import com.hjq.http.EasyConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import backend.WallpaperBackend;
import okhttp3.Dispatcher;

/**
 * Starts the app as a phone does, under Robolectric: the backend stand-in serves it, the
 * manifest's launcher activity opens, and each activity the app starts is opened in turn. What each
 * screen shows, and each dialog over it, is saved to target/start/*.png. The user's one step is
 * agreeing to the first-start consent (box ticked). Run: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static WallpaperBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = WallpaperBackend.start(0, Paths.get("stubs/server/data"));
        System.setProperty("wallpaper.server", backend.getUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard"); // the phone's shared storage
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int n = 1; intent != null && n < 10; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            String name = n + "-" + type.getSimpleName();
            save(activity.getWindow().getDecorView(), name);
            int dialogCount = 0;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    save(dialog.getWindow().getDecorView(), name + "-dialog" + (++dialogCount));
                }
            }
            if (agreeToConsent()) {
                settle();
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** The user's part on a first start: tick the consent box and agree. */
    private static boolean agreeToConsent() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            CompoundButton box = dialog.findViewById(R.id.cb_message_check);
            if (dialog.isShowing() && box != null && box.getVisibility() == View.VISIBLE) {
                box.setChecked(true);
                dialog.findViewById(R.id.tv_message_confirm).performClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the view as a phone shows it once its animations have run. View animations (a list's
     * layout animation, say) start on the first frame and move with the drawing time, which stands
     * still here: after that frame each one is moved to its end, a frame ends them, then the
     * picture is drawn.
     */
    private static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        endAnimations(view);
        view.draw(canvas);
        bitmap.eraseColor(Color.TRANSPARENT);
        view.draw(canvas);
        File file = new File("target/start", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    private static void endAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.setStartTime(view.getDrawingTime() - animation.getStartOffset() - animation.getDuration());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the main thread as time passes until every request is answered. */
    private static void settle() throws InterruptedException {
        Dispatcher dispatcher = EasyConfig.getInstance().getClient().dispatcher();
        for (int i = 0; i < 300 && (i < 10 || dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
