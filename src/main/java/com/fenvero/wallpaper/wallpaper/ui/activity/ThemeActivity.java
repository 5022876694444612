package com.fenvero.wallpaper.wallpaper.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvero.wallpaper.R;
import com.fenvero.wallpaper.http.response.IconListBean;
import com.fenvero.wallpaper.http.response.WallpaperBean;
import com.tencent.mmkv.MMKV;

import d.n.d.b_2;
import d.n.d.c_2;
import d.n.d.l.a_2;
import app.core.util.ListUtils;
import app.core.util.ResponseCodec;
import app.core.util.TextUtils2;
import app.core.common.http.api.ThemeSortApi;
import app.core.common.http.request.RequestParams;
import app.core.common.http.model.HttpData;
import app.core.common.analytics.Analytics;
import app.core.common.http.image.ImageLoader;
import app.core.system.permission.ShortcutPermission;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public final class ThemeActivity extends WallpaperSetterBaseActivity {
    private final MMKV sortCache = MMKV.mmkvWithID("multiple_resource_sort");
    private String themeName;
    private ImageView themePreview;
    /*需要批量创建的图标*/
    private final List<IconListBean> iconList2 = new ArrayList<>();

    private void parseIconList(String sort) {
        if (TextUtils2.isEmpty(sort)) return;
        List<IconListBean> iconList2 = new Gson().fromJson(sort, new TypeToken<List<IconListBean>>() {
        }.getType());
        if (ListUtils.isEmpty(iconList2)) return;
        this.iconList2.clear();
        this.iconList2.addAll(iconList2);
    }

    public void loadThemeSort(int id) {
        String logicData = new RequestParams()
                .put("catId", id)
                .build();
        String basicData = new RequestParams()
                .setLogicData(logicData)
                .toBasicData(getContext());
        b_2.f().b("basicData", basicData).b("logicData", logicData);

        c_2.h(this)
                .a(new ThemeSortApi())
                .l(new a_2<HttpData<String>>(this) {
                    @Override
                    public void P(HttpData<String> result) {
                        if (getAppActivity() == null) return;
                        if (getAppActivity().isFinishing() || getAppActivity().isDestroyed()) return;

                        String sort = ResponseCodec.decode(result.getData());
                        parseIconList(sort);
                        sortCache.encode("ThemeSort", sort);
                    }

                    @Override
                    public void n0(Exception e) {
                        super.n0(e);

                        String sort = sortCache.getString("ThemeSort", "[]");
                        parseIconList(sort);
                    }

                    @Override
                    public void s0(Call call) {
                        super.s0(call);

                    }

                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallpaper_setter;
    }

    @Override
    public void initView() {
        imageView = findViewById(R.id.iv_wallpaper);
        themePreview = findViewById(R.id.iv_theme_pre);
        videoView = findViewById(R.id.jz_video);
        submitButton = findViewById(R.id.btn_wallpaper_setter);
        setOnClickListener(R.id.btn_wallpaper_setter);
    }

    @Override
    public void initData() {
        super.initData();
        Context context = getContext();
        final WallpaperBean theme = getIntent().getParcelableExtra(wallpaperInfoKey);
        loadThemeSort(theme.getCatId());
        //init submitButton
        submitButton.setText(R.string.theme_set);
        themeName = theme.getName();
        setTitle(themeName);
        themePreview.setVisibility(View.VISIBLE);
        ImageLoader.with(context)
                .q(theme.getPreviewUrl()).q1(themePreview);

        // init
        initWallpaper(theme.getUrl(), themeName);
        payRequired = theme.isPayRequired();
        wallpaperId = theme.getId();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_wallpaper_setter) {
            Context context = getContext();
            if (!ShortcutPermission.isGranted(context)) {
                showShortcutPermissionDialog(context);
                submitButton.y();
                return;
            }

            if (checkBackgroundStartPermission()) {

                submitButton.y();
                return;
            }
            if (needsUnlock()) {
                submitButton.y();
                return;
            }

            if (wallpaperType == TYPE_STATIC) {
                applyWallpaper();
                batchCreateIcons(iconList2);
                Analytics.onEvent(getContext(), "event_id_static_theme_set", themeName);
            } else if (wallpaperType == TYPE_DYNAMIC) {
                if (wallpaperUrl.endsWith("webp") || wallpaperUrl.endsWith("gif")) {
                    applyWallpaper();
                    batchCreateIcons(iconList2);
                } else {
                    setAsStaticWallpaper();
                }
                Analytics.onEvent(getContext(), "event_id_dynamic_theme_set", themeName);
            }
        }
    }
}
