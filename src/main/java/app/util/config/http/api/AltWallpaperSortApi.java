package app.util.config.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * The categories of HD static wallpapers.
 */
public final class AltWallpaperSortApi implements IRequestApi {

    @Override
    public String getApi() {
        return "wallpaper/hd/sort";
    }
}
