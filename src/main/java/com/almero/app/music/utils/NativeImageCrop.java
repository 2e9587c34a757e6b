/*
 * Sets to zero the pixels of a bitmap that lie on one side of a slanted line. It uses the native
 * imagecrop library when that loaded and a pure-Java loop otherwise. It also provides dp-to-pixel
 * conversions and the half-up rounding helper that the Java loop uses for its boundaries.
 */
package com.almero.app.music.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class NativeImageCrop {

    static String TAG = "NativeImageCrop";
    /**
     * Set to false by the static block when the native library fails to load; checked on every
     * crop to choose the path.
     */
    static boolean b_loadlibrary = true;
    static double PI = 3.14159265;

    static {
        try {
            System.loadLibrary("imagecrop");
        } catch (UnsatisfiedLinkError e) {

            b_loadlibrary = false;
            e.printStackTrace();
        }
    }

    static native void cropBitmap(Bitmap input, int length, int aPos, int option);

    /**
     * Works in place and returns the same bitmap. On the Java path the bitmap must be mutable,
     * since setPixel throws on an immutable one.
     */
    public static Bitmap cropBitmapJNI(Context context,
            Bitmap albumArt, int orientation, int degree,
            int Yoffset, int option) {

        if (b_loadlibrary) {
            cropBitmap(albumArt, degree, Yoffset, option);
        }
        else { // try java
            Log.e(TAG, "System fail to load library. run java function.");
            cropBitmapJAVA(context, albumArt, degree, Yoffset,option);
        }

        return albumArt;
    }

    public static void cropBitmapJAVA(Context context,
            Bitmap albumArt, int degree,int Yoffset, int option) {

        long firsttime = System.currentTimeMillis();

        int i, j, width, height;

        width = albumArt.getWidth();
        height = albumArt.getHeight();

        double angle_rad = Math.toRadians((double) degree);
        Log.i(TAG, "angle_rad:" + angle_rad);

        double y = 0;

        if (option == 0) {
            // Per column i the boundary row is height - tan(degree) * i. For example, with height
            // 100, 45 degrees and Yoffset 0, column 10 gives 90, so rows 90 to 99 are cleared. A
            // positive Yoffset moves the boundary up.
            for (i = 0; i < width; i++) {
                y = height - Math.tan(angle_rad) * i;
                y = ROUNDOFF(y,0);
                for (j = 0; j < height; j++) {
                    if (y <= j + Yoffset)
                        albumArt.setPixel(i, j, 0);
                }
            }
        } else if (option == 1) {
            for (i = 0; i < height; i++) {
                y = width - Math.tan(angle_rad) * i;
                y = ROUNDOFF(y,0);
                for (j = 0; j < width; j++) {
                    // Option 0 with the axes swapped: per row i, the columns from the boundary on
                    // become 0.
                    if (y <= j + Yoffset)
                        albumArt.setPixel(j, i, 0);
                }
            }
        } else if (option == 2) {

            for (j = 0; j < height; j++) {
                // Per row j the boundary column grows toward width at the bottom. For a 100 by 100
                // bitmap at 45 degrees, row 50 clears columns 50 to 99, and row 0 clears the whole
                // row.
                double x = width - (Math
                        .tan(angle_rad) * (height - j));
                x = ROUNDOFF(x,0);
                for (i = 0; i < width; i++) {
                    if (i >= x)
                        albumArt.setPixel(i, j, 0);
                }
            }
        }

        long lasttime = System.currentTimeMillis();
        Log.d(TAG, "time:" + (lasttime - firsttime));
    }

	/**
	 * Converts dp to pixels with the display density: at density 2.0, 10 dp gives 20.
	 */
	public static int getPixel(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return Math.round(((float) dip) * scale);
	}


	public static float getPixel(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (float) Math.round(dip * scale);
	}

	/**
	 * Unboxes dip, so a null Double throws NullPointerException.
	 */
	public static long getPixel(Context context, Double dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return Math.round(dip * scale);
	}


	/**
	 * Rounds half up to dig decimals: ROUNDOFF(90.5, 0) is 91, and ROUNDOFF(-2.5, 0) is -2, since
	 * floor moves toward negative infinity.
	 */
	public static double ROUNDOFF(double x, int dig)  { 
		
		return Math.floor( (Math.pow(10,dig) * x + 0.5) ) / Math.pow(10,dig);
		
		}
}
