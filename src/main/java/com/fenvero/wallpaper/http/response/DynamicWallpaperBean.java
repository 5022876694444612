/*
 * Carries one video wallpaper through Parcels: writeToParcel writes its fifteen fields in a fixed
 * order, and the Parcel constructor reads them back in that same order when Android rebuilds the
 * bean through CREATOR. The getters only return the fields, and nothing in the class changes them
 * after construction.
 */
package com.fenvero.wallpaper.http.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video wallpaper from a list answer: url is the video, thumbnail its cover picture, time its
 * length. A bean read from an empty Parcel (no url) stands for an ad slot in the lists.
 */
public class DynamicWallpaperBean implements Parcelable {

    private String id;
    private String name;
    private String url;
    private String thumbnail;
    private int type;
    private String hot;
    private boolean paid;
    private int count;
    private String time;
    private int width;
    private int height;
    private String author;
    private String avatar;
    private String desc;
    private int starCount;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or moving
     * a field on only one side shifts every later read, so strings and ints come back mismatched.
     */
    public DynamicWallpaperBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        thumbnail = in.readString();
        type = in.readInt();
        hot = in.readString();
        // paid travels as an int: any nonzero value reads as true, and writeToParcel writes only 1
        // or 0.
        paid = in.readInt() != 0;
        count = in.readInt();
        time = in.readString();
        width = in.readInt();
        height = in.readInt();
        author = in.readString();
        avatar = in.readString();
        desc = in.readString();
        starCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeInt(type);
        dest.writeString(hot);
        dest.writeInt(paid ? 1 : 0);
        dest.writeInt(count);
        dest.writeString(time);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(author);
        dest.writeString(avatar);
        dest.writeString(desc);
        dest.writeInt(starCount);
    }

    /**
     * 0 means the contents carry no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild beans from a Parcel, for example when a
     * list of them is passed in an Intent or Bundle. newArray sizes the array for such lists.
     */
    public static final Creator<DynamicWallpaperBean> CREATOR = new Creator<DynamicWallpaperBean>() {
        @Override
        public DynamicWallpaperBean createFromParcel(Parcel in) {
            return new DynamicWallpaperBean(in);
        }

        @Override
        public DynamicWallpaperBean[] newArray(int size) {
            return new DynamicWallpaperBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getType() {
        return type;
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

    public String getTime() {
        return time;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getAuthor() {
        return author;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDesc() {
        return desc;
    }

    public int getStarCount() {
        return starCount;
    }
}
