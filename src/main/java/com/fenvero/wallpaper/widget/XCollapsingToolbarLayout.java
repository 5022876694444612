package com.fenvero.wallpaper.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * A CollapsingToolbarLayout that tells a listener when it becomes collapsed (its scrim shows) or
 * expanded again. It needs a content scrim to notice either.
 */
public final class XCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public interface OnCollapseListener {
        void onCollapseChanged(XCollapsingToolbarLayout layout, boolean collapsed);
    }

    private OnCollapseListener listener;
    private boolean collapsed;

    public XCollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public XCollapsingToolbarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        super.setScrimsShown(shown, animate);
        if (collapsed == shown) {
            return;
        }
        collapsed = shown;
        if (listener != null) {
            listener.onCollapseChanged(this, shown);
        }
    }

    public void setOnCollapseListener(@Nullable OnCollapseListener listener) {
        this.listener = listener;
    }
}
