package common.app.module.helper;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents the app's own ads open.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** The app store's page of a package that is not installed. */
    public static Intent createJumpIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
