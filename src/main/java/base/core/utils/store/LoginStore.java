package base.core.utils.store;

import android.content.Context;

import app.util.common.prefs.PrefsUtils;

/**
 * The session: whether a user is signed in, the token the server issued at sign-in, and whether
 * that user is VIP. The user's profile itself is the JSON under "user_login_info".
 */
public final class LoginStore {

    private static final String KEY_LOGGED_IN = "login_logged_in";
    private static final String KEY_TOKEN = "login_token";
    private static final String KEY_VIP = "login_vip";

    private LoginStore() {
    }

    public static boolean isLoggedIn(Context context) {
        return PrefsUtils.getBoolean(context, KEY_LOGGED_IN, false);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        PrefsUtils.putBoolean(context, KEY_LOGGED_IN, loggedIn);
    }

    public static String getToken(Context context) {
        return PrefsUtils.getString(context, KEY_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        PrefsUtils.putString(context, KEY_TOKEN, token);
    }

    /** Stored as VIP under "login_vip"; nothing in this version buys VIP. */
    public static boolean isVip(Context context) {
        return isLoggedIn(context) && PrefsUtils.getBoolean(context, KEY_VIP, false);
    }
}
