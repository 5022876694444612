// Stand-in for EasyFloat (com.lzf.easyfloat): a system float window over other apps, built by a
// Builder and kept by tag, shown through WindowManager (the overlay permission must be granted).
package com.lzf.easyfloat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnDisplayHeight;
import com.lzf.easyfloat.interfaces.OnFloatAnimator;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.lzf.easyfloat.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public final class EasyFloat {

    private static final Map<String, Builder> WINDOWS = new HashMap<>();

    private EasyFloat() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static boolean isShow(String tag) {
        return WINDOWS.containsKey(tag);
    }

    /** Plays the exit animation, then takes the window away. */
    public static void dismiss(String tag) {
        Builder window = WINDOWS.remove(tag);
        if (window == null) {
            return;
        }
        Animator exit = window.animator == null ? null : window.animator.exitAnim(window.view);
        if (exit == null) {
            window.remove();
            return;
        }
        exit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                window.remove();
            }
        });
        exit.start();
    }

    public static final class Builder {
        private final Context context;
        private final WindowManager windowManager;
        private int layoutId;
        private OnInvokeView invokeView;
        private boolean immersionStatusBar;
        private String tag;
        private boolean dragEnable = true;
        private boolean hasEditText;
        private int gravity = Gravity.TOP | Gravity.START;
        private boolean widthMatch, heightMatch;
        private OnFloatAnimator animator;
        private OnDisplayHeight displayHeight;
        private OnFloatCallbacks callbacks;
        private View view;

        Builder(Context context) {
            this.context = context;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        /** Lets the window reach under the status bar. */
        public Builder setImmersionStatusBar(boolean immersionStatusBar) {
            this.immersionStatusBar = immersionStatusBar;
            return this;
        }

        /** ALL_TIME, the only pattern here: the window stays over every app until dismissed. */
        public Builder setShowPattern(ShowPattern showPattern) {
            return this;
        }

        /** RESULT_SIDE, the only pattern here: the window stays where it is put. */
        public Builder setSidePattern(SidePattern sidePattern) {
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** A window that cannot be dragged lets touches through to the app below. */
        public Builder setDragEnable(boolean dragEnable) {
            // In EasyFloat, a window that cannot be dragged still takes taps on its own views.
            // Here FLAG_NOT_TOUCHABLE passes every touch to the app below, including taps on the
            // layout's buttons.
            this.dragEnable = dragEnable;
            return this;
        }

        /** Only a window with an edit text takes the keyboard focus. */
        public Builder hasEditText(boolean hasEditText) {
            this.hasEditText = hasEditText;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            this.widthMatch = widthMatch;
            this.heightMatch = heightMatch;
            return this;
        }

        public Builder setAnimator(OnFloatAnimator animator) {
            this.animator = animator;
            return this;
        }

        public Builder setDisplayHeight(OnDisplayHeight displayHeight) {
            this.displayHeight = displayHeight;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** Adds the window unless one with this tag is showing. */
        public void show() {
            if (isShow(tag)) {
                if (callbacks != null) callbacks.createdResult(false, "Tag exception: " + tag, null);
                return;
            }
            view = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
            params.flags = (hasEditText ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    | (dragEnable ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    | (immersionStatusBar ? WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS : 0);
            params.gravity = gravity;
            params.width = widthMatch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = !heightMatch ? ViewGroup.LayoutParams.WRAP_CONTENT : displayHeight == null
                    ? ViewGroup.LayoutParams.MATCH_PARENT
                    : DisplayUtils.INSTANCE.getScreenHeight(context) + displayHeight.getDisplayRealHeight(context);
            // This stub neither checks nor asks for the overlay permission before adding the view.
            // EasyFloat checks it first and either asks for it or reports a failed createdResult.
            // Here, without the permission, addView throws.
            windowManager.addView(view, params);
            WINDOWS.put(tag, this);
            // No touch listener is set on the view, so this window never moves and touchEvent,
            // drag and dragEnd are never called. EasyFloat lets a window with dragging enabled be
            // dragged and reports those events.
            if (invokeView != null) invokeView.invoke(view);
            Animator enter = animator == null ? null : animator.enterAnim(view);
            if (enter != null) enter.start();
            if (callbacks != null) {
                callbacks.createdResult(true, null, view);
                callbacks.show(view);
            }
        }

        private void remove() {
            windowManager.removeView(view);
            if (callbacks != null) callbacks.dismiss();
        }
    }
}
