package base.core.utils;

import android.animation.Animator;
import android.view.View;

/**
 * Small view animations.
 */
public final class AnimHelper {

    private AnimHelper() {
    }

    /** Shows the view from transparent to opaque over the duration; the listener may be null. */
    public static void fadeIn(View view, long duration, Animator.AnimatorListener listener) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setListener(listener);
    }

    /** Fades the view out over the duration, then hides it (GONE). */
    public static void fadeOut(View view, long duration) {
        view.animate().alpha(0f).setDuration(duration).setListener(null)
                .withEndAction(() -> view.setVisibility(View.GONE));
    }
}
