package app.core.common.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Sign-in: exchanges a platform openId for the server's user id and token (LoginResponse).
 */
public final class LoginApi implements IRequestApi {

    @Override
    public String getApi() {
        return "user/login";
    }
}
