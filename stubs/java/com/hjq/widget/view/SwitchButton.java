// Stand-in for the AndroidProject widget library's SwitchButton (com.hjq.widget.view): an on/off
// switch drawn as a rounded track with a round knob; a tap toggles it, and every change of state
// is reported to its listener.
package com.hjq.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean checked);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mCheckedColor = 0xFF51D367;
    private int mCheckedEdgeColor = 0xFF51D367;
    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> setChecked(!mChecked));
    }

    /** The track's fill and edge colours while on. */
    public void setColor(int checkedColor, int checkedEdgeColor) {
        mCheckedColor = checkedColor;
        mCheckedEdgeColor = checkedEdgeColor;
        invalidate();
    }

    public void setChecked(boolean checked) {
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        invalidate();
        if (mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float edge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(mChecked ? mCheckedEdgeColor : 0xFFDDDDDD);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mRect.inset(edge, edge);
        mPaint.setColor(mChecked ? mCheckedColor : Color.WHITE);
        canvas.drawRoundRect(mRect, radius - edge, radius - edge, mPaint);
        mPaint.setColor(Color.WHITE);
        // Here the knob jumps straight to its end position, whereas the library's SwitchButton
        // animates it across the track.
        float knobX = mChecked ? getWidth() - radius : radius;
        canvas.drawCircle(knobX, radius, radius - edge, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawCircle(knobX, radius, radius - edge, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
    }
}
