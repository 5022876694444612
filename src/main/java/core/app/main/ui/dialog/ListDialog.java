/*
 * Builds a bottom-sheet list dialog on BaseDialog.Builder. setList inflates one text row per item
 * into a LinearLayout and registers each row. onClick dismisses, then maps a tapped row back to
 * its item by the row's index, or tells the listener about cancel.
 */
package core.app.main.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.wallpaper.R;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;

import java.util.List;

/**
 * A bottom sheet of choices and a cancel button; a tap closes it and tells the listener.
 */
public final class ListDialog {

    public interface OnListener<T> {
        void onSelected(BaseDialog dialog, int position, T data);

        default void onCancel(BaseDialog dialog) {
        }
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final LinearLayout listView;
        private final View cancelView;
        /**
         * Kept so onClick can turn a row's index back into the item it shows.
         */
        private List<?> list;
        @SuppressWarnings("rawtypes")
        private OnListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.list_dialog);
            setAnimStyle(AnimAction.ANIM_BOTTOM);
            setGravity(android.view.Gravity.BOTTOM);
            listView = findViewById(R.id.ll_list_items);
            cancelView = findViewById(R.id.tv_list_cancel);
            setOnClickListener(cancelView);
        }

        /**
         * Each call clears the old rows first; a row shows String.valueOf(item), so a null item
         * reads "null".
         */
        public Builder setList(List<?> list) {
            this.list = list;
            listView.removeAllViews();
            for (Object item : list) {
                TextView itemView = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.list_dialog_item, listView, false);
                itemView.setText(String.valueOf(item));
                listView.addView(itemView);
                // Registering each row sends its tap to onClick.
                setOnClickListener(itemView);
            }
            return this;
        }

        /**
         * The listener's type argument should match the list's item type, since items reach it
         * unchecked.
         */
        public Builder setListener(OnListener<?> listener) {
            this.listener = listener;
            return this;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View view) {
            // The dialog closes on every tap, listener or not.
            dismiss();
            if (listener == null) {
                return;
            }
            if (view == cancelView) {
                listener.onCancel(getDialog());
            } else {
                // Rows are added in list order, so the row index equals the list index: a list of
                // "Red" and "Blue" with "Blue" tapped gives position 1 and list.get(1).
                int position = listView.indexOfChild(view);
                listener.onSelected(getDialog(), position, list.get(position));
            }
        }
    }
}
