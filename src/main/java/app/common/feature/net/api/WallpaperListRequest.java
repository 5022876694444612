package app.common.feature.net.api;

import com.hjq.http.config.IRequestApi;

/**
 * A page of material notes of one category (logicData: sortId, pageSize, pageNum).
 */
public final class WallpaperListRequest implements IRequestApi {

    @Override
    public String getApi() {
        return "note/list";
    }
}
