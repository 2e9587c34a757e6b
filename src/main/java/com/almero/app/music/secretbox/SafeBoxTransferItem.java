/*
 * Carries one transfer entry, made of an id, a size, a path and a title, between Android
 * components as a Parcelable. writeToParcel and readFromParcel must keep the same field order
 * (long, int, String, String), because a Parcel is read back in sequence. CREATOR rebuilds each
 * item through the private Parcel constructor.
 */
package com.almero.app.music.secretbox;

import android.os.Parcel;
import android.os.Parcelable;

public class SafeBoxTransferItem implements Parcelable {

    private SafeBoxTransferItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(nTransferID);
        out.writeInt(nSize);
        out.writeString(szPath);
        out.writeString(szTitle);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest);
    }

    public static final Parcelable.Creator<SafeBoxTransferItem> CREATOR
            = new Parcelable.Creator<SafeBoxTransferItem>() {
        public SafeBoxTransferItem createFromParcel(Parcel in) {
            return new SafeBoxTransferItem(in);
        }

        public SafeBoxTransferItem[] newArray(int size) {
            return new SafeBoxTransferItem[size];
        }
    };

    /**
     * Builds an item directly, before parcelling; the url argument is stored as szPath.
     */
    public SafeBoxTransferItem(long id, int size, String url, String t) {
        nTransferID = id;
        nSize = size;
        szPath = url;
        szTitle = t;
    }

    public void readFromParcel(Parcel in) {
        nTransferID = in.readLong();
        nSize = in.readInt();
        szPath = in.readString();
        szTitle = in.readString();
    }
	
	long nTransferID;
	int  nSize;
	String szPath;
    String szTitle;
}
