/*
 * Sizes and blurs bitmaps. The center crop scales the source to cover the requested size before
 * cutting the middle out of it. The blur first shrinks the image to a small fixed size, then runs
 * RenderScript's intrinsic blur on the result.
 */
package com.almero.app.music.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapUtils {

    /**
     * Scales by the larger of the two ratios so both sides cover the target, then cuts out the
     * centered window. Example: a 400x200 source with 100x100 requested gives ratios 0.5 and 0.25,
     * scales to 200x100, and crops from x 50, y 0. A null source returns null.
     */
    public static Bitmap cropBitmap(Bitmap srcBmp, float desiredWidth, float desiredHeight) {
        Bitmap dstBmp;
        if (srcBmp == null){
            dstBmp = null;
        } else {
            int tWidth = srcBmp.getWidth();
            int tHeight = srcBmp.getHeight();
            float tScaleH = desiredHeight/(float) srcBmp.getHeight();
            float tScaleW = desiredWidth/(float) srcBmp.getWidth();

            tHeight = Math.round(tHeight * Math.max(tScaleH, tScaleW));
            tWidth = Math.round(tWidth * Math.max(tScaleH, tScaleW));

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBmp, tWidth, tHeight, true);
            dstBmp = Bitmap.createBitmap(scaledBitmap,
                    (int)Math.abs(tWidth - desiredWidth) / 2,
                    (int)Math.abs(tHeight - desiredHeight) / 2,
                    (int) desiredWidth,
                    (int) desiredHeight);
        }
        return dstBmp;
    }

    private static final int DESIRED_BITMAP_WIDTH = 200;
    private static final int DESIRED_BITMAP_HEIGHT = 200;
    private static final float BLUR_RADIUS = 20f;
    /**
     * The output size depends on the input only through this test. A 200x200 image becomes
     * 160x160, and any other size becomes 200x200 without keeping its aspect ratio, before the
     * radius-20 blur.
     */
    public static Bitmap blur(Context context, Bitmap image) {
        Bitmap tempsrc = null;
        Bitmap tempbmp = null;
        if(image.getWidth() == DESIRED_BITMAP_WIDTH && image.getHeight() == DESIRED_BITMAP_HEIGHT){
            tempsrc = Bitmap.createScaledBitmap(image,
                    (int) (DESIRED_BITMAP_WIDTH * 0.8),
                    (int) (DESIRED_BITMAP_HEIGHT * 0.8), false);
        } else {
            tempsrc = Bitmap.createScaledBitmap(image,
                    DESIRED_BITMAP_WIDTH,
                    DESIRED_BITMAP_HEIGHT, false);
        }
        // Supplies a bitmap the same size as the scaled source; the blurred pixels are copied into
        // it and it is returned.
        tempbmp = Bitmap.createBitmap(tempsrc);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, tempsrc);
        Allocation tmpOut = Allocation.createFromBitmap(rs, tempbmp);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(tempbmp);
        // The RenderScript objects are released only after the result has been copied back into
        // the bitmap.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return tempbmp;
    }
}
