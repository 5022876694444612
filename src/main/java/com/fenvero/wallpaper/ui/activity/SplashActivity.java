/*
 * Gates app start on privacy consent, then shows a splash ad or moves on to the home screen.
 * requestStartupData sends two background requests; their decoded JSON is cached in MMKV, and the
 * config values overwrite static ad settings and feature flags. initData either continues at once
 * when consent is already saved or opens the consent dialog chain. Agreeing with the box ticked
 * initializes the SDKs, saves consent and calls showAdOrJump, which tries the ad only when a
 * network is available. The ad and no-network paths end in goToHome, which opens HomeActivity, or
 * only finishes when the intent marks a return from background.
 */
package com.fenvero.wallpaper.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.util.Supplier;

import com.google.gson.Gson;
import com.hjq.base.BaseDialog;
import com.fenvero.ads.pangle.loader.TTMediationSplashAdLoader;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.app.AppApplication;
import com.tencent.mmkv.MMKV;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import app.config.flags.FeatureFlags;
import app.lifecycle.OpenCloseListener;
import app.core.common.event.Analytics;
import app.util.config.ad.AdConfig;
import app.config2.info.AppInfo;
import lib.core.app.http.api.AdApi;
import lib.core.app.http.api.ConfigApi;
import lib.core.app.http.bean.ConfigBean;
import app.util.config.http.model.HttpData;
import common.app.module.manager.AppManager;
import app.pay.dialog.MessageDialog;
import wallpaper.logging.WallpaperLogger;
import app.util.common.ResponseCodec;
import app.core.util.TextUtils2;
import d.common.util.screen.DisplayUtils2;
import lib.core.utils.network.NetworkUtils;
import lib.core.utils.privacy.PrivacyUtils;

import java.lang.reflect.Field;

import okhttp3.Call;

/**
 * 闪屏页
 */
public final class SplashActivity extends AppActivity {
    /**
     * Boolean intent extra. When it is true, the startup requests are skipped and goToHome
     * finishes instead of opening HomeActivity, so the screen underneath comes back.
     */
    public static final String BACKGROUND_RETURN_KEY = "BACKGROUND_RETURN";
    /**
     * MMKV instance ID under which the startup payloads are stored; the two keys below name the
     * entries inside it.
     */
    public static final String APP_INFO_KEY = "appInfo";
    public static final String APP_AD_KEY = "appAd";
    public static final String APP_CONFIG_KEY = "appConfig";
    public static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Its clicked state decides, in onClosed and onRestart, when the activity leaves for home.
     */
    public  TTMediationSplashAdLoader adLoader = new TTMediationSplashAdLoader();
    /**
     * Mirrors the checkbox of the dialog shown and starts false with each dialog, so agreeing
     * without ticking only shows a toast and keeps the dialog open.
     */
    private boolean agreed;
    /**
     * Holds the raw decoded JSON of the ad and config responses; the two request callbacks below
     * are the only writers shown.
     */
    private final MMKV kvStorage = MMKV.mmkvWithID(APP_INFO_KEY);

    /**
     * 创建可点击的Spannable
     */
    private SpannableString buildAgreementText() {
        // Both titles must appear inside the agreement sentence. indexOf gives -1 for a missing
        // one, and setSpan rejects a negative start. Only the first occurrence of each title is
        // linked.
        String tipsBrief = getString(R.string.tips_brief_description_of_agreement);
        String userAgreement = getString(R.string.mine_user_agreement);
        String policy = getString(R.string.mine_privacy_policy);
        // Built from the same string as tipsBrief, so the indexes found in tipsBrief are valid for
        // the span text.
        SpannableString spannableString = new SpannableString(getString(R.string.tips_brief_description_of_agreement));
        int agreementStart = tipsBrief.indexOf(userAgreement);
        int agreementLength = userAgreement.length();
        // For the sentence "Please read User Agreement and Privacy Policy" and the title "User
        // Agreement", start is 12, length 14 and end 26, which as an exclusive end covers exactly
        // the title.
        int agreementEnd = agreementStart + agreementLength;
        setClickableLink(spannableString, AppInfo::getUserAgreementUrl, R.string.mine_user_agreement, agreementStart, agreementEnd);


        int policyStart = tipsBrief.indexOf(policy);
        int policyLength = policy.length();
        int policyEnd = policyStart + policyLength;
        setClickableLink(spannableString, AppInfo::getPrivacyPolicyUrl, R.string.mine_privacy_policy, policyStart, policyEnd);

        return spannableString;
    }

    private void showAdOrJump() {
        // Without a network the ad is not attempted, and home opens after the fixed one-second
        // delay.
        if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            loadSplashAd();
        } else {
            goToHomeDelayed();
        }
    }

    private void openWebActivity(String url, int titleRes) {
        // Uses the "title" and "url" extras that WebActivity reads; it shows nothing when either
        // one is empty.
        startActivity(new Intent(this, WebActivity.class).putExtra("title", getString(titleRes))
                .putExtra("url", url));
    }

    private void loadSplashAd() {
        // fl_ad is the container in the splash layout that the ad loader draws into.
        ViewGroup viewGroup = findViewById(R.id.fl_ad);
        showSplashAd(viewGroup);
    }

    private void onAgreeCheckChanged(CompoundButton button, boolean isChecked) {
        // Called by the dialog checkbox on each toggle; onAgreed reads the last value.
        agreed = isChecked;
    }

    private void showSplashAd(@NonNull ViewGroup viewGroup) {
        adLoader.loadSplashAd(this, viewGroup, new OpenCloseListener() {
            @Override
            public void onOpened() {
                // Once the ad is on screen, home opens one second later; this check stops a late
                // callback from posting onto a destroyed activity.
                if (isActivityDestroyed()) {
                    return;
                }
                goToHomeDelayed();
            }

            @Override
            public void onClosed() {
                // A click takes the user to the ad's target, so home waits for onRestart when they
                // return; a close without a click opens home at once.
                if (!adLoader.isAdClicked() && !isActivityDestroyed()) goToHome();
            }
        });
    }

    private void showProtocolDialog(
            @StringRes int hintRes, @StringRes int cancelHintRes,
            MessageDialog.OnListener listener) {
        agreed = false;
        // The dialog is neither cancelable nor auto-dismissing, so it only closes when a listener
        // callback dismisses it. The link movement method is what lets the ClickableSpans in the
        // message respond to taps.
        new MessageDialog.Builder(getActivity())
                .setTitle(hintRes)
                .setMessage(buildAgreementText())
                .setTextColor(R.id.tv_message_message, Color.parseColor("#333333"))
                .setViewMovementMethod(R.id.tv_message_message, LinkMovementMethod.getInstance())
                .setViewVisibility(R.id.tv_message_message, View.VISIBLE)
                .setViewGravity(R.id.tv_message_message, Gravity.START)
                .setConfirm(R.string.tips_agree)
                .setCancel(cancelHintRes)
                .setCancelable(false)
                .setListener(listener)
                .setAutoDismiss(false)
                .setCheckBox(0, this::onAgreeCheckChanged)
                .show();
    }

    /**
     * The dialog is dismissed first. The SDKs are initialized only after the tick is confirmed.
     * The agreement is then saved so initData skips the dialogs on later launches, and only after
     * that does startup continue. Every shown caller passes true for notFromWelcome.
     */
    private void onAgreed(boolean notFromWelcome, String eventCode, BaseDialog dialog) {
        if (agreed) {
            WallpaperLogger.info(TAG, "已经勾选选框");
            dialog.dismiss();
            Application application = getApplication();
            AppApplication.initSdk(application);
            PrivacyUtils.saveAgreement(application, notFromWelcome);
            Analytics.onEvent(application, eventCode);
            showAdOrJump();
        } else {
            WallpaperLogger.info(TAG, "没有勾选选框");
            // The dialog stays open because auto-dismiss is off, so the user can tick the box and
            // press agree again.
            toast(R.string.tips_please_tick_the_box_first);
        }
    }

    /**
     * 获取应用的上一个 Activity 的包名
     * 返回：Activity 的包名或者为 null
     */
    @Nullable
    private String getReferrerPackage() {
        // Reads the private mReferrer field of Activity by reflection. A failed lookup is printed
        // and null is returned.
        String referrer = null;
        Class<?> activityClass;
        try {
            activityClass = Class.forName("android.app.Activity"); // 获取 Activity 类
            Field refererField = activityClass.getDeclaredField("mReferrer");
            refererField.setAccessible(true);

            referrer = (String) refererField.get(this);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return referrer;
    }

    /** The url is read on the tap: the first dialog opens before the server's settings arrive. */
    private void setClickableLink(SpannableString spannableString, Supplier<String> url, @StringRes int titleRes, int startIndex, int endIndex) {
        // 1. 设置可点击的链接，点击时由应用自己打开网页
        // 2. 设置无下划线，默认格式的超链接含下划线
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWebPageFromSplash(SplashActivity.this, url.get(), titleRes);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.RED),
                startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void requestStartupData() {
        // A return from background skips both requests, leaving the cached entries and static
        // settings as they were.
        if (getIntent().getBooleanExtra(BACKGROUND_RETURN_KEY, false)) {
            return;
        }
        // The ad and config requests run in parallel and write separate keys, so they can finish
        // in either order.
        EasyHttp.post(this)
                .api(new AdApi())
                .request(new HttpCallback<HttpData<String>>(this) {
                    @Override
                    public void onSucceed(HttpData<String> result) {
                        if (result == null) {
                            return;
                        }
                        // The payload arrives encoded in the data field and is decoded before
                        // storage; an empty result leaves the previous cached entry untouched.
                        String json = ResponseCodec.decode(result.getData());
                        if (TextUtils2.isEmpty(json)) {
                            return;
                        }
                        kvStorage.putString(APP_AD_KEY, json);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onStart(Call call) {
                        super.onStart(call);
                    }
                });
        EasyHttp.post(this)
                .api(new ConfigApi())
                .request(new HttpCallback<HttpData<String>>(this) {

                    @Override
                    public void onSucceed(HttpData<String> result) {
                        if (result == null) {
                            return;
                        }
                        String json = ResponseCodec.decode(result.getData());
                        WallpaperLogger.debug(TAG, "queryConfig: json = " + json);
                        if (TextUtils2.isEmpty(json)) {
                            return;
                        }
                        // The JSON is stored only after it parses into a non-null ConfigBean;
                        // malformed JSON makes Gson throw here, before anything is stored.
                        ConfigBean config = new Gson().fromJson(json, ConfigBean.class);
                        if (config == null) {
                            return;
                        }
                        kvStorage.putString(APP_CONFIG_KEY, json);

                        // Each server value replaces its static only when present. A config
                        // without adInterval keeps the current AD_INTERVAL, while adCount 3 sets
                        // adCount to 3.
                        Integer adInterval = config.getAdInterval();
                        AdConfig.AD_INTERVAL = adInterval == null ? AdConfig.AD_INTERVAL : adInterval;
                        Integer adCount = config.getAdCount();
                        AdConfig.adCount = adCount == null ? AdConfig.adCount : adCount;
                        // The five numbered toggles map in order onto the five flags; a null
                        // toggle leaves its flag as it was.
                        Boolean displayConfigured = config.getFeatureToggle1();
                        FeatureFlags.displayConfigured = displayConfigured == null ? FeatureFlags.displayConfigured : displayConfigured;
                        Boolean portraitInterstitialEnabled = config.getFeatureToggle2();
                        FeatureFlags.portraitInterstitialEnabled = portraitInterstitialEnabled == null ? FeatureFlags.portraitInterstitialEnabled : portraitInterstitialEnabled;
                        Boolean landscapeInterstitialEnabled = config.getFeatureToggle3();
                        FeatureFlags.landscapeInterstitialEnabled = landscapeInterstitialEnabled == null ? FeatureFlags.landscapeInterstitialEnabled : landscapeInterstitialEnabled;
                        Boolean horizontalNativeEnabled = config.getFeatureToggle4();
                        FeatureFlags.horizontalNativeEnabled = horizontalNativeEnabled == null ? FeatureFlags.horizontalNativeEnabled : horizontalNativeEnabled;
                        Boolean verticalNativeEnabled = config.getFeatureToggle5();
                        FeatureFlags.verticalNativeEnabled = verticalNativeEnabled == null ? FeatureFlags.verticalNativeEnabled : verticalNativeEnabled;
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onStart(Call call) {
                        super.onStart(call);
                    }
                });
    }

    public void goToHome() {
        // Delayed posts and ad callbacks that arrive after destruction do nothing.
        if (isActivityDestroyed()) {
            return;
        }
        // A background return only closes the splash, revealing what lies beneath it, instead of
        // stacking another HomeActivity.
        if (getIntent().getBooleanExtra(BACKGROUND_RETURN_KEY, false)) {
            finish();
            return;
        }
        startActivity(new Intent(getActivity(), HomeActivity.class));
        finish();
    }

    public void goToHomeDelayed() {
        // Fixed one-second pause; the destroyed check in goToHome covers the activity ending
        // before it fires.
        postDelayed(this::goToHome, 1000);
    }

    /**
     * These static methods forward to private instance methods; the dialog listeners in initData
     * call through them.
     */
    public static void openWebPageFromSplash(SplashActivity activity, String url, @StringRes int titleRes) {
        activity.openWebActivity(url, titleRes);
    }

    public static void showNextProtocolDialog(SplashActivity activity, @StringRes int hintRes, @StringRes int cancelHintRes,
                                              MessageDialog.OnListener listener) {
        activity.showProtocolDialog(hintRes, cancelHintRes, listener);
    }

    public static void callOnAgreed(SplashActivity activity, boolean notFromWelcome, String eventCode, BaseDialog dialog) {
        activity.onAgreed(notFromWelcome, eventCode, dialog);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning after an ad click is where home opens, since onClosed skipped it for a clicked
        // ad.
        if (adLoader.isAdClicked()) {
            goToHome();
        }
    }

    /**
     * Back is ignored, so the splash can only be left through consent, the ad or the home jump.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    public void initView() {
        // The startup requests start here, whatever the consent state.
        requestStartupData();
        Rect rect = getIntent().getSourceBounds();
        // Source bounds are present only when the caller supplied them; without them nothing is
        // logged.
        if (rect == null) return;
        // With top 100 and bottom 300, h is 200 px; abs keeps the result positive even if the
        // edges are reversed.
        int h = Math.abs(rect.bottom - rect.top);
        int w = Math.abs(rect.right - rect.left);
        WallpaperLogger.info("SourceBounds", "height: " + h + " x width: " + w);
        WallpaperLogger.info("SourceBounds Dpi", "height: " + DisplayUtils2.toDp(h) + " x width: " + DisplayUtils2.toDp(w));
    }

    /**
     * First-run consent runs through up to three dialogs. Cancel ("disagree") on the first two
     * opens the next one and logs a disagree event; cancel ("exit") on the third exits the app.
     * Confirm ("agree") on any of them runs onAgreed, which still requires the box to be ticked.
     */
    @Override
    public void initData() {
        // The application context is captured for the analytics calls inside the nested listeners.
        Context context = getApplicationContext();
        if (PrivacyUtils.isAgreed(context)) {
            showAdOrJump();
        } else {
            // Each cancel dismisses its own dialog, opens the next one, and then logs the disagree
            // event.
            showProtocolDialog(R.string.tips_welcome_to_use_this_app, R.string.tips_disagree, new MessageDialog.OnListener() {
                @Override
                public void onCancel(@NonNull BaseDialog dialog) {
                    dialog.dismiss();
                    showNextProtocolDialog(SplashActivity.this, R.string.tips_please_also_agree_to_use, R.string.tips_disagree_still,
                            new MessageDialog.OnListener() {
                                @Override
                                public void onCancel(@NonNull BaseDialog dialog) {
                                    dialog.dismiss();
                                    showNextProtocolDialog(SplashActivity.this, R.string.tips_we_will_fully_protect_user_privacy,
                                            R.string.tips_exit_the_app, new MessageDialog.OnListener() {
                                                @Override
                                                public void onCancel(@NonNull BaseDialog dialog) {
                                                    dialog.dismiss();
                                                    // The app exits before the disagree event is logged.
                                                    AppManager.getInstance().exitApp();
                                                    Analytics.onEvent(context, "event_id_disagree_protocol");
                                                }

                                                @Override
                                                public void onConfirm(BaseDialog dialog) {
                                                    callOnAgreed(SplashActivity.this, true, "event_id_agree_protocol", dialog);
                                                }
                                            });
                                    Analytics.onEvent(context, "event_id_disagree_protocol");
                                }

                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    callOnAgreed(SplashActivity.this, true, "event_id_agree_protocol", dialog);
                                }
                            });
                    Analytics.onEvent(context, "event_id_disagree_protocol");
                }

                @Override
                public void onConfirm(BaseDialog dialog) {
                    callOnAgreed(SplashActivity.this, true, "event_id_agree_protocol", dialog);
                }
            });
            // Logged once, after the first dialog is shown.
            Analytics.onEvent(context, "event_id_show_protocol");
        }
    }

    /**
     * Swipe-back is off, so the splash cannot be dismissed by a gesture.
     */
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        // Hides the system bars for a full-screen splash and uses light status bar icons.
        return super.createStatusBarConfig().statusBarDarkFont(false).hideBar(BarHide.FLAG_HIDE_BAR);
    }
}
