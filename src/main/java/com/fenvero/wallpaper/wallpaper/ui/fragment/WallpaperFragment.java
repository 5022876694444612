/*
 * Hosts the wallpaper home screen: a collapsing toolbar with search, share and three shortcut
 * entries above a tab strip that pages between four child fragments. initView wires the views,
 * builds the pager and reselects the tab title saved in preferences; initData sets the shortcut
 * icons. Selecting a tab saves its title, sets the static searchType later passed to the search
 * screen, and logs an event. Each click runs through onClick, which applies the SingleClick
 * repeat-click filter inline. dispatchClick then routes the view id to search, the share dialog,
 * the icon app, the topic page or a toast.
 */
package com.fenvero.wallpaper.wallpaper.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.hjq.base.FragmentPagerAdapter;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.aop.SingleClickAspect;
import com.fenvero.wallpaper.app.AppActivity;
import com.fenvero.wallpaper.app.AppFragment;
import com.fenvero.wallpaper.app.TitleBarFragment;
import com.fenvero.wallpaper.ui.activity.CommunityActivity;
import com.fenvero.wallpaper.ui.activity.SearchResActivity;
import com.fenvero.wallpaper.widget.XCollapsingToolbarLayout;

import base.core.utils.PackageUtils;
import app.common.util.device.DeviceUtils;
import app.core.util.TextUtils2;
import app.util.common.prefs.PrefsUtils;
import d.common.util.screen.DisplayUtils2;
import app.util.common.ui.TabStyleUtils;
import app.core.common.event.Analytics;
import app.config2.click.SingleClick;
import app.config2.info.AppInfo;
import app.util.config.app.IntentUtils;
import core.app.main.ui.dialog.ShareAppDialog;
import wallpaper.logging.WallpaperLogger;

import com.gyf.immersionbar.ImmersionBar;

import java.lang.annotation.Annotation;
import java.util.Calendar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public final class WallpaperFragment
        extends TitleBarFragment<AppActivity>
        implements XCollapsingToolbarLayout.OnCollapseListener,
        TabLayout.OnTabSelectedListener {

    private boolean isTablet;
    private boolean isLandscape;
    /**
     * Static, so all instances share it and it keeps the last tab's choice; onTabSelected sets the
     * dynamic type only for the dynamic tab's title and the static type for any other.
     */
    public static int searchType = SearchResActivity.TYPE_DYNAMIC_WALLPAPER;

    private TextView searchView;
    private AppCompatImageView shareView;
    private Toolbar toolbar;
    private XCollapsingToolbarLayout collapsingToolbar;
    private boolean hasCachedFlagA;
    private View contentLayout;
    private TextView themeSetView;
    private TextView topicView;
    private TextView effectsView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter<AppFragment<?>> pagerAdapter;


    public static WallpaperFragment newInstance() {
        return new WallpaperFragment();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return !super.isStatusBarEnabled();
    }

    @Override
    public boolean isStatusBarDarkFont() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.wallpaper_fragment;
    }


    @Override
    public void initView() {
        collapsingToolbar = findViewById(R.id.ctl_home_bar);
        toolbar = findViewById(R.id.tb_create_icon_title);
        searchView = findViewById(R.id.tv_search_wallpaper);
        shareView = findViewById(R.id.iv_home_share);

        if (AppInfo.isShareEnabled()) {
            shareView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.GONE);
        }

        contentLayout = findViewById(R.id.ll_wallpaper);
        themeSetView = findViewById(R.id.tv_theme_set);
        topicView = findViewById(R.id.tv_wallpaper_topic);
        effectsView = findViewById(R.id.tv_wallpaper_effects);

        setOnClickListener(R.id.tv_search_wallpaper, R.id.iv_home_share, R.id.tv_theme_set, R.id.tv_wallpaper_topic, R.id.tv_wallpaper_effects);

        tabLayout = findViewById(R.id.tl_home_tab);
        viewPager = findViewById(R.id.vp_home_pager);

        Context context = getContext();
        isTablet = DeviceUtils.isTablet(context);
        isLandscape = DeviceUtils.isLandscape(context);
        contentLayout.setVisibility(View.GONE);
        pagerAdapter = new FragmentPagerAdapter<>(getChildFragmentManager());
        pagerAdapter.addFragment(DynamicWallpaperTabFragment.newInstance(), getString(R.string.wallpaper_dynamic));
        pagerAdapter.addFragment(StaticWallpaperTabFragment.newInstance(0), getString(R.string.wallpaper_static));
        pagerAdapter.addFragment(StaticWallpaperTabFragment.newInstance(1), getString(R.string.wallpaper_static_hd));
        pagerAdapter.addFragment(MaterialNoteTabFragment.newInstance(), getString(R.string.material_note));

        // With the four pages added above, the strip is shown in scrollable mode; one page or
        // fewer hides it, and two or three use fixed mode.
        int pageCount = pagerAdapter.getCount();
        if (pageCount <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            if (pageCount >= 4) {
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
        }
        // The listener is attached before setupWithViewPager, and tabsReady stays false until
        // selectSavedTab runs, so any selection made during setup is styled and logged but not
        // saved over the stored title.
        tabLayout.addOnTabSelectedListener(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        selectSavedTab(tabLayout);
        ImmersionBar.setTitleBar(getAttachActivity(), toolbar);
        collapsingToolbar.setOnCollapseListener(this);
    }

    private boolean tabsReady;

    /**
     * Reads the saved title, defaulting to the dynamic tab's title, and selects the first page
     * with an equal title; with no match the current tab stays. Titles rather than indexes are
     * stored, so a saved value survives reordering the pages but not a change of title text, such
     * as another language.
     */
    private void selectSavedTab(TabLayout tabLayout) {
        tabsReady = true;
        if (pagerAdapter == null) {
            return;
        }
        String tabHasSelected = PrefsUtils.getString(getContext(), WALLPAPER_TYPE_SELECTED, getString(R.string.wallpaper_dynamic));
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            CharSequence tabText = pagerAdapter.getPageTitle(i);
            if (TextUtils2.isEmpty(tabText)) continue;
            if (tabHasSelected.contentEquals((String) tabText)) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                //empty check
                if (tab == null) {
                    return;
                }
                tab.select();
                break;
            }
        }
    }

    /**
     * Opens the icon app through its deep link in a new task when that package is installed,
     * otherwise the market intent for it; a failed start is caught and printed, and the event is
     * logged only if startActivity returns.
     */
    private void openIconApp() {
        boolean hasIconApp = PackageUtils.isAppInstalled(requireContext(),"com.fenvero.icon");
        Intent intent;
        if (hasIconApp){
            Uri uri = Uri.parse("fenvero://icon/detail?app=wallpaper");
            intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = IntentUtils.getMarketIntent("com.fenvero.icon");
        }
        try {
            startActivity(intent);
            Analytics.onEvent(getContext(), "event_id_go_widget_ui");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        setTopDrawable(R.mipmap.ic_theme_set, themeSetView);
        setTopDrawable(R.mipmap.ic_wallpaper_topic, topicView);
        setTopDrawable(R.mipmap.ic_wallpaper_effects, effectsView);
        // The brand is compared ignoring case; on either of the two matched brands the effects
        // entry is hidden.
        String brand = Build.BRAND;
        if (brand.equalsIgnoreCase("vivo") || brand.equalsIgnoreCase("iqoo")) {
            effectsView.setVisibility(View.GONE);
        }
    }

    /**
     * The static join point is built once in the static initializer; the SingleClick annotation is
     * looked up on the first click and kept here.
     */
    private static JoinPoint.StaticPart joinPoint;
    private static Annotation cachedAnnotation;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Describes onClick for AspectJ as a public method (modifier flag 1) taking one View named
        // v and returning void.
        Factory factory = new Factory("WallpaperFragment.java", WallpaperFragment.class);
        joinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "1",
                        "onClick",
                        "com.fenvero.wallpaper.wallpaper.ui.fragment.WallpaperFragment",
                        "android.view.View",
                        "v",
                        "",
                        "void"
                ),
                213
        );
    }

    /**
     * Sets the drawable above the text, scaled to a height of 48dp.
     */
    private void setTopDrawable(@DrawableRes int id, TextView target) {
        Drawable drawable = ContextCompat.getDrawable(requireContext(), id);
        if (drawable == null) {
            return;
        }
        int drawWidth = drawable.getIntrinsicWidth();
        int drawHeight = drawable.getIntrinsicHeight();
        int tvHeight = DisplayUtils2.dp2px(48);
        // keep the aspect ratio of the drawable
        int tvWidth = tvHeight * drawWidth / drawHeight;
        // setCompoundDrawables draws with the bounds already on the drawable, so they must be set
        // first.
        drawable.setBounds(0, 0, tvWidth, tvHeight);
        target.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    @SingleClick
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Builds the runtime join point for this click and passes it, the aspect instance and the
        // SingleClick annotation to onClickAdvice; the annotation comes from reflection once and
        // is then cached.
        try {
            JoinPoint clickJoinPoint = Factory.makeJP(joinPoint, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) clickJoinPoint;
            Annotation annotation = cachedAnnotation;
            if (annotation == null) {
                annotation = WallpaperFragment.class.getDeclaredMethod("onClick", View.class).getAnnotation(SingleClick.class);
                cachedAnnotation = annotation;
            }
            onClickAdvice(this, v, clickJoinPoint, aspect, proceedingJoinPoint, (SingleClick) annotation);
        } catch (Throwable throwable) {
            // Any throwable, checked or not, leaves unchanged through rethrowUnchecked; the throw
            // keyword is only there because that method never returns normally.
            throw rethrowUnchecked(throwable);
        }
    }

    // ignores a repeated click on the same view within the annotated interval
    private static final void onClickAdvice(WallpaperFragment fragment, View view, JoinPoint clickJoinPoint,
            SingleClickAspect aspect, ProceedingJoinPoint proceedingJoinPoint, SingleClick singleClick) {
        // Uses the last View among the join point's arguments, which for onClick is v; with no
        // View argument the click is not dispatched.
        Object[] args = proceedingJoinPoint.getArgs();
        View clickedView = null;
        for (Object arg : args) {
            if (arg instanceof View) {
                clickedView = (View) arg;
            }
        }
        if (clickedView != null) {
            // A click is dropped when it comes less than singleClick.value() milliseconds after
            // the last accepted click and on the same view id. Example with a value of 500: a
            // second tap on the same view 300 ms later is logged and ignored, while a tap on
            // another view, or 600 ms later, goes through.
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            if (timeInMillis
                    - SingleClickAspect.ajc$inlineAccessFieldGet$com_fenvero_wallpaper_aop_SingleClickAspect$com_fenvero_wallpaper_aop_SingleClickAspect$mLastTime(aspect)
                    < singleClick.value() && clickedView.getId()
                    == SingleClickAspect.ajc$inlineAccessFieldGet$com_fenvero_wallpaper_aop_SingleClickAspect$com_fenvero_wallpaper_aop_SingleClickAspect$mLastId(aspect)) {
                WallpaperLogger.log("SingleClick", "\u53d1\u751f\u5feb\u901f\u70b9\u51fb");
                return;
            }
            // Only accepted clicks update the aspect's last time and view id, so the window is
            // measured from the last click that went through, not from ignored ones.
            SingleClickAspect.ajc$inlineAccessFieldSet$com_fenvero_wallpaper_aop_SingleClickAspect$com_fenvero_wallpaper_aop_SingleClickAspect$mLastTime(aspect,
                    timeInMillis);
            SingleClickAspect.ajc$inlineAccessFieldSet$com_fenvero_wallpaper_aop_SingleClickAspect$com_fenvero_wallpaper_aop_SingleClickAspect$mLastId(aspect,
                    clickedView.getId());
            dispatchClick(fragment, view, proceedingJoinPoint);
        }
    }

    private static final void dispatchClick(
            WallpaperFragment fragment, View view, JoinPoint joinPoint) {

        // Routes by view id to the five registered views; any other id does nothing.
        switch (view.getId()) {
            case R.id.tv_search_wallpaper:
                // The static searchType makes the search screen open for the type of the last
                // selected tab.
                fragment.startActivity(new Intent(fragment.getAttachActivity(), SearchResActivity.class).putExtra("type_search", searchType));
                break;
            case R.id.iv_home_share:
                new ShareAppDialog.Builder(fragment.getActivity())
                        .setTitle(fragment.getString(R.string.app_name))
                        .setContent(fragment.getString(R.string.share_app_desc))
                        .setLogo(R.mipmap.ic_launcher_wp)
                        .setListener(new ShareCallback(fragment))
                        .show();
                Analytics.onEvent(fragment.getContext(), "event_id_share_app");
                break;
            case R.id.tv_theme_set:
                fragment.openIconApp();
                break;
            case R.id.tv_wallpaper_topic:
                CommunityActivity.start(fragment.getAttachActivity(), AppInfo.getTopicUrl(), fragment.getString(R.string.wallpaper_topic));
                Analytics.onEvent(fragment.requireContext(), "event_id_go_wallpaper_topic_ui");
                break;
            case R.id.tv_wallpaper_effects:
                fragment.toast(R.string.stay_tuned);
                Analytics.onEvent(fragment.getContext(), "event_id_go_wallpaper_effect_ui");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewPager.setAdapter(null);
        tabLayout.setupWithViewPager(null);
        tabLayout.removeOnTabSelectedListener(this);
    }

    /**
     * Preferences key for the saved tab title, also used as the analytics event id for tab
     * selection.
     */
    private static final String WALLPAPER_TYPE_SELECTED = "wallpaper_type_selected";

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Styles the selected tab in the accent colour at size 16; onTabUnselected clears the
        // custom view of the tab being left.
        TabStyleUtils.setTabStyle(getContext(), tab, getResources().getColor(R.color.colorAccent), 16, true);
        String tabText = String.valueOf(tab.getText());
        if (tabsReady) {
            PrefsUtils.putString(getContext(), WALLPAPER_TYPE_SELECTED, tabText);
        }

        // String.valueOf turns a missing title into the text "null", which is not empty, so it is
        // saved and maps to the static search type.
        if (TextUtils2.isNotEmpty(tabText)) {
            if (tabText.equals(getString(R.string.wallpaper_dynamic))) {
                searchType = SearchResActivity.TYPE_DYNAMIC_WALLPAPER;
            } else {
                searchType = SearchResActivity.TYPE_STATIC_WALLPAPER;
            }
        }
        Analytics.onEvent(getContext(), WALLPAPER_TYPE_SELECTED, tabText);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.setCustomView(null);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    @SuppressLint({"RestrictedApi", "UseCompatTextViewDrawableApis"})
    public void onCollapseChanged(XCollapsingToolbarLayout layout, boolean collapsed) {
        // Both states keep the toolbar transparent, hide the shortcut row, tint the share icon
        // grey and use dark status bar icons; only the search box differs, white rounded with grey
        // text when collapsed and transparent with white text when expanded.
        if (collapsed) {
            toolbar.setBackgroundColor(getColor(R.color.transparent));
            searchView.setBackgroundResource(R.drawable.white_all_rounder_solid_bg);
            contentLayout.setVisibility(View.GONE);

            // setCompoundDrawableTintList needs API 23, so earlier versions leave the search icon
            // untinted.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                searchView.setCompoundDrawableTintList(ColorStateList.valueOf(getColor(R.color.black60)));
            }
            searchView.setTextColor(ContextCompat.getColor(getAttachActivity(), R.color.black60));
            shareView.setSupportImageTintList(ColorStateList.valueOf(getColor(R.color.black60)));
            getStatusBarConfig().statusBarDarkFont(true).init();
        } else {
            toolbar.setBackgroundColor(getColor(R.color.transparent));
            searchView.setBackgroundResource(R.drawable.home_search_bar_transparent_bg);
            contentLayout.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                searchView.setCompoundDrawableTintList(ColorStateList.valueOf(getColor(R.color.white)));
            }
            searchView.setTextColor(ContextCompat.getColor(getAttachActivity(), R.color.white));
            shareView.setSupportImageTintList(ColorStateList.valueOf(getColor(R.color.black60)));
            getStatusBarConfig().statusBarDarkFont(true).init();
        }
    }

    /**
     * Throws any Throwable without declaring it: the cast to T is unchecked and erased, so checked
     * exceptions pass through as they are, and the RuntimeException return type lets callers write
     * throw before the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
