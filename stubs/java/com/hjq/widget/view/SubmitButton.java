// Stand-in for the AndroidProject widget library's SubmitButton (com.hjq.widget.view): a button
// that, once tapped, turns into a spinning progress ring until the caller shows success (a tick)
// or resets it to its label.
package com.hjq.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SubmitButton extends AppCompatButton {

    private static final int STATE_IDLE = 0, STATE_PROGRESS = 1, STATE_SUCCEED = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mState = STATE_IDLE;

    public SubmitButton(Context context) {
        this(context, null);
    }

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean performClick() {
        if (mState != STATE_IDLE) {
            return false;
        }
        setState(STATE_PROGRESS);
        return super.performClick();
    }

    public void showSucceed() {
        setState(STATE_SUCCEED);
    }

    public void reset() {
        setState(STATE_IDLE);
    }

    private void setState(int state) {
        mState = state;
        setEnabled(state == STATE_IDLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mState == STATE_IDLE) {
            super.onDraw(canvas);
            return;
        }
        mPaint.setColor(getCurrentTextColor());
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(getWidth(), getHeight()) / 4f;
        if (mState == STATE_PROGRESS) {
            float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r, start, 270, false, mPaint);
            postInvalidateOnAnimation();
        } else {
            mPath.reset();
            mPath.moveTo(cx - r, cy);
            mPath.lineTo(cx - r / 4, cy + r * 3 / 4);
            mPath.lineTo(cx + r, cy - r * 3 / 4);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
