package app.util.config.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * A page of themes of one category (logicData: sortId, pageSize, pageNum).
 */
public final class ResourceListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "theme/list";
    }
}
