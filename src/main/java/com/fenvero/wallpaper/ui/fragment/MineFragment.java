/*
 * Drives the "mine" screen: a login card, notification and animation switches, a four-column
 * settings grid and an ad pager that rotates its pages. initView binds the views and listeners,
 * and initData then dereferences those fields, so initView must run first. initData styles the
 * labels, restores a saved login from prefs and fills the pager: first with own ads read from
 * MMKV, then with one native ad from the mediation loader. The login card switches between two
 * sets of views: onLoginInfoSaved shows the profile views, and clearLoginState resets the token,
 * shows the login prompt and posts LoginEvent(false). Sign-out only clears local state, while
 * logoff sends a request whose reply LogoffCallback handles through the static bridges.
 */
package com.fenvero.wallpaper.ui.fragment;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.hjq.base.BaseDialog;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.SwitchButton;
import com.fenvero.ads.pangle.loader.TTMediationNativeAdLoader;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.ui.activity.AboutActivity;
import com.fenvero.wallpaper.ui.activity.FeedbackActivity;
import com.fenvero.wallpaper.ui.activity.HomeActivity;
import com.fenvero.wallpaper.ui.activity.WebActivity;
import com.fenvero.wallpaper.ui.adapter.AdPagerAdapter;
import com.fenvero.wallpaper.ui.adapter.SettingsAdapter;
import com.tencent.mmkv.MMKV;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import app.lifecycle.ViewListener;
import app.config2.click.SingleClick;
import base.core.app.cache.NumberFormatter;
import base.core.app.data.api.LogoffRequest;
import common.app.module.http.model.OwnAd;
import app.core.common.http.bean.UserInfo;
import app.core.common.http.bean.RequestParams;
import d.common.core.image.loader.ImageLoader;
import app.core.common.event.Analytics;
import app.core.common.event.LoginEvent;
import base.core.app.event.RefreshEvent;
import app.config2.info.AppInfo;
import base.core.app.jump.JumpUtils;
import app.pay.dialog.MessageDialog;
import base.core.push.notify.PushManager;
import base.core.utils.AnimHelper;
import base.core.utils.DeviceInfo;
import app.util.common.ListUtils;
import base.core.utils.PackageUtils;
import d.common.util.screen.DisplayUtils2;
import core.app.util.permission.NotificationPermissionHelper;
import app.util.common.prefs.PrefsUtils;
import base.core.utils.store.LoginStore;
import base.core.utils.store.NotificationSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public final class MineFragment
        extends LoginFragment {

    /**
     * One loader per fragment; loadNativeAd uses it to fetch the native ad that either joins the
     * own-ad pager or replaces the container's contents.
     */
    private final TTMediationNativeAdLoader adLoader = new TTMediationNativeAdLoader();
    /**
     * Pages of the ad ViewPager. The same list instance is handed to AdPagerAdapter, so adding
     * here and then notifying the adapter updates the pager. Its size is also the modulus of the
     * rotation timer.
     */
    private final List<View> adViews = new ArrayList<>();

    private TextView loginTextView;
    private SettingBar notificationBar;
    private SwitchButton notificationSwitch;
    private ImageView adCloseButton;
    private SettingBar animEffectBar;
    private SwitchButton animEffectSwitch;
    private SettingsAdapter settingsAdapter;
    private ViewGroup adContainer;
    private ViewPager adViewPager;

    /**
     * Named MMKV store whose "appAd" key holds the JSON array of own ads read by loadAppAds.
     */
    private final MMKV appInfoStore = MMKV.mmkvWithID("appInfo");

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    // 供内部类和回调访问
    public static boolean hasRemainingAdsOf(MineFragment fragment) {
        return fragment.hasRemainingAds();
    }

    public static ViewPager getAdViewPager(MineFragment fragment) {
        return fragment.adViewPager;
    }

    public static void addAdToPager(MineFragment fragment, View view, ViewPager pager) {
        fragment.addAdView(view, pager);
    }

    public static ViewGroup getAdContainer(MineFragment fragment) {
        return fragment.adContainer;
    }

    public static List<View> getAdViews(MineFragment fragment) {
        return fragment.adViews;
    }

    public static ImageView getAdCloseButton(MineFragment fragment) {
        return fragment.adCloseButton;
    }

    public static SwitchButton getNotificationSwitch(MineFragment fragment) {
        return fragment.notificationSwitch;
    }

    /**
     * LogoffCallback calls this after a successful logoff, so the account removal on the server
     * also clears the local token and views.
     */
    public static void resetLoginStateOf(MineFragment fragment, Context context) {
        fragment.clearLoginState(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    public boolean allowsGuest() {
        return true;
    }

// --------------------
    // EventBus 与刷新
// --------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate pairs with unregistering in onDestroy, so a RefreshEvent reaches
        // the fragment for its whole life, including while it is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests started with EasyHttp.post(this), such as the logoff request, so their
        // callbacks don't run against a destroyed fragment.
        EasyHttp.cancel(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent refreshEvent) {
        // Main-thread delivery is needed because updateVipVisibility changes view visibility.
        updateVipVisibility();
    }

// --------------------
    // 生命周期
// --------------------

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();
        if (context == null) return;

        // 更新登录按钮状态
        if (loginTextView != null && LoginStore.isLoggedIn(context)) {
            // Reloads the profile only while the login prompt is still visible, which happens when
            // a login finished after initData ran. Once the profile views are shown, resuming does
            // nothing here.
            if (loginTextView.getVisibility() == View.VISIBLE) restoreLoginState(context);
        }
    }

// --------------------
    // 初始化
// --------------------

    @Override
    public void initData() {
        // 高亮间距底部提示 （通知栏、动态效果）
        String notificationBarTips = getString(R.string.mine_mine_notification_bar);
        // The first line keeps the bar's normal style; only the hint appended after the newline is
        // shrunk and recoloured.
        SpannableString notificationBarSpannableString = createHighlightedText(
                notificationBarTips, notificationBarTips + "\n" +
                        getString(R.string.mine_avoid_software_being_closed)
        );
        notificationBar.setLeftText(notificationBarSpannableString);

        String animEffectBarTips = getString(R.string.mine_anim_effect_bar);
        SpannableString animEffectBarSpannableString = createHighlightedText(
                animEffectBarTips, animEffectBarTips + "\n" +
                        getString(R.string.mine_anim_effect_show_control)
        );
        animEffectBar.setLeftText(animEffectBarSpannableString);

        // 设置开关颜色
        int color = Color.parseColor("#FF71A8");
        notificationSwitch.setColor(color, color);
        animEffectSwitch.setColor(color, color);

        // 更新登录状态
        Context context = getContext();
        if (context == null) return;
        // The profile views are filled only from the saved JSON; a logged-out user keeps the
        // layout's default views.
        if (LoginStore.isLoggedIn(context)) restoreLoginState(context);

        // 更新消息通知开关
        if (NotificationPermissionHelper.isGranted(context)) {
            boolean enabled = NotificationSettings.isNotificationBarEnabled(context);
            notificationSwitch.setChecked(enabled);
        } else {
            notificationSwitch.setChecked(false);
        }

        // 设置广告
        setupAds();

    }

    @Override
    public void initView() {
        loginTextView = findViewById(R.id.tv_mine_login);

        notificationBar = findViewById(R.id.sb_mine_notification_bar);
        notificationSwitch = findViewById(R.id.sb_mine_notification_bar_switch);

        animEffectBar = findViewById(R.id.sb_mine_anim_effect_bar);
        animEffectSwitch = findViewById(R.id.sb_mine_anim_effect_bar_switch);

        adContainer = findViewById(R.id.cv_ad);
        adViewPager = findViewById(R.id.vp_ad);
        adCloseButton = findViewById(R.id.iv_ad_close);

        // onCheckedChanged also checks the button id, so only changes to this switch are acted on.
        notificationSwitch.setOnCheckedChangeListener(this::onCheckedChanged);

        setOnClickListener(
                R.id.iv_mine_avatar,
                R.id.tv_mine_login,
                R.id.iv_mine_tutorials,
                R.id.btn_mine_sign_out,
                R.id.tv_mine_logoff_account
        );

        RecyclerView recyclerView = findViewById(R.id.rv_settings);
        // Item animations are off, so refresh() redraws the grid without change animations.
        recyclerView.setItemAnimator(null);

        Context context = getContext();
        if (context == null) return;

        settingsAdapter = new SettingsAdapter(context);
        settingsAdapter.setOnItemClickListener(this::onItemClick);

        // Four columns, with scrolling disabled in both directions so the grid never scrolls on
        // its own.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4){
            @Override public boolean canScrollHorizontally() { return false; }
            @Override public boolean canScrollVertically() { return false; }
        });
        recyclerView.setAdapter(settingsAdapter);
        // refresh() fills the adapter; onItemClick maps a position back to an item through
        // getItem.
        settingsAdapter.refresh();
    }

// --------------------
    // 事件回调
// --------------------

    // 通知栏按钮
    public void onCheckedChanged(SwitchButton button, boolean checked) {
        Context context = requireContext();

        // 推送 “通知栏”
        if (button.getId() == R.id.sb_mine_notification_bar_switch) {
            // 判断有没有开启权限
            if (NotificationPermissionHelper.isGranted(context)) {
                // 保存开关状态
                NotificationSettings.setNotificationBarEnabled(context, checked);
                // 显示或者关闭本地推送通知
                PushManager.updateNotification(context);
            } else {
                // Turning the switch on without permission asks first. Turning it off in that
                // state calls nothing. On Cancel the switch flips back off; on Confirm the
                // permission request starts, and onActivityResult handles its outcome.
                if (checked) {
                    // The dialog can't be cancelled, so the user must press one of its two
                    // buttons. That prevents the switch from staying on with neither a permission
                    // nor a request.
                    new MessageDialog.Builder(getActivity())
                            .setTitle(R.string.permission_request)
                            .setMessage(R.string.permission_request_of_notification)
                            .setTextColor(R.id.tv_message_message, Color.parseColor("#888888"))
                            .setListener(new MessageDialog.OnListener() {
                                @Override
                                public void onCancel(BaseDialog dialog) {
                                    notificationSwitch.setChecked(false);
                                }

                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    NotificationPermissionHelper.request(getActivity());
                                }
                            })
                            .setCancelable(false)
                            .show();

                }
            }

        }

    }

    // 防止快速点击
    @SingleClick
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        Context context = getContext();
        FragmentActivity activity = getActivity();
        if (context == null || activity == null) {
            return;
        }

        // getItem(position) yields one of the enum constants; constants not listed fall to default
        // and do nothing.
        switch (settingsAdapter.getItem(position)) {
            case QQ:
                JumpUtils.joinQqGroup(activity, AppInfo.getQqGroupKey());
                Analytics.onEvent(context, "event_id_join_qq_group");
                break;
            case TIKTOK:
                JumpUtils.openTikTok(activity);
                Analytics.onEvent(context, "event_id_go_tik_tok");
                break;
            case KWAI:
                JumpUtils.openKwai(activity);
                Analytics.onEvent(context, "event_id_go_kwai");
                break;
            case SINA:
                JumpUtils.openSina(activity);
                Analytics.onEvent(context, "event_id_go_sina");
                break;

            case FEEDBACK:
                startActivity(FeedbackActivity.class);
                Analytics.onEvent(context, "event_id_go_feedback_ui");
                break;
            case UPDATE:
                // Requires the host to be HomeActivity, otherwise the cast throws
                // ClassCastException.
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (homeActivity == null) return;
                homeActivity.update(false);
                Analytics.onEvent(context, "event_id_update");
                break;
            case CLEAR:
                // clear cache
                ImageLoader.get(context).clearMemory();
                new Thread(() -> clearCache(context)).start();
                Analytics.onEvent(context, "event_id_clear_cache");
                break;
            case PRAISE:
                JumpUtils.openAppMarket(context, context.getPackageName());
                Analytics.onEvent(context, "event_id_go_five_star_praise");
                break;
            case AGREEMENT:
                openWebPage(activity, AppInfo.getUserAgreementUrl(), R.string.mine_user_agreement);
                Analytics.onEvent(context, "event_id_go_user_agreement_ui");
                break;
            case POLICY:
                openWebPage(activity, AppInfo.getPrivacyPolicyUrl(), R.string.mine_privacy_policy);
                Analytics.onEvent(context, "event_id_go_privacy_policy_ui");
                break;
            case ABOUT:
                startActivity(AboutActivity.class);
                Analytics.onEvent(context, "event_id_go_about_ui");
                break;
            default:
                break;
        }
    }

    // 防止快速点击
    @SingleClick
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        Context context = getContext();
        FragmentActivity activity = getActivity();
        if (context == null || activity == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_mine_avatar:
            case R.id.tv_mine_login:
                // Both the avatar and the login text open the login dialog. After login,
                // onLoginInfoSaved removes the avatar's listener and hides the login text, so this
                // branch fires only while logged out.
                showLoginDialog();
                Analytics.onEvent(context, "event_id_login");
                break;
            case R.id.iv_mine_tutorials:
                openWebPage(activity, AppInfo.getTutorialUrl(), R.string.mine_tutorial_center);
                Analytics.onEvent(context, "event_id_go_tutorials_ui");
                break;
            case R.id.btn_mine_sign_out:
                // Sign-out clears local state only after confirmation and sends no request to the
                // server.
                new MessageDialog.Builder(getActivity())
                        .setTitle(R.string.tips)
                        .setMessage(R.string.logout_confirmation)
                        .setTextColor(R.id.tv_message_message, Color.parseColor("#888888"))
                        .setListener(new MessageDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                MineFragment.this.onLogoutConfirmed(context, dialog);
                            }
                        })
                        .show();

                break;
            case R.id.tv_mine_logoff_account:
                // Unlike sign-out, confirming here sends a request. Local state is cleared only
                // when the server answers with code 0, in LogoffCallback.
                new MessageDialog.Builder(getActivity())
                        .setTitle(R.string.tips)
                        .setMessage(R.string.are_you_sure_you_want_to_logoff_your_account)
                        .setTextColor(R.id.tv_message_message, Color.parseColor("#888888"))
                        .setListener(new MessageDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                MineFragment.this.onLogoffConfirmed(context, dialog);
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

// --------------------
    // 登录回调
// --------------------

    public boolean requiresLogin() {
        return false;
    }

    @Override
    public void onLoginInfoSaved(UserInfo bean) {
        // A null bean leaves the current views unchanged.
        if (bean == null) return;

        // 刷新 “头像”、“昵称”、“ID”
        ImageView imageView = findViewById(R.id.iv_mine_avatar);
        ImageLoader.with(this).load(bean.getAvatar()).into(imageView);
        // Removing the listener stops a logged-in avatar from reopening the login dialog;
        // clearLoginState attaches it again.
        imageView.setOnClickListener(null);

        TextView nickView = findViewById(R.id.tv_mine_nick);
        nickView.setText(bean.getNickname());

        String id = bean.getId();
        // When the ID is empty the ID row keeps its previous text, but showViews below still makes
        // it visible.
        if (!TextUtils.isEmpty(id)) {
            TextView idView = findViewById(R.id.tv_mine_id);
            idView.setText("ID:" + id);
        }

        hideViews(R.id.tv_mine_login);
        showViews(
                R.id.tv_mine_nick,
                R.id.tv_mine_id,
                R.id.btn_mine_sign_out,
                R.id.tv_mine_logoff_account
        );
    }

// --------------------
    // 系统回调
// --------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 在 onResume 之前执行
        NotificationPermissionHelper.handleResult(getAttachActivity(), requestCode, resultCode, data,
                new NotificationPermissionHelper.ResultListener() {
                    // The "on" choice is saved, then the notification is shown.
                    @Override
                    public void onSuccess() {
                        Context context = requireContext();
                        NotificationSettings.setNotificationBarEnabled(context, true);
                        PushManager.updateNotification(context);
                    }

                    @Override
                    public void onFailure() {
                        // Undoes the "on" the user set before the permission request, because the
                        // permission was not granted.
                        notificationSwitch.setChecked(false);
                        toast(R.string.permission_not_allowed);
                    }
                });
    }

// --------------------
    // 工具
// --------------------

    // 清除缓存
    private void clearCache(Context context) {
        // The size is read before clearing, so the toast can report how much was freed.
        String oldSize = NumberFormatter.getCacheSize(context);

        // 清除缓存
        NumberFormatter.clearCache(context);
        // 清除磁盘缓存
        ImageLoader.get(context).clearDiskCache();

        // This runs on a background thread, so the toast is posted back to the UI thread.
        post(() -> showCleanedToast(oldSize));

    }

    private void showCleanedToast(String oldSize) {
        toast(getString(R.string.cleaned_up) + oldSize);
    }

    private void openWebPage(Activity activity, String url, int title) {
        // Passes the page title and address as the "title" and "url" extras.
        startActivity(new Intent(activity, WebActivity.class)
                .putExtra("title", getString(title))
                .putExtra("url", url)
        );
    }

    @NonNull
    private SpannableString createHighlightedText(String firstText, String fullText) {

        SpannableString spannableString = new SpannableString(fullText);
        // Both spans run from the end of firstText to the end of fullText, so firstText must be a
        // prefix of fullText. For example, a 4-character first line in a 10-character string
        // styles characters 4 to 9. The size is 12 dp because the second argument is true.
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), firstText.length(), fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), firstText.length(), fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Reads own ads from MMKV, skips hidden ones and pages the rest. It then requests a native ad
     * whose width is the screen width minus 20 dp on each side; a 1080 px screen at density 3
     * gives 1080 - 2 * 60 = 960 px.
     */
    private void setupAds() {
        Context context = getContext();
        AppActivity activity = getAttachActivity();

        if (context == null || activity == null) return;

        List<OwnAd> ads = loadAppAds();

        for (OwnAd ad : ads) {
            if (ad.getHide() == 1) continue; // 跳过不显示的广告

            // createAdImageView returns null when the fragment is detached or the activity is
            // finishing; addAdView ignores null.
            ImageView adView = createAdImageView(ad, adViewPager);
            addAdView(adView, adViewPager);
        }

        // 广告宽度为屏幕宽度减去左右边距
        int adWidth = DisplayUtils2.screenWidth() - DisplayUtils2.dp2px(20) * 2;

        // 加载广告
        loadNativeAd(activity, adWidth);

    }

    private ImageView createAdImageView(
            OwnAd ad,
            ViewPager adViewPager
    ) {
        Context context = getContext();
        // Returns null when detached, so callers must accept a missing view.
        if (context == null) return null;

        String packageName = ad.getPackageName();
        String imgUrl = ad.getImageUrl();
        String link = ad.getLink();
        String adName = ad.getName();

        ImageView adImageView = new ImageView(context);
        adImageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        FragmentActivity activity = getActivity();
        // No image load is started for a finishing or destroyed activity; the method returns null
        // instead.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return null;

        // The image is first loaded into a custom target to learn its size. The ImageView is
        // filled only after the pager height has been set from the image's aspect ratio.
        ImageLoader.with(context).load(imgUrl).into(new SimpleTarget<Drawable>() {

            private void clearAd(View view) {
                // Closing empties the whole ad container, not just the current page.
                adContainer.removeAllViews();
            }

            private void resizeAndShow(ViewPager viewPager, float ratio, Context context, Drawable resource, ImageView adImageView) {
                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                // The height follows the image's height/width ratio at the pager's measured width.
                // A 600x300 image (ratio 0.5) in a 960 px wide pager gives 480 px.
                params.height = (int) (viewPager.getMeasuredWidth() * ratio);
                viewPager.setLayoutParams(params);
                // Filling the view is deferred to a later message, after the new layout params
                // have been set.
                viewPager.post(() -> showImage(context, resource, adImageView));
            }

            private void showImage(Context context, Drawable resource, ImageView adImageView) {
                FragmentActivity activity = getActivity();
                // The activity can finish between the posted steps, so its state is checked again
                // before loading.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
                ImageLoader.with(context).load(resource).into(adImageView);
                adCloseButton.setVisibility(View.VISIBLE);
                AnimHelper.fadeIn(adCloseButton, 1000, null);

                adCloseButton.setOnClickListener(view -> clearAd(view));
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // 获取图片高宽比
                float intrinsicHeight = resource.getIntrinsicHeight();
                float intrinsicWidth = resource.getIntrinsicWidth();
                // Both dimensions are floats, so the division keeps fractions. A drawable with no
                // intrinsic size reports -1 for each, giving a ratio of 1.
                float ratio = intrinsicHeight / intrinsicWidth;

                // Posted to the pager so that getMeasuredWidth is read after the pager has been
                // measured.
                adViewPager.post(() -> resizeAndShow(adViewPager, ratio, context, resource, adImageView));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
            }
        });

        // The ad's fields were captured above, so a click uses this ad's package, link and name.
        adImageView.setOnClickListener(view -> openAd(context, packageName, link, adName, view));

        return adImageView;
    }

    private void openAd(Context context, String packageName, String link, String adName, View view) {
        Intent intent;
        String action;

        // If the target app is installed, it is opened through the ad's link; otherwise JumpUtils
        // builds an intent from the package name. The event label records which of the two paths
        // was taken.
        if (PackageUtils.isAppInstalled(context, packageName)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            action = getString(R.string.launch_app);
        } else {
            intent = JumpUtils.getJumpIntent(packageName);
            action = getString(R.string.jump_link);
        }
        String deviceInfo = DeviceInfo.getDeviceName(context);
        String eventLabel =  action + " : " + adName + " : " + deviceInfo;
        // Starting the intent can throw when nothing handles it. The exception is caught, and the
        // click event is logged only after a successful start.
        try {
            startActivity(intent);
            Analytics.onEvent(context, "event_id_own_ad_click", getString(R.string.home_nav_me) + " : " + eventLabel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载广告
     */
    private void loadNativeAd(AppCompatActivity activity, int adWidth) {
        adLoader.loadNativeAd(activity, new ViewListener() {
            @Override
            public void onViewChanged(View view, int width, int height) {
                // When any own ad is visible, the native ad view joins the pager; otherwise it
                // replaces whatever the ad container holds.
                if (hasRemainingAdsOf(MineFragment.this)) {
                    MineFragment.addAdToPager(MineFragment.this, view, getAdViewPager(MineFragment.this));
                } else {
                    getAdContainer(MineFragment.this).removeAllViews();
                    getAdContainer(MineFragment.this).addView(view);
                }
            }

            @Override
            public void onViewClicked(View view) {

            }

            @Override
            public void onDismissed() {

            }
        }, adWidth,0, TTMediationNativeAdLoader.ORIENTATION_HORIZONTAL);
    }

    private void logoffAccount(Context context, BaseDialog dialog) {
        // The token goes into the logic JSON, which is also wrapped into basicData. Both values
        // are set as common parameters on EasyConfig rather than on the request itself.
        RequestParams logicRequest = new RequestParams()
                .put("token", LoginStore.getToken(context));
        String jsonLogic = logicRequest.toJson();
        String encryptedLogic = new RequestParams().setLogicData(jsonLogic).buildBasicData(context);
        EasyConfig.getInstance()
                .addParam("basicData", encryptedLogic)
                .addParam("logicData", jsonLogic);
        EasyHttp.post(this)
                .api(new LogoffRequest())
                .request(new LogoffCallback(this, this, context));

    }

    /**
     * Account logoff callback with confirmation listener.
     */
    public void onLogoffConfirmed(Context context, BaseDialog dialog) {
        logoffAccount(context, dialog);
    }

    /**
     * Logout callback with confirmation listener.
     */
    public void onLogoutConfirmed(Context context, BaseDialog dialog) {
        logoutAccount(context, dialog);
    }

    /**
     * Logout the current account.
     */
    private void logoutAccount(Context context, BaseDialog dialog) {
        // Local only: clears the token and the login views without contacting the server.
        clearLoginState(context);
        toast(R.string.mine_logged_out);
        Analytics.onEvent(context, "event_id_login_out");
    }

    private void clearLoginState(Context context) {
        // restoreLoginState is reached only while isLoggedIn is true, so after this the saved
        // profile JSON is no longer shown.
        LoginStore.setToken(context, "");
        LoginStore.setLoggedIn(context, false);

        showLoggedOutViews();

        // 清除头像
        ImageView imageView = findViewById(R.id.iv_mine_avatar);
        imageView.setImageResource(R.mipmap.ic_avatar_default);
        // 恢复头像点击事件
        setOnClickListener(imageView);

        // 更新登录按钮状态
        showViews(R.id.tv_mine_login);
        hideViews(R.id.tv_mine_nick, R.id.tv_mine_id, R.id.btn_mine_sign_out, R.id.tv_mine_logoff_account);

        // Both sign-out and a successful logoff end here, so LoginEvent subscribers learn of
        // either one.
        EventBus.getDefault().post(new LoginEvent(false));

    }

    private void showLoggedOutViews() {
        showViews(R.id.iv_mine_tutorials);
        // Also undoes the VIP swap made by updateVipVisibility.
        hideViews(R.id.iv_mine_vip_sign);
    }

    /** 根据本地保存的登录信息恢复登录状态 */
    private void restoreLoginState(Context context) {
        // 登录状态
        String json = PrefsUtils.getString(context, "user_login_info", "");
        // Without a saved profile there is nothing to restore, even when the logged-in flag is
        // set.
        if (TextUtils.isEmpty(json)) return;

        onLoginInfoSaved(new Gson().fromJson(json, UserInfo.class));
        // 是否 VIP
        updateVipVisibility();
    }

    /** 设置 VIP 标签显示状态 */
    private void updateVipVisibility() {
        Context context = getContext();
        if (context == null) return;

        // Only switches to the VIP views; a non-VIP user keeps what is shown, and clearLoginState
        // reverts the swap.
        if (LoginStore.isVip(context)) {
            hideViews(R.id.iv_mine_tutorials);
            showViews(R.id.iv_mine_vip_sign);
        }

    }

    private void showViews(int... ids) {
        for (int id : ids) {
            // Every id must exist in the current layout, because findViewById returning null makes
            // setVisibility throw.
            findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    private void hideViews(int... ids) {
        for (int id : ids) {
            findViewById(id).setVisibility(View.GONE);
        }
    }

    private List<OwnAd> loadAppAds() {
        // Defaults to an empty JSON array, so a missing key yields an empty list rather than null.
        String appAdJsonStr = appInfoStore.getString("appAd", "[]");
        return new Gson().fromJson(appAdJsonStr, new TypeToken<List<OwnAd>>() {}.getType());
    }

    /**
     * Re-reads the stored list instead of using adViews, so it reports whether any non-hidden own
     * ad is configured. For example, [hide=1, hide=0] gives true, while [hide=1] or [] gives
     * false.
     */
    private boolean hasRemainingAds() {
        List<OwnAd> list = loadAppAds();

        // 删除不显示的广告
        for (int i = list.size() - 1; i >= 0; i--) {
            OwnAd ad = list.get(i);
            if (ad.getHide() == 1) {
                list.remove(ad);
            }
        }

        return !ListUtils.isEmpty(list);
    }

    private void addAdView(View adView, ViewPager adViewPager) {
        if (adView == null || adViewPager == null) return;

        // Duplicate views are skipped, so each page is held once.
        if (!adViews.contains(adView)) adViews.add(adView);

        adViewPager.setOffscreenPageLimit(1);

        // Pages are only ever added, so the size reaches 2 once and the timer starts once per
        // fragment. After 10 s it advances the pager every 6 s and wraps around; with 3 pages,
        // item 2 moves to (2 + 1) % 3 = 0.
        if (adViews.size() == 2) {
            // 开启定时任务，10 秒后开始，每 6 秒切换一次广告
            Timer adSwitchTimer = new Timer();
            adSwitchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer thread. It cancels itself once the activity is
                    // gone or finishing, and it changes the page on the UI thread.
                    Activity activity = getAttachActivity();
                    if (activity == null || activity.isFinishing()) {
                        adSwitchTimer.cancel();
                        return;
                    }

                    int nextItem = (adViewPager.getCurrentItem() + 1) % getAdViews(MineFragment.this).size();
                    activity.runOnUiThread(() -> adViewPager.setCurrentItem(nextItem));

                }
            }, 10000, 6000);

        }

        PagerAdapter adapter = adViewPager.getAdapter();
        // The first page creates the adapter over the shared adViews list; later pages only notify
        // it.
        if (adapter == null) {
            adViewPager.setAdapter(new AdPagerAdapter(adViews));
        } else {
            adapter.notifyDataSetChanged();
        }

    }

}
