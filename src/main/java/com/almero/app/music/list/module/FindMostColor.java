/*
 * Finds the dominant colour of a bitmap. Every fourth pixel is sampled, and each sample joins the
 * first existing group whose running average is within 15 on all three channels, or starts a new
 * group. The groups are then sorted by size, and the average of the largest becomes the result.
 * Alpha is ignored.
 */
package com.almero.app.music.list.module;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FindMostColor {
	/**
	 * The caller must keep the bitmap strongly reachable until calculate returns, or get() yields
	 * null and the pixel read fails.
	 */
	WeakReference<Bitmap> mBitmap;
	int mWidth;
	int mHeight;
	Bitmap.Config mConfig;
	
	/**
	 * Never cleared, so a second calculate call keeps adding to the groups from the first.
	 */
	ArrayList<SimilarRGB> mRGBList = new ArrayList<SimilarRGB>();
	
	static final int SIMILAR_COLOR_DIFFERENCE = 15;
	
	class SimilarRGB 
	{
		/**
		 * Channel sums are kept in longs; the average is recomputed with integer division after
		 * each sample.
		 */
		RGB mTotal = new RGB(0, 0, 0);
		RGB mAvg = new RGB(0, 0, 0);
		int mCount;
		
		public SimilarRGB(int r, int g, int b)
		{
			mTotal.red += r;
			mTotal.green += g;
			mTotal.blue += b;
			mCount = 1;
			mAvg.red = mTotal.red/mCount;
			mAvg.green = mTotal.green/mCount;
			mAvg.blue = mTotal.blue/mCount;
		}
		
		public void merge(int r, int g, int b)
		{
			mTotal.red += r;
			mTotal.green += g;
			mTotal.blue += b;
			mCount++;
			mAvg.red = mTotal.red/mCount;
			mAvg.green = mTotal.green/mCount;
			mAvg.blue = mTotal.blue/mCount;
		}
		
		@Override
		public String toString() {
			return "[mAVG:" + mAvg + " mCount:" + mCount + "]";
		}
	}
	
	class RGB {
		long red;
		long blue;
		long green;
		
		/**
		 * The parameters are in red, blue, green order, unlike merge and isSimilarColor; the only
		 * calls pass all zeros.
		 */
		public RGB(int r, int b, int g)
		{
			red = r;
			blue = b;
			green = g;
		}
		
		/**
		 * The bound is strict. Against an average of (100,50,20), the pixel (110,60,30) matches,
		 * but (115,50,20) does not because the red difference is exactly 15.
		 */
		public boolean isSimilarColor(int r, int g, int b)
		{
			if (Math.abs(red - r) < FindMostColor.SIMILAR_COLOR_DIFFERENCE &&
				Math.abs(green - g) < FindMostColor.SIMILAR_COLOR_DIFFERENCE &&
				Math.abs(blue - b) < FindMostColor.SIMILAR_COLOR_DIFFERENCE) {
				return true;
			}
			
			return false;
		}
		
		@Override
		public String toString() {
			return " R:" + red + " G:" + green + " B:" + blue;
		}
	}
	
	public FindMostColor(Bitmap bitmap) {
		mBitmap = new WeakReference<Bitmap>(bitmap); 
		mWidth = mBitmap.get().getWidth();
		mHeight = mBitmap.get().getHeight();
		mConfig = mBitmap.get().getConfig();
	}
		
	public int calculate()
	{
		long lapTime = System.currentTimeMillis();
		
		int[] pix = new int[mWidth * mHeight];
		mBitmap.get().getPixels(pix, 0, mWidth, 0, 0, mWidth, mHeight);		
		
		// sample every 4th pixel and group it with the first similar color found
		int r, g, b;
		SimilarRGB finded = null;
		// The step is taken over the flat pixel array, not by row or column, so sampling continues
		// across row ends.
		for (int i = 0; i < pix.length; i += 4) {
			r = (pix[i] >> 16) & 0xff;
			g = (pix[i] >> 8) & 0xff;
			b = pix[i] & 0xff;
			
			finded = null;
			for (int j = 0; j < mRGBList.size(); j++) {
				
				// Averages move as samples merge, so a pixel's group depends on the order in which
				// pixels are visited.
				if (mRGBList.get(j).mAvg.isSimilarColor(r, g, b)) {
					finded = mRGBList.get(j);
					
					break;
				}
			}
			
			if (finded == null) {
				finded = new SimilarRGB(r, g, b);
				mRGBList.add(finded);
			} else {
				finded.merge(r, g, b);
			}
		}
		
		MLog.e("Laps:" + (System.currentTimeMillis() - lapTime));
		
		// Sorts by member count in descending order; groups of equal size keep their insertion
		// order, since Collections.sort is stable.
		Collections.sort(mRGBList, new Comparator<SimilarRGB>() {

			@Override
			public int compare(SimilarRGB rgb1, SimilarRGB rgb2) {
				return rgb2.mCount - rgb1.mCount;
			}
		});
		
		MLog.e("list:" + mRGBList);
		// An empty bitmap leaves the list empty, so get(0) throws IndexOutOfBoundsException.
		return Color.rgb((int)mRGBList.get(0).mAvg.red, (int)mRGBList.get(0).mAvg.green, (int)mRGBList.get(0).mAvg.blue);
	}
}
