package base.core.utils;

import android.content.Context;
import android.os.Build;

/**
 * Describes this device in usage records.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** Maker and model, e.g. "Xiaomi 2201123C". */
    public static String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
