/*
 * Pages a RecyclerView one item at a time and reports page events to an OnViewPagerListener.
 * Attaching to the view also attaches a PagerSnapHelper and a child attach/detach watcher. The
 * scroll methods store their latest offset in drift, and the detach callback reads it to tell the
 * listener which way the page was released. When scrolling settles, the snapped view's adapter
 * position is reported as selected, with a flag for the last item.
 */
package com.fenvero.wallpaper.widget.tiktok;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import core.app.main.widget.pager.OnViewPagerListener;

/**
 * A linear layout that snaps to one full-screen page at a time and reports pages shown and left.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener listener;
    /**
     * The last scroll offset passed to either scroll method; its sign gives the direction, and it
     * is 0 before any scroll.
     */
    private int drift;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper needs the RecyclerView, which this manager only receives here, so
        // one-page snapping starts at attach time.
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View child) {
                // Fires when the child just attached is the only one laid out, as with the first
                // page.
                if (listener != null && getChildCount() == 1) listener.onInitComplete();
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View child) {
                // drift >= 0 counts a forward scroll and the unscrolled 0 as true; for example, dy
                // = -40 while paging back gives false.
                if (listener != null) listener.onPageRelease(drift >= 0, getPosition(child));
            }
        });
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Only a settled scroll reports a page, so drags and flings in progress select nothing.
        if (state != RecyclerView.SCROLL_STATE_IDLE || listener == null) return;
        View snap = snapHelper.findSnapView(this);
        if (snap != null) {
            int position = getPosition(snap);
            // With 10 items and the snap view at position 9, the last-item flag is true.
            listener.onPageSelected(position, position == getItemCount() - 1);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Recorded before the scroll so that detach callbacks fired during it see this offset.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
