/*
 * Builds a bottom-anchored dialog with two scrolling picker columns: seconds from 0 to 55 in steps
 * of 5, and minutes from 1 to 5 followed by a final "max" row. Each column keeps a list of integer
 * values whose indexes line up with the label strings given to its adapter, so a picked position
 * maps straight back to a number. Callers chain the title, button, scroll and listener setters.
 * Confirm dismisses the dialog and hands the two picked values to the listener; cancel dismisses
 * it and calls onCancel.
 */
package app.pay.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import app.config2.click.SingleClick;
import app.core.util.TextUtils2;

import com.hjq.base.AppAdapter;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.other.PickerLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 时长选择 Dialog 相关
 */
public final class DurationDialogs {

    /**
     * onConfirm receives the value at the picked position of each column, and the second value is
     * Integer.MAX_VALUE when the last row is picked; onCancel has an empty default so implementers
     * may skip it.
     */
    public interface PickerListener {

        /**
         * 当点击确认后被回调
         *
         * @param dialog 对话框
         * @param startValue 选中的秒数
         * @param endRange 选中的分钟数
         */
        void onConfirm(BaseDialog dialog, int startValue, int endRange);

        /**
         * 当点击取消后被回调
         */
        default void onCancel(BaseDialog dialog) {
        }
    }

    /**
     * 时长 Dialog
     */
    public static final class DurationDialog
            extends BaseDialog.Builder<DurationDialog>
            implements PickerLayoutManager.OnPickerListener {

        /**
         * 秒、分钟后缀
         */
        private final String secondSuffix;
        /**
         * Both suffixes start with a space, so the value 5 is labelled "5" plus a space and the
         * localized second text.
         */
        private final String minuteSuffix;

        /**
         * Index i holds the number shown at adapter position i; onClick and scrollStartTo rely on
         * this alignment with the label list.
         */
        private final ArrayList<Integer> startValues = new ArrayList<>();
        /**
         * Holds 1 to 5 and then Integer.MAX_VALUE, six entries in all, matching the six minute
         * labels.
         */
        private final ArrayList<Integer> endValues = new ArrayList<>();

        /**
         * 布局管理器
         */
        private final PickerLayoutManager startLayoutManager;
        private final PickerLayoutManager endLayoutManager;
        private final RecyclerView startRecycler;
        private final RecyclerView endRecycler;
        private final DurationAdapter startAdapter;
        private final DurationAdapter endAdapter;
        private final TextView titleView;
        private final TextView confirmView;
        private final TextView cancelView;

        /**
         * Stays null until setListener is called; onClick checks it before every callback.
         */
        private PickerListener listener;

        public DurationDialog(Context context) {
            super(context);

            // The suffixes are built before the loops below, which use them to make the labels.
            secondSuffix = " " + getString(R.string.common_second);
            minuteSuffix = " " + getString(R.string.common_minute);

            // The content view is set before any findViewById call, because those lookups search
            // this layout.
            setContentView(R.layout.duration_dialog);
            // 设置 Dialog 动画
            setAnimStyle(AnimAction.ANIM_BOTTOM);
            setGravity(Gravity.BOTTOM);

            titleView = findViewById(R.id.tv_title);
            startRecycler = findViewById(R.id.rv_date_year);
            endRecycler = findViewById(R.id.rv_date_month);
            confirmView = findViewById(R.id.tv_confirm);
            cancelView = findViewById(R.id.tv_cancel);

            setOnClickListener(confirmView, cancelView);

            startAdapter = new DurationAdapter(context);
            endAdapter = new DurationAdapter(context);
            List<String> startData = new ArrayList<>();
            // 加载秒数
            for (int i = 0; i <= 11; i++) {
                // i runs from 0 to 11, giving 12 entries 0, 5, ..., 55; for example i = 3 stores
                // 15 and the label "15" plus secondSuffix.
                startValues.add(i * 5);
                startData.add((i * 5) + secondSuffix);
            }
            List<String> endData = new ArrayList<>();
            // 加载分钟数
            for (int i = 1; i <= 5; i++) {
                endValues.add(i);
                endData.add(i + minuteSuffix);
            }
            // Appended last, so index 5 pairs this value with the duration_max label.
            endValues.add(Integer.MAX_VALUE);
            endData.add(getString(R.string.duration_max));
            startAdapter.setData(startData);
            endAdapter.setData(endData);

            // Each column gets its own layout manager, because each one tracks its own picked
            // position, which onClick reads.
            startLayoutManager = new PickerLayoutManager.Builder(context).build();
            endLayoutManager = new PickerLayoutManager.Builder(context).build();
            startRecycler.setLayoutManager(startLayoutManager);
            endRecycler.setLayoutManager(endLayoutManager);
            startRecycler.setAdapter(startAdapter);
            endRecycler.setAdapter(endAdapter);
            // 设置默认选中的位置
            scrollStartTo(0);
            // Both calls take values, not indexes: value 0 sits at index 0 of the seconds list,
            // and value 1 sits at index 0 of the minutes list, so the "1 minute" row is shown
            // first.
            scrollEndTo(1);

            startLayoutManager.setOnPickerListener(this);
            endLayoutManager.setOnPickerListener(this);
        }

        public DurationDialog setTitleRes(@StringRes int id) {
            return setTitleText(getString(id));
        }

        /**
         * Empty text hides the title; non-empty text only sets the text and does not change
         * visibility.
         */
        public DurationDialog setTitleText(CharSequence text) {
            if (TextUtils2.isEmpty(text)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(text);
            }
            return this;
        }

        public DurationDialog setConfirm(@StringRes int id) {
            setTextOrHide(id, confirmView);
            return this;
        }

        public DurationDialog setCancel(@StringRes int id) {
            setTextOrHide(id, cancelView);
            return this;
        }

        /**
         * A string resource that resolves to null or "" hides the button; otherwise the text is
         * set and the button is made visible again.
         */
        private void setTextOrHide(int id, TextView textView) {
            String text = getString(id);
            if (text == null || text.equals("")) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Looks the value up with indexOf; a value not in the list, such as 7, returns -1 and
         * leaves the column where it is.
         */
        public DurationDialog scrollStartTo(int startRange) {
            int valueIndex = startValues.indexOf(startRange);
            // 找到对应的值才滚动
            if (valueIndex >= 0 && valueIndex < startValues.size()) {
                startRecycler.scrollToPosition(valueIndex);
            }
            return this;
        }

        /**
         * Integer.MAX_VALUE is found at index 5 and scrolls to the max row; values outside 1 to 5
         * and that sentinel are ignored.
         */
        public DurationDialog scrollEndTo(int endRange) {
            int valueIndex = endValues.indexOf(endRange);
            // 找到对应的值才滚动
            if (valueIndex >= 0 && valueIndex < endValues.size()) {
                endRecycler.scrollToPosition(valueIndex);
            }
            return this;
        }

        public DurationDialog setListener(PickerListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * {@link PickerLayoutManager.OnPickerListener}
         */

        @Override
        public void onPicked(RecyclerView recyclerView, int position) {
        }

        @SuppressLint("NonConstantResourceId")
        @SingleClick
        @Override
        public void onClick(View v) {
            // Both branches dismiss first and then call the listener, if one is set.
            int viewId = v.getId();
            if (viewId == R.id.tv_cancel) {
                dismiss();
                if (listener != null) {
                    listener.onCancel(getDialog());
                }
            } else if (viewId == R.id.tv_confirm) {
                dismiss();
                if (listener != null) {
                    // Picked positions index the value lists; for example, positions 3 and 5 give
                    // 15 seconds and Integer.MAX_VALUE.
                    listener.onConfirm(getDialog(), startValues.get(startLayoutManager.getPickedPosition()), endValues.get(endLayoutManager.getPickedPosition()));
                }
            }
        }

        /**
         * 分钟 / 秒数选择适配器
         */
        public static final class DurationAdapter extends AppAdapter<String> {

            /**
             * The constructor is private, so only the enclosing builder creates adapters.
             */
            private DurationAdapter(Context context) {
                super(context);
            }

            @NonNull
            @Override
            public PickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new PickerViewHolder();
            }

            /**
             * Each row inflates picker_item and shows the label string stored at its position.
             */
            public final class PickerViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

                private final TextView nameView;

                public PickerViewHolder() {
                    super(R.layout.picker_item);
                    nameView = findViewById(R.id.tv_picker_name);
                }

                @Override
                public void onBindView(int position) {
                    nameView.setText(getItem(position));
                }
            }
        }
    }
}
