package app.lib.content;

import android.content.Context;
import android.content.Intent;

/**
 * Whether an activity on this phone answers an intent.
 */
public final class IntentResolver {

    private IntentResolver() {
    }

    public static boolean canResolve(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
