package app.lib.content.init;

import android.app.Application;
import android.content.Context;

import com.fenvero.wallpaper.app.AppApplication;

/**
 * Starts what may run only after consent, as AppApplication.initSdk does, from screens that open
 * without the splash (a home-screen icon).
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void start(Context context) {
        AppApplication.initSdk((Application) context.getApplicationContext());
    }
}
