package base.core.utils.store;

import android.content.Context;

import app.util.common.prefs.PrefsUtils;

/**
 * Whether the user wants the app's notification bar (Mine's switch, or turned on when the chat
 * skin's notification permission is granted).
 */
public final class NotificationSettings {

    private static final String KEY = "notification_bar_enabled";

    private NotificationSettings() {
    }

    public static boolean isNotificationBarEnabled(Context context) {
        return PrefsUtils.getBoolean(context, KEY, false);
    }

    public static void setNotificationBarEnabled(Context context, boolean enabled) {
        PrefsUtils.putBoolean(context, KEY, enabled);
    }
}
