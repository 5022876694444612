package app.util.config.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * A page of static wallpapers of one category (logicData: sortId, pageSize, pageNum).
 */
public final class WallpaperListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "wallpaper/static/list";
    }
}
