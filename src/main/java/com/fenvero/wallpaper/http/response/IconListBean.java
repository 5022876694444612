package com.fenvero.wallpaper.http.response;

/**
 * One home-screen icon of a theme: id is the shortcut id (the target it launches), name its
 * label, iconUrl its picture.
 */
public class IconListBean {

    private String id;
    private String name;
    private String iconUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
