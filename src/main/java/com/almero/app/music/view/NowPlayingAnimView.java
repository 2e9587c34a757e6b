/*
 * Draws a looping now-playing animation on a SurfaceView from its own background thread. Creating
 * the surface starts a draw thread. Every ANIM_INTERVAL milliseconds it locks the canvas, fills it
 * white, draws either the next of ten animation frames or the pause image depending on the playing
 * flag, and posts the result. setPlaying stores the flag on the view and passes it to a running
 * thread, while a newly created thread copies the view's flag. Frames come from a static image
 * pool that the first view builds and every instance shares, and the first frame's size drives
 * wrap-content measuring.
 */
package com.almero.app.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @brief Now playing animation을 보여주는 View.
 */

public class NowPlayingAnimView extends SurfaceView implements SurfaceHolder.Callback  {

	// Debug
	static final String TAG = "NowPlayingAnimView"; 
	
	/**
	 * Created in surfaceCreated and replaced on each new surface; it stays null until the first
	 * surface exists, which is why setPlaying checks it.
	 */
	NowPlayingViewDrawThread mDrawWork = null;
	SurfaceHolder mSurfaceHolder;
	
	/**
	 * Static, so the first view's init builds it and every later instance reuses it; later
	 * contexts are never used to load images.
	 */
	static NowPlayingImagePool mNowplayingImgPool;
	/**
	 * Kept on the view so a draw thread created later starts in the current mode.
	 */
	boolean mStatePlaying = false;
	
	/**
	 * Milliseconds slept after each posted frame, so the frame rate is a little under 33 per
	 * second.
	 */
	static final int ANIM_INTERVAL = 30;
	
	public NowPlayingAnimView(Context context) {
		super(context);
		init(context);
	}

	public NowPlayingAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NowPlayingAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Every constructor calls this; registering the holder callback is what ties the draw thread's
	 * start and stop to the surface lifecycle.
	 */
	private void init(Context context) {
		if (mNowplayingImgPool == null) {
			mNowplayingImgPool = new NowPlayingImagePool(context);
		}
		
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		setBackgroundColor(0x00000000);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		MLog.e(TAG, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		MLog.e(TAG, "surfaceCreated");
		
		// A new thread is needed for each surface because a Java Thread can be started only once.
		mDrawWork = new NowPlayingViewDrawThread(mSurfaceHolder, this);
		mDrawWork.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		MLog.e(TAG, "surfaceDestroyed");
		
		// Clearing the run flag and then joining makes this callback wait until the current frame
		// is posted and the loop has exited, so the thread does not lock the canvas after the
		// surface is gone; an interrupted wait is only logged.
		mDrawWork.stopThread();
		try {
			mDrawWork.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the draw thread and paints the whole canvas opaque white each frame so the previous
	 * frame does not show through.
	 */
	protected void doBackground(Canvas canvas) {
		if(getVisibility() == View.VISIBLE && canvas != null) { 
			canvas.drawColor(0xFFFFFFFF);
		}
	}
	
	/**
	 * pos is 0..9 for a playing frame or -1 for the pause image, and the drawable is stretched to
	 * the measured size minus padding; for example, 100x60 with padding 10 on every side gives
	 * bounds (10,10)-(90,50).
	 */
	protected void doDraw(Canvas canvas, int pos) { 
		if (getVisibility() == View.VISIBLE && canvas != null) {
			StateListDrawable drawable = mNowplayingImgPool.getDrawableAt(pos);
			drawable.setBounds(getPaddingLeft(),
							   getPaddingTop(),
							   getMeasuredWidth() - getPaddingRight(),
							   getMeasuredHeight() - getPaddingBottom());
			drawable.draw(canvas);
		}
	}
	
	class NowPlayingViewDrawThread extends Thread {
        
		private SurfaceHolder mHolder;
        private NowPlayingAnimView mNowPlayingView;
        
        /**
         * Incremented before each playing frame and reset to 0 while paused, so playback always
         * resumes at index 1.
         */
        public AtomicInteger mAniPosition = new AtomicInteger(0);
        /**
         * Loop condition; the constructor sets it true and stopThread clears it, which ends the
         * loop after the current frame.
         */
        AtomicBoolean mRunAnim = new AtomicBoolean();
        boolean mPlaying = false;
        
        public NowPlayingViewDrawThread(SurfaceHolder surfaceHolder, NowPlayingAnimView nowPlayingView) {
        	mHolder = surfaceHolder;
        	mNowPlayingView = nowPlayingView;
        	// Animation Position Reset.
        	mAniPosition.set(0);
        	mRunAnim.set(true);
        	mPlaying = NowPlayingAnimView.this.mStatePlaying;
        	setPriority(Thread.MAX_PRIORITY);
        	setName("NowPlayingDrawThread");
        }
        
        public void stopThread() {
			mRunAnim.set(false);
		}
        
        public void setPlaying(boolean val) {
			mPlaying = val;
		}
		
        @Override
		public void run() {
			while(mRunAnim.get()) {
				Canvas c = null; 
			    try {
			    	c = mHolder.lockCanvas(null);
			    	synchronized (mHolder) {
				        c.save();
				        mNowPlayingView.doBackground(c);
				        // Example: a counter of 9 becomes 10, and 10 % 10 = 0, which is
				        // ico_playing_01 given the pool's insertion order.
				        if(mPlaying) {
				        	// cycle through the 10 playing images
				        	mNowPlayingView.doDraw(c, mAniPosition.addAndGet(1) % 10);
				        } else {
				        	// -1 selects the pause image
				        	mNowPlayingView.doDraw(c, -1);
				        	// Resetting here restarts the cycle from the same frame each time
				        	// playback resumes.
				        	mAniPosition.set(0);
				        }
				        c.restore();
			    	}
				} finally {
					// Only a canvas that was actually locked is posted back.
					if (c != null) {
						mHolder.unlockCanvasAndPost(c);
					}
				}
			    try {
					// Sleeping after the canvas is posted keeps the surface unlocked between
					// frames.
					sleep(ANIM_INTERVAL);
			    } catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
		}
    }
	
	/**
	 * Holds the ten animation frames in play order plus the separate pause drawable, and remembers
	 * the size of the first frame for measuring.
	 */
	static class NowPlayingImagePool {

		ArrayList<StateListDrawable> mNowplayingAnim;
		StateListDrawable mPauseDrawable = null;
		
		WeakReference<Context> mContextRef;
		int resWidth = 0;
		int resHeight = 0;
		
		public NowPlayingImagePool(Context context) {
			mNowplayingAnim = new ArrayList<StateListDrawable>();
			mContextRef = new WeakReference<Context>(context);
			// The context is used straight away, while the caller still holds it strongly.
			initResource(mContextRef.get());	
		}

		/**
		 * Each resource is cast to StateListDrawable, so a drawable that is not a selector throws
		 * ClassCastException here; the shifting inserts leave list indices 0..9 holding
		 * ico_playing_01..09 and then 00.
		 */
		public synchronized void initResource(Context context) {
			// ico_playing_00 ends up last, after ico_playing_01..09
			mNowplayingAnim.add(0, (StateListDrawable) context.getResources().getDrawable(R.drawable.ico_playing_00));
			mNowplayingAnim.add(0, (StateListDrawable) context.getResources().getDrawable(R.drawable.ico_playing_01));
			mNowplayingAnim.add(1, (StateListDrawable) context.getResources().getDrawable(R.drawable.ico_playing_02));
			mNowplayingAnim.add(2, (StateListDrawable) context.getResources().getDrawable(R.drawable.ico_playing_03));
			mNowplayingAnim.add(3, (StateListDrawable) context.getResources().getDrawable(R.drawable.ico_playing_04));
			mNowplayingAnim.add(4, (StateListDrawable) context.getResources().getDrawable(R.drawable.ico_playing_05));
			mNowplayingAnim.add(5, (StateListDrawable) context.getResources().getDrawable(R.drawable.ico_playing_06));
			mNowplayingAnim.add(6, (StateListDrawable) context.getResources().getDrawable(R.drawable.ico_playing_07));
			mNowplayingAnim.add(7, (StateListDrawable) context.getResources().getDrawable(R.drawable.ico_playing_08));
			mNowplayingAnim.add(8, (StateListDrawable) context.getResources().getDrawable(R.drawable.ico_playing_09));
			mPauseDrawable = (StateListDrawable) context.getResources().getDrawable(R.drawable.ico_pause);
			
			// Index 0, which is ico_playing_01, supplies the wrap-content size.
			resWidth = mNowplayingAnim.get(0).getMinimumWidth();
			resHeight = mNowplayingAnim.get(0).getIntrinsicHeight();
		}
		
		/**
		 * -1 returns the pause image; any other value outside 0..9 makes ArrayList throw
		 * IndexOutOfBoundsException.
		 */
		public synchronized StateListDrawable getDrawableAt(int position) {
			if (position == -1) {
				return mPauseDrawable;
			}
			return mNowplayingAnim.get(position);
		}

		public int getWidh() {
			return resWidth;
		}

		public int getHeight() {
			return resHeight;
		}
	}
	
	
	/**
	 * EXACTLY returns the given size. Otherwise the preferred width is image width plus horizontal
	 * padding, capped only under AT_MOST. Example: a 48 px image with 4+4 padding gives 56, and
	 * AT_MOST 40 returns 40.
	 */
	private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        MLog.e(TAG, "measureWidth specMode:"+specMode+" specSize:"+specSize);
        
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
        	// Measure like the WRAP_CONTENT.
            result = mNowplayingImgPool.getWidh() + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        MLog.e(TAG, "measureWidth result:"+specMode);
        return result;
    }

    /**
     * Same rules as measureWidth, applied to the first frame's height and the vertical padding.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        MLog.e(TAG, "measureHeight specMode:"+specMode+" specSize:"+specSize);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
        	// Measure like the WRAP_CONTENT.
            result = mNowplayingImgPool.getHeight() + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        MLog.e(TAG, "measureWidth result:"+specMode);
        return result;
    }

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The size that super records is overwritten by setMeasuredDimension below.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	int measureWidth = measureWidth(widthMeasureSpec);
        int measureHeight = measureHeight(heightMeasureSpec);

        // MUST CALL THIS
        setMeasuredDimension(measureWidth, measureHeight);
    }
	
	public void setPlaying(boolean playing) {
		mStatePlaying = playing;
		if (mDrawWork != null)
			mDrawWork.setPlaying(playing);
	}

}
