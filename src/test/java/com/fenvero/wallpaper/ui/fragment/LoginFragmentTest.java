/*
 * Robolectric tests for sign-in through LoginFragment's platform dialog, run against a local
 * WallpaperBackend. Login subclasses LoginFragment with no layout and empty initView and initData
 * hooks, so only the dialog and the login flow run, and it keeps the UserInfo passed to
 * onLoginInfoSaved. open adds it without a container to a Host. choose shows the dialog, taps a
 * platform and settles, after which the tests check the saved user, the LoginStore session, the
 * stored profile, the toast and the dialog.
 */
package com.fenvero.wallpaper.ui.fragment;

import static com.fenvero.wallpaper.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.TestSupport;
import com.fenvero.wallpaper.TestSupport.Host;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.common.http.bean.UserInfo;
import app.util.common.prefs.PrefsUtils;
import backend.WallpaperBackend;
import base.core.utils.store.LoginStore;

/** QQ/WeChat sign-in through LoginFragment's dialog, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * Reduced to the sign-in flow: layout id 0 and empty view and data setup, while
     * onLoginInfoSaved captures what the flow hands over.
     */
    public static final class Login extends LoginFragment {
        /**
         * Stays null unless a sign-in reaches onLoginInfoSaved; tests read it only after settle().
         */
        UserInfo saved;

        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initData() {
        }

        @Override
        public void onLoginInfoSaved(UserInfo info) {
            saved = info;
        }
    }

    private static WallpaperBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        TestSupport.stopBackend(backend);
    }

    /** Answers to this test's requests are waited for here, so that none reaches the next test. */
    @After
    public void settleRequests() {
        settle();
    }

    @Test
    public void qqSignInGetsTheUserFromTheServerAndStartsTheSession() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // The QQ package is registered with the shadow package manager first, because a missing
        // chat app stops the flow at a toast, as the WeChat test shows.
        shadowOf(app.getPackageManager()).installPackage(qq);
        Login login = open();
        Dialog dialog = choose(login, R.id.tv_login_qq);

        assertTrue(login.saved.getNickname().startsWith("QQ user "));
        // The id comes from the server as a string of digits.
        assertTrue(login.saved.getId().matches("\\d+"));
        // The session that the Mine tab and log-off read, and the profile it restores from.
        assertTrue(LoginStore.isLoggedIn(app));
        assertFalse(LoginStore.getToken(app).isEmpty());
        String stored = PrefsUtils.getString(app, "user_login_info", "");
        // The profile is stored as JSON under user_login_info, and decoding it must give the same
        // id the fragment was handed.
        assertEquals(login.saved.getId(), new Gson().fromJson(stored, UserInfo.class).getId());
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWeChatOnlyItsToastAppears() {
        Login login = open();
        Dialog dialog = choose(login, R.id.tv_login_wechat);

        assertEquals(app.getString(R.string.please_install_wechat), ShadowToast.getTextOfLatestToast());
        // Nothing is installed here, so the flow stops at the toast: the dialog stays open and no
        // session starts.
        assertTrue(dialog.isShowing());
        assertFalse(LoginStore.isLoggedIn(app));
    }

    private static Login open() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Login login = new Login();
        // Added by tag with no container, so the fragment has no view and the dialog is its only
        // UI.
        host.getSupportFragmentManager().beginTransaction().add(login, "login").commitNow();
        return login;
    }

    /** Shows the sign-in dialog, taps a platform and waits for the server's answer. */
    private static Dialog choose(Login login, int button) {
        login.showLoginDialog();
        // showLoginDialog shows the dialog at once, so the latest shown dialog is the sign-in one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        settle();
        return dialog;
    }
}
