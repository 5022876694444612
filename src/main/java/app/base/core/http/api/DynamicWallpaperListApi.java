package app.base.core.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * A page of dynamic wallpapers of one category (logicData: sortId, pageSize, pageNum).
 */
public final class DynamicWallpaperListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "wallpaper/dynamic/list";
    }
}
