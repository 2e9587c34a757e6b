/*
 * Draws a scrollable, zoomable grid of album art with an extra add-songs cell after the last item,
 * and draws the playing album enlarged on top. Every cell centre comes from one start point
 * (mStartX, mStartY, the centre of item 0) plus its column and row times mALBUM_GAP. setStartPos
 * moves and clamps that point through correctPosX/correctPosY, then updateItemsInfo recomputes
 * item positions and album-art requests. Each doDraw frame applies the running mEffect animation
 * to the start point or album size, then paints the background lines, albums, add cell and playing
 * album in that order. init sets the sizes and grid dimensions the other methods rely on.
 */
package com.almero.app.music.playview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;

import com.almero.app.music.R;
import com.almero.app.music.utils.MusicAlbumArt;

public class MusicGridView extends MusicView {
	/**
	 * True while a touch that began on the add cell is held; chooses the pressed bitmap in
	 * drawAddPlayList.
	 */
	private boolean isAddButtonSelected;
	/**
	 * Set in init when the first music item's contents type is 4; this hides the add cell and
	 * removes it from the row count.
	 */
	private boolean mDisableAddButton;
	
	/**
	 * Number of cells on each horizontal line (copied from mMAX_COLUMN_NUM in init); used as the
	 * divisor and modulus that map an index to its column and line.
	 */
	private int	mMatrixRow;
	/**
	 * Number of horizontal lines of cells, including the add cell's line when that cell is
	 * enabled.
	 */
	private int	mMatrixCol;
	
	/**
	 * Only read by init, so a change made through setNumOfColumns takes effect at the next init.
	 */
	private int mMAX_COLUMN_NUM = 3;
	private int mGAP = 5;	// Gap between albums 
	private int mPADDING_INIT = 8;	// Padding Size for edge of view 
	/**
	 * Shrinks as albums grow above the navi size; see initAlbumSize.
	 */
	private int mPADDING = mPADDING_INIT;	// Padding Size for edge of view 
	private int mTEXTSIZE = 0;

	// For Drawing
	private Bitmap mBmpPlus;
	private Bitmap mBmpPlusSel;
	private NinePatchDrawable mBmpFrame;
	private NinePatchDrawable mDrawablePlaying;
	private	String mStrAddMusic;

	/**
	 * Shared scratch rectangles and paint reused by every draw method, so each one sets colour,
	 * alpha and bounds before drawing.
	 */
	Rect srcRect = new Rect();
	Rect dstRect = new Rect();
	Paint mPaint = new Paint();
	
	/**
	 * Holds only the position and visibility of the add cell, which sits at index mItems.length,
	 * one past the last album.
	 */
	private Item mItemPlus;

	public MusicGridView(Context context, int viewtype) {
		super(context, viewtype);
		// Starts in mode 2, the same mode animationAddSize restores when albums stay at or below
		// the playing size.
		setMode(2);

		Resources r = context.getResources();
		
		BitmapDrawable bm_drawable =(BitmapDrawable)r.getDrawable(R.drawable.music_album_add_nor);
		mBmpPlus = bm_drawable.getBitmap();
		bm_drawable =(BitmapDrawable)r.getDrawable(R.drawable.music_album_add_pressed);
		mBmpPlusSel = bm_drawable.getBitmap();

		mBmpFrame =(NinePatchDrawable)r.getDrawable(R.drawable.music_album_frame);
		mDrawablePlaying = (NinePatchDrawable)r.getDrawable(R.drawable.music_playng_selected);

		mStrAddMusic = r.getString(R.string.nowplay_music_add);
		mItemPlus = new Item();
	}
	
	@Override
	public void doDraw(Canvas canvas) {
		// The effect is advanced first so that the position and size changes below use this
		// frame's values.
		mEffect.update();
		
		if(mEffect.isMoving()) {
			setStartPos(mEffect.moveX(), mEffect.moveY());
		}
		if(mEffect.isResizing()) resizeAlbum(mEffect.getSize());
		// An index move animates a point that should end up at the effect's index, so the start
		// point is derived back from it for that index's column and line.
		if(mEffect.isIndexMove()) {
			int px = getStartXByIndex(mEffect.getIndex(), mEffect.moveX());
			int py = getStartYByIndex(mEffect.getIndex(), mEffect.moveY());
			setStartPos(px, py);
		}
		// A fling that no longer moves the start point, because clamping has stopped it, is ended
		// here.
		if(mEffect.isFling() && mStartX == mPreX && mStartY == mPreY) mEffect.stop();

		drawBackground(canvas);
		drawAlbums(canvas);
		drawAddPlayList(canvas);
		drawAlbumPlay(canvas);
	}

	@Override
	public void init(int nFullWidth, int nFullHeight, float nRatio) {
		// A zero width or height is ignored, so the layout keeps its previous values.
		if(nFullWidth != 0 && nFullHeight != 0) {
			if(mMusicItem.get(0).getCntsType() == 4) {
				mDisableAddButton = true;
			}
			mEffect.stop();
			mPaint.setDither(true);
			mPaint.setAntiAlias(true);
			mFULL_AREA_WIDTH = nFullWidth;
			mFULL_AREA_HEIGHT = nFullHeight;

			mTEXTSIZE = (int) (14 * nRatio);

			mPADDING_INIT = (int) (12 * nRatio);	// Padding Size for edge of view 
			mGAP = (int) (12 * nRatio);	// Gap between albums 
			mPADDING = mPADDING_INIT;	// Padding Size for edge of view 

			mCENTER_X = resizeWidthBy1000(500);
			mCENTER_Y = resizeHeightBy1000(500);
			
			// Three equal columns fill the width after gaps and both paddings; for example width
			// 720 and ratio 2 give gap 24 and padding 24, so (720 - 48 - 48) / 3 = 208, and the
			// playing size is 270.
			mALBUM_NAVI_SIZE = (mFULL_AREA_WIDTH - mGAP *(mMAX_COLUMN_NUM-1) - mPADDING*2) / mMAX_COLUMN_NUM;
			mALBUM_FULL_SIZE = mFULL_AREA_HEIGHT;
			mALBUM_PLAY_SIZE = (int)(mALBUM_NAVI_SIZE*1.3);

			mMatrixRow = mMAX_COLUMN_NUM;
			
			// With the add cell, 6 items need 6/3+1 = 3 lines (the add cell sits at index 6);
			// without it, (6-1)/3+1 = 2 lines.
			if(	mDisableAddButton )
				mMatrixCol = mItems == null ? 0 :(((mItems.length-1)/mMatrixRow)+1);
			else
				mMatrixCol = mItems == null ? 0 :((mItems.length/mMatrixRow)+1);
			
			if(isFullMode()) {
				initAlbumSize(mALBUM_FULL_SIZE);
			} else {
				initAlbumSize(mALBUM_NAVI_SIZE);
			}
			setStartPos(mCenterIdx);
		}
	}

	@Override
	public void resizeAlbum(float factor, int px, int py) {
		resizeAlbum((int) (mALBUM_SIZE*factor), px, py);
	}

	@Override
	public boolean checkOverRange() {
		// The position is over range when the clamped position is more than half an album away on
		// either axis.
		boolean isOver = false;
		if(Math.abs(mStartX - correctPosX(mStartX)) > mALBUM_SIZE/2 ||
				Math.abs(mStartY - correctPosY(mStartY)) > mALBUM_SIZE/2 )
			isOver = true;
		return isOver;
	}
	
	public void setNumOfColumns(int num) {
		// Values of 1 or less are ignored.
		if(num > 1) mMAX_COLUMN_NUM = num;
	}
	
	/**
	 * Like the public version, but measured from a given point instead of the view centre, then
	 * clamped.
	 */
	private int getStartXByIndex(int index, int mx) {
		int px = mx-(index%mMatrixRow)*mALBUM_GAP;
		return correctPosX(px);
	}
	
	private int getStartYByIndex(int index, int my) {
		int py = my-index/mMatrixRow*mALBUM_GAP;
		return correctPosY(py);
	}
	
	@Override
	public int getStartXByIndex(int index) {
		// Puts item index at the centre: its column times the gap is subtracted from mCENTER_X;
		// returns 0 before the grid has columns.
		return mMatrixRow == 0 ? 0 : correctPosX(mCENTER_X-(index%mMatrixRow)*mALBUM_GAP);
	}
	
	@Override
	public int getStartYByIndex(int index) {
		return mMatrixRow == 0 ? 0 : correctPosY(mCENTER_Y-(index/mMatrixRow)*mALBUM_GAP);
	}
	
	@Override
	public void initAlbumSize(int realSize) {
		mALBUM_SIZE = realSize;
		mALBUM_GAP = mALBUM_SIZE + mGAP;
		// Padding loses a quarter of the growth above the navi size; with padding 24 and size 308
		// against navi 208, 24 - 25 = -1 is raised to 0.
		mPADDING = mPADDING_INIT - ((mALBUM_SIZE-mALBUM_NAVI_SIZE)/4);
		if(mPADDING < 0) mPADDING = 0;
	}
	private void resizeAlbum(int realSize) {
		// Album size is clamped between the navi size and the full-area height.
		if(realSize < mALBUM_NAVI_SIZE) realSize = mALBUM_NAVI_SIZE;
		else if(realSize > mALBUM_FULL_SIZE) realSize = mALBUM_FULL_SIZE;
		mALBUM_SIZE = realSize;
		mALBUM_GAP = mALBUM_SIZE + mGAP;
		mPADDING = mPADDING_INIT - ((mALBUM_SIZE-mALBUM_NAVI_SIZE)/4);
		if(mPADDING < 0) mPADDING = 0;
	}

	private void resizeAlbum(int realSize, int px, int py) {
		// Only the lower bound is applied here; there is no upper clamp as in the single-argument
		// version.
		if(realSize <= mALBUM_NAVI_SIZE) {
			realSize = mALBUM_NAVI_SIZE;
		}
		mPreX = mStartX;
		mPreY = mStartY;
		// Scales the distance to the pivot so the point under (px, py) stays fixed; with px 400,
		// start 100, old size 200, new 300: 400 - 300*300/200 = -50. No clamping or item update is
		// done here.
		mStartX = px - (px-mStartX)*realSize/mALBUM_SIZE;
		mStartY = py - (py-mStartY)*realSize/mALBUM_SIZE;
		mALBUM_SIZE = realSize;
		mALBUM_GAP = mALBUM_SIZE + mGAP;
		mPADDING = mPADDING_INIT - ((mALBUM_SIZE-mALBUM_NAVI_SIZE)/4);
		if(mPADDING < 0) mPADDING = 0;
	}

	@Override
	public boolean isInCenterIndex(int x, int y) {
		// True when the album square centred at (x, y) covers the centre point of the view.
		return (x-mALBUM_SIZE/2 < mFULL_AREA_WIDTH/2 && mALBUM_SIZE/2+x > mFULL_AREA_WIDTH/2 &&
				y-mALBUM_SIZE/2 < mFULL_AREA_HEIGHT/2 && mALBUM_SIZE/2+y > mFULL_AREA_HEIGHT/2);
	}

	@Override
	public boolean isShownOnScreen(int x, int y) {
		// Centres up to half a gap outside the view still count as shown, so partly visible cells
		// are drawn and get album art requested.
		return (x > -(mALBUM_GAP/2) && x < mFULL_AREA_WIDTH+mALBUM_GAP/2 &&
				y > -(mALBUM_GAP/2) && y < mFULL_AREA_HEIGHT+mALBUM_GAP/2);
	}

	@Override
	public void setStartPos(int index) {
		setStartPos(mCENTER_X-(index%mMatrixRow)*mALBUM_GAP, mCENTER_Y-(index/mMatrixRow)*mALBUM_GAP);
	}

	@Override
	public void setStartPos(int posx, int posy) {
		mPreX = mStartX;
		mPreY = mStartY;
		// In navi mode only the vertical position changes; the horizontal one is kept and then
		// clamped.
		if(isNaviMode()) {
			mStartY = posy;
		} else {
			mStartX = posx;
			mStartY = posy;
		}
		mStartX = correctPosX(mStartX);
		mStartY = correctPosY(mStartY);
		updateItemsInfo();
	}

	private int correctPosX(int px) {
		// The first test stops the last column's right edge from moving left of the padding; the
		// second stops the first column's left edge from moving right of it. The second wins when
		// the grid is narrower than the view. With width 720, size 208, padding 24 and gap 232,
		// both give 128, so X is fixed.
		if((mMatrixRow-1)*mALBUM_GAP+px < mFULL_AREA_WIDTH-mALBUM_SIZE/2-mPADDING) {
			px = mFULL_AREA_WIDTH-mALBUM_SIZE/2-mPADDING-((mMatrixRow-1)*mALBUM_GAP);
		}
		if(px > (mALBUM_SIZE/2+mPADDING)) px = mALBUM_SIZE/2+mPADDING;
		return px;
	}
	private int correctPosY(int py) {
		// Same clamping for lines; when all lines fit on screen the upper bound wins and the grid
		// stays at the top.
		if((mMatrixCol-1)*mALBUM_GAP+py < mFULL_AREA_HEIGHT-mALBUM_SIZE/2-mPADDING) {
			py = mFULL_AREA_HEIGHT-mALBUM_SIZE/2-mPADDING-((mMatrixCol-1)*mALBUM_GAP);
		}
		if(py > (mALBUM_SIZE/2+mPADDING)) py = mALBUM_SIZE/2+mPADDING;
		return py;
	}

	boolean checkInRangeOfView(int count) {
		// Steps here use mALBUM_SIZE rather than mALBUM_GAP.
		int px = mStartX+(count%mMatrixRow) * mALBUM_SIZE;
		int py = mStartY+(count/mMatrixRow) * mALBUM_SIZE;
		return px > mALBUM_SIZE/2 && px < mFULL_AREA_WIDTH-(mALBUM_SIZE/2) &&
				py > mALBUM_SIZE/2 && py < mFULL_AREA_HEIGHT-(mALBUM_SIZE/2);
	}
	void determineViewMode() {
	}

	@Override
	public int getIndexByPos(int px, int py) {
			// Adding half a gap rounds to the nearest cell; with start 128, gap 232 and px 400,
			// (400 - 128 + 116) / 232 = 1.
			int indexX = (px - mStartX + mALBUM_GAP/2)/mALBUM_GAP;
			int indexY = (py - mStartY + mALBUM_GAP/2)/mALBUM_GAP;
			int index = mMatrixRow*indexY+indexX;
			// Only indexes above mItems.length become -1, so mItems.length itself still maps to
			// the add cell.
			if(mItems==null||index>mItems.length) index=-1;
		return index;
	}

	private void drawBackground(Canvas c) {
		c.drawColor(Color.BLACK);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setAlpha(255);
		
		int row = mMatrixCol;
		// At least three horizontal lines are drawn even for short lists, so the empty area below
		// still shows the grid.
		if( row <= 4) row = 4;
		
		// Lines fall halfway between cells and run between the paddings; each loop draws one fewer
		// line than there are cells.
		for(int i=0;i < mMatrixRow-1;i++){	
			c.drawLine((mStartX+mALBUM_GAP/2+(mALBUM_GAP*i)), mPADDING, 
					mStartX+mALBUM_GAP/2+(mALBUM_GAP*i), mFULL_AREA_HEIGHT-mPADDING,  mPaint);
		}
		for(int i=0;i < row-1;i++){	
			c.drawLine(mPADDING, mStartY+mALBUM_GAP/2+(mALBUM_GAP*i),
					 mFULL_AREA_WIDTH-mPADDING,mStartY+mALBUM_GAP/2+(mALBUM_GAP*i), mPaint);
		}
	}
	

	private void drawAlbumPlay(Canvas c) {
		Bitmap bmp = mMusicItem.getAlbumArt(mPlayIdx);
		if(bmp == null) {
			bmp = MusicAlbumArt.PlayBackAlbumart.getDefaultAlbumArt(mContext, false);
		}
		// A copy is moved so the stored item positions used for hit testing stay unchanged.
		Item item = new Item(mItems[mPlayIdx]);
		
		int size = mALBUM_SIZE ;
		// The playing album is never smaller than mALBUM_PLAY_SIZE; the checks below shift it so
		// it stays inside the grid's outer edges plus padding.
		if(size < mALBUM_PLAY_SIZE) size = mALBUM_PLAY_SIZE;
		
		if( (item.posX - size/2) < (mStartX - mALBUM_SIZE/2 - mPADDING) ){
			item.posX = mStartX - mALBUM_SIZE/2 - mPADDING + size / 2;
		}
		else if( (item.posX + size/2) >  (mStartX + mALBUM_GAP*(mMatrixRow-1) + mALBUM_SIZE/2 + mPADDING) ){
			item.posX = mStartX + mALBUM_GAP*(mMatrixRow-1) + mALBUM_SIZE/2 + mPADDING - size / 2;			
		}
		
		if( (item.posY - size/2) < (mStartY - mALBUM_SIZE/2 - mPADDING) ){
			item.posY = mStartY - mALBUM_SIZE/2 - mPADDING + size / 2;
		}
		else if( (item.posY + size/2) > (mStartY + mALBUM_GAP*(mMatrixCol-1) + mALBUM_SIZE/2 + mPADDING) ){
			item.posY = mStartY + mALBUM_GAP*(mMatrixCol-1) + mALBUM_SIZE/2 + mPADDING - size / 2;			
		}
				
		srcRect.set(0, 0, bmp.getWidth(), bmp.getHeight());	

		mPaint.setAlpha(255);			
		
		mPaint.setDither(true);		
		dstRect.set(item.posX-size/2, item.posY-size/2, item.posX+size/2, item.posY+size/2);
		c.drawBitmap(bmp, srcRect, dstRect, mPaint);
		
		// The playing overlay fades as the album grows past the playing size: 255 at that size and
		// 0 once it is 255 pixels larger.
		int alpha = Math.max(255-(size - mALBUM_PLAY_SIZE), 0);
		mDrawablePlaying.setAlpha(alpha);
		mDrawablePlaying.setBounds(dstRect);
		mDrawablePlaying.draw(c);
	}
	
	private void drawAddPlayList(Canvas c) {
		// The add cell is drawn whether or not it is on screen; only the disable flag skips it.
		if(!mDisableAddButton) {
			int size = mALBUM_SIZE;
			
			srcRect.set(0, 0, mBmpPlus.getWidth(), mBmpPlus.getHeight());	
			dstRect.set(mItemPlus.posX-size/2, mItemPlus.posY-size/2, mItemPlus.posX+size/2, mItemPlus.posY+size/2);
			if(isAddButtonSelected) {
				c.drawBitmap(mBmpPlusSel, srcRect, dstRect, mPaint);	
			} else {
				c.drawBitmap(mBmpPlus, srcRect, dstRect, mPaint);	
			}
			if(isNaviMode()) {
				mPaint.setColor(Color.WHITE);
				mPaint.setAlpha(255);
				mPaint.setTextAlign(Align.CENTER);
				mPaint.setTextSize(mTEXTSIZE);
				// The label sits inside the bottom of the add cell, one text size above its lower
				// edge.
				c.drawText(mStrAddMusic, mItemPlus.posX, mItemPlus.posY+size/2-mTEXTSIZE, mPaint);
			}
		}
	}

	
	private void drawAlbums(Canvas c) {
		for(int count=0;count < mItems.length; count++) {
			Item item = mItems[count];
			if(item.isShowing) {
				// The playing item is skipped here while albums are larger than the navi size,
				// because drawAlbumPlay draws it on top.
				if(count != mPlayIdx || mALBUM_SIZE <= mALBUM_NAVI_SIZE) {
					// Get AlbumArt Bitmap
					Bitmap bmp = mMusicItem.getAlbumArt(count);
					if(bmp == null) {
						// Missing art uses the default image, with the centre item asking for a
						// different default.
						bmp = MusicAlbumArt.PlayBackAlbumart.getDefaultAlbumArt(mContext, count == mCenterIdx);
						mPaint.setAlpha(255);
					} else {
						item.alpha = Math.min(255,  item.alpha+20);
						mPaint.setAlpha(255);
					}
					int size = mALBUM_SIZE;
					srcRect.set(0, 0, bmp.getWidth(), bmp.getHeight());	
					dstRect.set(item.posX-size/2, item.posY-size/2, item.posX+size/2, item.posY+size/2);

					mPaint.setDither(true);		
					
					c.drawBitmap(bmp, srcRect, dstRect, mPaint);
					mBmpFrame.setBounds(dstRect);
					mBmpFrame.draw(c);
					
					if(!isFullMode()) {
						// Draw title
						String title = mMusicItem.getTitle(count);
						// Titles are cut to album size divided by text size in characters; 208 /
						// 28 gives 7 characters plus "...".
						if(title.length() > mALBUM_SIZE/mTEXTSIZE) {
							title = title.substring(0, mALBUM_SIZE/mTEXTSIZE) + "...";
						}
						mPaint.setColor(Color.BLACK);
						// The caption band is two text lines high and fades as albums grow past
						// the navi size, reaching 0 after 150 extra pixels, while the text fades
						// out after 255.
						mPaint.setAlpha(Math.max(150-(size - mALBUM_NAVI_SIZE), 0));
						dstRect.set(item.posX-size/2, item.posY+size/2-mTEXTSIZE*2, item.posX+size/2,  item.posY+size/2);
						c.drawRect(dstRect, mPaint);
						mPaint.setColor(Color.WHITE);
						mPaint.setAlpha(Math.max(255-(size - mALBUM_NAVI_SIZE), 0));
						mPaint.setTextAlign(Align.CENTER);
						mPaint.setTextSize(mTEXTSIZE);
						c.drawText(title, item.posX, item.posY+size/2-mTEXTSIZE/2, mPaint);
					}
					
				}
			}
		}
	}
	

	public void animationToPlay(AnimationEffect.callback c) {
		animationRelocate (c, mPlayIdx);
	}
	
	public void animationRelocate(AnimationEffect.callback c, int nPlayIndex) {
		mEffect.addCallback(c);
		// Animates the start point from where it is to the one that centres nPlayIndex, with
		// effect type 3.
		mEffect.initPosition(mStartX, mStartY, getStartXByIndex(nPlayIndex), getStartYByIndex(nPlayIndex), -1);
		mEffect.start(3);
	}
	
	@Override
	public void animationAddSize(int add_size, int index) {
		// Centre of the target cell, used as both the start and end position so the cell stays
		// still while it grows.
		int mCenterX = mStartX + (index%mMatrixRow)*mALBUM_GAP;
		int mCenterY = mStartY + (index/mMatrixRow)*mALBUM_GAP;

		mEffect.addCallback(null);
		mEffect.initIndex(index);
		mEffect.initPosition(mCenterX, mCenterY, mCenterX, mCenterY, -1);
		mEffect.addSize(mALBUM_SIZE, add_size, 5);
		mEffect.start(400);
		// Mode 0 is chosen once the resulting size passes the playing size.
		if(mALBUM_SIZE+add_size <= mALBUM_PLAY_SIZE) {
			setMode(2);
		} else {
			setMode(0);
		}
		
	}
	
	
	@Override
	public void animationFullMode(int index) {
		// Out-of-range indexes are ignored; otherwise the cell moves to the view centre while
		// growing to the full size.
		if(index < 0 || index >= mItems.length) return;
		int mCenterX = mStartX + (index%mMatrixRow)*mALBUM_GAP;
		int mCenterY = mStartY + (index/mMatrixRow)*mALBUM_GAP;

		mEffect.initIndex(index);
		mEffect.initPosition(mCenterX, mCenterY, mCENTER_X, mCENTER_Y, -1);
		mEffect.addCallback(mAniListener);
		mEffect.initSize(mALBUM_SIZE, mALBUM_FULL_SIZE, -1);
		mEffect.start(6);
		setMode(0);
	}
	@Override
	public void animationNaviMode(int index) {
		// Same as animationFullMode, but shrinks back to the navi size with effect type 7.
		if(index < 0 || index >= mItems.length) return;
		int mCenterX = mStartX + (index%mMatrixRow)*mALBUM_GAP;
		int mCenterY = mStartY + (index/mMatrixRow)*mALBUM_GAP;
		
		mEffect.initIndex(index);
		mEffect.initPosition(mCenterX, mCenterY, mCENTER_X, mCENTER_Y, -1);
		mEffect.addCallback(mAniListener);
		mEffect.initSize(mALBUM_SIZE, mALBUM_NAVI_SIZE, -1);
		mEffect.start(7);
		setMode(0);
	}
	
	@Override
	public void animationAddDistance(int size, int index) {
	}
	
	
	void animationRelocate() {
	}
	
	@Override
	public void updateItemsInfo() {
		// Nothing is done before init has set columns or when there are no items.
		if(mMatrixRow == 0 || mItems == null || mItems.length==0) return;
		for(int count=0;count < mItems.length;count++){
			Item item = mItems[count];
			item.posX = mStartX + (count%mMatrixRow)*mALBUM_GAP;
			item.posY = mStartY + (count/mMatrixRow)*mALBUM_GAP;

			if(isInCenterIndex(item.posX, item.posY)) {
				item.isCenter = true;
				// When several cells cover the centre, the last one checked becomes mCenterIdx.
				mCenterIdx = count;
				if(!isNaviMode()) {
					// Request LpHd AlbumArt for the center item
					mViewListener.onRequestAlbumart(true, count);
				}
			}

			// Album art is requested only when an item becomes visible and cancelled only when it
			// leaves, so a frame without change sends no request.
			if(isShownOnScreen(item.posX, item.posY)) {
				// Request AlbumArt when the item comes into view
				if(item.isShowing == false) mViewListener.onRequestAlbumart(false, count);
				item.isShowing = true;
			} else {
				if(item.isShowing) mViewListener.onCancelAlbumart(count);
				item.isShowing = false;
			}
		}
		// The add cell is placed as if it were item mItems.length.
		mItemPlus.posX = mStartX + (mItems.length%mMatrixRow)*mALBUM_GAP;
		mItemPlus.posY = mStartY + (mItems.length/mMatrixRow)*mALBUM_GAP;
		if(isShownOnScreen(mItemPlus.posX, mItemPlus.posY)) {
			mItemPlus.isShowing = true;
		} else {
			mItemPlus.isShowing = false;
		}
	}

	
	@Override
	public void animationNext(boolean isPlay) {
		if(mItems==null || mItems.length==0) return;
		int index = mPlayIdx;
		// Moves to the next item, going back to the first after the last; animationPrev goes the
		// other way, from the first to the last.
		if(index >= mItems.length-1) index = 0;
		else index++;
		mEffect.addCallback(mAniListener);
		mEffect.initPosition(mStartX, mStartY, getStartXByIndex(index), getStartYByIndex(index), -1);
		mEffect.initIndex(index);
		if(isPlay) mEffect.next(100);
		mEffect.start(1);
	}
	@Override
	public void animationPrev(boolean isPlay) {
		if(mItems==null || mItems.length==0) return;
		int index = mPlayIdx;
		if(index <= 0) index = mItems.length-1;
		else index--;
		mEffect.addCallback(mAniListener);
		mEffect.initPosition(mStartX, mStartY, getStartXByIndex(index), getStartYByIndex(index), -1);
		mEffect.initIndex(index);
		if(isPlay) mEffect.next(100);
		mEffect.start(2);
	}
	@Override
	public void actionButtonSel(int x, int y) {
		int index = getIndexByPos(x, y);
		// A press only counts when it lands on the add cell, at index mItems.length.
		if( index == mItems.length)
			isAddButtonSelected = true;
	}
	@Override
	public void actionButtonRel(int x, int y) {
		isAddButtonSelected = false;
	}
	@Override
	public void actionSelect(int x, int y) {
		int index = getIndexByPos(x, y);

		// The add cell is checked first, because getIndexByPos returns mItems.length for it; a tap
		// on the playing item zooms to full mode, and any other valid index asks to play that
		// item.
		if( index == mItems.length) {
			if(!mDisableAddButton)
				mViewListener.onRequestAddSongs();
		} 
		else if(index == mPlayIdx) {
			animationFullMode(index);
		} else if(index >= 0) {
			mViewListener.onRequestPlay(index);
		}
	}

	@Override
	public void actionRearrange() {
	}

	@Override
	public int getFocusIdx() {
		// The focused index is the playing index, not the centred one.
		return mPlayIdx;
	}
}
