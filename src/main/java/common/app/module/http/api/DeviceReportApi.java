package common.app.module.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * The device report that DeviceReporter.report sends (the device rides in basicData).
 */
public final class DeviceReportApi implements IRequestApi {

    @Override
    public String getApi() {
        return "app/device/report";
    }
}
