package app.core.util;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small view helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Sets the margins in px; a view whose params carry no margins is left alone. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /** Fades the view in from transparent over the duration; the listener (may be null) hears the end. */
    public static void showAnimated(View view, long durationMillis, Animator.AnimatorListener listener) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(durationMillis).setListener(listener).start();
    }
}
