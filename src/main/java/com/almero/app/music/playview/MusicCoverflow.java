/*
 * Lays out album art as a horizontal cover-flow. Each item sits a fixed gap apart from a shared
 * start X, and the item nearest the center X becomes the focused one. Dragging, taps and effect
 * frames change the start X, and updateItemsInfo then recomputes every item's position, center and
 * visibility flags and asks the listener for art. doDraw applies whatever the effect reports, then
 * paints items from the outside in, each with a dim overlay, a flipped reflection and a gradient.
 * init sets the area, center and album sizes that all of this math relies on.
 */
package com.almero.app.music.playview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;

import com.almero.app.music.R;
import com.almero.app.music.utils.MusicAlbumArt;

public class MusicCoverflow extends MusicView {
    private static final String TAG = "MusicCoverflow";

    /**
     * Scratch rectangles; drawAlbums sets both before each of its four draws, so no value carries
     * over between draws.
     */
    private Rect srcRect;
    private Rect dstRect;

    private Bitmap mBmpAlbumDim;
    private Bitmap mBmpGradiant;

    private Paint mPaintAlbumArt;
    /**
     * Horizontal distance from the center at which the computed album size reaches zero. It is set
     * by setAlbumGap, is zero until then, and is the divisor in the size and alpha math.
     */
    private int mDISTANCE_MAXMIN = 0;
    private int mMIN_TOPMARGIN = 0;
    private int mGAP_REFLECTION = 0;

    // Outer albums first so the center one is drawn on top
    private int[] order_draw = new int[]{
            -3, 3, -2, 2, -1, 1, 0
    };

    // Center album is hit-tested first
    private int[] order_touch = new int[]{
            0, -1, 1, -2, 2, -3, 3
    };

    /**
     * When a handler is present, movePosition posts mUpdateMsg 50 ms after the focused index
     * changes.
     */
    private Handler mHandler;
    private int mUpdateMsg;

    public MusicCoverflow(Context context, int view_type) {
        super(context, view_type);

        srcRect = new Rect();
        dstRect = new Rect();

        mALBUM_NAVI_SIZE = 320;

        mPaintAlbumArt = new Paint();
        mPaintAlbumArt.setAntiAlias(true);
        mPaintAlbumArt.setDither(true);

        setMode(2);

        BitmapDrawable dimDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.albumart_dim);
        mBmpAlbumDim = dimDrawable.getBitmap();
        BitmapDrawable gradiantDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.gradiant);
        mBmpGradiant = gradiantDrawable.getBitmap();
    }

    @Override
    public void init(int width, int height, float dimension_ratio) {
        // A zero dimension is ignored, so every layout value keeps its previous setting.
        if (width == 0 || height == 0) return;

        // Stops any running effect so its values, computed against the old geometry, are not
        // applied by the next doDraw.
        mEffect.stop();

        mFULL_AREA_WIDTH = width;
        mFULL_AREA_HEIGHT = height;
        mCENTER_X = resizeWidthBy1000(500);
        mCENTER_Y = resizeHeightBy1000(500);
        // Full size is the larger side, e.g. 1080x1920 gives 1920.
        mALBUM_FULL_SIZE = (mFULL_AREA_WIDTH > mFULL_AREA_HEIGHT)? mFULL_AREA_WIDTH: mFULL_AREA_HEIGHT;
        // Scaled by dimension_ratio with truncation, e.g. ratio 1.5 gives 240 here and 7 (not 7.5)
        // for the margin and reflection gap.
        mALBUM_NAVI_SIZE = (int)(160 * dimension_ratio);
        mMIN_TOPMARGIN = (int)(5 * dimension_ratio);
        mGAP_REFLECTION = (int)(5 * dimension_ratio);
        
        if(this.isFullMode()) {
            bDisableFullMode = false;
            initAlbumSize(mALBUM_FULL_SIZE);
        } else {
            bDisableFullMode = true;
            // Navi mode lifts the row so the album's top edge sits mMIN_TOPMARGIN below the top,
            // e.g. 240 / 2 + 7 = 127.
            mCENTER_Y = mALBUM_NAVI_SIZE / 2 + mMIN_TOPMARGIN;
            initAlbumSize(mALBUM_NAVI_SIZE);
        }
    }

    public void addDistance(float scale) {
        animationDistnaceByScale(scale);
    }

    /**
     * Derives the wide (75%) and narrow (50%) gaps, e.g. size 240 gives 180 and 120. Full mode
     * uses a gap equal to the size, so neighbours touch edge to edge.
     */
    public void initAlbumSize(int size) {
        mALBUM_SIZE = size;
        mALBUM_GAP_WIDE = mALBUM_SIZE * 75 / 100;
        mALBUM_GAP_NARROW = mALBUM_SIZE * 50 / 100;
        if(this.isFullMode()) {
            setAlbumGap(mALBUM_SIZE);
        } else {
            setAlbumGap(mALBUM_GAP_NARROW);
        }
        setStartPos(mCenterIdx);
    }

    /**
     * Full mode shrinks albums to zero three slots out. Navi mode uses gap squared over size,
     * times 9, with the division first. For example, size 240 and gap 120 give 60 * 9 = 540, about
     * 4.5 slots.
     */
    private void setAlbumGap(int size) {
        mALBUM_GAP = size;
        if(this.isFullMode()) {
            mDISTANCE_MAXMIN = mALBUM_GAP * 3;
        } else {
            mDISTANCE_MAXMIN = (mALBUM_GAP * mALBUM_GAP / mALBUM_SIZE) * 90 / 10;
        }
        // Recomputing the start X keeps the current center item at center X under the new gap.
        setStartPos(mCenterIdx);
    }

    public boolean checkOverRange() {
        // The valid range runs from the last item centered to the first item centered. For
        // example, center 540, gap 120 and 10 items give [-540, 540].
        if(mStartX < mCENTER_X - ((mItems.length-1) * mALBUM_GAP) || mStartX > mCENTER_X) {
            return true;
        } else {
            return false;
        }
    }

    public int getStartXByIndex(int idx) {
        // Start X that places item idx at center, e.g. 540 - 120 * 3 = 180.
        return mCENTER_X - (mALBUM_GAP * idx);
    }

    public boolean isInCenterIndex(int x, int y) {
        // The center zone is the open span within half a gap of center X; y is not used.
        if(x > (mCENTER_X - (mALBUM_GAP / 2)) && x < (mCENTER_X + (mALBUM_GAP / 2))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isShownOnScreen(int x, int y) {
        // An item counts as on screen while within half a gap beyond either horizontal edge; y is
        // not used.
        if(x > -(mALBUM_GAP / 2) && x < (mFULL_AREA_WIDTH + mALBUM_GAP / 2)) {
            return true;
        } else {
            return false;
        }
    }

    public int getStartYByIndex(int idx) {
        return 0;
    }

    public int getIndexByPos(int x, int y) {
        // Tests up to seven slots, the center first and then alternating outward, and returns the
        // first whose square holds the point. Positions come from ideal slot offsets, not
        // item.posX.
        for(int i = 0 ; i < order_touch.length ; i ++) {
            int index = mCenterIdx + order_touch[i];
            if(index < 0 || index > mItems.length-1) continue;

            int pX = mCENTER_X + mALBUM_GAP * order_touch[i];
            int pY = mCENTER_Y;
            int size = getSizeByPos(pX, pY);
            // Far albums keep at least half the navi size as a tap target, even when their drawn
            // size is smaller or negative.
            if(size < mALBUM_NAVI_SIZE / 2) {
                size = mALBUM_NAVI_SIZE / 2;
            }

            if((x > (pX - size / 2)) && (x < (pX + size / 2)) 
                    && (y > (pY - size / 2)) && (y < (pY + size / 2))) {
                return index;
            }
        }
        return -1;
    }

    public int getSizeByPos(int x, int y) {
        int distance = Math.abs(mCENTER_X - x);
        // Linear shrink from full size at the center to zero at mDISTANCE_MAXMIN, negative beyond.
        // For example, 240 - 240 * 120 / 540 = 240 - 53 = 187.
        int size = mALBUM_SIZE - mALBUM_SIZE * distance / mDISTANCE_MAXMIN;
        return size;
    }

    private int getIndexByPos() {
        int idx = 0;

        if(mStartX > mCENTER_X) {
            idx = 0;
        } else if(mStartX < -((mItems.length-1) * mALBUM_GAP)) {
            idx = mItems.length-1;
        } else {
            // Rounds to the nearest slot by offsetting half a gap. For example, center 540, gap
            // 120 and start 250 give 350 / 120 = 2; item 2 lies at 490, nearer than item 3 at 610.
            idx = -(mStartX - mCENTER_X - mALBUM_GAP / 2) / mALBUM_GAP;
        }

        if(idx > mItems.length-1) idx = mItems.length-1;

        return idx;
    }

    private void movePosition(int x, int y) {
        mStartX = x;
        mStartY = y;

        // updateItemsInfo below may also reassign mCenterIdx when an item enters the center zone.
        int idx = getIndexByPos();
        if(idx != mCenterIdx) {
            mCenterIdx = idx;

            if(mHandler != null) {
                // Removing the pending message first means rapid changes yield one message, 50 ms
                // after the last change.
                mHandler.removeMessages(mUpdateMsg);
                mHandler.sendEmptyMessageDelayed(mUpdateMsg, 50);
            }
        }
        this.updateItemsInfo();
    }

    public void addPoision(int move_x, int move_y) {
        // Relative drag: offsets accumulate onto the current start before the index is re-derived.
        mStartX += move_x;
        mStartY += move_y;
        movePosition(mStartX, mStartY);
    }

    public void doDraw(Canvas c) {
        mEffect.update();

        // Gap, size and move are applied in that order. A frame that reports both gap and resize
        // ends with initAlbumSize's gap.
        if(mEffect.isDistance()) {
            setAlbumGap(mEffect.getSize());
        }

        if(mEffect.isResizing()) {
            initAlbumSize(mEffect.getSize());
        }

        if(mEffect.isMoving()) {
            setStartPos(mEffect.moveX(), mEffect.moveY());
        }

        // While the start lies past either end, setMoreAcceleration(2) is called on every frame.
        if(checkOverRange()) {
            mEffect.setMoreAcceleration(2);
        }

        drawBackground(c);
        drawAlbums(c);
    }

    private void drawBackground(Canvas c) {
        c.drawColor(Color.BLACK);
    }

    private void drawAlbums(Canvas c) {
        // At most seven items are drawn, three on each side, outermost first so nearer albums
        // overlap farther ones.
        for(int i = 0 ; i < order_draw.length; i ++) {
            int idx = mCenterIdx + order_draw[i];
            if(idx < 0 || idx > mItems.length-1) continue;

            Item item = mItems[idx];
            if(!item.isShowing) continue;

            int distance = 0;
            int alpha = 100;
            if(item.posX <= mCENTER_X) {
                distance = mCENTER_X - item.posX;
            } else {
                distance = item.posX - mCENTER_X;
            }
            int size = mALBUM_SIZE - mALBUM_SIZE * distance / mDISTANCE_MAXMIN;

            // In navi mode the playing album is drawn at 120% and shrinks over 70% of the
            // distance, e.g. size 160 gives 192. Its posY is pushed down so its top stays below
            // the margin; updateItemsInfo overwrites it later.
            if(bDisableFullMode && idx == mPlayIdx) {
                int centerSize = mALBUM_SIZE * 120 / 100;
                size = centerSize - (centerSize * distance / (mDISTANCE_MAXMIN * 70 / 100));
                if(item.posY < size / 2 + mMIN_TOPMARGIN) item.posY = size / 2 + mMIN_TOPMARGIN;
            }

            // Opacity percent falls 1.5 times faster than size and clamps at 0 from two thirds of
            // the distance. For example, (540 - 180) * 100 / 540 = 66.
            alpha = (mDISTANCE_MAXMIN - distance * 45 / 30) * 100 / mDISTANCE_MAXMIN;
            if(alpha < 0) alpha = 0;


            Bitmap bmp = mMusicItem.getAlbumArt(idx);
            if(bmp == null) {
                // The default art differs for the focused item, signalled by the second argument.
                bmp = MusicAlbumArt.PlayBackAlbumart.getDefaultAlbumArt(mContext, mCenterIdx == idx);
            }

            /*------  Draw Album Art  ------*/
            srcRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
            dstRect.set(item.posX - size / 2, item.posY - size / 2,
                    item.posX + size / 2, item.posY + size / 2);
            mPaintAlbumArt.setAlpha(255);
            // Filtering is applied only when the playing album rests exactly at the center, and it
            // is reset so the other draws stay unfiltered.
            if(item.posX == mCENTER_X && item.posY == mCENTER_Y && idx == mPlayIdx) {
                mPaintAlbumArt.setFilterBitmap(true);
                c.drawBitmap(bmp, srcRect, dstRect, mPaintAlbumArt);
                mPaintAlbumArt.setFilterBitmap(false);
            } else {
                c.drawBitmap(bmp, srcRect, dstRect, mPaintAlbumArt);
            }

            /*------  Dim  ------*/
            srcRect.set(0, 0, mBmpAlbumDim.getWidth(), mBmpAlbumDim.getHeight());
            dstRect.set(item.posX - size / 2, item.posY - size / 2,
                    item.posX + size / 2, item.posY + size / 2);
            // The dim is the inverse of opacity, e.g. 66 gives 255 - 168 = 87.
            mPaintAlbumArt.setAlpha(255 - (alpha * 255 / 100));
            c.drawBitmap(mBmpAlbumDim, srcRect, dstRect, mPaintAlbumArt);

            /*------  Draw Reflection  ------*/
            srcRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
            // The destination sits two sizes plus the gap lower. The y-flip about the source's top
            // edge maps the image into the box one size above that, upside down, starting the
            // gap's height below the album.
            dstRect.set(item.posX - size / 2, item.posY - size / 2 + size * 2 + mGAP_REFLECTION,
                    item.posX + size / 2, item.posY + size / 2 + size * 2 + mGAP_REFLECTION);

            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(srcRect), new RectF(dstRect), Matrix.ScaleToFit.FILL);
            matrix.preScale(1.0f, -1.0f);  
            // The 0 to 100 percent is used directly as a 0 to 255 alpha, so the reflection never
            // exceeds 100.
            mPaintAlbumArt.setAlpha(alpha * 100 / 100); // Reflection
            c.drawBitmap(bmp, matrix, mPaintAlbumArt);

            /*------  Draw gradiant  ------*/
            srcRect.set(0, 0, mBmpGradiant.getWidth(), mBmpGradiant.getHeight());
            // The gradient box starts a fixed 11 px (not scaled by the ratio) below the album and
            // is as tall as the album, over the reflection.
            dstRect.set(item.posX - size / 2, item.posY - size / 2 + size + 11,
                    item.posX + size / 2, item.posY + size / 2 + size + 11);
            mPaintAlbumArt.setAlpha(255); // Gradiant
            c.drawBitmap(mBmpGradiant, srcRect, dstRect, mPaintAlbumArt);

        }
    }

    public boolean isDisableFullMode() {
        return bDisableFullMode;
    }

    public void actionButtonSel(int x, int y) {
        // Not implemented
    }

    public void actionButtonRel(int x, int y) {
        // Not implemented
    }

    public void actionSelect(int x, int y) {
        // A tap on the focused album asks for lyrics if it is playing and for playback otherwise;
        // any other result, including -1 for a miss, goes to animationToIndex.
        int idx = getIndexByPos(x, y);
        if(idx == mCenterIdx) {
            if(idx == mPlayIdx) {
                mViewListener.onRequestLyrics(idx);
            } else {
                mViewListener.onRequestPlay(idx);
            }
        } else {
            this.animationToIndex(idx);
        }
    }

    /* animation function */
    public void resizeAlbum(float scale, int orgX, int orgY) {
        // Not implemented
    }

    public void actionRearrange() {
        // Snaps back so the focused item settles exactly at center.
        this.animationToIndex(mCenterIdx);
    }

    public void animationFullMode(int idx) {

        // Not implemented

    }

    public void animationNaviMode(int idx) {

        // Not implemented

    }

    public void animationNext(boolean bForceToPlay) {
        Log.d(TAG, "animationNext()");
        if(mItems == null || mItems.length == 0) return;
        // Full mode steps from the playing index, other modes from the focused one. Past the last
        // item it wraps to 0 only when forced, otherwise it snaps back.
        int idx = this.isFullMode()? mPlayIdx: mCenterIdx;
        boolean bRotate = bForceToPlay;

        if(idx >= mItems.length-1) {
            if(bRotate) {
                idx = 0;
            } else {
                this.animationToIndex(mCenterIdx);
                return;
            }
        } else {
            idx++;
        }

        mEffect.addCallback(mAniListener);
        // Moves only horizontally, from the current start X to the target slot's start X.
        mEffect.initPosition(mStartX, mStartY, getStartXByIndex(idx), mStartY, -1);
        mEffect.initIndex(idx);
        if(bForceToPlay) mEffect.next(100);
        mEffect.start(1);
    }

    public void animationPrev(boolean bForceToPlay) {
        Log.d(TAG, "animationPrev()");
        if(mItems == null || mItems.length == 0) return;
        int idx = this.isFullMode()? mPlayIdx: mCenterIdx;
        boolean bRotate = bForceToPlay;

        // Mirror of animationNext: below 0 it wraps to the last item only when forced.
        if(idx <= 0) {
            if(bRotate) {
                idx = mItems.length-1;
            } else {
                this.animationToIndex(mCenterIdx);
                return;
            }
        } else {
            idx--;
        }

        mEffect.addCallback(mAniListener);
        mEffect.initPosition(mStartX, mStartY, getStartXByIndex(idx), mStartY, -1);
        mEffect.initIndex(idx);
        if(bForceToPlay) mEffect.next(100);
        mEffect.start(2);
    }

    public void animationAddSize(int dir, int idx) {
        // Not implemented
    }

    public void animationWideMode() {
        Log.d(TAG, "animationWideMode()");
        mEffect.addCallback(mAniListener);
        // Animates the gap from its current value to 75% of the album size.
        mEffect.initSize(mALBUM_GAP, mALBUM_GAP_WIDE, -1);
        mEffect.start(8);
    }

    public void animationNarrowMode() {
        Log.d(TAG, "animationNarrowMode()");
        mEffect.addCallback(mAniListener);
        mEffect.initSize(mALBUM_GAP, mALBUM_GAP_NARROW, -1);
        mEffect.start(9);
    }

    public void animationDistance() {
        // Picks whichever of narrow or wide is nearer. For example, wide 180 and narrow 120 give a
        // midpoint of 150, so gap 140 goes narrow.
        if(mALBUM_GAP < (mALBUM_GAP_WIDE + mALBUM_GAP_NARROW) / 2) {
            this.animationNarrowMode();
        } else {
            this.animationWideMode();
        }
    }

    public void animationDistnaceByScale(float factor) {
        // A quarter of the pinch amount is clamped so the gap stays within narrow..wide. For
        // example, gap 170 and factor 60 give 15, then 185 > 180, so the factor becomes 10. No
        // callback is registered.
        factor /= 4.0f;
        float result = mALBUM_GAP + factor;
        if(result < mALBUM_GAP_NARROW) {
            factor = (mALBUM_GAP_NARROW - mALBUM_GAP);
        } else if(result > mALBUM_GAP_WIDE) {
            factor = (mALBUM_GAP_WIDE - mALBUM_GAP);
        }
        mEffect.addCallback(null);
        mEffect.addDistance(mALBUM_GAP, (int)factor, 5);
        mEffect.start(300);
    }

    public void animationAddDistance(int factor, int idx) {
        // Integer division truncates toward zero before the same clamping; unlike the float
        // variant, this one registers the listener and records the focused index.
        factor /= 4;
        int result = mALBUM_GAP + factor;
        if(result < mALBUM_GAP_NARROW) {
            factor = (mALBUM_GAP_NARROW - mALBUM_GAP);
        } else if(result > mALBUM_GAP_WIDE) {
            factor = (mALBUM_GAP_WIDE - mALBUM_GAP);
        }
        mEffect.addCallback(mAniListener);
        mEffect.initIndex(mCenterIdx);
        mEffect.addDistance(mALBUM_GAP, factor, 5);
        mEffect.start(300);
    }

    /* etc function */
    public void setStartPos(int x, int y) {
        mStartX = x;
        // The y argument is ignored; the row always sits at center Y.
        mStartY = mCENTER_Y;
        this.updateItemsInfo();
    }

    public void setStartPos(int idx) {
        int startX = mCENTER_X - (mALBUM_GAP * idx);
        int startY = mCENTER_Y;
        setStartPos(startX, startY);
    }

    public int getFocusIdx() {
        return mCenterIdx;
    }

    public void updateItemsInfo() {
        if(mItems == null || mItems.length == 0) return;
        for(int i = 0 ; i < mItems.length; i++) {
            Item item = mItems[i];

            // Items lie one gap apart from the start X, so item i is at start + gap * i.
            item.posX = mStartX + (mALBUM_GAP * i);
            item.posY = mStartY;

            if(isInCenterIndex(item.posX, item.posY)) {
                // Art is requested with true only when an item newly enters the center zone, so a
                // resting item is not re-requested every update.
                if(!item.isCenter) {
                    item.isCenter = true;
                    mCenterIdx = i;
                    mViewListener.onRequestAlbumart(true, i);
                }
            } else {
                item.isCenter = false;
            }

            if(isShownOnScreen(item.posX, item.posY)) {
                // Art is requested with false only when an item newly becomes visible.
                if(!item.isShowing) {
                    mViewListener.onRequestAlbumart(false, i);
                }
                item.isShowing = true;
            } else {
                item.isShowing = false;
            }
        }
    }

}
