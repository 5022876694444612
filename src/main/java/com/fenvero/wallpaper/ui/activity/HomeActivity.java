/*
 * Hosts the app's home screen: a ViewPager of four pages driven by a bottom navigation bar, with
 * item ids and page indexes kept in step by onNavigationItemSelected and onNewIntent. On creation,
 * initData builds the pages and applies the page asked for by the "index" extra, then by the
 * intent's data string. It then checks for updates, loads an interstitial ad, reports device state
 * when online, schedules a phone-state permission request and, outside the default channel, caches
 * server messages. A Back press first tries a channel-matched ad dialog read from the "appInfo"
 * MMKV store, then falls back to a press-twice-to-exit hint.
 */
package com.fenvero.wallpaper.ui.activity;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.base.BaseDialog;
import com.hjq.base.FragmentPagerAdapter;
import com.fenvero.ads.pangle.loader.TTMediationInterstitialAdLoader;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppFragment;
import com.fenvero.wallpaper.ui.fragment.GameFragment;
import com.fenvero.wallpaper.ui.fragment.MineFragment;
import com.fenvero.wallpaper.wallpaper.ui.fragment.ThemeFragment;
import com.fenvero.wallpaper.wallpaper.ui.fragment.WallpaperFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mmkv.MMKV;

import sdk.ads.core.common.listener.InterstitialCallback;
import wallpaper.logging.WallpaperLogger;
import app.core.common.event.Analytics;
import app.config2.info.AppInfo;
import common.app.module.helper.ExitAdHelper;
import common.app.module.helper.IntentFactory;
import common.app.module.http.api.AppUpdateRequest;
import common.app.module.http.model.OwnAd;
import common.app.module.http.model.UpdateInfo;
import app.util.config.http.model.HttpData;
import common.app.module.manager.AppManager;
import common.app.module.message.manager.MessageManager;
import common.app.module.ui.dialog.AdDialog;
import common.app.module.ui.dialog.UpdateDialog;
import common.app.sdk.message.MessageItem;
import common.app.sdk.report.DeviceReporter;
import app.core.social.ShareSdk;
import common.app.utils.Channel;
import common.app.utils.ChannelHelper;
import app.util.common.ListUtils;
import base.core.utils.PackageUtils;
import app.util.common.ResponseCodec;
import app.core.util.TextUtils2;
import lib.core.utils.network.NetworkUtils;
import common.app.utils.settings.StartupSettings;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 主页界面
 */
public final class HomeActivity extends BatchToCreateIconsActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * 底部导航壁纸
     */
    private static final String WALLPAPER_TOUCH = "wallpaperTouch";
    /**
     * 底部导航主题
     */
    private static final String THEME_TOUCH = "themeTouch";
    /**
     * 底部导航新闻
     */
    private static final String NEWS_TOUCH = "newsTouch";
    /**
     * 底部导航我的
     */
    private static final String ME_TOUCH = "meTouch";

    private final String tag = HomeActivity.class.getSimpleName();
    private ViewPager viewPager;
    private BottomNavigationView bottomNavigation;
    /**
     * Static, so it is shared process-wide and outlives this instance; initData sets it to true
     * when the launch action is ACTION_CREATE_SHORTCUT, and the shown code never clears it.
     */
    public static boolean fromShortcut;
    private FragmentPagerAdapter<AppFragment<?>> pagerAdapter;
    /**
     * Shared by showHomeInterstitialAd and its load callback, so onAdLoaded can ask whether an ad
     * was already shown before showing one.
     */
    public TTMediationInterstitialAdLoader interstitialAdLoader = new TTMediationInterstitialAdLoader();
    /** When Back last showed the exit hint. */
    private long exitHintTime = -2000;

    // 自有退出弹框广告信息存储
    private final MMKV appInfoStorage = MMKV.mmkvWithID("appInfo");

    /**
     * 处理自有广告信息 判断是否弹框展示
     *
     * @return true 代表弹框展示了，false 代表没有广告要弹框
     */
    private boolean showExitAd() {
        // The ad list is stored as JSON under "appAd"; a missing key falls back to "[]", which
        // parses to an empty list and makes the method return false below.
        String adJson = appInfoStorage.getString("appAd", "[]");
        List<OwnAd> adList = new Gson().fromJson(adJson, new TypeToken<List<OwnAd>>() {
        }.getType());
        if (ListUtils.isEmpty(adList)) {
            WallpaperLogger.debug(tag, "showExitDialog: 自有广告为空");
            return false;
        }
        // Ads are matched by channel name, so a channel string that Channel.getValue cannot map
        // ends the search with no dialog.
        Channel channel = Channel.getValue(ChannelHelper.getChannel(getContext()));
        if (channel == null) {
            WallpaperLogger.debug(tag, "showExitDialog: 渠道获取为空");
            return false;
        }
        String channelName = channel.getChannelName();
        WallpaperLogger.debug(tag, "showExitDialog: 应用分发渠道 " + channelName);
        // Only the first ad whose showType is 1, whose status is 0 and whose channel string
        // exactly equals the channel name is shown, and later matches are ignored. With no match
        // the method returns false, so Back falls through to the exit hint.
        for (OwnAd ownAd : adList) {
            int showType = ownAd.getShowType();
            String channelJson = ownAd.getChannel();
            int status = ownAd.getStatus();
            String imageUrl = ownAd.getImageUrl();
            if (TextUtils2.isBlank(channelJson)) {
                // 未配置渠道的广告不展示
                WallpaperLogger.debug(tag, "showExitDialog: 广告渠道配置空跳过，图片链接：" + imageUrl);
                continue;
            }
            if (showType == 1 && status == 0 && channelName.equals(channelJson)) {
                // 退出广告：渠道匹配时弹框展示
                new AdDialog.Builder(getActivity())
                        .setImageUrl(imageUrl)
                        .setListener(new AdDialog.Listener() {
                            @Override
                            public void onExit(BaseDialog dialog) {
                                WallpaperLogger.debug(tag, "showExitDialog: 退出所有页面");
                                // Waits 500 ms before exiting so the dialog can close before the
                                // task goes to the background.
                                HomeActivity.this.postDelayed(() -> {
                                    exitApp();
                                }, 500L);
                            }

                            @Override
                            public void onViewMore(BaseDialog dialog) {
                                WallpaperLogger.debug(tag, "showExitDialog: 查看更多");
                                openAdDetail(ownAd);
                            }

                            @Override
                            public void onImageClick(BaseDialog dialog) {
                                WallpaperLogger.debug(tag, "showExitDialog: 点击广告图片跳转");
                                openAdDetail(ownAd);
                            }
                        })
                        .show();
                return true;
            }
        }
        return false;
    }

    /**
     * 打开自有广告 已安装则用广告链接打开应用 否则按包名跳转
     */
    private void openAdDetail(OwnAd ownAd) {
        final Context context = getContext();
        final String name = ownAd.getName();
        final String linkUrl = ownAd.getLink();
        final String pkgName = ownAd.getPackageName();
        Intent intent;
        String appendMessage;
        // Chooses between opening the ad's link in the installed app and the package-based jump
        // intent; the log and analytics text record which path was taken.
        if (PackageUtils.isAppInstalled(context, pkgName)) {
            // 已安装 启动应用
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appendMessage = getString(R.string.launch_app);
        } else {
            // 未安装 按包名生成跳转 Intent
            intent = IntentFactory.createJumpIntent(pkgName);
            appendMessage = getString(R.string.jump_link);
        }
        final String eventMessage = appendMessage + " : " + name + " : " + ChannelHelper.getChannel(context);
        try {
            // The click event is sent only after startActivity succeeds; if the intent cannot be
            // started, the exception is caught and only logged, so nothing is reported.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Analytics.onEvent(context, "event_id_own_ad_click", getString(R.string.exit_app) + " : " + eventMessage);
            WallpaperLogger.debug(tag, "clickToDetail: " + eventMessage);
        } catch (Exception e) {
            WallpaperLogger.debug(tag, "clickToDetail: errorMessage is " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 退出当前应用
     */
    private void exitApp() {
        // The task goes to the back first so the app leaves the screen at once; 300 ms later every
        // activity tracked by AppManager is finished.
        moveTaskToBack(false);
        postDelayed(() -> {
            AppManager.getInstance().finishAll();
        }, 300L);
    }

    /**
     * 申请手机状态读取权限
     */
    private void requestPhoneStatePermission() {
        showPermissionDialog(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 加载并展示插屏广告
     */
    public void showHomeInterstitialAd() {
        interstitialAdLoader.loadInterstitialAd(this,
                TTMediationInterstitialAdLoader.TYPE_LANDSCAPE,
                new InterstitialCallback() {
                    @Override
                    public void onAdLoaded() {
                        // 加载成功直接展示
                        if (!interstitialAdLoader.isAdShown() && !HomeActivity.this.isFinishing() && !HomeActivity.this.isDestroyed()) {
                            interstitialAdLoader.showInterstitialAd(HomeActivity.this);
                        }
                    }

                    @Override
                    public void onAdShown() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onVideoCompleted() {
                    }

                    @Override
                    public void onAdLoadFailed() {
                    }

                    @Override
                    public void onRewardVerify() {
                    }
                });
    }

    /**
     * 展示升级提示弹框
     *
     * @param updateInfo 升级信息
     */
    public void showUpdateDialog(UpdateInfo updateInfo) {
        final UpdateDialog.Builder builder = new UpdateDialog.Builder(getActivity())
                .setVersion(updateInfo.getVersion())
                .setMessage(updateInfo.getMessage())
                .setUrl(updateInfo.getUrl())
                .setForce(updateInfo.isForce());
        builder.show();
    }

    public static void start(Context context, Class<? extends AppFragment<?>> page) {
        // The page class is stored as a Serializable extra under "index"; onNewIntent looks it up
        // in the adapter to pick the tab.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("index", page);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_activity;
    }

    @Override
    public void initView() {
        // 获取 ViewPager
        viewPager = findViewById(R.id.vp_home_pager);
        // 获取底部导航栏
        bottomNavigation = findViewById(R.id.bv_home_navigation);
        // 不对图标着色，显示图标原色
        bottomNavigation.setItemIconTintList(null);
        // Selection changes go through onNavigationItemSelected, which moves the pager.
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        Menu menu = bottomNavigation.getMenu();
        // 屏蔽导航项长按提示
        for (int i = 0; i < menu.size(); i++) {
            // Each item's view is found by its menu item id and given a long-click listener that
            // returns true, consuming the long press so no label tooltip appears.
            bottomNavigation.findViewById(menu.getItem(i).getItemId())
                    .setOnLongClickListener(v -> true);
        }
    }

    @Override
    public void initData() {
        // 判断是否是从 Shortcut 方式跳转
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            fromShortcut = true;
        }
        // 初始化页面适配器
        pagerAdapter = new FragmentPagerAdapter<>(getSupportFragmentManager());
        // The adapter order fixes the page indexes used elsewhere: 0 wallpaper, 1 theme, 2 game
        // (reached through the home_message item) and 3 mine.
        pagerAdapter.addFragment(WallpaperFragment.newInstance());
        pagerAdapter.addFragment(ThemeFragment.newInstance());
        pagerAdapter.addFragment(GameFragment.newInstance());
        pagerAdapter.addFragment(MineFragment.newInstance());
        viewPager.setAdapter(pagerAdapter);
        // Must run after the adapter is set, because onNewIntent looks up the "index" extra in it;
        // a class not held by the adapter gives -1 and leaves the first page showing.
        onNewIntent(getIntent());
        // 检查新版本
        update(true);
        // 初始化广告
        initAds();
        // 根据 dataString 切换底部导航
        final Intent intent = getIntent();
        intent.getData();
        final String dataString = intent.getDataString();
        // This runs after onNewIntent, so a matching data string overrides the page picked from
        // the "index" extra; any other non-blank string changes nothing.
        if (!TextUtils2.isBlank(dataString)) {
            WallpaperLogger.debug(tag, "dataString: " + dataString);
            switch (dataString) {
                case WALLPAPER_TOUCH:
                    bottomNavigation.setSelectedItemId(R.id.home_wallpaper);
                    break;
                case THEME_TOUCH:
                    bottomNavigation.setSelectedItemId(R.id.home_theme);
                    break;
                case ME_TOUCH:
                    bottomNavigation.setSelectedItemId(R.id.home_me);
                    break;
                case NEWS_TOUCH:
                    bottomNavigation.setSelectedItemId(R.id.home_message);
                    break;
                default:
                    break;
            }
        } else {
            WallpaperLogger.debug(tag, "没有携带 dataString 数据");
        }
        Context context = getApplicationContext();
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Runs only with a network connection. The saved flag is true only when the channel is
            // not restricted and this is not the first launch, and the device report is sent at
            // the same time.
            boolean shouldEnable = !ChannelHelper.isRestrictedChannel(context)
                    && !ChannelHelper.isFirstLaunch(context);
            StartupSettings.saveFlag(context, shouldEnable);
            DeviceReporter.report(context);
        }
        // 延迟申请 READ_PHONE_STATE 权限
        postDelayed(this::requestPhoneStatePermission, 1200L);
        // On the default channel the method ends here, after the permission request has already
        // been scheduled, so messages are neither fetched nor cached.
        if (ChannelHelper.getChannel(context).equals(ChannelHelper.DEFAULT_CHANNEL)) {
            return;
        }
        // 获取消息列表 为空则不处理
        MessageManager.getInstance().fetchMessages(context, false, list -> {
            // A null or empty result leaves any previously cached list untouched.
            if (list == null || list.size() == 0) return;
            List<String> messages = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                MessageItem msg = list.get(i);
                // Each message becomes "title：content"; for example, title "Hi" and content "New
                // themes" give "Hi：New themes". The whole list is saved as a JSON array.
                String formattedMsg = msg.getTitle() + "：" + msg.getContent();
                messages.add(formattedMsg);
            }
            String model = Build.MODEL; // 设备型号
            // 以设备型号为 key 保存消息列表
            MMKV infoStorage = MMKV.mmkvWithID(model);
            infoStorage.putString(model, new Gson().toJson(messages));
        });
    }

    @Override
    @NonNull
    public ImmersionBar createStatusBarConfig() {
        // statusBarDarkFont(false) keeps light status-bar icons and text on this screen.
        return super.createStatusBarConfig().statusBarDarkFont(false);
    }

    @Override
    public void onBackPressed() {
        // When ExitAdHelper reports ads as suppressed, Back exits at once with neither the dialog
        // nor the hint.
        if (!ExitAdHelper.isAdSuppressed()) {
            if (showExitAd()) {
                WallpaperLogger.debug(tag, "onBackPressed: 展示退出弹窗广告");
                return;
            }
            WallpaperLogger.debug(tag, "onBackPressed: 再按一次退出");
            // The first press shows the hint; a second press within 2 s exits.
            if (SystemClock.uptimeMillis() - exitHintTime < 2000) {
                exitApp();
                return;
            }
            // exitHintTime starts at -2000, so the first press never falls inside the window. For
            // example, a hint at 10000 ms uptime and a press at 11500 give 1500 < 2000, so the app
            // exits; a press at 12500 gives 2500, which shows a new hint and restarts the window.
            exitHintTime = SystemClock.uptimeMillis();
            toast(R.string.home_exit_hint);
        } else {
            exitApp();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the share SDK first, then to every attached MineFragment; other fragments
        // do not receive them.
        ShareSdk.handleActivityResult(this, requestCode, resultCode, data);
        if (getSupportFragmentManager().getFragments().size() > 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MineFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getSerializable reads the "index" extra written by start; a result of -1 means the extra
        // is absent or its class is unknown, and the pager is left as it is.
        int index = pagerAdapter.getFragmentIndex((Class) getSerializable("index"));
        if (index == -1) return;
        // Selecting the nav item also fires onNavigationItemSelected, which sets the same page
        // again; index 2 maps to home_message to match the adapter order.
        viewPager.setCurrentItem(index);
        switch (index) {
            case 0: {
                bottomNavigation.setSelectedItemId(R.id.home_wallpaper);
            }
            break;
            case 1: {
                bottomNavigation.setSelectedItemId(R.id.home_theme);
            }
            break;
            case 2: {
                bottomNavigation.setSelectedItemId(R.id.home_message);
            }
            break;
            case 3: {
                bottomNavigation.setSelectedItemId(R.id.home_me);
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the pager's adapter, cancels EasyHttp requests owned by this activity (such as
        // the one from update) and removes the navigation listener set in initView.
        viewPager.setAdapter(null);
        // 取消网络请求
        EasyHttp.cancel(this);
        // 移除导航栏切换监听
        bottomNavigation.setOnNavigationItemSelectedListener(null);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Each item id maps to the page index fixed by the adapter order in initData. Returning true
        // marks the item as selected.
        if (itemId == R.id.home_wallpaper) {
            viewPager.setCurrentItem(0);
            return true;
        } else if (itemId == R.id.home_theme) {
            viewPager.setCurrentItem(1);
            return true;
        } else if (itemId == R.id.home_message) {
            viewPager.setCurrentItem(2);
            return true;
        } else if (itemId == R.id.home_me) {
            viewPager.setCurrentItem(3);
            return true;
        }
        // Ids other than the four handled items return false, so the navigation bar does not mark
        // them selected.
        return false;
    }

    /**
     * 检查版本更新
     */
    public void update(final boolean silent) {
        // Passing silent as true, as initData does, hides the "no update" toast; a failure toasts
        // its message whatever silent is.
        EasyHttp.post(this)
                .api(new AppUpdateRequest())
                .request(new HttpCallback<HttpData<String>>(this) {

                    @Override
                    public void onStart(Call call) {
                        super.onStart(call);
                    }

                    @Override
                    public void onSucceed(HttpData<String> data) {
                        if (data == null) {
                            return;
                        }
                        // The payload is decoded by ResponseCodec before parsing; a null body or
                        // an unparseable result ends silently with no toast.
                        final UpdateInfo updateInfo = UpdateInfo.parse(
                                ResponseCodec.decode(data.getData()));
                        if (updateInfo == null) {
                            return;
                        }
                        final String remoteVersion = updateInfo.getVersion();
                        final String localVersion = AppInfo.getVersionName();
                        // Versions compare part by part as numbers. Only a positive result shows
                        // the dialog; for example, "1.10" against "1.9" gives a positive result.
                        final int result = compareVersions(remoteVersion, localVersion);
                        if (result > 0) {
                            HomeActivity.this.showUpdateDialog(updateInfo);
                        } else {
                            if (!silent) {
                                HomeActivity.this.toast(R.string.update_no_update);
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        HomeActivity.this.toast(e.getMessage());
                    }
                });
    }

    /**
     * Compares dotted version names part by part as numbers ("1.10" is newer than "1.9"); a
     * missing part counts as 0 and a part's trailing non-digits are ignored.
     */
    static int compareVersions(String a, String b) {
        // Splits on literal dots and compares as many positions as the longer name has. For
        // example, "2.0" against "2" compares 0 with a missing part, which also counts as 0, and
        // returns 0; "1.2.3" against "1.2" returns 1 at position 2.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Long.compare(versionPart(x, i), versionPart(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        // The regex keeps only a part's leading digits, so "3-rc" gives "3" and "beta" gives "",
        // which counts as 0. A digit run beyond the long range makes parseLong throw
        // NumberFormatException.
        String digits = i < parts.length ? parts[i].replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * 初始化广告
     */
    public void initAds() {
        // 加载并展示插屏广告
        showHomeInterstitialAd();
    }

}
