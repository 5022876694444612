/*
 * Sends one device report through EasyHttp. report builds the request parameters from
 * RequestParams, adds them to the shared EasyConfig and posts DeviceReportApi, with the
 * process-wide INSTANCE as lifecycle owner. A failure is only logged; success does nothing
 * further.
 */
package common.app.sdk.report;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import app.core.common.http.bean.RequestParams;
import app.util.config.http.model.HttpData;
import common.app.module.http.api.DeviceReportApi;
import wallpaper.logging.WallpaperLogger;

/**
 * Tells the server about this device and app version (they ride in basicData). The request lives
 * as long as the process: this reporter is its lifecycle owner.
 */
public final class DeviceReporter implements LifecycleOwner {

    private static final String TAG = "DeviceReporter";
    /**
     * The single lifecycle owner for every report, so no screen's lifecycle governs the request.
     */
    private static final DeviceReporter INSTANCE = new DeviceReporter();

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    private DeviceReporter() {
    }

    public static void report(Context context) {
        // One logicData JSON is built once and used twice: embedded in basicData and sent as its
        // own parameter.
        String logicData = new RequestParams().toJson();
        // The parameters go onto the shared EasyConfig, so they ride with this request and with
        // later requests made through that configuration.
        EasyConfig.getInstance()
                .addParam("basicData", new RequestParams().setLogicData(logicData).buildBasicData(context))
                .addParam("logicData", logicData);
        EasyHttp.post(INSTANCE).api(new DeviceReportApi()).request(new HttpCallback<HttpData<String>>(null) {
            @Override
            public void onFail(Exception e) {
                // Only the exception's message is logged, and the report is not retried.
                WallpaperLogger.warn(TAG, "report failed: %s", e.getMessage());
            }
        });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
