/*
 * Shows a theme's wallpaper preview and, once the user confirms, applies the wallpaper and
 * batch-creates the theme's icon shortcuts. initData reads the theme from the intent and starts
 * the icon-list request for its category before setting up the preview and wallpaper state. The
 * request result fills themeIcons, which onClick later passes to batchCreateIcons. Each decoded
 * icon list is cached per category in MMKV, so a failed request can fall back to the last good
 * copy.
 */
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

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import app.util.common.ListUtils;
import app.util.common.ResponseCodec;
import app.core.util.TextUtils2;
import app.core.common.http.api.ThemeSortApi;
import app.core.common.http.bean.RequestParams;
import app.util.config.http.model.HttpData;
import app.core.common.event.Analytics;
import d.common.core.image.loader.ImageLoader;
import app.core.system.permission.ShortcutPermission;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public final class ThemeActivity extends WallpaperSetterBaseActivity {
    /**
     * Holds the last decoded icon JSON per category under the key "ThemeIcons" plus the category
     * id; for example, category 7 is stored as "ThemeIcons7".
     */
    private final MMKV sortCache = MMKV.mmkvWithID("multiple_resource_sort");
    private String themeName;
    private ImageView themePreview;
    /*需要批量创建的图标*/
    private final List<IconListBean> themeIcons = new ArrayList<>();

    /**
     * Replaces themeIcons only when the JSON is non-empty and parses to a non-empty list. An empty
     * string, "[]" or a null parse result keeps whatever list was there before.
     */
    private void parseIconList(String sort) {
        if (TextUtils2.isEmpty(sort)) return;
        List<IconListBean> icons = new Gson().fromJson(sort, new TypeToken<List<IconListBean>>() {
        }.getType());
        if (ListUtils.isEmpty(icons)) return;
        this.themeIcons.clear();
        this.themeIcons.addAll(icons);
    }

    public void loadThemeSort(int id) {
        String logicData = new RequestParams()
                .put("catId", id)
                .toJson();
        String basicData = new RequestParams()
                .setLogicData(logicData)
                .buildBasicData(getContext());
        // Both payloads are added to the shared EasyConfig parameters, so the post below carries
        // them without building a request body of its own.
        EasyConfig.getInstance().addParam("basicData", basicData).addParam("logicData", logicData);

        EasyHttp.post(this)
                .api(new ThemeSortApi())
                .request(new HttpCallback<HttpData<String>>(this) {
                    @Override
                    public void onSucceed(HttpData<String> result) {
                        // Once the activity is gone, the response is dropped, so it is neither
                        // parsed nor written to the cache.
                        if (getActivity() == null) return;
                        if (getActivity().isFinishing() || getActivity().isDestroyed()) return;

                        String sort = ResponseCodec.decode(result.getData());
                        parseIconList(sort);
                        // The decoded text is cached whatever it holds, so the next failed request
                        // for this category replays exactly this response.
                        sortCache.encode("ThemeIcons" + id, sort);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);

                        // With nothing cached, the default "[]" parses to an empty list, which
                        // parseIconList ignores, so themeIcons keeps its current contents.
                        String sort = sortCache.getString("ThemeIcons" + id, "[]");
                        parseIconList(sort);
                    }

                    @Override
                    public void onStart(Call call) {
                        super.onStart(call);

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
        // The request starts before the rest of setup. If it has not finished when the user taps,
        // onClick passes whatever themeIcons holds at that moment.
        loadThemeSort(theme.getCatId());
        //init submitButton
        submitButton.setText(R.string.theme_set);
        themeName = theme.getName();
        setTitle(themeName);
        themePreview.setVisibility(View.VISIBLE);
        ImageLoader.with(context)
                .load(theme.getPreviewUrl()).into(themePreview);

        // init
        initWallpaper(theme.getUrl(), themeName);
        // These assignments must come after initWallpaper, which overwrites payRequired and
        // wallpaperId from intent extras; here the theme object's values win.
        payRequired = theme.isPaid();
        wallpaperId = theme.getId();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_wallpaper_setter) {
            Context context = getContext();
            // Each guard below resets the submit button before returning, so it can be pressed
            // again. A true result from checkBackgroundStartPermission stops the flow.
            if (!ShortcutPermission.isGranted(context)) {
                showShortcutPermissionDialog(context);
                submitButton.reset();
                return;
            }

            if (checkBackgroundStartPermission()) {

                submitButton.reset();
                return;
            }
            if (needsUnlock()) {
                submitButton.reset();
                return;
            }

            if (wallpaperType == TYPE_STATIC) {
                applyWallpaper();
                batchCreateIcons(themeIcons);
                Analytics.onEvent(getContext(), "event_id_static_theme_set", themeName);
            } else if (wallpaperType == TYPE_DYNAMIC) {
                // URLs ending in webp or gif take the image path. For example, ".../a.gif" goes to
                // applyWallpaper plus icon creation, while ".../a.mp4" goes to setAsLiveWallpaper,
                // and no icons are created on that branch.
                if (wallpaperUrl.endsWith("webp") || wallpaperUrl.endsWith("gif")) {
                    applyWallpaper();
                    batchCreateIcons(themeIcons);
                } else {
                    setAsLiveWallpaper();
                }
                Analytics.onEvent(getContext(), "event_id_dynamic_theme_set", themeName);
            }
        }
    }
}
