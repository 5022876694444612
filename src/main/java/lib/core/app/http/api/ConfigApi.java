package lib.core.app.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * The remote config (ConfigBean), fetched at start.
 */
public final class ConfigApi implements IRequestApi {

    @Override
    public String getApi() {
        return "app/config";
    }
}
