package lib.core.app.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;

import app.util.config.app.IntentUtils;
import wallpaper.logging.WallpaperLogger;

/**
 * The app store.
 */
public final class MarketUtils {

    private MarketUtils() {
    }

    /** Opens the store's page of the package; without a store app nothing opens. */
    public static void openMarket(Context context, String packageName) {
        try {
            context.startActivity(IntentUtils.getMarketIntent(packageName));
        } catch (ActivityNotFoundException e) {
            WallpaperLogger.warn("MarketUtils", "no app store for %s", packageName);
        }
    }
}
