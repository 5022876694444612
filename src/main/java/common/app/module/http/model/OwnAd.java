package common.app.module.http.model;

/**
 * One of the app's own ads, as the ad list answer gives it and the app caches it ("appAd").
 * showType 1 with status 0 is an exit dialog ad for the channel named; hide 1 keeps it out of the
 * Mine carousel; adType 0 keeps it out of the icon pages.
 */
public class OwnAd {

    private String name;
    private String imageUrl;
    private String link;
    private String packageName;
    private String channel;
    private int showType;
    private int status;
    private int hide;
    private int adType;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getChannel() {
        return channel;
    }

    public int getShowType() {
        return showType;
    }

    public int getStatus() {
        return status;
    }

    public int getHide() {
        return hide;
    }

    public int getAdType() {
        return adType;
    }
}
