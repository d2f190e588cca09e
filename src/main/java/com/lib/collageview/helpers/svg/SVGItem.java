/*
 * Holds one frame's size and its cells' polygons, and passes them between components as a
 * Parcelable. writeToParcel and the Parcel constructor write and read the same fields in the same
 * order: width, height, the cell count, then each cell's float array.
 */
package com.lib.collageview.helpers.svg;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The cell layout of one frame, parsed from its XML: the frame's size, and for each photo cell
 * the corners of its polygon as x, y pairs in the frame's coordinates.
 */
public class SVGItem implements Parcelable {
    public float width;
    public float height;
    /**
     * Each array lists a cell's corners flattened as x0, y0, x1, y1 and so on, so a four-cornered
     * cell holds eight floats. The field is final, so the list object stays the same, but its
     * contents may change.
     */
    public final List<float[]> cells = new ArrayList<>();

    public SVGItem(float width, float height) {
        this.width = width;
        this.height = height;
    }

    protected SVGItem(Parcel in) {
        width = in.readFloat();
        height = in.readFloat();
        // The count written before the arrays tells how many createFloatArray calls follow.
        // Reading in any other order would misread every later value.
        int count = in.readInt();
        for (int i = 0; i < count; i++) cells.add(in.createFloatArray());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeInt(cells.size());
        for (float[] cell : cells) dest.writeFloatArray(cell);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SVGItem> CREATOR = new Creator<SVGItem>() {
        @Override
        public SVGItem createFromParcel(Parcel in) {
            return new SVGItem(in);
        }

        @Override
        public SVGItem[] newArray(int size) {
            return new SVGItem[size];
        }
    };
}
