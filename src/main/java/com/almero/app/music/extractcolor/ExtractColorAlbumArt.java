/*
 * Picks a representative color from album art at a content Uri. getAlbumArt decodes the image
 * downsampled and often scaled to 250 by 250, then extractColor builds a histogram of gray levels,
 * finds the most common level and returns the original ARGB color of the first pixel, scanning
 * column by column, whose gray equals it. The work is redone on every getExtractedColor call, and
 * 0 comes back when no image can be read.
 */
package com.almero.app.music.extractcolor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.almero.app.music.utils.Log;

public class ExtractColorAlbumArt extends ColorForm{
    private static final int COLOR_BAND_MAX = 256;
    private static final int ALBUMART_WIDTH = 250;
    private static final int ALBUMART_HEIGHT = 250;

    public ExtractColorAlbumArt(Context context, Object data){
        super(context, data);
    }
    
    @Override
    int extractColor(){
        int retColor = 0;
        int best = 0;
        int color = 0;
        int readedColor = 0; 
        int width = 0;
        int height = 0;
        
        // mData must be a Uri; any other type throws ClassCastException here, outside any handler.
        Uri uri = (Uri)mData;
        Bitmap sourceImage = null;
        Bitmap editImage = null;
        
        /* Image pre processing */
        sourceImage = getAlbumArt(uri);
        if(sourceImage != null) {
            // editImage holds the gray copy, written in the first pass and searched in the second.
            editImage = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), sourceImage.getConfig());
        } else {
            Log.e("BongBong", "Album Art is null");
            return retColor;
        }
        
        /* run image process */
        if(sourceImage != null){
            int x, y;
            int alpha, red, green, blue, gray;
            int[] colorBand = new int[COLOR_BAND_MAX];
            width = sourceImage.getWidth();
            height = sourceImage.getHeight();
            for(x=0; x<width; x++){
                for(y=0; y<height; y++){
                    readedColor = sourceImage.getPixel(x, y);
                    alpha = Color.alpha(readedColor);
                    red = Color.red(readedColor);
                    green = Color.green(readedColor);
                    blue = Color.blue(readedColor);
  
                    /* Gray Scale image processing */
                    gray = (int)((red*0.21)+(green*0.71)+(blue*0.07));
                    color = gray;

                    colorBand[gray]++;
                    editImage.setPixel(x, y, Color.argb(alpha, color, color, color));
                }
            }
            
            /* Find max value */
            int bestIndex = 0;
            for(int i=0; i<COLOR_BAND_MAX; i++){
                // The strict comparison keeps the lowest gray level when counts tie.
                if(best < colorBand[i]){
                    bestIndex = i;
                    best = colorBand[i];
                }
            }
            
            /* Find color in source image */
            boolean isFind = false;
            for(x=0; x<width; x++){
                for(y=0; y<height; y++){
                    readedColor = editImage.getPixel(x, y);
                    
                    // The red channel of a gray pixel equals its gray level; since bestIndex was
                    // counted at least once, a non-empty image always yields a match.
                    if((bestIndex==Color.red(readedColor))){
                        isFind = true;
                        retColor = sourceImage.getPixel(x, y);
                        break;
                    }
                }
                if(isFind)break;
            }
        }
        
        return retColor;      
    }
    
    public int getExtractedColor(){
   		int extractedColor;
    	extractedColor = extractColor();
    	
    	return extractedColor;
    }
    
    public Object getData(){
        return mData;
    }

    /**
     * The lock object belongs to each instance, so only getAlbumArt calls on the same extractor
     * are serialized.
     */
    Object object = new Object();
    private Bitmap getAlbumArt(Uri originalPlayingUri) {
        ParcelFileDescriptor pfd = null;
        Bitmap bm = null;
        if(originalPlayingUri == null){
            return bm;
        }
        
        synchronized(object) {
        	try {
        		pfd = mContext.getContentResolver().openFileDescriptor(originalPlayingUri, "r");
        		// Files of 10 bytes or less, or of unknown size (-1), are skipped and null is
        		// returned.
        		if (pfd != null && pfd.getStatSize() > 10) {
                    int sampleHeight = 1;
                    BitmapFactory.Options bopt = new BitmapFactory.Options();
                    bopt.inDither = false;
                    bopt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, bopt);
                    if (bopt.outWidth > 0 && bopt.outHeight > 0) {
                        // Starts from half size and doubles the sample size while both halves
                        // exceed 250; for 2000 by 2000, the halves go 1000, 500, 250, giving
                        // sample size 4 and a decode of about 500 by 500.
                        int width = bopt.outWidth >> 1;
                        int height = bopt.outHeight >> 1;
                        while (width > ALBUMART_WIDTH && height > ALBUMART_HEIGHT) {
                            sampleHeight <<= 1;
                            width >>= 1;
                            height >>= 1;
                        }
                    }
                    
                    bopt.inPurgeable = true; 
                    bopt.inSampleSize = sampleHeight; 
                    bopt.inJustDecodeBounds = false;
                    bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, bopt);
                    
                    if (bm != null) {
                        // After the full decode, outWidth and outHeight give the decoded size;
                        // anything at least 250 wide or high, other than exactly 250 by 250, is
                        // stretched to 250 by 250 without keeping aspect ratio, while smaller
                        // images stay as decoded.
                        if((bopt.outWidth >= ALBUMART_WIDTH || bopt.outHeight >= ALBUMART_HEIGHT) 
                                && !(bopt.outWidth == ALBUMART_WIDTH && bopt.outHeight == ALBUMART_HEIGHT)) {
                            bm = Bitmap.createScaledBitmap(bm, ALBUMART_WIDTH, ALBUMART_HEIGHT, true);
                        }
                    }
                }
        	} catch (Exception e) {
        	    // Any resolver or decode failure yields null, which extractColor turns into color
        	    // 0.
        	    e.printStackTrace();
        	    bm = null;
        	} finally {
        	    // The descriptor is closed on every path, including after exceptions.
        	    if (pfd!= null)
                    try {
                        pfd.close();
                        pfd= null;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
        	}
        }

        return bm;
    }
    
    
}
