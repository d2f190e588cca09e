/*
 * Describes one item by title, path, size, timestamp and an enabled flag. It implements
 * Parcelable: writeToParcel and the Parcel constructor handle the fields in the same fixed order,
 * and CREATOR uses that constructor.
 */
package com.soltara.photocollage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemData implements Parcelable {
	public String title=null;
	public String path=null;
	public int size=0;
	public long timestamp=0;
	public boolean enabled;

	/**
	 * The fifth argument, named premium, is stored in enabled.
	 */
	public ItemData(String title,String path, int size, long timestamp,boolean premium) {
		super();
		this.title = title;
		this.path = path;
		this.size=size;
		this.timestamp=timestamp;
		this.enabled = premium;
	}
	
	public void setPath(String path) {
		this.path = path;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getPath() {
		return this.path;
	}
	public long getTimestamp() {
		return this.timestamp;
	}
	public int getSize() {
		return this.size;
	}

	public String getTitle() {
		return this.title;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Android uses this factory to rebuild items and arrays of items from a parcel.
	 */
	public static final Parcelable.Creator<ItemData> CREATOR
			= new Parcelable.Creator<ItemData>() {
		public ItemData createFromParcel(Parcel in) {
			return new ItemData(in);
		}

		public ItemData[] newArray(int size) {
			return new ItemData[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.path);
		dest.writeInt(this.size);
		dest.writeLong(this.timestamp);
		// The flag is written as one byte. Reading treats any nonzero byte as true, and the order
		// must match the Parcel constructor.
		dest.writeByte((byte) (this.enabled ? 1 : 0));
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ItemData(Parcel in) {
		this.title = in.readString();
		this.path = in.readString();
		this.size = in.readInt();
		this.timestamp = in.readLong();
		this.enabled = in.readByte() != 0;
	}

}
