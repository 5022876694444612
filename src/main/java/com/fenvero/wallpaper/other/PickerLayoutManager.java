package com.fenvero.wallpaper.other;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A wheel picker: a vertical list three rows high whose nearest row snaps to the middle, the rows
 * around it smaller and fainter. The row in the middle is the picked one; the listener hears it
 * each time scrolling comes to rest. The list needs a fixed or match_parent width.
 */
public final class PickerLayoutManager extends LinearLayoutManager {

    public interface OnPickerListener {
        void onPicked(RecyclerView recyclerView, int position);
    }

    private static final int VISIBLE_ROWS = 3;

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private RecyclerView recyclerView;
    private OnPickerListener listener;
    /** The row last scrolled to, for when no row has been laid out yet. */
    private int pickedPosition;

    private PickerLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public void setOnPickerListener(OnPickerListener listener) {
        this.listener = listener;
    }

    public int getPickedPosition() {
        View middle = snapHelper.findSnapView(this);
        return middle == null ? pickedPosition : getPosition(middle);
    }

    @Override
    public void scrollToPosition(int position) {
        pickedPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        view.setClipToPadding(false);
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    /** Three rows high, with padding of one row above and below so the first and last can reach the middle. */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (getItemCount() > 0 && recyclerView != null) {
            View row = recycler.getViewForPosition(0);
            measureChildWithMargins(row, 0, 0);
            int rowHeight = getDecoratedMeasuredHeight(row);
            recycler.recycleView(row);
            int padding = rowHeight * (VISIBLE_ROWS - 1) / 2;
            if (recyclerView.getPaddingTop() != padding) {
                recyclerView.setPadding(0, padding, 0, padding);
            }
            heightSpec = View.MeasureSpec.makeMeasureSpec(rowHeight * VISIBLE_ROWS, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleRows();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleRows();
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
            pickedPosition = getPickedPosition();
            listener.onPicked(recyclerView, pickedPosition);
        }
    }

    private void scaleRows() {
        float middle = getHeight() / 2f;
        for (int i = 0; i < getChildCount() && middle > 0; i++) {
            View row = getChildAt(i);
            float distance = Math.min(1f, Math.abs(middle - (getDecoratedTop(row) + getDecoratedBottom(row)) / 2f) / middle);
            row.setScaleX(1f - 0.3f * distance);
            row.setScaleY(1f - 0.3f * distance);
            row.setAlpha(1f - 0.6f * distance);
        }
    }

    public static final class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public PickerLayoutManager build() {
            return new PickerLayoutManager(context);
        }
    }
}
