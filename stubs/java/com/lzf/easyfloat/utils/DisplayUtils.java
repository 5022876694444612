// Stand-in for EasyFloat's DisplayUtils (com.lzf.easyfloat.utils, a Kotlin object): screen and
// system bar sizes in pixels.
package com.lzf.easyfloat.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DisplayUtils {

    public static final DisplayUtils INSTANCE = new DisplayUtils();

    private DisplayUtils() {
    }

    /** The height the app area gets (the real display less the navigation bar in view). */
    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    /** The navigation bar's height as the system declares it, shown or not. */
    public int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    /** What the real display has beyond the app area: the navigation bar in view, if any. */
    public int getNavigationBarCurrentHeight(Context context) {
        DisplayMetrics real = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(real);
        return Math.max(0, real.heightPixels - getScreenHeight(context));
    }

    public boolean hasNavigationBar(Context context) {
        int current = getNavigationBarCurrentHeight(context);
        return current > 0 && current >= getNavigationBarHeight(context);
    }

    /** The part of the real display that the app area leaves out and that is not a navigation bar. */
    public int rejectedNavHeight(Context context) {
        int current = getNavigationBarCurrentHeight(context);
        return hasNavigationBar(context) ? current - getNavigationBarHeight(context) : current;
    }

    private static int dimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
