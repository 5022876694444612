// Stand-in for the AndroidProject widget library's WrapRecyclerView (com.hjq.widget.layout): a
// RecyclerView that shows header views before the adapter's items and footer views after them.
// The adapter set is joined with one single-view adapter per header and footer in a
// ConcatAdapter, so each holder's getBindingAdapterPosition() stays the index in its own adapter.
package com.hjq.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class WrapRecyclerView extends RecyclerView {

    /** Told when a header or footer holder is attached to or detached from the window. */
    public interface OnHeaderFooterListener {

        void onViewAttachedToWindow(@NonNull ViewHolder holder);

        void onViewDetachedFromWindow(@NonNull ViewHolder holder);
    }

    private final List<ViewAdapter> mHeaders = new ArrayList<>();
    private final List<ViewAdapter> mFooters = new ArrayList<>();
    private ConcatAdapter mConcatAdapter;
    private OnHeaderFooterListener mListener;

    public WrapRecyclerView(@NonNull Context context) {
        super(context);
    }

    public WrapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (adapter == null) {
            mConcatAdapter = null;
            super.setAdapter(null);
            return;
        }
        List<Adapter<? extends ViewHolder>> adapters = new ArrayList<>(mHeaders);
        adapters.add(adapter);
        adapters.addAll(mFooters);
        mConcatAdapter = new ConcatAdapter(adapters);
        super.setAdapter(mConcatAdapter);
    }

    public void setOnHeaderFooterListener(OnHeaderFooterListener listener) {
        mListener = listener;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V addHeaderView(@LayoutRes int id) {
        View view = LayoutInflater.from(getContext()).inflate(id, this, false);
        addHeaderView(view);
        return (V) view;
    }

    public void addHeaderView(View view) {
        ViewAdapter adapter = new ViewAdapter(view);
        if (mConcatAdapter != null) {
            mConcatAdapter.addAdapter(mHeaders.size(), adapter);
        }
        mHeaders.add(adapter);
    }

    public void removeHeaderView(View view) {
        for (ViewAdapter adapter : mHeaders) {
            if (adapter.mView == view) {
                mHeaders.remove(adapter);
                if (mConcatAdapter != null) {
                    mConcatAdapter.removeAdapter(adapter);
                }
                return;
            }
        }
    }

    public int getHeaderViewsCount() {
        return mHeaders.size();
    }

    public List<View> getHeaderViews() {
        List<View> views = new ArrayList<>();
        for (ViewAdapter adapter : mHeaders) {
            views.add(adapter.mView);
        }
        return views;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V addFooterView(@LayoutRes int id) {
        View view = LayoutInflater.from(getContext()).inflate(id, this, false);
        ViewAdapter adapter = new ViewAdapter(view);
        if (mConcatAdapter != null) {
            mConcatAdapter.addAdapter(adapter);
        }
        mFooters.add(adapter);
        return (V) view;
    }

    public int getFooterViewsCount() {
        return mFooters.size();
    }

    /** Shows one header or footer view. */
    private final class ViewAdapter extends Adapter<ViewHolder> {

        private final View mView;

        ViewAdapter(View view) {
            mView = view;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(mView) {};
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (mListener != null) {
                mListener.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (mListener != null) {
                mListener.onViewDetachedFromWindow(holder);
            }
        }
    }
}
