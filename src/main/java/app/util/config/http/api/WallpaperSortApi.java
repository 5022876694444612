package app.util.config.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * The categories of static wallpapers.
 */
public final class WallpaperSortApi implements IRequestApi {

    @Override
    public String getApi() {
        return "wallpaper/static/sort";
    }
}
