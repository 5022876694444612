package base.core.app.data.api;

import com.hjq.http.config.IRequestApi;

/**
 * Log-off: deletes the account whose token logicData carries.
 */
public final class LogoffRequest implements IRequestApi {

    @Override
    public String getApi() {
        return "user/logoff";
    }
}
