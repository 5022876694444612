package app.core.common.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * A page of game news of one type (sortId), narrowed to a label (searchKey) when one is given.
 */
public final class GameNewsApi implements IRequestApi {

    @Override
    public String getApi() {
        return "news/list";
    }
}
