/*
 * A bottom grid of icons whose ticks live in one map, checked, from position to icon, shared by
 * the tap handler, the row binding and the buttons. setList fills the map with every position, a
 * tap adds or removes one entry and rebinds that row, and each bound row reads its tick from the
 * map. Confirm and cancel both hand the listener a copy of the map, but only cancel closes the
 * dialog. The cap from setMaxSelect applies only to taps, so a list longer than the cap starts
 * with more ticks than allowed, and new ticks are refused until enough are removed.
 */
package app.util.base.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.http.response.IconListBean;
import com.hjq.base.AppAdapter;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;

import java.util.HashMap;
import java.util.List;

import d.common.core.image.loader.ImageLoader;

/**
 * A theme's icons in a grid, all ticked at first (a tap unticks or ticks one, up to the most
 * allowed), with a progress bar for the icons being created. Confirm leaves the dialog open and
 * hands the ticked icons by position to the listener; cancel closes it.
 */
public final class IconSelectDialog {

    public interface OnListener<T> {

        /**
         * Keys are positions in the list given to setList; values are the icons at them.
         */
        void onConfirm(BaseDialog dialog, HashMap<Integer, T> checkedDataList);

        void onCancel(BaseDialog dialog, HashMap<Integer, T> checkedDataList);
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView titleView;
        private final ProgressBar progressView;
        private final TextView cancelView;
        private final TextView confirmView;
        private final IconAdapter adapter;
        /**
         * Holds the ticked rows, and is the single source of truth for every check box in the
         * grid.
         */
        private final HashMap<Integer, IconListBean> checked = new HashMap<>();
        /**
         * Integer.MAX_VALUE means no cap until setMaxSelect is called.
         */
        private int maxSelect = Integer.MAX_VALUE;
        private OnListener<IconListBean> listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.icon_select_dialog);
            setGravity(Gravity.BOTTOM);
            setAnimStyle(AnimAction.ANIM_BOTTOM);
            titleView = findViewById(R.id.tv_icon_select_title);
            progressView = findViewById(R.id.pb_icon_select_progress);
            cancelView = findViewById(R.id.tv_icon_select_cancel);
            confirmView = findViewById(R.id.tv_icon_select_confirm);
            RecyclerView recyclerView = findViewById(R.id.rv_icon_select_list);
            // Four icons per row.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            adapter = new IconAdapter(context);
            // Only the position matters; the tap toggles that entry in the map.
            adapter.setOnItemClickListener((view, itemView, position) -> toggle(position));
            recyclerView.setAdapter(adapter);
            setOnClickListener(cancelView, confirmView);
        }

        public Builder setTitle(@StringRes int id) {
            titleView.setText(id);
            return this;
        }

        public Builder setList(List<IconListBean> list) {
            // Cleared first, so ticks from an earlier list never carry over to positions in the
            // new one.
            checked.clear();
            for (int i = 0; i < list.size(); i++) {
                checked.put(i, list.get(i));
            }
            adapter.setData(list);
            return this;
        }

        public Builder setMaxSelect(int count) {
            maxSelect = count;
            return this;
        }

        public Builder setConfirm(@StringRes int id) {
            confirmView.setText(id);
            return this;
        }

        public Builder setCancel(@StringRes int id) {
            cancelView.setText(id);
            return this;
        }

        public Builder setListener(OnListener<IconListBean> listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returned as a plain View so the caller can show or hide it around the work.
         */
        public View getProgressView() {
            return progressView;
        }

        /** Percent done, 0 to 100. */
        public void setProgress(int percent) {
            progressView.setProgress(percent);
        }

        private void toggle(int position) {
            // remove returns the icon when the row was ticked, which unticks it; null means it was
            // unticked, and it is ticked only below the cap. With a cap of 3 and ticks at 0, 2 and
            // 5, tapping 5 leaves two, tapping 7 makes three, and tapping 8 adds nothing.
            if (checked.remove(position) == null && checked.size() < maxSelect) {
                checked.put(position, adapter.getItem(position));
            }
            // The row is rebound even when the cap refused the tick, so its check box always
            // matches the map.
            adapter.notifyItemChanged(position);
        }

        @Override
        public void onClick(View view) {
            // Confirm does not close the dialog; after it, closing is up to the listener.
            if (view == cancelView) {
                dismiss();
            }
            if (listener == null) {
                return;
            }
            if (view == confirmView) {
                // A shallow copy, so later taps do not change the listener's map and edits to it
                // do not change the ticks.
                listener.onConfirm(getDialog(), new HashMap<>(checked));
            } else if (view == cancelView) {
                listener.onCancel(getDialog(), new HashMap<>(checked));
            }
        }

        private final class IconAdapter extends AppAdapter<IconListBean> {

            IconAdapter(Context context) {
                super(context);
            }

            @NonNull
            @Override
            public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new IconHolder();
            }

            private final class IconHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

                private final ImageView iconView = findViewById(R.id.iv_icon_select_icon);
                private final TextView nameView = findViewById(R.id.tv_icon_select_name);
                private final CheckBox checkView = findViewById(R.id.cb_icon_select_check);

                IconHolder() {
                    super(R.layout.icon_select_item);
                }

                @Override
                public void onBindView(int position) {
                    IconListBean icon = getItem(position);
                    ImageLoader.with(getContext()).load(icon.getIconUrl()).into(iconView);
                    nameView.setText(icon.getName());
                    // Read from the map rather than kept in the holder, so recycled rows show the
                    // right tick.
                    checkView.setChecked(checked.containsKey(position));
                }
            }
        }
    }
}
