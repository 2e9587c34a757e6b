/*
 * Abstract base for the album-art play views: it holds layout sizes, the display mode (none, full,
 * navi), one Item of drawing state per track, center and play indices, and an AnimationEffect
 * driver. Subclasses supply layout, hit-testing and drawing. This class turns gestures and mode
 * changes into effect runs by passing mStartX/mStartY and a target to mEffect and starting it with
 * a numeric code. setItems must build mItems before any index-based animation. registerListener
 * must come first too, because the listener receives effect callbacks and the out-of-range end
 * notice.
 */
package com.almero.app.music.playview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ScaleGestureDetector;

import com.almero.app.music.list.MusicItemInfo;

import java.util.ArrayList;

public abstract class MusicView {
	public static final int MODE_NONE = 0;
	public static final int MODE_FULL = 1;
	public static final int MODE_NAVI = 2;
	
	/**
	 * Passed to initVelocity as the fling's acceleration.
	 */
	protected final float    mACCELATION_VALUE = 3;
	
	/**
	 * Base for resizeWidthBy1000 and resizeHeightBy1000, which scale values given in thousandths
	 * of this area.
	 */
	protected int            mFULL_AREA_WIDTH = 0;
    protected int            mFULL_AREA_HEIGHT = 0;
	
	/**
	 * Full and navi sizes are the two targets of animationResize; mALBUM_SIZE is compared against
	 * their midpoint.
	 */
	protected int            mALBUM_NAVI_SIZE = 0;
	protected int            mALBUM_FULL_SIZE = 0;
    protected int            mALBUM_PLAY_SIZE = 0;
    protected int            mALBUM_SIZE = 0;
	
	/**
	 * Current spacing between albums; animationDistance moves it to the wide or narrow gap,
	 * whichever it is nearer.
	 */
	protected int            mALBUM_GAP = 0;
	protected int            mALBUM_GAP_WIDE = 0;
	protected int            mALBUM_GAP_NARROW = 0;
	
	protected int            mCENTER_X;
	protected int            mCENTER_Y;

	/**
	 * Current scroll origin, used as the starting point of every position animation.
	 */
	protected int 			 mStartX,  mStartY;
	protected int 			 mPreX, mPreY;

	protected boolean        bDisableFullMode = false;
	
	/**
	 * Stays -1 until setItems receives a non-empty list.
	 */
	protected int            mCenterIdx = -1;
	protected int            mPlayIdx = -1;

	protected int            mMode;
	protected int            mViewType;
    
    protected MusicItemsArray   mMusicItem;
	protected Item[]            mItems;
	protected AnimationEffect   mEffect = new AnimationEffect();
	protected AnimationEffect.callback mAniListener;
	protected OnViewListener    mViewListener;

	protected Context        mContext;
	
	/**
	 * Per-track drawing state; the copy constructor takes a snapshot of all five fields.
	 */
	class Item
	{
		int posX;
		int posY;
		boolean isShowing;
		boolean isCenter;
		int alpha;

		Item(){};

		Item(Item item)
		{
			posX = item.posX;
			posY = item.posY;	
			isShowing = item.isShowing;
			isCenter = item.isCenter;
			alpha =  item.alpha;
		}

		/**
		 * Hides the item but keeps posX and posY.
		 */
		public void clear() {
			isShowing = false;
			isCenter = false;
			alpha = 0;
		}
	}

	/**
	 * Binds to the shared MusicItemsArray singleton, so all views see the same track list.
	 */
	public MusicView(Context context, int viewtype) {
		mContext = context;
		mViewType = viewtype;
		mMusicItem = MusicItemsArray.getInstance();
	}
	
	public abstract void init(int width, int height, float desity);
    public abstract void setStartPos(int posX, int posY);
    public abstract void setStartPos(int pos);
    public abstract void animationFullMode(int pos);
    public abstract void animationNaviMode(int pos);
    public abstract void animationAddDistance(int gap, int pos);
    public abstract void animationAddSize(int gap, int pos);

    public abstract void animationPrev(boolean showHiddenAlbumArt);
    public abstract void animationNext(boolean showHiddenAlbumArt);

	public abstract void initAlbumSize(int gap);
	public abstract void updateItemsInfo();
	
	public abstract void actionSelect(int x, int y);
	public abstract void actionRearrange();
	public abstract void actionButtonSel(int x, int y);
	public abstract void actionButtonRel(int x, int y);

	public abstract int  getIndexByPos(int x, int y);
	public abstract boolean isInCenterIndex(int x, int y);
	public abstract boolean isShownOnScreen(int postX, int postY);

	public abstract void doDraw(Canvas canvas);
	public abstract void resizeAlbum(float densityScale, int width, int height);
	public abstract int getStartXByIndex(int index);
	public abstract int getStartYByIndex(int index);
	public abstract int getFocusIdx();

	public abstract boolean checkOverRange();

	public interface OnViewListener {
		void onRequestPlay(int index);
		void onRequestAlbumart(boolean wait, int index);
		void onCancelAlbumart(int index);
		void onRequestAddSongs();
		void onRequestLyrics(int index);
	}
	
	public void registerListener(OnViewListener viewListener, AnimationEffect.callback aniListener) {
		mViewListener = viewListener;
		mAniListener = aniListener;
	}
	
    /**
     * An empty or null list sets mItems to null and leaves both indices unchanged. Otherwise, for
     * example with 4 items and preIndex 2, this builds 4 fresh Items and sets both center and play
     * index to 2.
     */
    public void setItems(MusicItemInfo[] items, int preIndex) {
        if (items == null || items.length <= 0) {
        	mItems = null;
        	return;
        }

		mCenterIdx = preIndex;
		mPlayIdx = preIndex;
		
        ArrayList<Item> itemarray = new ArrayList<Item>();
        for (int i = 0; i < items.length; i++) {
			itemarray.add(i, new Item());
		}
        mItems = itemarray.toArray(new Item[itemarray.size()]);
	}

	public void clearItems() {
		if (mItems != null) {
			for (int i = 0; i < mItems.length; i++) {
				mItems[i].clear();
			}
		}
	}
    
    public int getPlayIdx() {
        return mPlayIdx;
    }
    
    public int getCenterIdx() {
        return mCenterIdx;
    }
    
    public void setCenterIdx(int idx) {
        mCenterIdx = idx;
    }
    
    public void setPlayIdx(int idx) {
        mPlayIdx = idx;
    }
    
	public boolean isEffectWorking()
	{
		return mEffect.isWorking();
	}

	public boolean isEffectMoving()
	{
		return mEffect.isMoving();
	}

	public boolean isEffectFling()
	{
		return mEffect.isFling();
	}

	public void stopAnimation()
	{
		mEffect.stop();
	}

	public boolean isFullMode()
	{
		return (mMode == MODE_FULL);
	}

	public boolean isNaviMode()
	{
		return (mMode == MODE_NAVI);
	}

	public boolean isDisableFullMode()
	{
		return bDisableFullMode;
	}

	public int getMode()
	{
		return mMode;
	}

	public void setMode(int newMode)
	{
		mMode = newMode;
	}
	
	public int getViewType()
	{
		return mViewType;
	}
	
	public void setViewType(int newType)
	{
		mViewType = newType;
	}

	/**
	 * Hit-tests the pinch focus point through the subclass's getIndexByPos.
	 */
	public int getIndexByDetector(ScaleGestureDetector detector)
	{
		return getIndexByPos((int)detector.getFocusX(), (int)detector.getFocusY());
	}
	
	public int getIndexByDetector(MusicTouch detector)
	{
		return getIndexByPos(detector.getX(), detector.getY());
	}
	
	/**
	 * Multiplies before dividing to keep precision; with a height of 800, size 250 gives
	 * 250*800/1000 = 200, and any remainder is truncated.
	 */
	public int resizeHeightBy1000(int size)
	{
		return size * mFULL_AREA_HEIGHT / 1000;
	}
	
	public int resizeWidthBy1000(int size)
	{
		return size * mFULL_AREA_WIDTH / 1000;
	}
	
	/**
	 * Only the horizontal distance picks the step: endX of -400 gives 20, 200 gives 10 and 100
	 * gives 5. A null callback means no listener hears about this move.
	 */
	public void animationAddToPos(int endX, int endY)
	{
        // longer moves get a larger animation step
        int step = 5;

		if( Math.abs(endX) > 300 )
			step = 20;
        else if( Math.abs(endX) > 150 )
        	step = 10;
		
		mEffect.addCallback(null);
		mEffect.addPosition(mStartX, mStartY, endX,endY, step);
		mEffect.start(200);
	}
	
	/**
	 * Attaches the listener so that the end of the fling can be reported.
	 */
	public void animationFling( int initialX, double angle )
	{
		mEffect.addCallback(mAniListener);
		mEffect.initVelocity(mStartX, mStartY, initialX, mACCELATION_VALUE, angle);	
		mEffect.start(5);
	}

	/**
	 * A null item list returns silently, without notifying the listener.
	 */
	public void animationToIndex(int rollToIndex)
	{
		if (mItems == null) {
			return;
		}
		
		if( rollToIndex >= 0 && rollToIndex < mItems.length )
		{
			// Targets the subclass's start coordinates for that index, and the index is also
			// handed to the effect.
			mEffect.addCallback(mAniListener);
			mEffect.initPosition(mStartX, mStartY, getStartXByIndex(rollToIndex) , getStartYByIndex(rollToIndex), -1);
			mEffect.initIndex(rollToIndex);
			mEffect.start(3);
			// In full mode the effect is also sent next(100) after it starts.
			if( isFullMode() )
				mEffect.next(100);
		}
		else
		{
			// out-of-range index: report the animation as finished right away
			mAniListener.onAnimationEnd(null,3,0);
		}
	}
	
	/**
	 * Animates the gap from its current value to the wide value.
	 */
	public void animationWideMode()
	{
		mEffect.addCallback(mAniListener);
		mEffect.initSize(mALBUM_GAP, mALBUM_GAP_WIDE, -1);
		mEffect.start(8);
	}

	public void animationNarrowMode()
	{
		mEffect.addCallback(mAniListener);
		mEffect.initSize(mALBUM_GAP, mALBUM_GAP_NARROW, -1);
		mEffect.start(9);
	}
	
	public void animationDistance()
	{
		// With wide 40 and narrow 10 the midpoint is 25, so a gap of 20 animates to narrow and 30
		// animates to wide.
		if( mALBUM_GAP < (mALBUM_GAP_WIDE + mALBUM_GAP_NARROW) / 2 )
		{
			animationNarrowMode();
		}
		else
		{
			animationWideMode();
		}
	}
	
	public void animationResize(int direction)
	{
		// With full size 300 and navi size 100 the midpoint is 200, so a size of 150 goes to navi
		// mode and 250 goes to full mode; the direction is passed through.
		if (mALBUM_SIZE < (mALBUM_FULL_SIZE + mALBUM_NAVI_SIZE) / 2) {
			animationNaviMode(direction);
		} else {
			animationFullMode(direction);
		}
	}
	
}
