package app.lib.util.policy;

import android.content.Context;

import app.util.common.prefs.PrefsUtils;

/**
 * Whether the SDKs may start: only once the user has agreed to the user agreement and privacy
 * policy, which is saved under {@link #KEY_AGREED}.
 */
public final class InitPolicy {

    public static final String KEY_AGREED = "privacy_agreed";

    private InitPolicy() {
    }

    public static boolean canInit(Context context) {
        return PrefsUtils.getBoolean(context, KEY_AGREED, false);
    }
}
