/*
 * Drives social login for subclasses. showLoginDialog shows a platform chooser. A choice checks
 * that the QQ or WeChat app is installed, shows a progress dialog and starts ShareSdk.login with
 * one shared listener. A platform success passes the token to handleLoginResult, which posts it to
 * LoginApi. A successful server answer binds the user id, saves the user, notifies the subclass,
 * closes the chooser and posts LoginEvent(true) on EventBus. Each failure path shows a toast, and
 * requests still in flight are cancelled in onDestroy.
 */
package com.fenvero.wallpaper.ui.fragment;

import com.hjq.http.EasyHttp;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.app.TitleBarFragment;

import com.hjq.http.EasyConfig;
import com.hjq.http.listener.HttpCallback;
import app.util.common.ResponseCodec;
import app.core.util.account.AccountUtils;
import app.util.common.prefs.PrefsUtils;
import base.core.utils.store.LoginStore;
import app.core.social.SharePlatform;
import app.core.social.ShareSdk;
import app.core.social.SocialLogin;
import wallpaper.logging.WallpaperLogger;
import app.core.common.event.Analytics;
import app.core.common.event.LoginEvent;
import app.core.common.http.api.LoginApi;
import app.core.common.http.bean.LoginResponse;
import app.core.common.http.bean.RequestParams;
import app.core.common.http.bean.UserInfo;
import app.util.config.http.model.HttpData;
import app.core.common.ui.dialog.LoginDialog;

import okhttp3.Call;
import org.greenrobot.eventbus.EventBus;

/**
 * Offers QQ or WeChat login, exchanges the token with the server and stores the resulting UserInfo
 * as JSON under "user_login_info", and the session (its token) in LoginStore. Subclasses then get
 * onLoginInfoSaved.
 */
public abstract class LoginFragment
        extends TitleBarFragment<AppActivity> {

    /**
     * Log tag exposed through getLogTag.
     */
    private static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Kept so showLoginDialog and dismissLoginDialog can test whether the chooser is still on
     * screen; it is replaced with a new builder each time the chooser is shown.
     */
    private LoginDialog.Builder loginDialog;

    public static String getLogTag() {
        return TAG;
    }

    /**
     * 显示登录对话框
     */
    public void showLoginDialog() {
        // 如果选择弹窗已经显示，就不重复弹出
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }

        // One listener serves both platforms. Error and cancel close the progress dialog that the
        // chooser callbacks opened, while success leaves it up until the server replies.
        final SocialLogin.OnLoginListener listener = new SocialLogin.OnLoginListener() {

            @Override
            public void onError(SharePlatform platform, Throwable t) {
                hideDialog();
                toast(R.string.login_failed);
            }

            @Override
            public void onCancel(SharePlatform platform) {
                hideDialog();
                toast(R.string.login_cancel);
            }

            @Override
            public void onSucceed(SharePlatform platform, SocialLogin.LoginData data) {
                handleLoginResult(platform, data);
            }
        };
        // Past the guard a new builder is made on every call, so an earlier, closed chooser is
        // never shown again.
        loginDialog = new LoginDialog.Builder(getActivity())
                .setListener(new LoginDialog.OnListener() {

                    // QQ 登录
                    @Override
                    public void onQqLogin() {
                        final Context context = getContext();
                        // Without the app installed only a toast is shown: no progress dialog, no
                        // login call and no analytics event.
                        if (ShareSdk.isAppInstalled(context, SharePlatform.QQ)) {
                            showDialog(getString(R.string.common_logging_in));
                            ShareSdk.login(getActivity(), SharePlatform.QQ, listener);
                            Analytics.onEvent(context, "event_id_login_qq");
                        } else {
                            toast(R.string.please_install_qq);
                        }
                    }

                    // 微信登录
                    @Override
                    public void onWechatLogin() {
                        final Context context = getContext();
                        if (ShareSdk.isAppInstalled(context, SharePlatform.WECHAT)) {
                            showDialog(getString(R.string.common_logging_in));
                            ShareSdk.login(getActivity(), SharePlatform.WECHAT, listener);
                            Analytics.onEvent(context, "event_id_login_wechat");
                        } else {
                            toast(R.string.please_install_wechat);
                        }
                    }
                });
        loginDialog.show();
    }

    public void dismissLoginDialog() {
        // 如果选择弹窗没有显示，就不必取消
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    /**
     * 处理登录结果
     */
    public void handleLoginResult(SharePlatform platform, SocialLogin.LoginData loginResult) {
        final String accessToken = loginResult.getAccessToken();
        final String openId = loginResult.getOpenId();
        final String avatar = loginResult.getAvatar();
        final String gender = loginResult.getGender();
        final String nickname = loginResult.getNickname();
        // Platforms other than QQ and WeChat are sent with an empty platform string.
        String from = "";
        if (platform == SharePlatform.QQ) {
            from = "qq";
        } else if (platform == SharePlatform.WECHAT) {
            from = "wechat";
        }
        // The same RequestParams first yields the logicData JSON and then receives that logicData
        // before basicData is built.
        final RequestParams params = new RequestParams();
        final String logicData = params
                .put("accessToken", accessToken)
                .put("openId", openId)
                .put("platform", from)
                .toJson();
        final String basicData = params
                .setLogicData(logicData)
                .buildBasicData(getContext());

        // Written into the global EasyConfig right before the post, since other fragments
        // overwrite the same entries for their own requests.
        EasyConfig.getInstance()
                .addParam("basicData", basicData)
                .addParam("logicData", logicData);

        EasyHttp.post(this)
                .api(new LoginApi())
                .request(new HttpCallback<HttpData<String>>(this) {

                    // These two callbacks are replaced with empty bodies and do not call super.
                    // GameCommonNewsFragment does call super in onStart.
                    @Override
                    public void onStart(Call call) {
                    }

                    @Override
                    public void onEnd(Call call) {
                    }

                    @Override
                    public void onSucceed(HttpData<String> data) {
                        // The progress dialog closes before any check, so it goes away on every
                        // server answer. A non-zero code shows the server's message and stores
                        // nothing.
                        hideDialog();
                        if (data.getCode() != 0) {
                            toast(data.getMessage());
                            return;
                        }
                        final LoginResponse info = LoginResponse.parse(ResponseCodec.decode(data.getData()));
                        final Context context = getContext();
                        // A response that does not parse, or a fragment no longer attached to a
                        // context, counts as a failed login, and nothing is stored.
                        if (info == null || context == null) {
                            toast(R.string.login_failed);
                            Analytics.onEvent(
                                    context,
                                    "event_id_login_failed",
                                    data.getMessage());
                            return;
                        }
                        final String userId = info.getUserId();
                        // The user id is bound before the user record is saved.
                        AccountUtils.bindUserId(context, userId);
                        // 存储登录信息
                        final UserInfo user = new UserInfo(
                                openId,
                                avatar,
                                nickname,
                                gender,
                                accessToken,
                                userId,
                                info.getUserToken());
                        final String json = new Gson().toJson(user);
                        PrefsUtils.putString(context, "user_login_info", json);
                        // The token is stored first, then the logged-in flag, and only after both
                        // does onLoginInfoSaved run, so the subclass finds the new session already
                        // stored.
                        LoginStore.setToken(context, info.getUserToken());
                        LoginStore.setLoggedIn(context, true);
                        onLoginInfoSaved(user);
                        // 提示登录成功
                        dismissLoginDialog();
                        toast(R.string.login_success);
                        WallpaperLogger.debug(getLogTag(), "login success");
                        // The event goes out after storage and the subclass callback, so
                        // subscribers that read the stored login find it.
                        EventBus.getDefault().post(new LoginEvent(true));
                        Analytics.onEvent(context, "event_id_login_success", userId);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // A request failure hides the progress dialog and shows the failure toast.
                        // The analytics event is skipped if the fragment has lost its context.
                        hideDialog();
                        toast(R.string.login_failed);
                        WallpaperLogger.error(getLogTag(), "login error: " + e.getMessage());
                        final Context context = getContext();
                        if (context == null) return;
                        Analytics.onEvent(
                                context,
                                "event_id_login_failed",
                                e.getMessage());
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this fragment, such as a login still waiting for its server
        // reply.
        EasyHttp.cancel(this);
    }

    /**
     * 登录信息存储完毕
     *
     * @param info 登录信息
     */
    public abstract void onLoginInfoSaved(UserInfo info);

}
