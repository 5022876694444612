/*
 * Draws a pull-up footer for SmartRefreshLayout that shows three bouncing dots while loading, or a
 * centred grey no-more-data message once setNoMoreData(true) has been called. onStartAnimator
 * records a start time and sets animating. dispatchDraw derives each dot's vertical offset from
 * the time elapsed since then, and calls postInvalidate while animating stays true, so the
 * animation keeps redrawing itself. onFinish clears the flag and the start time, which ends that
 * loop after the next draw. One Paint is shared by the text and the dots, so its colour is set
 * again on each draw path.
 */
package com.fenvero.wallpaper.other;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.fenvero.wallpaper.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smart.refresh.layout.util.SmartUtil;

/**
 * SmartRefreshLayout Footer
 */
public final class SmartBallPulseFooter extends SimpleComponent implements RefreshFooter {

    private final TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private final Paint paint;
    private final float ballGap;
    private final float textWidth;
    private int primaryColor = 0xffeeeeee;
    /**
     * Dots take colours from this array round-robin by index, so the one-element array set by
     * setBallColor paints all three dots the same colour.
     */
    private int[] ballColors = new int[]{0xff30b399, 0xffff4600, 0xff142dcc};

    private boolean noMoreData;
    /**
     * Both flags are set by the public setters; setPrimaryColors sets them back to false after its
     * own setter calls, so only an explicit call leaves one true and stops later theme colours
     * from replacing that choice.
     */
    private boolean colorsOverridden;
    private boolean primaryColorSet;
    private long startTime = 0;
    private boolean animating = false;

    public SmartBallPulseFooter(Context context) {
        this(context, null);
    }

    public SmartBallPulseFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        setMinimumHeight(SmartUtil.dp2px(60));
        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        mSpinnerStyle = SpinnerStyle.Translate;

        ballGap = SmartUtil.dp2px(2);
        float textSize = 14f;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        // Measured once, at the 14sp size, so that dispatchDraw can centre the text horizontally;
        // a later change of text size would leave this width out of step.
        textWidth = paint.measureText(getContext().getString(R.string.common_no_more_data));
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return true;
    }

    /**
     * 设置指示器颜色
     *
     * @param color 颜色值
     */
    public SmartBallPulseFooter setBallColor(@ColorInt int color) {
        this.ballColors = new int[]{color};
        colorsOverridden = true;
        if (animating) {
            paint.setColor(color);
        }
        return this;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        // Theme colours apply only while no explicit ball colour exists; with two or more colours
        // the first becomes the ball colour and the second the primary colour, and clearing the
        // flag afterwards lets a later theme call change it again.
        if (!colorsOverridden && colors.length > 1) {
            setBallColor(colors[0]);
            colorsOverridden = false;
        }
        if (!primaryColorSet) {
            if (colors.length > 1) {
                setPrimaryColor(colors[1]);
            } else if (colors.length > 0) {
                // With a single theme colour, the primary colour is that colour lightened by
                // compositing white at alpha 0x99 (153 of 255, about 60%) over it.
                setPrimaryColor(ColorUtils.compositeColors(0x99FFFFFF, colors[0]));
            }
            primaryColorSet = false;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        if (noMoreData) {
            paint.setColor(0xff898989);
            // Ascent is negative, so (height - ascent - descent) / 2 places the baseline where the
            // text's glyph box is centred vertically.
            canvas.drawText(getContext().getString(R.string.common_no_more_data), (width - textWidth) / 2, (height - paint.ascent() - paint.descent()) / 2, paint);
        } else {
            // Example with a 200x60 px view and a 4 px gap: radius = (60 - 8) / 7 ≈ 7.43 and
            // diameter ≈ 14.86, start = 100 - 18.86 = 81.14, so the dots sit at x ≈ 81.14, 100 and
            // 118.86. They are drawn at radius / 3.
            float radius = (Math.min(width, height) - ballGap * 2) / 7, diameter = radius * 2, start = width / 2f - (ballGap + diameter), centerY = height / 2f, BEZIER = 0.7f;
            long now = System.currentTimeMillis(), interval = 120, duration = 750;
            for (int i = 0; i < 3; i++) {
                // Dot i lags by 120 ms times (i + 1), so the dots start moving 120, 240 and 360 ms
                // after startTime and stay at phase 0 until then; after that each phase repeats
                // every 750 ms.
                long time = now - startTime - interval * (i + 1);
                float fraction = time > 0 ? time % duration / (float) duration : 0;

                float percent = interpolator.getInterpolation(fraction);
                canvas.save();
                float x = diameter * i + start + ballGap * i;
                // Relative to centerY, the offset runs from -10 px at percent 0 to -3 px just
                // before 0.5, then from +3 px at 0.5 to +10 px at 1.
                if (percent < 0.5) {
                    canvas.translate(x, centerY - (1 - percent * 2 * BEZIER) * 10);
                } else {
                    canvas.translate(x, (percent * 2 * BEZIER - 0.4f) * 10 + centerY);
                }
                paint.setColor(ballColors[i % ballColors.length]);
                canvas.drawCircle(0, 0, radius / 3, paint);
                canvas.restore();
            }
        }
        // Posting a redraw from inside the draw keeps frames coming while animating; once onFinish
        // clears the flag, the loop stops.
        if (animating) {
            postInvalidate();
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        animating = false;
        startTime = 0;
        paint.setColor(primaryColor);
        return 0;
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int footerHeight, int extendHeight) {
        // Repeated start calls are ignored so that startTime, and with it every dot's phase, is
        // not reset in the middle of the animation.
        if (animating) return;
        invalidate();
        animating = true;
        startTime = System.currentTimeMillis();
    }

    /**
     * 设置主题颜色
     *
     * @param color 颜色值
     */
    public SmartBallPulseFooter setPrimaryColor(@ColorInt int color) {
        primaryColorSet = true;
        primaryColor = color;
        // While animating, dispatchDraw sets the colour per dot, so the paint is updated here only
        // when idle; the stored colour is applied again by onFinish.
        if (!animating) {
            paint.setColor(color);
        }
        return this;
    }

    public SmartBallPulseFooter setSpinnerStyle(SpinnerStyle spinnerStyle) {
        this.mSpinnerStyle = spinnerStyle;
        return this;
    }
}
