/*
 * Draws the shared music item list on a surface as either a cover flow or a grid, swapping which
 * of two long-lived MusicView objects is active and feeding it the surface size, density and
 * items. A background ViewThread redraws only while an update flag is raised. setUpdateOnce asks
 * for one frame, and setUpdateLists keeps it drawing until a delayed stop message on mHandler
 * clears it. Every touch event goes to both a ScaleGestureDetector and a MusicTouch, whose
 * listeners turn gestures into animations, view switches and play requests. Animation and view
 * listeners report back here, and this class notifies the owner through the callback interface.
 * initialize must run before any method that uses the active view.
 */
package com.almero.app.music.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.almero.app.music.assist.MusicAlbumartControl;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.playview.AnimationEffect;
import com.almero.app.music.playview.MusicCoverflow;
import com.almero.app.music.playview.MusicGridView;
import com.almero.app.music.playview.MusicItemsArray;
import com.almero.app.music.playview.MusicTouch;
import com.almero.app.music.playview.MusicView;
import com.almero.app.music.utils.MusicAlbumArt;

/**
 * The surface view of the music playback screen. It shows the items either as
 * a cover flow or as a grid and handles touch and scale gestures.
 * <p> It uses a {@link MusicView} and a {@link ViewThread} for drawing.
 */
public class MusicPlaybackView extends SurfaceView implements
		SurfaceHolder.Callback,View.OnTouchListener  {
	// VIEWTYPE_COVERFLOW : ArtFlow
	public static final int VIEWTYPE_COVERFLOW = 1;
	// VIEWTYPE_GRIDVIEW : grid view
	public static final int VIEWTYPE_GRIDVIEW = 2;
	
	/**
	 * Message codes for mHandler; stopHandlerThread removes all three so none fires after the
	 * surface is destroyed.
	 */
	private static final int MSG_UPDATE_ONCE = 2;
	private static final int MSG_SELECT_PLAY = 3;
	private static final int MSG_UPDATE_STOP = 4;
	private static final String TAG = "MusicPlaybackView";
    
	private Context mContext;
	
	//for surface
	private SurfaceHolder mHolder;

	/**
	 * Non-null only between startViewThread and stopViewThread; setUpdateOnce and setUpdateLists
	 * do nothing while it is null.
	 */
	private ViewThread thread = null;

	/**
	 * Set by initialize; most listener paths call it without a null check, so they rely on
	 * initialize having run.
	 */
	private callback mCallback;
	
	/**
	 * Filled by setResolution from the surface frame and display density, then passed to
	 * MusicView.init.
	 */
	private int mSURFACE_WIDTH = 0;
	private int mSURFACE_HEIGHT = 0;
	private float mDENSITY_SCALE = 0;
	
	/**
	 * Both views load from this shared list, and album art requests look items up in it by index.
	 */
	private MusicItemsArray mMusicItems;

	/**
	 * bSetResolution and bSetMusicItems gate updateScreenInfo, so init runs only once both the
	 * surface size and the items are known, whichever arrives last.
	 */
	private boolean bFullViewOnPortrait = false;
	private boolean bSetResolution = false;
	private boolean bSetMusicItems = false;
	
	//touch control
	private MusicTouch mTouch;
	private ViewListener mViewListner;
	private AnimationListener mAniListener;
	private MusicAlbumartControl mAlbumArtControl;
	/**
	 * Both view objects are built once and kept; setViewObject only changes which one mMusicView
	 * points at.
	 */
	private MusicGridView mGridView;
	private MusicCoverflow mCoverFlow;
	private MusicView mMusicView;
	private ScaleGestureDetector mScale;


	/**
	 * Callback interface to notify the owner of this view about user actions.
	 */
	public interface callback {
		public void onDropdownMenuToggle();
		public void onDropdownMenuShow(boolean full);
		public void onSelectSelPlay(int index);
		public void onCoverflowInfo(int index);
		public void onFullViewChanged(boolean full);
		public void onRequestAddSongs();
	}

	/**
	 * The no-argument Handler uses the looper of the thread that built this view. It delays
	 * stopping continuous redraws and reports play selections.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_ONCE:
				setUpdateOnce(true);
				break;
			case MSG_UPDATE_STOP:
				setUpdateLists(false);
				break;
			case MSG_SELECT_PLAY:
				// arg1 carries the item index set by requestPlay.
				mCallback.onSelectSelPlay(msg.arg1);
			}
		}
	};
	
	/**
	 * Creates the view together with its grid view and cover flow objects.
	 * @param context
	 * @param attrs
	 */
	public MusicPlaybackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setFocusable(true);
		// The view is its own touch listener, so onTouch feeds every event to both gesture
		// detectors.
		setOnTouchListener(this);
		mHolder = getHolder();
        mHolder.addCallback(this);
		mMusicItems = MusicItemsArray.getInstance();
		mTouch = new MusicTouch(new TouchListener());
		mViewListner = new ViewListener();
		mAniListener = new AnimationListener();
		mGridView = new MusicGridView(mContext, VIEWTYPE_GRIDVIEW);
		// Both views report to the same listeners, which act on whichever view mMusicView
		// currently points to.
		mGridView.registerListener(mViewListner, mAniListener);
		mCoverFlow = new MusicCoverflow(mContext, VIEWTYPE_COVERFLOW);
		mCoverFlow.registerListener(mViewListner,mAniListener);
		mScale = new ScaleGestureDetector(context, new ScaleListener());
	}
	
	/**
	 * initialize the view which contains bFullView, columnNum, and callback
	 * @param bFullView : full view state on portrait
	 * @param columnNum : column number of grid view
	 * @param callback : callback of the owner
	 */
	public void initialize(boolean bFullView, int columnNum, callback callback) {
		bFullViewOnPortrait = bFullView;
		mGridView.setNumOfColumns(columnNum);
		mCallback = callback;
		// Portrait starts on cover flow in mode 1 when full view was saved, otherwise on the grid
		// in mode 2. Landscape always starts on cover flow in mode 2. Each is centred on the
		// current play index.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (bFullViewOnPortrait)
				setViewObject(VIEWTYPE_COVERFLOW, 1, mMusicItems.getPlayIdx());
			else
				setViewObject(VIEWTYPE_GRIDVIEW, 2, mMusicItems.getPlayIdx());
		}
		else
			setViewObject(VIEWTYPE_COVERFLOW, 2, mMusicItems.getPlayIdx());
	}
	
	/**
	 * set the number of columns
	 * @param num
	 */
	public void setNumOfColumns(int num) {
		mGridView.setNumOfColumns(num);
		// In full mode, a column change moves to the grid at the same centre and animates into
		// navigation mode. Otherwise it recentres on the playing item and re-runs init through
		// updateScreenInfo.
		if (mMusicView.isFullMode()) {
			setViewObject(VIEWTYPE_GRIDVIEW, mMusicView.getMode(), mMusicView.getCenterIdx());
			mMusicView.animationNaviMode(mMusicView.getCenterIdx());
		}
		else {
			mMusicView.setCenterIdx(mMusicView.getPlayIdx());
			updateScreenInfo();
		}
	}
	
	/**
	 * return full view state
	 * @return
	 */
	public boolean isFullViewOnPortrait() {
		return bFullViewOnPortrait;
	}
	
	/**
	 * check the grid view
	 * @return
	 */
	public boolean isGridNaviView() {
		return (mMusicView.getViewType() == VIEWTYPE_GRIDVIEW) && mMusicView.isNaviMode();
	}
	
	/**
	 * Swaps the active view, applies the mode and reloads the shared list centred on centerIdx. An
	 * unknown viewtype leaves mMusicView as it was.
	 */
	private void setViewObject(int viewtype, int mode, int centerIdx) {
		if (viewtype == VIEWTYPE_GRIDVIEW) {
			mTouch.setAvailableDClick(true);
			mMusicView = mGridView;
		}
		else if (viewtype == VIEWTYPE_COVERFLOW) {
			mTouch.setAvailableDClick(true);
			mMusicView = mCoverFlow;
		}
		mMusicView.setMode(mode);
		setItems(mMusicItems.getList(), centerIdx);
	}
	
	/**
	 * intialize SURFACE info from the surface holder
	 * @param sh
	 */
	public void setResolution(SurfaceHolder sh) {
		// Called from surfaceChanged, so these values follow every size change of the surface.
		mSURFACE_WIDTH = sh.getSurfaceFrame().width();
		mSURFACE_HEIGHT = sh.getSurfaceFrame().height();
		mDENSITY_SCALE = mContext.getResources().getDisplayMetrics().density;
		bSetResolution = true;
		updateScreenInfo();
	}
	
	/**
	 * set the music items and the center index
	 * @param musicitems
	 * @param index
	 */
	public void setItems(MusicItemInfo[] musicitems, int index) {
		mMusicView.setItems(musicitems, index);
		// Set regardless of the array's contents, so a later resolution change can trigger init.
		bSetMusicItems = true;
		updateScreenInfo();
	}
	
	/**
	 * set the playing index
	 * @param index
	 */
	public void setPlayIdx(int index) {
		mMusicView.setPlayIdx(index);
	}
	
	private void updateScreenInfo() {
		// Example: if surfaceChanged comes before initialize, the size is stored here but init
		// waits until setItems sets bSetMusicItems.
		if (bSetResolution && bSetMusicItems) {
			mMusicView.init(mSURFACE_WIDTH, mSURFACE_HEIGHT, mDENSITY_SCALE);
			// Does nothing before the thread exists; a new ViewThread starts with mUpdateOnce set,
			// so its first loop draws anyway.
			setUpdateOnce(true);
		}
	}
	
	/**
	 * Surface is created: creates the album art control and starts the view thread.
	 * On the grid view the dropdown menu is hidden.
	 * @param holder its SurfaceHolder.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated()");
		mHolder = holder;
        // A fresh album art control is built from this holder on each surface creation and
        // released in surfaceDestroyed.
        startHandlerThread();
		startViewThread();
		if (mMusicView.getViewType() == VIEWTYPE_GRIDVIEW) {
			if (mCallback != null)
				mCallback.onDropdownMenuShow(false);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed()");
		// The thread is joined before the album art control is released and the items are cleared,
		// so no draw runs against cleared items.
		stopViewThread();
		stopHandlerThread();
		MusicAlbumArt.PlayBackAlbumart.clearCache();
		mMusicView.clearItems();
		
	}

	/**
	 * Surface is changed: firstly it sets the resolution of the surface by using 
	 * setResolution function. Secondly it sets the UpdateOnce by using 
	 * setUpdateOnce function.
	 * @param holder its SurfaceHolder.
	 * @param format distinguish.
	 * @param width to resize.
	 * @param height to resize.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged("+width+", "+height+")");
		mHolder = holder;
		setResolution(mHolder);
		// setResolution requests a frame only once items are set; this line requests one in every
		// case.
		setUpdateOnce(true);
	}
	
    /*
     * make album art control
     */
    private void startHandlerThread() {
    	mAlbumArtControl = new MusicAlbumartControl(mContext, mHolder);
    	mAlbumArtControl.setOnResultListener(new AlbumArtListener());
    }
    
    /*
     * release album art control and remove pending messages
     */
    private void stopHandlerThread() {
    	mAlbumArtControl.release();
    	mHandler.removeMessages(MSG_UPDATE_ONCE);
    	mHandler.removeMessages(MSG_SELECT_PLAY);
    	mHandler.removeMessages(MSG_UPDATE_STOP);
    }
    
	/**
	 * make thread for view redraw
	 */
	private void startViewThread()
	{
		// Keeps one thread at a time; a repeated surfaceCreated without a destroy keeps the
		// running thread.
		if (thread == null)
		{
			Log.d(TAG, "startThread()");
			thread = new ViewThread(mHolder, mContext);
			thread.setName("Playback ViewThread");
			thread.setRunning(true);
			thread.start();
		}
	}

	/**
	 * stop viewThread
	 */
	private void stopViewThread()
	{
		if (thread != null)
		{
			Log.d(TAG, "stopThread()");
			Log.d(TAG, "=>time check1");
			// Clearing both flags and mRun and then interrupting wakes the thread from its long
			// sleep, so the loop sees mRun false and exits.
			thread.setUpdateAll(false);
			thread.setRunning(false);
			thread.interrupt();
			
			boolean retry = true;
			// join is retried after each interruption, so this method returns only after the
			// thread has finished.
			while (retry)
			{
				try
				{
					thread.join();
					retry = false;
				} catch (InterruptedException e) {
					Log.e(TAG, "InterruptedException");
				}
			}

			thread.interrupt();
			thread = null;
			Log.d(TAG, "=>time check2");
		}
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true keeps the rest of the gesture's events coming to this view.
		mScale.onTouchEvent(event);
		mTouch.onTouchEvent(event);
		return true;
	}
    
	/**
	 * This class extends Thread. It has two booleans UpdateLists and UpdateOnce.
	 * While running, it draws the surface whenever an update is needed and
	 * otherwise sleeps until it is interrupted by a new update request.
	 */
	class ViewThread extends Thread {
		/**
		 * Idle sleep in milliseconds; every redraw request interrupts it, so this is only an upper
		 * bound on idle waiting.
		 */
		private static final int THREAD_SLEEP_TIME = 50000;
		private boolean mUpdateLists = false;
		/**
		 * mUpdateLists makes every loop draw. mUpdateOnce is cleared before its single draw, so a
		 * request that arrives during the draw causes one more frame.
		 */
		private boolean mUpdateOnce = false;
		private boolean mRun = false;

		// Constructor
		public ViewThread(SurfaceHolder surfaceHolder, Context context) {
			mHolder = surfaceHolder;
			mUpdateOnce = true;
		}

		public void run() {
			Log.d(TAG, "run(" + mRun + ")");
			while (mRun) {
				if (checkNeedToUpdate()) {
					if (mUpdateOnce) {
						mUpdateOnce = false;
					}
					Canvas c = null;
					try {
						// Any exception from locking or drawing is logged and the loop keeps
						// running; the canvas is posted only when the lock returned one.
						c = mHolder.lockCanvas(null);
						synchronized (mHolder) {
							doDraw(c);
						}
					} catch (Exception ex) {
						Log.e(TAG, "Exception!!:" + ex);
					} finally {
						if (c != null) {
							mHolder.unlockCanvasAndPost(c);
						}
					}
				} else {
					try {
						// An interrupt from a setUpdate call ends the sleep early, and the loop
						// then checks the flags again.
						Thread.sleep(THREAD_SLEEP_TIME);
					} catch (InterruptedException e) {
						;
					}
				}
			}
		}
		
		public boolean checkNeedToUpdate() {
			return (mUpdateOnce || mUpdateLists);
		}

		public void setRunning(boolean run) {
			mRun = run;
		}

		/**
		 * Raising a flag interrupts the thread to wake it; lowering one does not, and the thread
		 * sleeps at its next idle check.
		 */
		public void setUpdateLists(boolean lists) {
			mUpdateLists = lists;
			if (lists)
				interrupt();
		}

		public void setUpdateOnce(boolean once) {
			mUpdateOnce = once;
			if (once)
				interrupt();
		}
		
		public void setUpdateAll(boolean update) {
			mUpdateOnce = update;
			mUpdateLists = update;
			if (update)
				interrupt();
		}

		// doDraw
		// If the View is executed now(mRun is true),
		// the current music view draws on the canvas.
		private void doDraw(Canvas canvas) {
			// Checked again because setRunning(false) can arrive between the loop test and the
			// draw.
			if (mRun) {
				mMusicView.doDraw(canvas);
			}
		}

	} // end of ViewThread

	/**
	 * Callback for AlbumArtControl. In onUpdated, set
	 * UpdateOnce true.
	 */
	private class AlbumArtListener implements MusicAlbumartControl.OnResultListener {
		public void onUpdated() {
			setUpdateOnce(true);
		}
	}
	
	private void setUpdateLists(boolean b) {
		if (thread != null) {
			thread.setUpdateLists(b);
		}
	}
	
	private void setUpdateOnce(boolean b) {
		if (thread != null) {
			thread.setUpdateOnce(b);
		}
	}
	
	/**
	 * Acts only on cover flow. When the centred item is not the playing one, the dropdown menu is
	 * hidden and the centred index is reported; otherwise -1 is sent.
	 */
	private void showSongInfo() {
		if (mMusicView == mCoverFlow) {
			if (mMusicView.getCenterIdx() != mMusicView.getPlayIdx()) {
				mCallback.onDropdownMenuShow(false);
				mCallback.onCoverflowInfo(mMusicView.getCenterIdx());
			}
			else
				mCallback.onCoverflowInfo(-1);
		}
	}
	
	private void hideSongInfo() {
		// Sends the same -1 that showSongInfo sends when the centred item is the one playing.
		mCallback.onCoverflowInfo(-1);
	}
	
	/**
	 * Starting turns on continuous redraw at once and cancels a pending stop. Stopping waits 600
	 * ms, and a pending stop is not rescheduled. Example: touch end at t, then a new touch at
	 * t+300 ms cancels the stop, so drawing never pauses.
	 */
	private void requestUpdate(boolean bEnable) {
		if (bEnable) {
			mHandler.removeMessages(MSG_UPDATE_STOP);
			setUpdateLists(true);
		}
		else if (!mHandler.hasMessages(MSG_UPDATE_STOP))
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_STOP, 600);
	}
	
	private void requestPlay(int index) {
		Log.d(TAG, "requestPlay("+index+")");
		// The same index does nothing. A new index updates the view at once, but the owner hears
		// of it 200 ms later, and any earlier pending selection is dropped, so rapid moves report
		// only the last index.
		if (index != mMusicView.getPlayIdx()) {
			mMusicView.setPlayIdx(index);
			mHandler.removeMessages(MSG_SELECT_PLAY);
			Message msg = mHandler.obtainMessage(MSG_SELECT_PLAY, index, 0);
			mHandler.sendMessageDelayed(msg, 200);
		}
	}
	
	/**
	 * move to next song
	 */
	public void moveToNextPlay() {
		mMusicView.animationNext(true);
	}
	
	/**
	 * move to prev song
	 */
	public void moveToPrevPlay() {
		mMusicView.animationPrev(true);
	}
	
	/**
	 * move to the file in play
	 */
	public void moveToPlayIndex() {
		// Skipped while MusicTouch reports a move, so a drag in progress is not overridden.
		if (!mTouch.isMoveAction())
			mMusicView.animationToIndex(mMusicView.getPlayIdx());
	}
	
	/**
	 * return the index of song
	 * @return
	 */
	public int getIndex() {
		return mMusicView.getFocusIdx();
	}
	
	/**
	 * reload the items of the view and redraw it
	 */
	public void updateFullView() {
		// The view type and mode stay as they are; only item info is reloaded and one frame is
		// requested.
		mMusicView.clearItems();
		mMusicView.updateItemsInfo();
		setUpdateOnce(true);
	}

	private class TouchListener implements MusicTouch.OnTouchListener {
		@Override
		public void onTouchBegin(MusicTouch detector) {
			// Continuous redraw starts at every touch-down and stops 600 ms after onTouchEnd calls
			// requestUpdate(false).
			requestUpdate(true);
			// A touch during an animation stops it. If that was a fling, the tap is marked
			// ignored, so stopping the fling does not also select an item.
			if (mMusicView.isEffectMoving()) {
				if (mMusicView.isEffectFling())
					detector.setIgnoreSelect(true);
				mMusicView.stopAnimation();
			}
			mMusicView.actionButtonSel(detector.getX(), detector.getY());
			hideSongInfo();
		}

		@Override
		public void onTouchMove(MusicTouch detector) {
			Log.v(TAG, "onTouchMove()");
			mMusicView.animationAddToPos(detector.getSpanX(),detector.getSpanY());
		}

		@Override
		public void onTouchSelect(MusicTouch detector) {
			Log.v(TAG, "onTouchSelect()");
			// Order decides a tap: an active fling rearranges, full mode toggles the dropdown
			// menu, and otherwise the item at the tap point is selected.
			if (mMusicView.isEffectFling())
				mMusicView.actionRearrange();
			else if (mMusicView.isFullMode())
				mCallback.onDropdownMenuToggle();
			else {
				mMusicView.actionSelect(detector.getX(), detector.getY());
			}
		}

		@Override
		public void onTouchFling(MusicTouch detector) {
			Log.v(TAG, "onTouchFling()");
			// In full mode a fling steps one item: negative x velocity goes to next, positive to
			// previous, and zero does nothing. Other modes pass speed and angle to animationFling.
			if (mMusicView.isFullMode()) {
				if (detector.getVelocityX() < 0) {
					mMusicView.animationNext(true);
				}
				else if (detector.getVelocityX() > 0)
					mMusicView.animationPrev(true);
			}
			else
				mMusicView.animationFling(detector.getVelocity(), detector.getTheta());
		}

		@Override
		public void onTouchDClick(MusicTouch detector) {
			Log.v(TAG, "onTouchDClick()");
			// The item under the double tap is the target. In full mode the grid becomes active,
			// centred on it, and animates to navigation mode; otherwise the current view animates
			// that item into full mode.
			int index = mMusicView.getIndexByPos(detector.getX(),detector.getY());
			if (mMusicView.isFullMode()) {
				setViewObject(VIEWTYPE_GRIDVIEW, mMusicView.getMode(), index);
				mMusicView.animationNaviMode(index);
			}
			else
				mMusicView.animationFullMode(index);
		}

		@Override
		public void onTouchNone(MusicTouch detector) {
			mMusicView.actionRearrange();
		}

		@Override
		public void onTouchEnd(MusicTouch detector) {
			requestUpdate(false);
			mMusicView.actionButtonRel(detector.getX(), detector.getY());
		}
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Kept from the last onScale so onScaleEnd can choose the final animation.
		 */
		int spanGap;
		int focusIdx;
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The span change is scaled by 1.5 and truncated; for example, a span going from 200
			// to 210 pixels gives spanGap 15.
			spanGap = (int) ((detector.getCurrentSpan() - detector.getPreviousSpan())*1.5);
			focusIdx = mMusicView.getIndexByPos((int) detector.getFocusX(), (int) detector.getFocusY());
			// Views with full mode disabled change spacing; the others change size. Both act
			// around the item under the pinch focus.
			if (mMusicView.isDisableFullMode())
				mMusicView.animationAddDistance(spanGap, focusIdx);
			else
				mMusicView.animationAddSize(spanGap, focusIdx);
			
			return true;
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// The touch detector ignores the pinch so it is not also read as a drag or tap. A
			// pinch that starts in full mode first switches to the grid.
			mTouch.setIgnoreTouch(true);
			requestUpdate(true);
			hideSongInfo();
			mCallback.onDropdownMenuShow(false);
			if (mMusicView.isFullMode()) {
				setViewObject(VIEWTYPE_GRIDVIEW, mMusicView.getMode(), mMusicView.getCenterIdx());
			}
			
			return true;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mTouch.calculate();
			requestUpdate(false);
			if (mMusicView.isDisableFullMode()) {
				// A fast pinch (velocity magnitude over 10) snaps, and a slower one settles.
				// Example: spanGap 15 with velocity 20 and full mode allowed gives
				// animationFullMode(focusIdx). With full mode disabled, spreading goes wide and
				// pinching goes narrow.
				if (Math.abs(mTouch.getVelocity()) > 10) {
					if (spanGap > 0)
						mMusicView.animationWideMode();
					else
						mMusicView.animationNarrowMode();
				}
				else
					mMusicView.animationDistance();
			}
			else {
				if (Math.abs(mTouch.getVelocity()) > 10) {
					if (spanGap > 0)
						mMusicView.animationFullMode(focusIdx);
					else
						mMusicView.animationNaviMode(focusIdx);
				}
				else
					mMusicView.animationResize(focusIdx);
			}
		}
	}
	
	private class ViewListener implements MusicView.OnViewListener {
		@Override
		public void onRequestAlbumart(boolean bLarge, int index) {
			// Negative indexes are ignored, and so are requests while no control exists, that is,
			// outside the surface's lifetime. Content type picks the source: PLAY_UPLUS_BOX items
			// pass audio id and art URL, type 4 passes the whole item, and all others load by
			// album id.
			if (index >= 0 && mAlbumArtControl != null) {
				MusicItemInfo item = mMusicItems.get(index);
				if(item.getCntsType() == MusicItemInfo.PLAY_UPLUS_BOX) {
					mAlbumArtControl.requestUPlus(bLarge, item.getAudioID(), item.getAlbumartUrl());
				}
				else if(item.getCntsType() == 4) {
					mAlbumArtControl.requestSafeBox(bLarge,item);
				}
				else
					mAlbumArtControl.requestLocal(bLarge, item.getAlbumID());
			}
		}
		
		@Override
		public void onCancelAlbumart(int index) {
			// Only PLAY_UPLUS_BOX items have requests cancelled here, through both cancel calls;
			// other types are left alone.
			if (index >= 0 && mAlbumArtControl != null) {
				MusicItemInfo item = mMusicItems.get(index);
				if(item.getCntsType() == MusicItemInfo.PLAY_UPLUS_BOX)
					mAlbumArtControl.cancelUPlus(item.getAudioID(), item.getAlbumartUrl());
				if(item.getCntsType() == MusicItemInfo.PLAY_UPLUS_BOX)
					mAlbumArtControl.cancelCloudLive(item.getAudioID(), item.getAlbumartUrl());
				}
		}
		
		@Override
		public void onRequestPlay(int index) {
			// Goes straight to the owner, without the 200 ms delay that requestPlay uses.
			if (index >= 0)
				mCallback.onSelectSelPlay(index);
		}
		
		@Override
		public void onRequestLyrics(int index) {
			if (index >= 0)
				mCallback.onDropdownMenuToggle();
		}
		
		@Override
		public void onRequestAddSongs() {
			mCallback.onRequestAddSongs();
		}
	}

	private class AnimationListener implements AnimationEffect.callback {
		@Override
		public void onAnimationBegin(int effect) {
			Log.d(TAG, "onAnimationBegin(" + effect + ")");
			// Every animation keeps redraws running and hides the song info until it ends.
			requestUpdate(true);
			hideSongInfo();
		}
		
		@Override
		public void onAnimationEnd(AnimationEffect detector, int effect, int next) {
			Log.d(TAG, "onAnimationEnd("+effect+", "+next+")");
			// When next is 100, effects 1 and 2 request play of the animation's final index and
			// skip the song info, while effect 3 requests play and still shows it.
			requestUpdate(false);
			switch (effect) {
			case 1:
			case 2:
				if (next == 100) {
					requestPlay(detector.getIndex());
					break;
				}
				showSongInfo();
				break;
			case 3:
				if (next == 100)
					requestPlay(detector.getIndex());
				showSongInfo();
				break;
			case 5:
				mMusicView.actionRearrange();
				break;
			case 6:
				{
					// Effect 6 records full view, sets mode 1, and plays the target if it differs.
					// It then tells the owner and switches to cover flow centred on that index.
					bFullViewOnPortrait = true;
					mMusicView.setMode(1);
					int index = detector.getIndex();
					if (mMusicView.getPlayIdx() != index)
						requestPlay(index);
					showSongInfo();
					mCallback.onFullViewChanged(true);
					setViewObject(VIEWTYPE_COVERFLOW, 1, index);
				}
				break;
			case 7:
				// Effect 7 leaves full view and sets mode 2 on the current view without swapping
				// the view object.
				bFullViewOnPortrait = false;
				mMusicView.setMode(2);
				mCallback.onFullViewChanged(false);
				showSongInfo();
				break;
			case 8:
			case 9:
			case 10:
				showSongInfo();
				break;
			}
		}
	}

}
