package lib.core.app.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * A page of dynamic wallpapers whose name holds the searchKey.
 */
public final class SearchDynamicWallpaperApi implements IRequestApi {

    @Override
    public String getApi() {
        return "wallpaper/dynamic/search";
    }
}
