package app.core.common.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * The theme categories; with a catId in logicData, that theme's icon list instead.
 */
public final class ThemeSortApi implements IRequestApi {

    @Override
    public String getApi() {
        return "theme/sort";
    }
}
