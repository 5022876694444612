package com.fenvero.wallpaper.app;

import android.app.Application;

import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.other.SmartBallPulseFooter;
import com.hjq.http.EasyConfig;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import app.config2.info.AppInfo;
import app.core.social.ShareSdk;
import app.lib.toast.ToastUtils;
import app.lib.util.policy.InitPolicy;
import common.app.module.manager.AppManager;
import okhttp3.OkHttpClient;
import wallpaper.ads.mediation.MediationInitHelper;

/**
 * The application: stores, the refresh layout's default header and footer; the SDKs start in
 * initSdk once the user has agreed to the privacy policy, and on every start after that.
 */
public final class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        AppManager.getInstance().init(this);
        AppInfo.init(this);
        ToastUtils.init(this);
        // The backend's address: the server_url setting, or the wallpaper.server system property.
        EasyConfig.with(new OkHttpClient())
                .setServer(System.getProperty("wallpaper.server", getString(R.string.server_url)))
                .into();
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new MaterialHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new SmartBallPulseFooter(context));
        if (InitPolicy.canInit(this)) {
            initSdk(this);
        }
    }

    /** Starts the SDKs that may run only after consent. */
    public static void initSdk(Application application) {
        MediationInitHelper.init(application);
        ShareSdk.init(application);
    }
}
