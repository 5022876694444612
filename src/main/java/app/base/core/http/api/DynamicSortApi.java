package app.base.core.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * The categories of dynamic (video) wallpapers.
 */
public final class DynamicSortApi implements IRequestApi {

    @Override
    public String getApi() {
        return "wallpaper/dynamic/sort";
    }
}
