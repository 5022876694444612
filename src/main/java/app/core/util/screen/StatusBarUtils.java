package app.core.util.screen;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

/**
 * Room for a display cutout (notch) when a screen draws behind the status bar.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /** Whether the activity's display has a cutout. */
    public static boolean shouldAdjustForNotch(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && activity.getWindowManager().getDefaultDisplay().getCutout() != null;
    }

    /** Pads the view's top by the status bar's height. */
    public static void adjustForNotch(View root) {
        Resources res = root.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = id == 0 ? 0 : res.getDimensionPixelSize(id);
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + height, root.getPaddingRight(), root.getPaddingBottom());
    }
}
