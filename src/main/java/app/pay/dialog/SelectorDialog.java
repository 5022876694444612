/*
 * Builds a bottom-anchored list dialog: the Builder puts a vertical RecyclerView in the layout and
 * hands each setList call to ItemAdapter. ItemAdapter makes one ItemHolder per row, which loads
 * the picture and fills the texts and tick from an Item. Row taps come back to the Builder as the
 * adapter's click listener; it closes the dialog and reports the position together with the Item
 * at it. Ticks come from each Item's fixed checked flag and never follow taps, so the caller
 * decides which row shows as current.
 */
package app.pay.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvero.wallpaper.R;
import com.hjq.base.AppAdapter;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;

import java.util.List;

import d.common.core.image.loader.ImageLoader;

/**
 * A list of choices from the bottom, each a picture, a name and a line of detail, the current one
 * ticked. Tapping one closes the dialog and tells the listener which.
 */
public final class SelectorDialog {

    public interface OnListener {
        void onSelected(BaseDialog dialog, int position, Item item);
    }

    /**
     * Immutable; only the name has a getter, and the nested adapter reads the other fields
     * directly through shared private access.
     */
    public static final class Item {

        private final String image;
        private final String name;
        private final String detail;
        private final boolean checked;

        public Item(String image, String name, String detail, boolean checked) {
            this.image = image;
            this.name = name;
            this.detail = detail;
            this.checked = checked;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Implements the adapter's click listener itself, so row taps reach onItemClick below.
     */
    public static final class Builder extends BaseDialog.Builder<Builder> implements BaseAdapter.OnItemClickListener {

        private final ItemAdapter adapter;
        private OnListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.selector_dialog);
            setAnimStyle(AnimAction.ANIM_BOTTOM);
            setGravity(Gravity.BOTTOM);
            RecyclerView list = findViewById(R.id.rv_selector_list);
            list.setLayoutManager(new LinearLayoutManager(context));
            adapter = new ItemAdapter(context);
            adapter.setOnItemClickListener(this);
            list.setAdapter(adapter);
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setList(List<Item> items) {
            // Replaces the rows; positions reported to the listener index into this list.
            adapter.setData(items);
            return this;
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            // No auto-dismiss switch here: every tap closes the dialog before the listener runs.
            dismiss();
            if (listener != null) {
                // The Item at the tapped position, as given to setList.
                listener.onSelected(getDialog(), position, adapter.getItem(position));
            }
        }
    }

    private static final class ItemAdapter extends AppAdapter<Item> {

        ItemAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder();
        }

        private final class ItemHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

            private final ImageView imageView = findViewById(R.id.iv_selector_image);
            private final TextView nameView = findViewById(R.id.tv_selector_name);
            private final TextView detailView = findViewById(R.id.tv_selector_detail);
            /**
             * Field initializers run after the super constructor has inflated selector_item, so
             * these lookups see the row's views.
             */
            private final CompoundButton checkView = findViewById(R.id.rb_selector_check);

            ItemHolder() {
                super(R.layout.selector_item);
            }

            @Override
            public void onBindView(int position) {
                Item item = getItem(position);
                // The image field is a link or path handed to ImageLoader for this row.
                ImageLoader.with(getContext()).load(item.image).into(imageView);
                nameView.setText(item.name);
                detailView.setText(item.detail);
                // Set on every bind, so a recycled row never keeps the tick of the row it showed
                // before.
                checkView.setChecked(item.checked);
            }
        }
    }
}
