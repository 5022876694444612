package common.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.util.common.prefs.PrefsUtils;

/**
 * The build's distribution channel, from the manifest's UMENG_CHANNEL meta-data, and whether this
 * is the app's first launch.
 */
public final class ChannelHelper {

    /** The channel of a build whose manifest names none. */
    public static final String DEFAULT_CHANNEL = "default";

    private static final String KEY_LAUNCHED = "app_launched";

    private ChannelHelper() {
    }

    public static String getChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object channel = metaData == null ? null : metaData.get("UMENG_CHANNEL");
            return channel == null ? DEFAULT_CHANNEL : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return DEFAULT_CHANNEL;
        }
    }

    public static boolean isRestrictedChannel(Context context) {
        Channel channel = Channel.getValue(getChannel(context));
        return channel != null && channel.isRestricted();
    }

    /** True on the first launch only: the first call records that the app has been launched. */
    public static boolean isFirstLaunch(Context context) {
        boolean first = !PrefsUtils.getBoolean(context, KEY_LAUNCHED, false);
        PrefsUtils.putBoolean(context, KEY_LAUNCHED, true);
        return first;
    }
}
