package common.app.module.helper;

import app.config.flags.FeatureFlags;

/**
 * Whether HomeActivity may show its exit ad: not while the app's ads are switched off.
 */
public final class ExitAdHelper {

    private ExitAdHelper() {
    }

    public static boolean isAdSuppressed() {
        return FeatureFlags.adsDisabled;
    }
}
