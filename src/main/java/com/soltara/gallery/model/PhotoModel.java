/*
 * Describes one gallery photo by album, path, orientation, display name and modification time, and
 * moves between activities as a Parcelable. The context is never written to the parcel. A model
 * read back from a parcel, such as one in the picker's result, therefore has a null context, while
 * copy passes along whatever context its source holds.
 */
package com.soltara.gallery.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo of the device's gallery, as the picker lists it and hands it back.
 */
public class PhotoModel implements Parcelable {
    public Context context;
    public String albumName;
    public String path;
    public String orientation;
    public String displayName;
    public long dateModified;
    public boolean loaded;

    public PhotoModel(Context context) {
        this.context = context;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same position in both methods.
     */
    protected PhotoModel(Parcel in) {
        albumName = in.readString();
        path = in.readString();
        orientation = in.readString();
        displayName = in.readString();
        dateModified = in.readLong();
        // The boolean travels as one byte: 1 for true and 0 for false.
        loaded = in.readByte() != 0;
    }

    /**
     * A shallow field copy: the strings and the context reference are shared with the source.
     */
    public PhotoModel copy() {
        PhotoModel copy = new PhotoModel(context);
        copy.albumName = albumName;
        copy.path = path;
        copy.orientation = orientation;
        copy.displayName = displayName;
        copy.dateModified = dateModified;
        copy.loaded = loaded;
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumName);
        dest.writeString(path);
        dest.writeString(orientation);
        dest.writeString(displayName);
        dest.writeLong(dateModified);
        dest.writeByte((byte) (loaded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoModel> CREATOR = new Creator<PhotoModel>() {
        @Override
        public PhotoModel createFromParcel(Parcel in) {
            return new PhotoModel(in);
        }

        @Override
        public PhotoModel[] newArray(int size) {
            return new PhotoModel[size];
        }
    };
}
