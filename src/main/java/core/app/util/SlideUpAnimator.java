/*
 * Shows and hides a view with a fade and a vertical slide, using ViewPropertyAnimator; show lifts
 * it in from below, and hide slides it down and removes it from layout when done.
 */
package core.app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * The swipe-up hint: it rises into view from below and sinks away again.
 */
public final class SlideUpAnimator {

    private SlideUpAnimator() {
    }

    public static void show(View view, int duration, Animator.AnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        // The start offset is 48 dp turned into pixels: at xhdpi, density 2, the view starts 96 px
        // below its place.
        view.setTranslationY(view.getResources().getDisplayMetrics().density * 48);
        view.animate().alpha(1f).translationY(0f).setDuration(duration).setListener(listener).start();
    }

    public static void hide(View view, int duration) {
        // It slides down by its own height, and it becomes GONE only in onAnimationEnd, so it
        // stays visible through the fade.
        view.animate().alpha(0f).translationY(view.getHeight()).setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                }).start();
    }
}
