package app.util.config.ad;

import android.content.Context;

import app.config.flags.FeatureFlags;

/**
 * List ad settings. SplashActivity overwrites the two numbers with the server's config.
 */
public final class AdConfig {
    /** One ad slot follows every AD_INTERVAL items of a list page. */
    public static int AD_INTERVAL = 5;
    public static int adCount = 2;

    public static final String STATE_ENABLED = "enabled";
    public static final String STATE_DISABLED = "disabled";

    private AdConfig() {
    }

    public static String getState(Context context) {
        return FeatureFlags.adsDisabled ? STATE_DISABLED : STATE_ENABLED;
    }
}
