/*
 * Lists usage records as rows of an icon and a label, loading each record's icon through the image
 * loader into the row's image view and setting its label as text.
 */
package com.fenvero.wallpaper.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.base.AppAdapter;
import com.hjq.base.BaseAdapter;
import com.fenvero.wallpaper.R;

import d.common.core.image.loader.ImageLoader;
import app.core.main.usage.model.UsageRecord;

public final class UsageRecordAdapter extends AppAdapter<UsageRecord> {

    public UsageRecordAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public UsageRecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UsageRecordHolder();
    }

    public final class UsageRecordHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final ImageView iconView;
        private final TextView labelText;

        private UsageRecordHolder() {
            super(R.layout.item_app_list);
            // Views are looked up once when the holder is built and reused on every bind.
            iconView = findViewById(R.id.iv_icon);
            labelText = findViewById(R.id.tv_label);
        }

        @Override
        public void onBindView(int position) {
            UsageRecord item = getItem(position);
            // Whatever getIcon returns is handed to ImageLoader, which places it in iconView, so
            // the row shows the image the loader produces from that value.
            ImageLoader.with(getContext()).load(item.getIcon()).into(iconView);
            labelText.setText(item.getLabel());
        }
    }

}
