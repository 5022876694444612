package common.app.utils;

/**
 * The distribution channels the app is built for, by the name the manifest's UMENG_CHANNEL and the
 * server's own ads use. The app stores' channels are restricted: their review rules keep the
 * startup flag off.
 */
public enum Channel {
    OFFICIAL("official", false),
    HUAWEI("huawei", true),
    XIAOMI("xiaomi", true),
    OPPO("oppo", true),
    VIVO("vivo", true);

    private final String channelName;
    private final boolean restricted;

    Channel(String channelName, boolean restricted) {
        this.channelName = channelName;
        this.restricted = restricted;
    }

    /** The channel with this name, or null for a name the app does not know. */
    public static Channel getValue(String channelName) {
        for (Channel channel : values()) {
            if (channel.channelName.equals(channelName)) {
                return channel;
            }
        }
        return null;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isRestricted() {
        return restricted;
    }
}
