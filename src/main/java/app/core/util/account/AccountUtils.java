package app.core.util.account;

import android.content.Context;

import app.core.common.event.Analytics;

/**
 * The signed-in account as the usage records know it.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    /** From now on usage events belong to this user id (the analytics profile sign-in). */
    public static void bindUserId(Context context, String userId) {
        Analytics.onEvent(context, "event_id_bind_user", userId);
    }
}
