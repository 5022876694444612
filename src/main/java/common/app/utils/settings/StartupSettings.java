package common.app.utils.settings;

import android.content.Context;

import app.util.common.prefs.PrefsUtils;

/**
 * The flag HomeActivity works out at each start with a network: on when the channel is not
 * restricted and this is not the first launch.
 */
public final class StartupSettings {

    private static final String KEY_FLAG = "startup_flag";

    private StartupSettings() {
    }

    public static void saveFlag(Context context, boolean flag) {
        PrefsUtils.putBoolean(context, KEY_FLAG, flag);
    }
}
