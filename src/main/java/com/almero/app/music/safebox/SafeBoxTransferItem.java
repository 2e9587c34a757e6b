/*
 * Holds one safebox transfer entry (an ID, a size, a path and a title) and lets it travel between
 * components as a Parcelable.
 */
package com.almero.app.music.safebox;

import android.os.Parcel;
import android.os.Parcelable;

public class SafeBoxTransferItem implements Parcelable{
	long nTransferID;
	int  nSize;
	String szPath;
	String szTitle;

	public SafeBoxTransferItem(long id, int size, String spath, String stitle)
	{
		nTransferID = id;
		nSize = size;
		szPath = spath;
		szTitle = stitle;
	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * The Android Parcelable machinery uses CREATOR to rebuild items through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<SafeBoxTransferItem> CREATOR = new Parcelable.Creator<SafeBoxTransferItem>()
	{
		public SafeBoxTransferItem createFromParcel(Parcel source) { return new SafeBoxTransferItem(source);}

		public SafeBoxTransferItem[] newArray(int size) { return new SafeBoxTransferItem[size];}
	};

	/**
	 * Writes the fields in the order long, int, String, String, and readFromParcel must read them
	 * back in that same order.
	 */
	public void writeToParcel(Parcel out) {
		out.writeLong(nTransferID );
		out.writeInt(nSize );
		out.writeString(szPath );
		out.writeString(szTitle );
	}

	/**
	 * The flags are ignored; this delegates to the single-argument writer.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		writeToParcel(dest);
	}

	private SafeBoxTransferItem(Parcel in)
	{
		readFromParcel(in);
	}

	/**
	 * Any change to the field order here must also be made in writeToParcel(Parcel).
	 */
	public void readFromParcel(Parcel in)
	{
		nTransferID = in.readLong();
		nSize = in.readInt();
		szPath = in.readString();
		szTitle = in.readString();
	}
}
