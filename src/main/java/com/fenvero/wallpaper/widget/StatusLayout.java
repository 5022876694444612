package com.fenvero.wallpaper.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * Wraps a screen's content and can lay a message over it (an error or "nothing found"); when a
 * retry listener is given, a tap on the message runs it.
 */
public final class StatusLayout extends FrameLayout {

    private TextView hintView;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(CharSequence hint, @ColorInt int color, @Nullable OnClickListener retryListener) {
        if (hintView == null) {
            hintView = new TextView(getContext());
            hintView.setGravity(Gravity.CENTER);
            hintView.setBackgroundColor(Color.WHITE);
            addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        hintView.setText(hint);
        hintView.setTextColor(color);
        hintView.setOnClickListener(retryListener);
        hintView.setClickable(true);
        hintView.setVisibility(View.VISIBLE);
        hintView.bringToFront();
    }

    public void hide() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }
}
