package com.hjq.base;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Stand-in for the AndroidProject base library's AppAdapter (com.hjq.base): a BaseAdapter over a
 * list of items that it shows one row each, kept as the list given (not a copy).
 */
public abstract class AppAdapter<T> extends BaseAdapter<BaseAdapter<?>.ViewHolder> {

    private List<T> data;

    public AppAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    /** Appends the items after the current ones; with no current list they become it. */
    public void addData(List<T> more) {
        if (more == null || more.isEmpty()) {
            return;
        }
        if (data == null || data.isEmpty()) {
            setData(more);
            return;
        }
        int start = data.size();
        data.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public void clearData() {
        if (data == null || data.isEmpty()) {
            return;
        }
        data.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data == null ? null : data.get(position);
    }
}
