package com.almero.app.music.playview;

import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Sorts the touches of the playback view into begin, move (a drag), select (a tap), double tap,
 * fling, none (a drag released without speed) and end, and reports them to its listener.
 * Velocities are in px per frame (16 ms).
 */
public class MusicTouch {
	public interface OnTouchListener {
		void onTouchBegin(MusicTouch detector);
		void onTouchMove(MusicTouch detector);
		void onTouchSelect(MusicTouch detector);
		void onTouchFling(MusicTouch detector);
		void onTouchDClick(MusicTouch detector);
		void onTouchNone(MusicTouch detector);
		void onTouchEnd(MusicTouch detector);
	}

	/** A finger that moves this far (px) drags instead of tapping. */
	private static final int MOVE_SLOP = 16;
	/** Release speed (px per frame) above which a drag becomes a fling. */
	private static final int FLING_VELOCITY = 8;
	private static final long DCLICK_TIME = 300;

	private final OnTouchListener mListener;
	private VelocityTracker mTracker;

	private int mDownX, mDownY;
	private int mX, mY;
	private int mSpanX, mSpanY;
	private float mVelocityX, mVelocityY;

	private boolean bMoveAction;
	private boolean bIgnoreSelect;
	private boolean bIgnoreTouch;
	private boolean bAvailableDClick = true;
	private long mLastSelectTime;
	private int mLastSelectX, mLastSelectY;

	public MusicTouch(OnTouchListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (mTracker == null) {
			mTracker = VelocityTracker.obtain();
		}
		mTracker.addMovement(event);

		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			bIgnoreSelect = false;
			bIgnoreTouch = false;
			bMoveAction = false;
			mDownX = mX = x;
			mDownY = mY = y;
			mSpanX = mSpanY = 0;
			mListener.onTouchBegin(this);
			break;
		case MotionEvent.ACTION_MOVE:
			mSpanX = x - mX;
			mSpanY = y - mY;
			mX = x;
			mY = y;
			if (bIgnoreTouch) {
				break;
			}
			if (!bMoveAction && (Math.abs(x - mDownX) > MOVE_SLOP || Math.abs(y - mDownY) > MOVE_SLOP)) {
				bMoveAction = true;
			}
			if (bMoveAction) {
				mListener.onTouchMove(this);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mX = x;
			mY = y;
			calculate();
			if (!bIgnoreTouch) {
				if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
					mListener.onTouchNone(this);
				} else if (bMoveAction) {
					if (getVelocity() > FLING_VELOCITY) {
						mListener.onTouchFling(this);
					} else {
						mListener.onTouchNone(this);
					}
				} else if (bIgnoreSelect) {
					mListener.onTouchNone(this);
				} else {
					long now = event.getEventTime();
					if (bAvailableDClick && now - mLastSelectTime < DCLICK_TIME
							&& Math.abs(x - mLastSelectX) < MOVE_SLOP * 2 && Math.abs(y - mLastSelectY) < MOVE_SLOP * 2) {
						mLastSelectTime = 0;
						mListener.onTouchDClick(this);
					} else {
						mLastSelectTime = now;
						mLastSelectX = x;
						mLastSelectY = y;
						mListener.onTouchSelect(this);
					}
				}
			}
			bMoveAction = false;
			mListener.onTouchEnd(this);
			mTracker.recycle();
			mTracker = null;
			break;
		}
		return true;
	}

	/**
	 * Reads the current velocity from the movements seen so far.
	 */
	public void calculate() {
		if (mTracker != null) {
			mTracker.computeCurrentVelocity(16);
			mVelocityX = mTracker.getXVelocity();
			mVelocityY = mTracker.getYVelocity();
		}
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}

	/** Horizontal move since the previous move event. */
	public int getSpanX() {
		return mSpanX;
	}

	public int getSpanY() {
		return mSpanY;
	}

	/** Speed, whatever the direction. */
	public int getVelocity() {
		return (int) Math.sqrt(mVelocityX * mVelocityX + mVelocityY * mVelocityY);
	}

	public int getVelocityX() {
		return (int) mVelocityX;
	}

	/** Direction of the movement in radians. */
	public double getTheta() {
		return Math.atan2(mVelocityY, mVelocityX);
	}

	/** True while a drag is in progress. */
	public boolean isMoveAction() {
		return bMoveAction;
	}

	public void setIgnoreSelect(boolean ignore) {
		bIgnoreSelect = ignore;
	}

	public void setIgnoreTouch(boolean ignore) {
		bIgnoreTouch = ignore;
	}

	public void setAvailableDClick(boolean available) {
		bAvailableDClick = available;
	}
}
