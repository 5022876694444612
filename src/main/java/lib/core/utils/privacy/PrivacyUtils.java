package lib.core.utils.privacy;

import android.content.Context;

import app.util.common.prefs.PrefsUtils;

/**
 * The user's consent to the user agreement and privacy policy, kept across starts, so the consent
 * dialogs show only until the user agrees.
 */
public final class PrivacyUtils {

    private static final String KEY_AGREED = "privacy_agreed";

    private PrivacyUtils() {
    }

    public static boolean isAgreed(Context context) {
        return PrefsUtils.getBoolean(context, KEY_AGREED, false);
    }

    /**
     * notFromWelcome says the consent came from the splash's dialogs rather than a welcome page;
     * this app has only the dialogs, so both count the same.
     */
    public static void saveAgreement(Context context, boolean notFromWelcome) {
        PrefsUtils.putBoolean(context, KEY_AGREED, true);
    }
}
