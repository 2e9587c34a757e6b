/*
 * Builds one composite album-art thumbnail that suggests a stack of 1 to 4 items. It scales the
 * top image to the default cell size, draws a shared frame over it, and for 2 to 4 items draws one
 * of three mask bitmaps and widens the canvas by a gap. The pixel sizes and the decoded frame and
 * mask bitmaps are static and shared by every instance. The first constructed instance fills them
 * through initValue, and later instances reuse them.
 */
package com.almero.app.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.almero.app.music.R;
import com.almero.app.music.list.component.view.CheckableImageView;

public class  OverlapImageView extends CheckableImageView {

    public final static int OVERLAP_IMAGE_MAX = 4;
    /**
     * Zero here means the value is not loaded yet, so initValue reads each dimension from
     * resources only once per process.
     */
    private static int mDefWidth = 0;
    private static int mDefHeight = 0;
    private static int mGapSize = 0;
    /**
     * Decoded once and reused for every composite; these are drawn directly and never recycled
     * here.
     */
    private static Bitmap mAlbumArtFrameBitmap = null;
    private static Bitmap mAlbumArtMaskBitmap1 = null;
    private static Bitmap mAlbumArtMaskBitmap2 = null;
    private static Bitmap mAlbumArtMaskBitmap3 = null;
    private Context mContext = null;

    public OverlapImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initValue(context);
    }

    public OverlapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValue(context);
    }

    public OverlapImageView(Context context) {
        super(context);
        initValue(context);
    }

    /**
     * Every constructor calls this, so the static cache is filled before any setImageBitmap call;
     * the resources of whichever context arrives first decide the cached sizes.
     */
    public void initValue(Context context) {

        mContext = context;

        if (mDefWidth == 0)
            mDefWidth = mContext.getResources().getDimensionPixelSize(R.dimen.GridViewInnerImageViewWidth);
        if (mDefHeight == 0)
            mDefHeight = mContext.getResources().getDimensionPixelSize(R.dimen.GridViewInnerImageViewHeight);

        if (mGapSize == 0)
            mGapSize = mContext.getResources().getDimensionPixelSize(R.dimen.StackAlbumArtCircleGapSize);

        if (mAlbumArtFrameBitmap == null)
            mAlbumArtFrameBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.music_albumart_frame);
        if (mAlbumArtMaskBitmap1 == null)
            mAlbumArtMaskBitmap1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.music_albumart_mask1);
        if (mAlbumArtMaskBitmap2 == null)
            mAlbumArtMaskBitmap2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.music_albumart_mask2);
        if (mAlbumArtMaskBitmap3 == null)
            mAlbumArtMaskBitmap3 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.music_albumart_mask3);
    }

    /**
     * Example with default width W, gap G and count 3: the canvas is (W+G) by H, the top image is
     * scaled to W by H at the left edge, then the frame and mask 2 are drawn. A count of 0 or
     * above 4 shows topBitmap unscaled, and a null topBitmap leaves the current image unchanged.
     */
    public void setImageBitmap(Bitmap topBitmap, int imageBitmapArrayLength) {

        if (topBitmap != null) {

            if (imageBitmapArrayLength > 0 && imageBitmapArrayLength <= OVERLAP_IMAGE_MAX) {
                // 한개 후면 그냥(default 사이즈로) 출력
                
                int dstWidth = mDefWidth;
                if(imageBitmapArrayLength != 1) {
                    // 2개 이상일경우 후면만큼 사이즈 증가함
                    dstWidth = mDefWidth + mGapSize;
                }

                Bitmap combineBitmap = Bitmap.createBitmap(
                        dstWidth, mDefHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(combineBitmap);

                // Filtering is off, so scaling uses the nearest pixel rather than smoothing.
                Bitmap topResizeBitmap = Bitmap.createScaledBitmap(topBitmap, mDefWidth, mDefHeight, false);
                canvas.drawBitmap(topResizeBitmap, 0, 0, null);
                canvas.drawBitmap(mAlbumArtFrameBitmap, 0, 0, null);
                
                // A count of 1 matches no case, so only the frame is drawn over the top image.
                switch (imageBitmapArrayLength) {
                    case 2:
                        canvas.drawBitmap(mAlbumArtMaskBitmap1, 0, 0, null);
                        break;
                    case 3:
                        canvas.drawBitmap(mAlbumArtMaskBitmap2, 0, 0, null);
                        break;
                    case 4:
                        canvas.drawBitmap(mAlbumArtMaskBitmap3, 0, 0, null);
                        break;
                }
                super.setImageBitmap(combineBitmap);
            }

            else {
                super.setImageBitmap(topBitmap);
            }
        }
    }

    /**
     * Only element 0 is drawn; the array length only picks the stack depth and mask. A null array
     * is ignored, and the array must hold at least one element.
     */
    public void setImageBitmap(Bitmap[] originBitmapArray) {

        if (originBitmapArray != null) {
            setImageBitmap(originBitmapArray[0], originBitmapArray.length);
        }
    }
}
