/*
 * Stretches a bitmap over the drawable's bounds through a clamped BitmapShader and fills only the
 * largest circle centred in those bounds, so the area outside the circle stays transparent. The
 * shader matrix is rebuilt whenever the bounds change, and draw only reads getBounds.
 */
package com.almero.app.music.player.oneplayer.circularview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cut to the largest circle that fits the bounds (the wheel's album items).
 */
public class CircleDrawable extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader mShader;
    private final Matrix mMatrix = new Matrix();

    public CircleDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Each axis is scaled on its own, so bounds with another aspect ratio distort the image: a
        // 200x100 bitmap in 100x100 bounds scales x by 0.5 and y by 1.
        mMatrix.setScale((float) bounds.width() / mBitmap.getWidth(), (float) bounds.height() / mBitmap.getHeight());
        // The shader works in canvas coordinates, so the image is moved to the bounds' origin.
        mMatrix.postTranslate(bounds.left, bounds.top);
        mShader.setLocalMatrix(mMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // For 120x80 bounds the radius is 40, so the image's left and right ends are cut off.
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
