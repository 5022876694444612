/*
 * Carries one static wallpaper item through Parcels: writeToParcel writes twelve fields in a fixed
 * order, the Parcel constructor reads them back in the same order, and CREATOR hands that
 * constructor to Android. Setters let code change id, name, url, imageUrl and type after the bean
 * is read, and toString prints a short summary.
 */
package com.fenvero.wallpaper.http.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A static wallpaper, material note or theme from a list answer. url is the full picture,
 * imageUrl the list picture, previewUrl a theme's preview; catId names a theme's icon set. A bean
 * read from an empty Parcel (no url) stands for an ad slot in the lists.
 */
public class WallpaperBean implements Parcelable {

    private String id;
    private String name;
    private String url;
    private String imageUrl;
    private String previewUrl;
    private int type;
    private String hot;
    private boolean paid;
    private int count;
    private int width;
    private int height;
    private int catId;

    /**
     * The read order here must match writeToParcel field for field, twelve in all. A single
     * mismatch misreads every value after it.
     */
    public WallpaperBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        previewUrl = in.readString();
        type = in.readInt();
        hot = in.readString();
        // A nonzero int reads as paid, which matches the 1 or 0 that writeToParcel writes.
        paid = in.readInt() != 0;
        count = in.readInt();
        width = in.readInt();
        height = in.readInt();
        catId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(previewUrl);
        dest.writeInt(type);
        dest.writeString(hot);
        dest.writeInt(paid ? 1 : 0);
        dest.writeInt(count);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(catId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR field to rebuild a WallpaperBean from a Parcel. newArray
     * makes an array of the given size when a whole list is read.
     */
    public static final Creator<WallpaperBean> CREATOR = new Creator<WallpaperBean>() {
        @Override
        public WallpaperBean createFromParcel(Parcel in) {
            return new WallpaperBean(in);
        }

        @Override
        public WallpaperBean[] newArray(int size) {
            return new WallpaperBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHot() {
        return hot;
    }

    public boolean isPaid() {
        return paid;
    }

    public int getCount() {
        return count;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCatId() {
        return catId;
    }

    /**
     * Shows only id, name, url and type, and leaves the other eight fields out of the text.
     */
    @Override
    public String toString() {
        return "WallpaperBean{id=" + id + ", name=" + name + ", url=" + url + ", type=" + type + "}";
    }
}
