/*
 * Base fragment for wallpaper lists that shows a strip of ads as a header of a WrapRecyclerView,
 * holding a ViewPager. One route loads a native ad (fetchNativeAd, loadNativeAd, layoutNativeAd)
 * and another builds image ads from a JSON list cached in MMKV (insertNativeAdIfNeeded,
 * insertAppAds, createAdImageView). Both end in startAdRotation, which adds each view to the
 * shared adViews list that backs the pager and starts auto-paging once two views are present.
 * Tapping a cached ad opens the installed app, a mini-program, a link or the market listing, and
 * logs a click event for the two wallpaper subclasses.
 */
package com.fenvero.wallpaper.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.hjq.widget.layout.WrapRecyclerView;
import com.fenvero.ads.pangle.loader.TTMediationNativeAdLoader;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.app.AppFragment;
import com.fenvero.wallpaper.ui.adapter.AdPagerAdapter;
import com.fenvero.wallpaper.wallpaper.ui.fragment.DynamicWallpaperShowFragment;
import com.fenvero.wallpaper.wallpaper.ui.fragment.StaticWallpaperShowFragment;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

import com.bumptech.glide.request.target.SimpleTarget;
import app.lifecycle.ViewListener;
import common.app.utils.ChannelHelper;
import d.common.util.screen.DisplayUtils2;
import app.util.common.ListUtils;
import base.core.utils.PackageUtils;
import app.core.util.ViewUtils;
import app.core.util.TextUtils2;
import app.core.common.event.Analytics;
import d.common.core.image.loader.ImageLoader;
import common.app.module.http.model.OwnAd;
import app.util.config.app.IntentUtils;
import com.google.gson.reflect.TypeToken;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class CreateIconUrlFragment<A extends AppActivity> extends AppFragment<A> {

    public static final String TAG = CreateIconUrlFragment.class.getSimpleName();
    public static final String LAST_PAGE_TITLE_KEY = "lastPageTitle";

    /**
     * Holds the cached ad list under the "appAd" key; getAppAds reads it.
     */
    private final MMKV appInfoStore = MMKV.mmkvWithID("appInfo");

    /**
     * Shared by every pager this fragment fills: each ad view is added once and the list is handed
     * to the pager adapter, so its size drives paging.
     */
    private final List<View> adViews = new ArrayList<>();
    /**
     * Compared with lastTitle in insertNativeAdIfNeeded; the cached ads are inserted only when the
     * two are equal.
     */
    public String currentTitle;
    public String lastTitle;

    /** The viewer's list: the items from the tapped one on, ad places included, so the viewer's
     * index added to the tapped position is the grid position. */
    public static ArrayList<Parcelable> toParcelableList(List<? extends Parcelable> list, int position) {
        return new ArrayList<>(list.subList(position, list.size()));
    }

    public Fragment asFragment() {
        return this;
    }

    /**
     * An installed app gets either a mini-program launch (link containing "::") or an ACTION_VIEW
     * of the link in a new task. Otherwise the market intent for the package is used. The label
     * has the form "action : title : channel".
     */
    private void launchAdAction(@NonNull Context context, String packageName, String link, String title,
                                View view) {
        //跳转to应用商店 ,数据分析上报用(应用商店/跳转链接)
        String actionString;
        Intent intent;
        if (PackageUtils.isAppInstalled(context, packageName)) {
            actionString = getString(R.string.launch_app);
            // The part before "::" is the mini-program user name and the part after is its path,
            // empty when nothing follows. This branch returns without logging an analytics event.
            if (link.contains("::")) {
                String[] array = link.split("::", -1);
                try {
                    // The app id comes from the manifest meta-data entry "WX_APPID";
                    // NameNotFoundException is printed and the method still returns.
                    IWXAPI api = WXAPIFactory.createWXAPI(context, String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData.get("WX_APPID")));
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = array[0];
                    req.path = array[1];
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                    api.sendReq(req);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return;
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            actionString = getString(R.string.jump_link);
            intent = IntentUtils.getMarketIntent(packageName);
        }
        String eventLabel = actionString + " : " + title + " : " + ChannelHelper.getChannel(context);
        // If startActivity throws, for example when no activity handles the intent, the exception
        // is printed and no click event is logged.
        try {
            // 跳转
            startActivity(intent);
            // Only the dynamic and static wallpaper subclasses log a click; other subclasses open
            // the target without analytics.
            if (this instanceof DynamicWallpaperShowFragment) {
                // 动态壁纸
                Analytics.onEvent(context, "event_id_own_ad_click", getString(R.string.wallpaper_dynamic) + " : " + eventLabel);
            } else if (this instanceof StaticWallpaperShowFragment) {
                // 静态壁纸
                Analytics.onEvent(context, "event_id_own_ad_click", getString(R.string.wallpaper_static) + " : " + eventLabel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the host activity is gone or closing. Otherwise the button fades in over
     * 1000 ms, and a tap removes the whole ad container from the list's headers. The views stay in
     * adViews.
     */
    private void showCloseButton(ImageView closeButton, WrapRecyclerView recyclerView,
                                 View nativeAdView) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            return;
        }
        closeButton.setVisibility(View.VISIBLE);
        ViewUtils.showAnimated(closeButton, 1000, null);
        // Only the header is removed here; any rotation timer keeps running until its own checks
        // stop it.
        closeButton.setOnClickListener(view -> {
            recyclerView.removeHeaderView(nativeAdView);
        });
    }

    private void loadNativeAd(AppCompatActivity activity,
                              WrapRecyclerView recyclerView, int paddingLeft, int paddingTop,
                              int paddingRight, int paddingBottom,
                              int pagerWidth) {
        // 拉取原生广告
        TTMediationNativeAdLoader loader = new TTMediationNativeAdLoader();
        // Only onViewChanged does work: each delivered ad view is laid out into the header pager.
        // Dismiss and click callbacks are ignored.
        loader.loadNativeAd(activity, new ViewListener() {
            @Override
            public void onViewChanged(View nativeAdView, int width, int height) {
                layoutNativeAd(nativeAdView, recyclerView, paddingLeft, paddingTop, paddingRight, paddingBottom,
                        pagerWidth);
            }

            @Override
            public void onDismissed() {

            }

            @Override
            public void onViewClicked(View nativeAdView) {

            }
        }, pagerWidth, 0, TTMediationNativeAdLoader.ORIENTATION_HORIZONTAL);
    }

    private void layoutNativeAd(View nativeAdView, WrapRecyclerView recyclerView,
                                int paddingLeft, int paddingTop,
                                int paddingRight, int paddingBottom,
                                int pagerWidth) {
        List<View> adContainers = recyclerView.getHeaderViews();
        // When getHeaderViews() yields no entry, a new container is created and sized. Otherwise the first
        // entry's pager receives the ad.
        if (ListUtils.isEmpty(adContainers)) {
            ViewPager viewPager = createAdContainer(recyclerView, paddingLeft, paddingTop,
                    paddingRight, paddingBottom);
            if (viewPager == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.width = pagerWidth;
            // 0.5625 gives a 16:9 pager; for pagerWidth 984 the height is (int) 553.5 = 553.
            layoutParams.height = (int) (pagerWidth * 0.5625);
            viewPager.setLayoutParams(layoutParams);

            startAdRotation(nativeAdView, viewPager);
        } else {
            // Reuses the pager of the first existing header, such as one made by insertAppAds, so
            // native and cached ads share one pager and one rotation.
            ViewPager viewPager = adContainers.get(0).findViewById(R.id.ad_vp);
            startAdRotation(nativeAdView, viewPager);
        }
    }

    /**
     * Null views are ignored, which covers createAdImageView returning null. A view already in
     * adViews is not added again, so repeated callbacks do not duplicate pages.
     */
    public void startAdRotation(View nativeAdView, ViewPager viewPager) {
        if (nativeAdView == null || viewPager == null) {
            return;
        }
        if (!adViews.contains(nativeAdView)) {
            adViews.add(nativeAdView);
        }
        viewPager.setOffscreenPageLimit(1);
        // The timer starts only on the call that brings the list to exactly two views. Later
        // additions reuse it, and the paging wraps with the modulus: with three views, position 2
        // goes to (2 + 1) % 3 = 0. It first fires after 10 s, then every 6 s.
        if (adViews.size() == 2) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer runs on a background thread. It cancels itself once the activity
                    // is gone or finishing or this fragment's view (and so the pager) is gone, and
                    // the page change is posted to the UI thread.
                    Activity activity = getAttachActivity();
                    if (activity == null || activity.isFinishing() || getView() == null) {
                        timer.cancel();
                        return;
                    }
                    int newPosition = (viewPager.getCurrentItem() + 1) % adViews.size();
                    activity.runOnUiThread(() -> viewPager.setCurrentItem(newPosition));
                }
            }, 10000, 6000);
        }
        // The first call creates the adapter over adViews; later calls only notify it so the pager
        // picks up newly added views.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            adapter = new AdPagerAdapter(adViews);
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载广告, 更新View
     */
    public void fetchNativeAd(WrapRecyclerView recyclerView,
                              int paddingLeft, int paddingTop,
                              int paddingRight, int paddingBottom) {
        Context context = getContext();
        A activity = getAttachActivity();
        if (recyclerView == null || context == null || activity == null) {
            return;
        }
        // 加载广告
        int pagerWidth = DisplayUtils2.screenWidth() -
                DisplayUtils2.dp2px(16.0F) * 2;
        loadNativeAd(activity, recyclerView,
                paddingLeft, paddingTop,
                paddingRight, paddingBottom,
                pagerWidth);
    }

    public void insertNativeAdIfNeeded(WrapRecyclerView recyclerView,
                                       int paddingLeft, int paddingTop,
                                       int paddingRight, int paddingBottom) {

        // Returns unless at least one cached ad exists and currentTitle equals lastTitle
        // (TextUtils2.isEqual). Only the cached image ads are inserted here, not the native ad.
        if (!hasAppAds() || !TextUtils2.isEqual(currentTitle, lastTitle)) {
            return;
        }
        // 加载自家广告
        insertAppAds(recyclerView, paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Nullable
    public ImageView createAdImageView(OwnAd appAdBean, ViewPager viewPager) {
        Context context = getContext();
        if (context == null) return null;
        String packageName = appAdBean.getPackageName();
        String imageUrl = appAdBean.getImageUrl();
        String link = appAdBean.getLink();
        String title = appAdBean.getName();
        ImageView appAdView = new ImageView(context);

        appAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        appAdView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 加载图片
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        ImageLoader.with(context).load(imageUrl)
                .into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                                                @Nullable Transition<? super Drawable> transition) {
                        // Aspect is height over width, so an 800 x 400 image gives 0.5.
                        float aspectRatio = (float) resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                        // Resizing is posted to the pager so it runs on the pager's UI queue and
                        // reads the pager's measured width there.
                        viewPager.post(() -> resizePager(viewPager, aspectRatio, context, resource, appAdView));
                    }

                    private void resizePager(ViewPager viewPager, float aspectRatio, Context context, Drawable resource, ImageView appAdView) {
                        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                        // Height follows the image's shape at the pager's current width: width 984
                        // and aspect 0.5 give 492.
                        params.height = (int) (viewPager.getMeasuredWidth() * aspectRatio);
                        viewPager.setLayoutParams(params);

                        // The image is applied in a further post, after the new layout params have
                        // been set, and only if the activity is still alive.
                        viewPager.post(() -> {
                            applyImage(context, resource, appAdView);
                        });
                    }

                    private void applyImage(Context context, Drawable resource, ImageView appAdView) {
                        Activity activity = CreateIconUrlFragment.this.getActivity();
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        ImageLoader.with(context).load(resource).into(appAdView);
                    }

                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                    }
                });
        appAdView.setOnClickListener(view -> launchAdAction(context, packageName, link, title, view));
        return appAdView;
    }

    public ViewPager createAdContainer(WrapRecyclerView recyclerView,
                                       int paddingLeft, int paddingTop,
                                       int paddingRight, int paddingBottom) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        // Inflated with the list as parent but not attached, so the list's layout params apply; it
        // is then added as a header instead.
        View adContainer = LayoutInflater.from(context).inflate(R.layout.item_ad_layout,
                recyclerView, false);
        recyclerView.addHeaderView(adContainer);

        ViewPager viewPager = adContainer.findViewById(R.id.ad_vp);
        ImageView closeButton = adContainer.findViewById(R.id.ad_close_iv);
        ViewUtils.setMargins(adContainer, paddingLeft, paddingTop, paddingRight, paddingBottom);

        // The close button appears 1 s after the container is created.
        showCloseButtonLater(closeButton, recyclerView, adContainer);
        return viewPager;
    }

    private void showCloseButtonLater(ImageView closeButton, WrapRecyclerView recyclerView, View adContainer) {
        postDelayed(() -> showCloseButton(closeButton, recyclerView, adContainer), 1000);
    }

    /**
     * 获取本地缓存的广告 （JSONArray）
     */
    public List<OwnAd> getAppAds() {
        // The default "[]" makes an unset key parse to an empty list.
        String cacheAd = appInfoStore.getString("appAd", "[]");
        return new Gson().fromJson(cacheAd, new TypeToken<List<OwnAd>>() {
        }.getType());
    }

    /**
     * Reads and parses the cache again on every call.
     */
    public boolean hasAppAds() {
        return !ListUtils.isEmpty(getAppAds());
    }

    /**
     * Creates a new header container each time it runs, then adds one image ad per cached entry;
     * entries with adType 0 are skipped. Each image view gets its click action from its own entry.
     */
    public void insertAppAds(WrapRecyclerView recyclerView,
                             int paddingLeft, int paddingTop,
                             int paddingRight, int paddingBottom) {
        List<OwnAd> appAds = getAppAds();
        if (ListUtils.isEmpty(appAds)) {
            return;
        }
        ViewPager viewPager = createAdContainer(recyclerView, paddingLeft, paddingTop,
                paddingRight, paddingBottom);
        if (viewPager == null) {
            return;
        }
        for (OwnAd appAd : appAds) {
            if (appAd.getAdType() == 0) {
                continue;
            }
            startAdRotation(createAdImageView(appAd, viewPager),
                    viewPager);
        }
    }
}
