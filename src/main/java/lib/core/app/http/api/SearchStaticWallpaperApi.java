package lib.core.app.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * A page of static wallpapers whose name holds the searchKey.
 */
public final class SearchStaticWallpaperApi implements IRequestApi {

    @Override
    public String getApi() {
        return "wallpaper/static/search";
    }
}
