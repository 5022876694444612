/*
 * Shows ten rows of the copy item layout whatever data is set, since the item count is fixed and
 * binding writes nothing.
 */
package com.fenvero.wallpaper.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.hjq.base.AppAdapter;
import com.hjq.base.BaseAdapter;
import com.fenvero.wallpaper.R;

public final class CopyAdapter extends AppAdapter<String> {

    public CopyAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public CopyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CopyHolder();
    }

    @Override
    public int getItemCount() {
        // Fixed at 10, ignoring the size of any list given to the adapter.
        return 10;
    }

    public final class CopyHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private CopyHolder() {
            super(R.layout.copy_item);
        }

        @Override
        public void onBindView(int position) {

        }
    }
}
