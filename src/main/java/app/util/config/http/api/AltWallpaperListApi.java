package app.util.config.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * A page of HD static wallpapers of one category (logicData: sortId, pageSize, pageNum).
 */
public final class AltWallpaperListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "wallpaper/hd/list";
    }
}
