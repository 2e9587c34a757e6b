package com.almero.app.music.playview;

import android.os.Handler;
import android.os.Looper;

/**
 * Frame-stepped animator of the playback views. A view sets it up (initPosition, initIndex,
 * initSize, add*, initVelocity), starts it with an effect number, and calls update() once per
 * drawn frame; moveX/moveY/getSize then give the values of that frame.
 * <p>
 * Effects: 1 next, 2 prev, 3 to an index, 5 fling, 200 drag (position only), 6 full mode, 7 navi
 * mode, 400 pinch size (an item's centre moves while the size changes), 8 wide, 9 narrow, 300
 * pinch gap (the size value is the gap between albums). The value given to next() is handed to
 * onAnimationEnd; 100 asks the view to play the item the animation ends on.
 * <p>
 * update() runs on the drawing thread; onAnimationEnd is delivered on the main thread.
 */
public class AnimationEffect {
	public interface callback {
		void onAnimationBegin(int effect);
		void onAnimationEnd(AnimationEffect detector, int effect, int next);
	}

	private static final int DEFAULT_STEPS = 12;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private callback mCallback;
	private int mEffect;
	private int mNext;
	private boolean bWorking;
	private boolean bEnded;
	private int mGeneration;

	private int mStep, mTotalSteps;

	// position track
	private int mFromX, mFromY, mToX, mToY, mCurX, mCurY;

	// index the animation ends on
	private int mIndex = -1;

	// size (or gap) track
	private int mFromSize, mToSize, mCurSize;

	// fling
	private int mFlingX, mFlingY;
	private double mVelocity, mAngle;
	private float mAccel;

	public AnimationEffect() {
	}

	/**
	 * The share of delta reached at step out of curve steps, on an ease-out curve; the full delta
	 * from step curve on. For example step 1 of 5 on a delta of 50 gives 18.
	 */
	public static int getValueFromCurveData(int step, int curve, int delta) {
		if (curve <= 0 || step >= curve) {
			return delta;
		}
		if (step <= 0) {
			return 0;
		}
		float t = 1.0f - (float) step / curve;
		return (int) (delta * (1.0f - t * t));
	}

	public synchronized void addCallback(callback cb) {
		mCallback = cb;
		mNext = 0;
	}

	public synchronized void next(int next) {
		mNext = next;
	}

	public synchronized void initPosition(int startX, int startY, int endX, int endY, int steps) {
		mFromX = mCurX = startX;
		mFromY = mCurY = startY;
		mToX = endX;
		mToY = endY;
		mTotalSteps = steps > 0 ? steps : DEFAULT_STEPS;
	}

	/**
	 * Moves by (moveX, moveY); a drag still in progress continues from where it is towards its
	 * target moved by the same amount.
	 */
	public synchronized void addPosition(int startX, int startY, int moveX, int moveY, int steps) {
		if (bWorking && mEffect == 200) {
			mFromX = mCurX;
			mFromY = mCurY;
			mToX += moveX;
			mToY += moveY;
		} else {
			mFromX = mCurX = startX;
			mFromY = mCurY = startY;
			mToX = startX + moveX;
			mToY = startY + moveY;
		}
		mTotalSteps = steps > 0 ? steps : DEFAULT_STEPS;
	}

	public synchronized void initIndex(int index) {
		mIndex = index;
	}

	public synchronized void initSize(int from, int to, int steps) {
		mFromSize = mCurSize = from;
		mToSize = to;
		mTotalSteps = steps > 0 ? steps : DEFAULT_STEPS;
	}

	public synchronized void addSize(int from, int add, int steps) {
		addSizeTrack(400, from, add, steps);
	}

	public synchronized void addDistance(int from, int add, int steps) {
		addSizeTrack(300, from, add, steps);
	}

	private void addSizeTrack(int effect, int from, int add, int steps) {
		if (bWorking && mEffect == effect) {
			mFromSize = mCurSize;
			mToSize += add;
		} else {
			mFromSize = mCurSize = from;
			mToSize = from + add;
		}
		mTotalSteps = steps > 0 ? steps : DEFAULT_STEPS;
	}

	/**
	 * A fling from (startX, startY) at velocity px per frame in direction angle (radians), slowed
	 * by accel px per frame each frame.
	 */
	public synchronized void initVelocity(int startX, int startY, int velocity, float accel, double angle) {
		mFlingX = mFromX = mCurX = startX;
		mFlingY = mFromY = mCurY = startY;
		mVelocity = Math.abs(velocity);
		mAccel = accel > 0 ? accel : 1;
		mAngle = angle;
	}

	public synchronized void setMoreAcceleration(int add) {
		mAccel += add;
	}

	public void start(int effect) {
		callback cb;
		synchronized (this) {
			mEffect = effect;
			mStep = 0;
			bWorking = true;
			bEnded = false;
			mGeneration++;
			cb = mCallback;
		}
		if (cb != null) {
			cb.onAnimationBegin(effect);
		}
	}

	/**
	 * Ends the animation without reporting its end.
	 */
	public synchronized void stop() {
		bWorking = false;
		mNext = 0;
		mGeneration++;
	}

	/**
	 * Steps one frame. The frame that reaches the end still reports the effect as working, so
	 * the view applies the final values; the end is then reported.
	 */
	public void update() {
		final callback cb;
		final int effect, next, generation;
		synchronized (this) {
			if (!bWorking || bEnded) {
				return;
			}
			mStep++;
			boolean end;
			if (mEffect == 5) {
				mVelocity -= mAccel;
				if (mVelocity < 0) {
					mVelocity = 0;
				}
				mFlingX += (int) Math.round(mVelocity * Math.cos(mAngle));
				mFlingY += (int) Math.round(mVelocity * Math.sin(mAngle));
				mCurX = mFlingX;
				mCurY = mFlingY;
				end = mVelocity <= 0;
			} else {
				mCurX = mFromX + getValueFromCurveData(mStep, mTotalSteps, mToX - mFromX);
				mCurY = mFromY + getValueFromCurveData(mStep, mTotalSteps, mToY - mFromY);
				mCurSize = mFromSize + getValueFromCurveData(mStep, mTotalSteps, mToSize - mFromSize);
				end = mStep >= mTotalSteps;
			}
			if (!end) {
				return;
			}
			// Reported once; the values stay and the flags stay on until the end is delivered.
			bEnded = true;
			cb = mCallback;
			effect = mEffect;
			next = mNext;
			generation = mGeneration;
		}
		mMainHandler.post(new Runnable() {
			public void run() {
				synchronized (AnimationEffect.this) {
					// A newer animation or a stop replaced this one.
					if (generation != mGeneration) {
						return;
					}
					bWorking = false;
					mNext = 0;
				}
				if (cb != null) {
					cb.onAnimationEnd(AnimationEffect.this, effect, next);
				}
			}
		});
	}

	public synchronized int moveX() {
		return mCurX;
	}

	public synchronized int moveY() {
		return mCurY;
	}

	public synchronized int getSize() {
		return mCurSize;
	}

	public synchronized int getIndex() {
		return mIndex;
	}

	public synchronized boolean isWorking() {
		return bWorking;
	}

	/** The start position follows moveX/moveY. */
	public synchronized boolean isMoving() {
		return bWorking && (mEffect == 1 || mEffect == 2 || mEffect == 3 || mEffect == 5 || mEffect == 200);
	}

	/** The album size follows getSize. */
	public synchronized boolean isResizing() {
		return bWorking && (mEffect == 6 || mEffect == 7 || mEffect == 400);
	}

	/** The gap between albums follows getSize. */
	public synchronized boolean isDistance() {
		return bWorking && (mEffect == 8 || mEffect == 9 || mEffect == 300);
	}

	/** The centre of the item at getIndex follows moveX/moveY. */
	public synchronized boolean isIndexMove() {
		return bWorking && (mEffect == 6 || mEffect == 7 || mEffect == 400);
	}

	public synchronized boolean isFling() {
		return bWorking && mEffect == 5;
	}
}
