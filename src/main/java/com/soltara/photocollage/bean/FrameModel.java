/*
 * Holds one collage frame entry: its name, a path and thumbnail path, how many photos it takes,
 * its SVG shape, a key, and premium and enabled flags. It implements Parcelable, so entries can
 * travel in Intents and Bundles. The CREATOR rebuilds an entry through the Parcel constructor,
 * which reads fields in exactly the order writeToParcel writes them.
 */
package com.soltara.photocollage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lib.collageview.helpers.svg.SVGItem;

public class FrameModel implements Parcelable {
    public String name;
    public String path;
    public String thumbnailPath;
    public int frameCount;

    public static final String LABEL_ONE = "One";
    public static final String LABEL_TWO = "Two";
    public static final String LABEL_THREE = "Three";
    public static final String LABEL_FOUR = "Four";
    public static final String ASSETS_PREFIX = "assets://";
    public static final int COUNT_TWO = 2;
    public static final int COUNT_FOUR = 4;
    public String key;
    public boolean premium;
    public boolean enabled;
    public SVGItem svgItem;

    /**
     * Not written to the parcel, so every entry rebuilt from a parcel starts unselected.
     */
    public boolean selected = false;

    public FrameModel(String name, String path, String thumbnailPath, int frameCount, SVGItem svgItem, String key, boolean premium, boolean enabled) {
        this.name = name;
        this.path = path;
        this.thumbnailPath = thumbnailPath;
        this.frameCount = frameCount;
        this.svgItem = svgItem;
        this.key = key;
        this.premium = premium;
        this.enabled = enabled;
    }


    public void setPath(String path) {
        this.path = path;
    }


    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }


    public void setKey(String key) {
        this.key = key;
    }


    public void setName(String name) {
        this.name = name;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    public String getPath() {
        return this.path;
    }

    public SVGItem getSvgItem() {
        return this.svgItem;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }


    public String getKey() {
        return this.key;
    }

    public String getName() {
        return this.name;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isPremium() {
        return this.premium;
    }

    /**
     * Android uses this factory to rebuild entries and arrays of entries from a parcel.
     */
    public static final Creator<FrameModel> CREATOR = new Creator<FrameModel>() {
        public FrameModel createFromParcel(Parcel parcel) {
            return new FrameModel(parcel);
        }

        public FrameModel[] newArray(int size) {
            return new FrameModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor field for field. Adding, removing or
        // reordering a field on one side shifts every later read.
        parcel.writeString(this.name);
        parcel.writeString(this.path);
        parcel.writeString(this.thumbnailPath);
        parcel.writeInt(this.frameCount);
        // Written with the same flags this method received, so nested Parcelable contents follow
        // the caller's write mode.
        parcel.writeParcelable(this.svgItem, i);
        parcel.writeString(this.key);
        // Booleans go out as one byte, 1 or 0. On reading, any nonzero byte counts as true.
        parcel.writeByte(this.premium ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }


    public void setPremium(boolean premium) {
        this.premium = premium;
    }


    public void setSvgItem(SVGItem svgItem) {
        this.svgItem = svgItem;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public FrameModel(Parcel parcel) {
        this.name = parcel.readString();
        this.path = parcel.readString();
        this.thumbnailPath = parcel.readString();
        this.frameCount = parcel.readInt();
        // The SVGItem class loader is passed so the nested Parcelable type can be found when
        // unparcelling.
        this.svgItem = (SVGItem) parcel.readParcelable(SVGItem.class.getClassLoader());
        this.key = parcel.readString();
        this.premium = parcel.readByte() != 0;
        this.enabled = parcel.readByte() != 0;
    }

}
