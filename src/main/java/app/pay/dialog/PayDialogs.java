/*
 * Builds a bottom-sheet purchase dialog on top of PayBuilder with two lists, one of products and
 * one of payment methods. A click in either list clears every entry, marks the tapped one and
 * copies it into selectedProduct or payType, which pay() reads when confirm is tapped. Two
 * adapters draw the lists: products get a coloured price and a description picked by product type,
 * and methods get an icon, label and radio state.
 */
package app.pay.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.AppAdapter;
import com.hjq.base.BaseAdapter;
import com.fenvero.wallpaper.R;

import app.core.wallpaper.aop.SingleClick;
import app.core.wallpaper.http.request.OrderService;
import app.core.wallpaper.pay.bean.PaymentMethod;
import app.core.wallpaper.pay.bean.Product;
import app.lib.ui.anim.DialogAnim;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付弹窗组件
 */
public final class PayDialogs {

    // 支付订单适配器
    public static final class PayOrderAdapter extends AppAdapter<Product> {

        /**
         * Only used for the type 22 description; defaults to 1 until setVoiceCount is called.
         */
        private int voiceCount = 1;

        public PayOrderAdapter(@NonNull Context context) {
            super(context);
        }

        @NonNull
        @Override
        public PayOrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PayOrderHolder();
        }

        /**
         * Affects rows bound afterwards, so PayDialog sets it before handing the adapter its data.
         */
        public void setVoiceCount(int voiceCount) {
            this.voiceCount = voiceCount;
        }

        public final class PayOrderHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

            private final RelativeLayout container;
            /**
             * 产品价格
             **/
            private final TextView priceView;
            /**
             * 产品描述
             **/
            private final TextView descView;
            /**
             * 是否选中
             **/
            private final ImageView checkIcon;

            /**
             * The item layout is inflated and its views looked up once per holder, then reused on
             * every bind.
             */
            public PayOrderHolder() {
                super(R.layout.item_payment_order);
                container = (RelativeLayout) findViewById(R.id.rl_order_info);
                priceView = (TextView) findViewById(R.id.tv_order_price);
                descView = (TextView) findViewById(R.id.tv_order_desc);
                checkIcon = (ImageView) findViewById(R.id.iv_order_selected);
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onBindView(int position) {
                // Selection lives on the Product model, so the background and check icon always
                // follow isSelected rather than view state.
                Product product = getItem(position);
                if (product.isSelected()) {
                    container.setBackgroundResource(R.drawable.pink_all_rounder_stroke_10dp_bg);
                    checkIcon.setVisibility(View.VISIBLE);
                } else {
                    container.setBackgroundResource(R.drawable.gray_all_rounder_stroke_10dp_bg);
                    checkIcon.setVisibility(View.GONE);
                }
                product.getProductId();
                // The price text is the currency sign, the price and a trailing space, so price
                // 9.9 gives "￥9.9 ".
                String priceText = "￥" + product.getPrice() + " ";
                String sourcePriceText = priceText;
                SpannableString spannableString = new SpannableString(sourcePriceText);
                // Only the first character, the currency sign, is sized at 13dp, because the true
                // flag reads the size in dip.
                spannableString.setSpan(new AbsoluteSizeSpan(13, true), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The whole price text, currency sign included, is drawn in the orange-red colour.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF664B")), 0,
                        priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StrikethroughSpan(), priceText.length(),
                        sourcePriceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), priceText.length(),
                        sourcePriceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceView.setText(spannableString);
                // Types 20, 21 and 22 each pick their own description; any other type leaves
                // descView unchanged.
                switch (product.getProductType()) {
                    case 20:
                        descView.setText(getString(R.string.unlock_all_voice_packs));
                        break;
                    case 21:
                        descView.setText(getString(R.string.buy_this_voice_pack));
                        break;
                    case 22:
                        // The format string receives voiceCount, so a count of 3 fills the
                        // placeholder with 3.
                        descView.setText(String.format(getString(R.string.buy_multiple_voices), voiceCount));
                        break;
                }
            }
        }
    }




    /**
     * 支付付款方式
     */
    public static final class PaymentMethodAdapter extends AppAdapter<PaymentMethod> {

        public PaymentMethodAdapter(@NonNull Context context) {
            super(context);
        }

        @NonNull
        @Override
        public PaymentMethodHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PaymentMethodHolder();
        }

        public final class PaymentMethodHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

            private final ImageView icon;
            private final TextView label;
            private final RadioButton radio;

            public PaymentMethodHolder() {
                super(R.layout.item_payment_method);
                icon = (ImageView) findViewById(R.id.iv_payment_method);
                label = (TextView) findViewById(R.id.tv_payment_method);
                radio = (RadioButton) findViewById(R.id.rb_payment_method);
            }

            @Override
            public void onBindView(int position) {
                // The radio reflects the model's checked flag; onItemClick updates that flag and
                // redraws the list.
                PaymentMethod paymentMethod = getItem(position);
                this.icon.setImageResource(paymentMethod.getIcon());
                this.label.setText(paymentMethod.getLabel());
                this.radio.setChecked(paymentMethod.isChecked());
            }
        }
    }

    /**
     * 支付弹出规格选择框
     */
    public static final class PayDialog extends PayBuilder implements BaseAdapter.OnItemClickListener {

        /**
         * The content view is set first so that findViewById can find the lists and buttons. An
         * empty product list shows a toast and returns before either list, the buttons or the
         * click listeners are wired. The first product flagged as selected becomes
         * selectedProduct; if none is flagged it stays null and pay() asks the user to choose one.
         */
        public PayDialog(Context context, List<Product> selectProducts, int voiceCount) {
            super(context);

            setContentView(R.layout.pay_dialog);
            setAnimStyle(DialogAnim.ANIM_BOTTOM);
            setGravity(Gravity.BOTTOM);

            // 初始化商品
            loadProducts();

            // 初始化商品列表
            RecyclerView selectProductRecyclerView = (RecyclerView) findViewById(R.id.rv_select_product);
            selectProductRecyclerView.setItemAnimator(null);
            PayOrderAdapter payOrderAdapter = new PayOrderAdapter(getContext());
            payOrderAdapter.setVoiceCount(voiceCount);
            if (selectProducts.size() == 0) {
                showToast(R.string.order_exception);
                return;
            }
            for (Product product : selectProducts) {
                if (product.isSelected()) {
                    this.selectedProduct = product;
                    break;
                }
            }
            payOrderAdapter.setData(selectProducts);
            // 设置规格数
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), selectProducts.size());
            selectProductRecyclerView.setLayoutManager(gridLayoutManager);
            payOrderAdapter.setOnItemClickListener(PayDialog.this);
            selectProductRecyclerView.setAdapter(payOrderAdapter);


            RecyclerView paymentMethodRecyclerView = (RecyclerView) findViewById(R.id.rv_payment_method);
            paymentMethodRecyclerView.setItemAnimator(null);
            // 初始化支付列表
            PaymentMethodAdapter paymentMethodAdapter = new PaymentMethodAdapter(getContext());
            List<PaymentMethod> payMethods = createPayMethods();
            if (payMethods.size() == 0) {
                showToast(R.string.abnormal_payment_method);
                return;
            }
            paymentMethodAdapter.setData(payMethods);
            // The dialog itself listens to both lists, and onItemClick tells them apart by adapter
            // type.
            paymentMethodAdapter.setOnItemClickListener(PayDialog.this);
            paymentMethodRecyclerView.setAdapter(paymentMethodAdapter);

            // 确认按钮
            TextView mConfirmView = (TextView) findViewById(R.id.tv_confirm);
            // 取消按钮
            TextView mCancelView = (TextView) findViewById(R.id.tv_cancel);
            mConfirmView.setText(R.string.pay_immediately);
            mCancelView.setText(R.string.think_again);

            // 监听点击事件
            setOnClickListener(R.id.tv_cancel, R.id.tv_confirm);
        }

        // 加载商品
        private void loadProducts() {
            // 查询订单类型
            OrderService orderService = new OrderService();
            orderService.fetchProducts(getContext(), null, null);
        }

        /**
         * WeChat is listed first and checked, which matches the default payType in PayBuilder.
         */
        public List<PaymentMethod> createPayMethods() {
            List<PaymentMethod> paymentMethods = new ArrayList<>();
            paymentMethods.add(new PaymentMethod(R.mipmap.ic_we_chat_payment,
                    getString(R.string.we_chat_payment), true, PAY_TYPE_WECHAT));
            paymentMethods.add(new PaymentMethod(R.mipmap.ic_ali_payment,
                    getString(R.string.ali_payment), false, PAY_TYPE_ALIPAY));
            paymentMethods.add(new PaymentMethod(R.mipmap.ic_qq_payment,
                    getString(R.string.qq_payment), false, PAY_TYPE_QQ));
            return paymentMethods;
        }

        @Override
        public void onItemClick(@NonNull RecyclerView recyclerView, View itemView, int position) {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter instanceof PayOrderAdapter) {
                PayOrderAdapter payOrderAdapter = (PayOrderAdapter) adapter;
                List<Product> orderProducts = payOrderAdapter.getData();
                if (orderProducts == null) {
                    return;
                }
                for (Product orderProduct : orderProducts) {
                    orderProduct.setSelected(false);
                }
                if (position >= 0 && position < orderProducts.size()) {
                    Product selectProduct = orderProducts.get(position);
                    selectProduct.setSelected(true);
                    this.selectedProduct = selectProduct;
                    // The whole list is redrawn because the previously selected row can be
                    // anywhere.
                    payOrderAdapter.notifyDataSetChanged();
                }
            } else if (adapter instanceof PaymentMethodAdapter) {
                PaymentMethodAdapter paymentMethodAdapter = (PaymentMethodAdapter) adapter;
                List<PaymentMethod> paymentMethods = paymentMethodAdapter.getData();
                if (paymentMethods == null) {
                    return;
                }
                for (PaymentMethod paymentMethod : paymentMethods) {
                    paymentMethod.setChecked(false);
                }
                if (position >= 0 && position < paymentMethods.size()) {
                    PaymentMethod selectPaymentMethod = paymentMethods.get(position);
                    selectPaymentMethod.setChecked(true);
                    payType = selectPaymentMethod.getType();
                    paymentMethodAdapter.notifyDataSetChanged();
                }
            }
        }

        // 点击监听
        @SingleClick
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(@NonNull View v) {
            // Cancel dismisses the dialog, which runs PayBuilder's cleanup when it was opened
            // through show(). Confirm starts the checks and order submission in pay().
            int viewId = v.getId();
            if (viewId == R.id.tv_cancel) {
                dismiss();
            } else if (viewId == R.id.tv_confirm) {
                pay(getContext());
            }
        }

    }
}
