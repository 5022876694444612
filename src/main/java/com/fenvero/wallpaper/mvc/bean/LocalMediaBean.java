package com.fenvero.wallpaper.mvc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo or video of the user's, as MediaStore lists it: its file path, its duration
 * in milliseconds (0 for a photo), the date it was added in milliseconds, and its size in bytes,
 * which the grid shows in the cell's corner (the rating).
 */
public class LocalMediaBean implements Parcelable {

    private final long id;
    private final String path;
    private final long duration;
    private final long date;
    private final float rating;

    public LocalMediaBean(long id, String path, long duration, long date, float rating) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.date = date;
        this.rating = rating;
    }

    protected LocalMediaBean(Parcel in) {
        this(in.readLong(), in.readString(), in.readLong(), in.readLong(), in.readFloat());
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public long getDate() {
        return date;
    }

    public float getRating() {
        return rating;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeLong(date);
        dest.writeFloat(rating);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMediaBean> CREATOR = new Creator<LocalMediaBean>() {
        @Override
        public LocalMediaBean createFromParcel(Parcel in) {
            return new LocalMediaBean(in);
        }

        @Override
        public LocalMediaBean[] newArray(int size) {
            return new LocalMediaBean[size];
        }
    };

    @Override
    public String toString() {
        return path;
    }
}
