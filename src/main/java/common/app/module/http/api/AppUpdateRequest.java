/*
 * Names the update check's path, resolved against the HTTP configuration's base.
 */
package common.app.module.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * The latest version (UpdateInfo).
 */
public final class AppUpdateRequest implements IRequestApi {

    @Override
    public String getApi() {
        return "app/update";
    }
}
