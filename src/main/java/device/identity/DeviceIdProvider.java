package device.identity;

import com.tencent.mmkv.MMKV;

import java.util.UUID;

/**
 * An id for this install, made once and kept in MMKV. The ad SDK gets it as the publisher device
 * id and as the user id of reward and full-screen requests.
 */
public final class DeviceIdProvider {
    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceIdProvider() {
    }

    public static synchronized String getDeviceId() {
        MMKV kv = MMKV.defaultMMKV();
        String id = kv.decodeString(KEY_DEVICE_ID);
        if (id == null) {
            id = UUID.randomUUID().toString();
            kv.encode(KEY_DEVICE_ID, id);
        }
        return id;
    }

    public static String getUserId() {
        return getDeviceId();
    }
}
