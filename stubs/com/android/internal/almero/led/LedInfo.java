/*
 * Stand-in for the vendor firmware's LED event description (com.android.internal.almero.led.LedInfo),
 * which only the maker's phones carry: an app id, a pattern of {duration ms, colour} steps and a
 * repeat count, parcelled as the LED service's AIDL (ILedManager) sends it. Only the members the
 * app calls.
 */
package com.android.internal.almero.led;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class LedInfo implements Parcelable {
    /** App id of the motion-gesture events. */
    public static final int APPID_MOTION = 5;

    private final int mAppId;
    private final int[][] mPattern;
    private final int mRepeat;

    public LedInfo(int appId, int[][] pattern, int repeat) {
        mAppId = appId;
        mPattern = pattern;
        mRepeat = repeat;
    }

    /**
     * A colour name of the LED settings ("Blue", "Red", ...) or "#rrggbb" as an RGB value; an
     * unknown name gives blue.
     */
    public static int convertColorStringToValue(String color) {
        try {
            return Color.parseColor(color == null ? "Blue" : color.toLowerCase()) & 0xffffff;
        } catch (IllegalArgumentException e) {
            return Color.BLUE & 0xffffff;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAppId);
        dest.writeInt(mRepeat);
        dest.writeInt(mPattern == null ? 0 : mPattern.length);
        if (mPattern != null) {
            for (int[] step : mPattern) {
                dest.writeIntArray(step);
            }
        }
    }

    public static final Parcelable.Creator<LedInfo> CREATOR = new Parcelable.Creator<LedInfo>() {
        public LedInfo createFromParcel(Parcel in) {
            int appId = in.readInt();
            int repeat = in.readInt();
            int[][] pattern = new int[in.readInt()][];
            for (int i = 0; i < pattern.length; i++) {
                pattern[i] = in.createIntArray();
            }
            return new LedInfo(appId, pattern, repeat);
        }

        public LedInfo[] newArray(int size) {
            return new LedInfo[size];
        }
    };
}
