/*
 * Holds a custom sticker's name and timestamp. It orders stickers by timestamp for sorting and
 * implements Parcelable with the name written before the timestamp.
 */
package com.soltara.photocollage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerCustom implements Comparable<StickerCustom>, Parcelable {

	public String name;
	public long timestamp;

	public StickerCustom(String name, long timestamp) {
		this.name = name;
		this.timestamp = timestamp;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(this.name); 
		parcel.writeLong(this.timestamp); 
	}
	
	/**
	 * Sorts in ascending timestamp order, so oldest comes first. Example: timestamps 5 and 9 give
	 * -1. Explicit comparisons avoid overflow from subtracting two longs. Passing null throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(StickerCustom sticker) {
		return this.timestamp > sticker.timestamp ? 1
				: this.timestamp == sticker.timestamp ? 0 : -1;
	}

	public static final Parcelable.Creator<StickerCustom> CREATOR = new Parcelable.Creator<StickerCustom>() {

		@Override
		public StickerCustom createFromParcel(Parcel parcel) {
			return new StickerCustom(parcel);
		}

		@Override
		public StickerCustom[] newArray(int size) {
			return new StickerCustom[size];
		}
	};

	/**
	 * Reads the name and then the timestamp, matching writeToParcel.
	 */
	public StickerCustom(Parcel parcel) {
		this.name = parcel.readString();
		this.timestamp = parcel.readLong();
	}
}
