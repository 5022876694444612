/*
 * Takes a chosen product and payment type, submits an order to the server, then hands the returned
 * order to the Alipay, WeChat or QQ payment SDK, picking the SDK by which order fields are filled.
 * Results come back by two routes: Alipay's blocking result is posted to a main-thread Handler,
 * while the other payment results arrive as PayEvent messages over EventBus. A success on either
 * route queries the server for the order state, which reaches onPayStateChanged, while cancel and
 * failure go to the PayCallback and a toast. The builder registers with EventBus when constructed
 * and unregisters, dropping pending handler messages, when the dialog opened by show() is
 * dismissed.
 */
package app.pay.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.hjq.base.BaseDialog;
import com.fenvero.wallpaper.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import wallpaper.logging.WallpaperLogger;
import app.core.util.AppUtils;
import app.core.util.net.ChannelUtils;
import app.core.util.user.UserUtils;
import app.core.wallpaper.alipay.AuthResult;
import app.core.wallpaper.alipay.PayResult;
import app.core.wallpaper.event.Analytics;
import app.core.module.event.PayEvent;
import app.core.wallpaper.event.PayResultEvent;
import app.core.wallpaper.http.model.OrderBean;
import app.core.wallpaper.http.model.PayStateBean;
import app.core.wallpaper.http.request.OrderClient;
import app.core.wallpaper.http.request.OrderService;
import app.core.wallpaper.pay.bean.OrderRequest;
import app.core.wallpaper.pay.bean.Product;
import app.core.wallpaper.pay.listener.PayListener;
import app.lib.toast.ToastUtils;

import java.lang.ref.SoftReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付构建器
 */
public class PayBuilder extends BaseDialog.Builder<BaseDialog.Builder<?>> implements PayListener {

    /**
     * Pay type codes held in payType, sent inside the order request and matched by the switch in
     * pay(); PayDialog's payment method entries carry the same codes.
     */
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WECHAT = 2;
    public static final int PAY_TYPE_QQ = 3;
    /**
     * Message.what values telling the handler whether msg.obj holds a payment result map or an
     * authorization result map.
     */
    private static final int ALI_PAY_FLAG = 1;
    private static final int ALI_AUTH_FLAG = 2;
    private static final String TAG = PayBuilder.class.getSimpleName();

    /**
     * Both API handles stay null if the meta-data lookup in the constructor throws, and startPay
     * then returns without paying.
     */
    private IWXAPI wxApi;
    private IOpenApi qqApi;
    /**
     * Starts as WeChat, matching the method that PayDialog's list shows checked first; item clicks
     * in that list overwrite it.
     */
    public int payType = PAY_TYPE_WECHAT;
    /**
     * Post-incremented once per QQ request, so the first request gets serial "1", the next "2",
     * for the lifetime of this builder.
     */
    private int serialCounter = 1;
    /**
     * Set from every order passed to startPay; queryOrderStatus refuses to query while it is
     * empty.
     */
    private String orderId;

    public PayCallback callback;
    public Product selectedProduct;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case ALI_PAY_FLAG: {
                    // msg.obj is the map that payV2 returned, so the unchecked cast matches what
                    // payWithAlipay sends.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parse();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        handlePaySuccess(PayBuilder.this);
                        // Returning here keeps a success from also reaching the failure call
                        // below.
                        return;
                    }

                    // 判断resultStatus 为 "6001" 则代表用户取消支付
                    if (TextUtils.equals(resultStatus, "6001")) {
                        handlePayCancel(PayBuilder.this);
                        return;
                    }
                    // Every status other than 9000 and 6001, including a null status, is treated
                    // as a failure; TextUtils.equals compares null without throwing.
                    handlePayFailed(PayBuilder.this);
                    break;
                }
                case ALI_AUTH_FLAG: {
                    // Authorization succeeds only when both the status and the result code match;
                    // either way the result object is appended to the text shown in an alert.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        showMessage(getActivity(), getString(R.string.auth_success) + authResult);
                        return;
                    }
                    // 其他状态值则为授权失败
                    showMessage(getActivity(), getString(R.string.auth_failed) + authResult);
                    break;
                }
                default:
                    break;
            }
        }
    };
    public PayBuilder(Context context) {
        super(context);

        // 注册 EventBus
        EventBus.getDefault().register(this);

        WallpaperLogger.info(TAG, "PayBuilder");
        try {
            // 获取 AppId 并初始化 WXAPI
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns a missing key into the text "null" rather than throwing.
            String appId = String.valueOf(appInfo.metaData.get("WX_APPID"));
            this.wxApi = WXAPIFactory.createWXAPI(context, appId);
            this.wxApi.registerApp(appId);

            // 初始化 QQ Api
            this.qqApi = OpenApiFactory.getInstance(context, String.valueOf(appInfo.metaData.get("QQ_APPID")));
        } catch ( PackageManager.NameNotFoundException exception) {
            WallpaperLogger.error(TAG, "PayBuilder: " + exception.getMessage());
        }
    }

    /**
     * Returns -1 when no product is selected; the value is sent in PayResultEvent after a
     * confirmed payment.
     */
    private int getProductType() {
        return selectedProduct == null ? -1 : selectedProduct.getProductType();
    }

    /**
     * 通过支付宝完成支付
     */
    private void payWithAlipay(String orderInfo) {
        // payV2 blocks until the payment finishes, so this method must run off the main thread;
        // startPay runs it on an executor.
        PayTask alipay = new PayTask(getActivity());
        /**
         * 调用 payV2 进行支付
         */
        Map<String, String> result = alipay.payV2(orderInfo, true);
        Message msg = new Message();
        msg.what = ALI_PAY_FLAG;
        msg.obj = result;
        // Hands the result map to the main-thread handler, which maps the status to success,
        // cancel or failure.
        handler.sendMessage(msg);
    }

    /**
     * These static helpers only forward to the instance methods, letting the handler reach them
     * through PayBuilder.this.
     */
    private static void handlePaySuccess(PayBuilder payBuilder) {
        payBuilder.queryOrderStatus();
    }

    private static void handlePayCancel(PayBuilder payBuilder) {
        payBuilder.handleCancel();
    }

    private static void handlePayFailed(PayBuilder payBuilder) {
        payBuilder.handleFailure();
    }

    /**
     * Cleanup attached in show(): stops EventBus delivery and removes queued Alipay messages so no
     * late result acts on a dismissed dialog.
     */
    private void onDialogDismiss(BaseDialog dialog) {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }
    // 设置回调
    public PayBuilder setCallback(PayBuilder.PayCallback payCallback) {
        callback = payCallback;
        return this;
    }
    /*** 支付回调接口 ***/
    public interface PayCallback {
        /** 支付完成 */
        void onComplete();
        /** 支付失败 */
        void onFailed();
        /** 支付取消 */
        void cancel();

    }

    /**
     * 订单查询
     */
    private void queryOrderStatus() {
        // The success event is logged before the server confirms; the order state result comes
        // back later through the PayListener methods.
        Context context = getContext();
        Analytics.onEvent(context, "event_id_pay_success_app");
        // orderId is empty when no order has gone through startPay, so there is nothing to query.
        if (TextUtils.isEmpty(orderId)) {
            showToast(R.string.order_number_is_empty);
            return;
        }
        // A SoftReference lets the garbage collector reclaim the builder under memory pressure
        // while the query is pending.
        SoftReference<PayBuilder> payBuilderSoftReference = new SoftReference<>(PayBuilder.this);
        OrderClient orderClient = new OrderClient();
        orderClient.query(context, payBuilderSoftReference, payType, orderId);
    }

    // 取消支付
    private void handleCancel() {
        // The callback is optional; the toast and analytics event run either way.
        if (callback != null) {
            callback.cancel();
        }
        showToast(R.string.cancel_payment);
        Analytics.onEvent(getContext(), "event_id_pay_cancel");
    }

    // 支付失败
    private void handleFailure() {
        if (callback != null) {
            callback.onFailed();
        }
        showToast(R.string.pay_failed);
        Analytics.onEvent(getContext(), "event_id_pay_failed_app");
    }

    // 支付展示的文字信息
    public void showMessage(CharSequence message) {
        // The public overload shows a toast, while the private static overload taking a Context
        // shows an alert dialog instead.
        ToastUtils.show(message);
    }

    private static void showMessage(Context context, String message) {
        showAlert(context, message);
    }

    private static void showAlert(Context context, String message) {
        // A null context skips the alert without error.
        if (context == null) return;
        new AlertDialog.Builder(context).setPositiveButton(R.string.common_confirm, null).setMessage(message).show();
    }

    /**
     * Builds the query string in fixed key order with pubAcc always empty, for example
     * "appId=A&bargainorId=B&nonce=N&pubAcc=&tokenId=T", then signs it with HMAC-SHA1 keyed by the
     * QQ_APPKEY meta-data value plus "&". The Base64 digest replaces api.sig; if any step throws,
     * the error is logged and api.sig keeps the sign set from the order.
     */
    private void signPayApi(PayApi api) {
        StringBuilder builder = new StringBuilder();
        builder.append("appId=").append(api.appId);
        builder.append("&bargainorId=").append(api.bargainorId);
        builder.append("&nonce=").append(api.nonce);
        builder.append("&pubAcc=").append("");
        builder.append("&tokenId=").append(api.tokenId);
        try {
            Context context = getContext();
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // 获取签名
            String sig = appInfo.metaData.get("QQ_APPKEY") + "&";
            // 签名
            byte[] signBytes = sig.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec key = new SecretKeySpec(signBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            // 完成 Mac 操作
            byte[] rawHmac = mac.doFinal(builder.toString().getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the encoded signature on a single line with no trailing newline.
            api.sig = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
            api.sigType = "HMAC-SHA1";
        } catch (Exception exception) {
            WallpaperLogger.error(TAG, "signApi: " + exception.getMessage());
        }
    }

    //  支付逻辑
    @Override
    public void startPay(OrderBean orderBean) {
        if (orderBean == null) {
            return;
        }
        // Stored before dispatch so that a later success from any route queries this order.
        orderId = orderBean.getOrderId();
        String alipayParam = orderBean.getOrderString();
        // 支付宝支付参数为空说明为微信或其他支付类型
        final Context context = getContext();
        if (TextUtils.isEmpty(alipayParam)) {
            // 如果微信支付参数为空，则为 QQ 支付
            if (TextUtils.isEmpty(orderBean.getPackageValue())) {
                // QQ 支付
                PayApi api = new PayApi();
                api.appId = orderBean.getAppId();
                api.bargainorId = orderBean.getPartnerId();
                api.callbackScheme = "qwallet101732831";
                // The nonce is in milliseconds while timeStamp below is in seconds, so 1234567 ms
                // gives a nonce of "1234567" and a timeStamp of 1234.
                api.nonce = String.valueOf(System.currentTimeMillis());
                api.pubAcc = "";
                api.pubAccHint = "";
                // 流水号
                api.serialNumber = "" + this.serialCounter++;
                // Provisional; signPayApi replaces it with the locally computed signature when
                // signing succeeds.
                api.sig = orderBean.getSign();
                api.sigType = "HMAC-SHA1";
                api.timeStamp = System.currentTimeMillis() / 1000;
                api.tokenId = orderBean.getTokenId();
                signPayApi(api);
                // If checkParams fails or the QQ API is missing, nothing is sent and no pay type
                // event is logged.
                if (api.checkParams()) {
                    if (qqApi == null) return;
                    qqApi.execApi(api);
                    Analytics.onEventWithValue(context, "event_id_pay_type", getString(R.string.qq_payment));
                }
            } else {
                if (wxApi == null) {
                    return;
                }
                PayReq req = new PayReq();
                req.appId = orderBean.getAppId();
                req.partnerId = orderBean.getPartnerId();
                // The WeChat prepay id is read from the order's tokenId field, the same field QQ
                // uses as tokenId.
                req.prepayId = orderBean.getTokenId();
                req.packageValue = orderBean.getPackageValue();
                req.nonceStr = orderBean.getNonceStr();
                req.timeStamp = String.valueOf(orderBean.getTimeStamp());
                req.sign = orderBean.getSign();
                this.wxApi.sendReq(req);
                Analytics.onEventWithValue(context, "event_id_pay_type", getString(R.string.we_chat_payment));
            }
        } else {
            // Runs on a new cached thread pool because payV2 blocks; the result returns to the
            // main thread through the handler.
            Runnable payRunnable = () -> payWithAlipay(alipayParam);
            // 启动线程调用支付
            Executors.newCachedThreadPool().execute(payRunnable);
            // Logged as soon as the task is queued, before any payment result exists.
            Analytics.onEventWithValue(context, "event_id_pay_type", getString(R.string.ali_payment));
        }
    }

    /**
     * Called with the server's order state; onComplete fires for every state, then the pay result
     * is fetched again. Only state 9 shows the success dialog and logs the server success event;
     * every other state logs server failure.
     */
    @Override
    public void onPayStateChanged(PayStateBean payStateBean) {
        if (callback != null) {
            callback.onComplete();
        }
        Context context = getContext();
        new OrderService().fetchPayResult(context, null);
        if (payStateBean.getState() == 9) {
            MessageDialog.Builder builder = (MessageDialog.Builder) new MessageDialog.Builder(getActivity())
                    .setTitle(R.string.pay_success)
                    .setMessage(R.string.enjoy_it)
                    .setTextColor(R.id.tv_message_message, Color.parseColor("#888888"))
                    .setConfirm(R.string.close)
                    .setCancel("");
            builder.setListener(new MessageDialog.Listener() {
                @Override
                public void onConfirm(BaseDialog dialog) {
                    // Confirming closes the dialog returned by create(), then posts PayResultEvent
                    // carrying the product type, or -1 when none is selected.
                    BaseDialog payDialog = create();
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                    EventBus.getDefault().post(new PayResultEvent(PayBuilder.this.getProductType()));
                }

                @Override
                public void onCancel(BaseDialog dialog) {
                    MessageDialog.Listener.super.onCancel(dialog);
                }
            }).show();
            Analytics.onEvent(context, "event_id_pay_success_server");
            return;
        }
        Analytics.onEvent(context, "event_id_pay_failed_server");
    }

    @Override
    public void onPayError(Exception exception) {
        // Shows the exception message as a toast.
        showMessage(exception.getMessage());
    }

    @Override
    public void show() {
        BaseDialog dialog = create();
        // The dismiss listener is added before showing, so cleanup runs for every way the dialog
        // is closed.
        dialog.addOnDismissListener(this::onDialogDismiss);
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent event) {
        if (event.getType() == 5) {
            int code = event.getCode();
            if (code == 0) {
                // 调用支付成功接口
                queryOrderStatus();
            } else if (code == -3) {
                handleFailure();
            } else if (code == -2) {
                handleCancel();
            }
        } else if (event.getType() == 2009) {
            int code = event.getCode();
            if (code == 0) {
                queryOrderStatus();
            } else if (code == -1) {
                handleCancel();
            } else {
                handleFailure();
            }
        }
    }

    /**
     * Checks that the chosen payment app is installed and, for WeChat and QQ, supports payment,
     * then requires a channel and a selected product. It builds one OrderItem per product id, all
     * sharing the product type, serializes the request with Gson and submits it. For example, ids
     * {3, 7} with type 21 give items (3, 21) and (7, 21) and log the voice pack order event.
     */
    public void pay(Context context) {
        switch (payType) {
            case PAY_TYPE_ALIPAY:
                if (!
                        AppUtils.isAppInstalled(context, "com.eg.android.AlipayGphone")) {
                    showToast(com.fenvero.tools.R.string.please_install_alipay);
                    return;
                }
                break;
            case PAY_TYPE_WECHAT:
                if (!AppUtils.isAppInstalled(context, "com.tencent.mm")) {
                    showToast(com.fenvero.shortcut.R.string.please_install_wechat);
                    return;
                } else {
                    // 检测当前微信版本是否支持支付
                    boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
                    if (!isPaySupported) {
                        showToast(R.string.we_chat_not_support_payment);
                        return;
                    }
                }
                break;
            case PAY_TYPE_QQ:
                if (!AppUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                    showToast(com.fenvero.tools.R.string.please_install_qq);
                    return;
                } else if (!qqApi.isMobileQQSupportApi("pay")) {
                    // 不支持 QQ 支付
                    showToast(R.string.qq_not_support_payment);
                    return;
                }
                break;
            default:
                // 未设置支付方式
                showToast(R.string.select_mode_of_payment);
                return;
        }
        String channel = ChannelUtils.getChannel(context);
        // An empty channel is reported to the user as the network being unavailable.
        if (TextUtils.isEmpty(channel)) {
            showToast(R.string.common_network_unavailable);
            return;
        }
        if (selectedProduct == null) {
            showMessage("请选择商品");
            return;
        }
        int[] productIds = selectedProduct.getProductIds();
        // A null id array stops silently with no order and no event.
        if (productIds == null) {
            return;
        }
        int productType = selectedProduct.getProductType();
        List<OrderRequest.OrderItem> orderItems = new ArrayList<>();
        for (int productId : productIds) {
            OrderRequest.OrderItem orderItem = new OrderRequest.OrderItem();
            orderItem.setProductId(productId);
            orderItem.setProductType(productType);
            orderItems.add(orderItem);
        }
        OrderRequest bean = new OrderRequest(UserUtils.getUserId(context),
                payType, channel, orderItems);
        String orderRequest = new Gson().toJson(bean);
        // 提交订单信息
        SoftReference<PayBuilder> payBuilderSoftReference = new SoftReference<>(PayBuilder.this);
        OrderClient orderClient = new OrderClient();
        // The order result comes back through PayListener; startPay then dispatches the returned
        // order.
        orderClient.submitOrder(context, payBuilderSoftReference, orderRequest);
        // The analytics event depends only on product type: 22 and 21 have their own events, and
        // every other type is logged as a VIP order.
        if (productType == 22) {
            Analytics.onEvent(context, "event_id_pay_voice_order");
        } else if (productType == 21) {
            Analytics.onEvent(context, "event_id_pay_voice_pack_order");
        } else {
            Analytics.onEvent(context, "event_id_pay_vip_order");
        }
    }

    public void showToast(@StringRes int id) {
        ToastUtils.show(id);
    }

}
