package lib.core.app.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * The app's own ads (a list of OwnAd), cached at start.
 */
public final class AdApi implements IRequestApi {

    @Override
    public String getApi() {
        return "app/ad/list";
    }
}
