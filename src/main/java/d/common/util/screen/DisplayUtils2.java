package d.common.util.screen;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp/px conversion and screen size from the system display metrics, so callers need no context.
 */
public final class DisplayUtils2 {

    private DisplayUtils2() {
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** dp to px, rounded to the nearest pixel. */
    public static int dp2px(float dp) {
        return Math.round(dp * metrics().density);
    }

    /** px to dp, rounded to the nearest dp. */
    public static int toDp(float px) {
        return Math.round(px / metrics().density);
    }

    public static int screenWidth() {
        return metrics().widthPixels;
    }

    public static int screenHeight() {
        return metrics().heightPixels;
    }
}
