/*
 * Shows each search keyword as one row, using a single holder type that writes the string into its
 * text view.
 */
package com.fenvero.wallpaper.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.base.AppAdapter;
import com.hjq.base.BaseAdapter;
import com.fenvero.wallpaper.R;

public class SearchRecordsAdapter extends AppAdapter<String> {

    public SearchRecordsAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public SearchRecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchRecordHolder();
    }

    public final class SearchRecordHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final TextView keywordText;

        private SearchRecordHolder() {
            super(R.layout.item_search_records);
            // Looked up once when the holder is built, so each bind only sets text.
            keywordText = findViewById(R.id.tv_search_keyword);
        }

        @Override
        public void onBindView(int position) {
            // The item is the keyword itself and is shown as it is.
            String record = getItem(position);
            keywordText.setText(record);
        }
    }

}
