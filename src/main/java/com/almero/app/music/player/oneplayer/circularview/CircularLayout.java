/*
 * Lays adapter items out on a ring of child views and rotates the ring by one shared angle,
 * draggedAngle, so that a chosen item sits at the play slot given by playableDegree. Touch drags
 * and wheel keys change draggedAngle. setItems then maps each item to a view and calls
 * setPositionOfView, which sizes, places, fades and tags each view and records in
 * mPositionOfPlayable which item is in the slot. Smooth key spins run as repeated messages on
 * UpdateUIHandler and end with a snap posted to ControlHandler, while touch release snaps
 * directly. Taps and key releases report the slot item to OnWheelChangeListener. The adapter must
 * be set before the first measure and the listener before any touch or key input, because both are
 * dereferenced without null checks.
 */
package com.almero.app.music.player.oneplayer.circularview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.albumart.AlbumArtExtractor;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.component.view.AnimImageView;
import com.almero.app.music.utils.Log;

import java.lang.ref.WeakReference;

public class CircularLayout extends CircularRelativeLayout {

    public final String TAG = "CircularLayout";
    public static final boolean DEBUG = false;
    /**
     * Offset in dp, converted to pixels by getPixelFromDip and added to the touch x before
     * hit-testing in checkTouchInItem; mTranslationY does the same for y.
     */
    float mTranslationX = 36;
    float mTranslationY = 0;
    /**
     * Angle of the play slot. getAngleOffset derives the ring's start angle from it, and
     * checkPlayableDegree treats items within 5 degrees of it as the slot item; with 180 the slot
     * is left of center, since setPositionOfView puts degree 180 at minus dist on x.
     */
    float playableDegree = 180; //0 - 360

    // Key input type: smooth spin or step spin
    boolean flagIsSmoothKeySpin = true;
    boolean flagDisplayTextDynamically = false;

    /**
     * Bounds for draggedAngle set in onMeasure: first_degree puts item 0 in the slot and
     * last_degree puts the last item there, so last_degree is the smaller; with 12 children and 20
     * items at offset 0 they are 180 and 180 - 19*30 = -390.
     */
    float last_degree = 0;
    float first_degree = 0;

    /**
     * Counts the measures that recompute the bounds; setAdapter and setOrientation reset it so the
     * next eight measures recompute them.
     */
    float measure_Count = 0;

    /**
     * Direction applied by each smooth key step in handleControl: UP subtracts DEGREE_PER_1SPIN
     * from draggedAngle, DOWN adds it.
     */
    private int mWheelKeyState = FLAG_WHEEL_KEY_NONE;
    public static final int FLAG_WHEEL_KEY_UP = 1;
    public static final int FLAG_WHEEL_KEY_DOWN = 2;
    public static final int FLAG_WHEEL_KEY_NONE = 0;
    public static final int MSG_KEY_PLAY = 1;
    public static final int MSG_WHEEL_KEY_UPDATE = 2;
    private int spinCount = 0;

    /**
     * 180² = 32400 scales the torque in updateAngularVelocity.
     */
    private float sItemDistanceSquare = (float) (180 * 180);
    /**
     * Snap step in degrees, used by moveToCorrectPosition and by non-smooth key spins; it equals
     * SPIN_COUNT * DEGREE_PER_1SPIN = 5 * 6, so a smooth spin also ends exactly one step away.
     */
    private int mWheelRotateAcceleValue = 30; // item each distance
    /**
     * Set while a drag is rotating the ring and cleared by update once the angular velocity
     * reaches zero.
     */
    private boolean sIsReqVTimeUpdate = false;
    private boolean sIsUpdateForAlbumart = true;
    private boolean sIsDragging = false;
    /**
     * Rotation rate in degrees per millisecond, clamped to plus or minus 0.3 by
     * updateAngularVelocity and reduced by friction in update.
     */
    private float mAngularVelocity = 0.0f;
    private Vector forceVector = new Vector();
    private Vector radiusVector = new Vector();
    private float mCenterX = 0.0f;
    private float mCenterY = 0.0f;


    /**
     * Rotation of the whole ring: item i is drawn at i * (360 / childCount) + draggedAngle
     * degrees, so item pos sits in the slot when this equals getStartDegreeOfPosition(pos).
     */
    private float draggedAngle = 0f;
    /**
     * draggedAngle at the start of a touch or of a smooth key spin; moveToCorrectPosition measures
     * the snap from it.
     */
    private float prevAngle = 0f;
    private float lastTouchAngle = 0f;
    private float lastTouchX;
    private float lastTouchY;

    private boolean playState = false;
    private int playPosition = -1;
    private CircularArrayAdapter mAdapter;
    private Context mContext;
    private OnWheelChangeListener mWheelChangeListener;

    /**
     * Slot position before the last change made by setPositionOfView; setUpdatePlayPosition
     * compares it with mPositionOfPlayable to tell whether the slot item changed.
     */
    private int oldWheelSeekPosition;

    private boolean mPressed = false;
    private int mPressedViewIndex = -1;

    /**
     * ARGB 0x33FFFFFF (white at alpha 0x33), applied with MULTIPLY to the stroke drawable of the
     * slot item.
     */
    private int mInsideStrokeColor = 0x33 << 24 | 255 << 16 | 255 << 8 | 255;

    /**
     * Copies of keyUpLock and keyDownLock made by checkWheelKeyLockOrNot; the key spin methods
     * ignore a spin in a locked direction.
     */
    private boolean isLockedSpinUp = false;
    private boolean isLockedSpinDown = false;

    boolean keyUpLock = false;
    boolean keyDownLock = false;

    /**
     * Set once a drag hits first_degree or last_degree; later MOVE events are then ignored until
     * the next DOWN, UP or CANCEL, so the ring stays at the bound for the rest of the gesture.
     */
    private boolean touchDragLock = false;

    /**
     * When true, the next setPlayPosition moves draggedAngle so the given position lands in the
     * slot; setPlayPosition always clears it.
     */
    private boolean updatePlayPosition = false;


    /**
     * Ripple background of the pressed item, hidden as soon as the touch starts moving.
     */
    private RippleDrawable mBackground;

    // Handler
    private ControlHandler mHandler = new ControlHandler(this);
    private UpdateUIHandler mUpdateUIhandler = new UpdateUIHandler(this);

    public CircularLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircularLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CircularLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircularLayout, defStyle, 0);
        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Orientation is read on every measure, which overwrites any value given to
        // setOrientation.
        orientation = CircleUtils.getOrientation(mContext);
        // Needs mAdapter set and the children added: the bounds use both the adapter count and
        // getChildCount through getStartDegreeOfPosition.
        if (measure_Count < 8) {

            last_degree = getStartDegreeOfPosition("onMeasure", mAdapter.getCount() - 1);
            first_degree = getStartDegreeOfPosition("onMeasure", 0);
            measure_Count++;
        }

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Integer division before widening, so a width of 401 gives a center x of 200.
        mCenterX = getWidth() / 2 ;
        mCenterY = getHeight() / 2 ;


    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i(TAG, "onDraw [" + isKeyEventDraw + "][" + flagIsSmoothKeySpin + "]");
        // While a key spin is active, each draw queues another smooth step; handleControl removes
        // pending steps before queueing its next one, so these extra messages do not pile up.
        if(isKeyEventDraw) {
            if(flagIsSmoothKeySpin) {
                mUpdateUIhandler.sendEmptyMessage(MSG_WHEEL_KEY_UPDATE);
            }
        }
    }

    /**
     * Clamps draggedAngle into [last_degree, first_degree] and records in touchDragLock whether it
     * had to, which stops further drag updates in the current gesture.
     */
    private boolean checkTouchDraggedAngleisLock() {
        boolean result = false;
        if (draggedAngle > first_degree ) {
            Log.i(TAG, "First touch dragged angle is locked.");
            draggedAngle = first_degree;
            result = true;
        } else if (draggedAngle < last_degree) {
            Log.i(TAG, "Last touch dragged angle is locked.");
            draggedAngle = last_degree;
            result = true;
        }

        touchDragLock = result;

        return  result;
    }

    

    /**
     * Touch angle at ACTION_DOWN; ACTION_UP compares the release angle with it to tell a tap from
     * a drag.
     */
    float mFirstDownTouchAngle;
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float tx = event.getX();
        float ty = event.getY();

        // The tracker is obtained or cleared on each event, so it only ever holds the current
        // event. updateAngularVelocity then recycles it and sets it to null.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
        mLastUpdateTime = SystemClock.uptimeMillis();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "ACTION_DOWN");

                // A new gesture clears the drag lock and measures its snap from the current angle.
                touchDragLock = false;
                prevAngle = draggedAngle;
                updatePlayPosition = false;


                // VelocityTracker
                mVelocityTracker.addMovement(event);

                // Hit-tests the children and presses the ripple view of the item under the finger,
                // so a tap shows feedback before any move.
                if (!mPressed) {
                    mPressedViewIndex = checkTouchInItem(tx, ty);

                    Log.d(TAG, "Press down");
                    if (mPressedViewIndex >= 0) {
                        ViewGroup viewGroup = ((ViewGroup)getChildAt(mPressedViewIndex));
                        ImageView rippleEffectView = getRippleEffectView(viewGroup);
                        mBackground = (RippleDrawable) rippleEffectView.getBackground();
                        rippleEffectView.setPressed(true);
                        mPressed = true;
                    } else {
                        mPressed = false;
                    }
                }

                // Resets the angular velocity, marks the drag as started and notifies the
                // listener, which must already be set.
                if (!sIsDragging) {
                    initialRotateVariable(tx, ty);
                    startTouchRotating();
                }
                // The angle is taken again after initialRotateVariable so the first MOVE measures
                // its delta from the down point.
                lastTouchAngle = CircleUtils.positionToDegree(mCenterX, mCenterY, tx, ty);
                mFirstDownTouchAngle = lastTouchAngle;

                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "ACTION_MOVE");

                // Once touchDragLock is set, the whole MOVE branch is skipped, including the
                // listener's rotate callback.
                if (!touchDragLock) {

                    checkTouchDraggedAngleisLock();

                    // Any movement cancels the press feedback, so a drag never ends as a pressed
                    // item.
                    if (mBackground != null)
                        mBackground.setVisible(false, false);
                    if (mPressed) {
                        if (mPressedViewIndex >= 0) {
                            Log.d(TAG, "Press Move");
                            ViewGroup viewGroup = ((ViewGroup) getChildAt(mPressedViewIndex));
                            ImageView rippleEffectView = getRippleEffectView(viewGroup);
                            rippleEffectView.setPressed(false);
                            mPressed = false;
                            mPressedViewIndex = -1;
                        }

                    }
                    // Clamps draggedAngle before this event's delta is applied; if the clamp
                    // fires, the delta below is dropped.
                    onTouchRotating();
                    mVelocityTracker.addMovement(event);

                    if (!sIsDragging) {
                        initialRotateVariable(tx, ty);
                        startTouchRotating();

                    } else {
                        // Compute the angle between the 2 points (in degrees)
                        float touchAngle = CircleUtils.positionToDegree(
                                mCenterX, mCenterY, tx, ty);
                        // Signed per-event delta between this touch angle and the previous one
                        // from CircleUtils.shortestAngle; summing these deltas gives the total
                        // rotation of the drag.
                        float dragAngle = CircleUtils.shortestAngle(touchAngle, lastTouchAngle);
                        lastTouchAngle = touchAngle;
                        lastTouchX = tx;
                        lastTouchY = ty;

                        // Compute the angular velocity
                        updateAngularVelocity();
                        // Update the angle of rotation
                        if(!touchDragLock) {
                            draggedAngle += dragAngle;
                        }

                        setItems("ACTION_MOVE");
                        // Marks that touch rotation is in progress; update clears it when the
                        // velocity decays to zero.
                        sIsReqVTimeUpdate = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION_UP");

                touchDragLock = false;


                float touchAngle = 0f;
                float dragAngle = 0f;

                if (mPressed && (mPressedViewIndex >= 0)) {
                    Log.d(TAG, "Press Up");
                    ViewGroup viewGroup = (ViewGroup)getChildAt(mPressedViewIndex);
                    ImageView rippleEffectView = getRippleEffectView(viewGroup);
                    rippleEffectView.setPressed(false);
                    mPressed = false;
                    mPressedViewIndex = -1;
                }


                // Total rotation from the down point to the release point; at most 1 degree counts
                // as a tap.
                touchAngle = CircleUtils.positionToDegree(mCenterX, mCenterY, tx, ty);
                dragAngle = CircleUtils.shortestAngle(touchAngle, mFirstDownTouchAngle);



                if (0 <= Math.abs(dragAngle) && Math.abs(dragAngle) <= 1) {
                    int viewindex = checkTouchInItem(tx, ty);
                    if (viewindex >= 0) {
                        View viewgroup = getChildAt(viewindex);
                        Object objPos = viewgroup.getTag(R.id.tag_id_circleview_itemposition);
                        if (objPos != null) {
                            int itempos = ((Integer) objPos).intValue();

                            // Set before notifying the listener, so a setPlayPosition that follows
                            // moves the tapped item into the slot instead of keeping the current
                            // angle.
                            updatePlayPosition = true;
                            mWheelChangeListener.onCatchPlayPosition(itempos, 0);

                        }
                    }
                } else {
                    for (int viewIndex = 0; viewIndex < getChildCount(); ++viewIndex) {
                        View viewgroup = getChildAt(viewIndex);
                        Object obj = viewgroup.getTag(R.id.tag_id_circleview_isplayposition);
                        if (obj != null) {
                            boolean isplay = ((Boolean)obj).booleanValue();
                            if (isplay) {
                                Object objPos = viewgroup.getTag(R.id.tag_id_circleview_itemposition);
                                if (objPos != null) {
                                    int itempos = ((Integer) objPos).intValue();
                                }
                            }
                        }
                    }
                }
                // Runs for taps and drags alike; a tap changes draggedAngle by under 15 degrees,
                // so it snaps back to prevAngle.
                moveToCorrectPosition();
                stopTouchRotating();
                break;
            // A cancel ends the drag without snapping, so draggedAngle may stay between steps.
            case MotionEvent.ACTION_CANCEL:
                touchDragLock = false;
                stopTouchRotating();
                break;
        }
        return true; // indicate event was handled
    }

    /**
     * Rounds the rotation since prevAngle to the nearest multiple of mWheelRotateAcceleValue, with
     * halves going away from zero, then clamps to the bounds and lays the items out again.
     */
    private void moveToCorrectPosition() {

        float diffAngle = draggedAngle - prevAngle;
        // Adding 15 toward the sign before the truncating division rounds to the nearest step: a
        // diff of 20 gives (35)/30 = 1, a diff of 14 gives 29/30 = 0 and a diff of -50 gives
        // (-65)/30 = -2.
        int count = (int) ((diffAngle > 0 ? diffAngle + 15 : diffAngle - 15) / mWheelRotateAcceleValue);

        Log.d(TAG, "moveToCorrectPosition [before] dragged angle :" + draggedAngle + ", count : " + count);

        // The clamp that follows is needed because rounding can overshoot the bounds, for example
        // 20 degrees past first_degree rounds to a full 30.
        draggedAngle = count * mWheelRotateAcceleValue + prevAngle;

        // need to check draggedAngle lock
        if (draggedAngle > first_degree) {
            draggedAngle = first_degree;
        } else if(draggedAngle < last_degree) {
            draggedAngle = last_degree;
        }

        setItems("moveToCorrectPosition - change position count = " + count);
        Log.d(TAG, "moveToCorrectPosition [after] dragged angle :" + draggedAngle + ", prevAngle : " + prevAngle + ", diffAngle : " + diffAngle);
    }

    /**
     * Returns the index of the first child whose global visible rect contains the touch point
     * shifted by the translation offsets, or -1; children that are not visible on screen are never
     * matched.
     */
    private int checkTouchInItem(float touchX, float touchY) {
        boolean isFind = false;
        int offsetX = getPixelFromDip(mTranslationX);
        int offsetY = getPixelFromDip(mTranslationY);
        int viewindex = 0;
        for (viewindex = 0; viewindex < getChildCount(); ++viewindex) {
            View viewgroup = getChildAt(viewindex);
            Rect rect = new Rect();
            if (viewgroup.getGlobalVisibleRect(rect)) {
                // Both offsets are in pixels: with density 2 and mTranslationX 36, the touch x is
                // shifted by 72.
                isFind = rect.contains((int)touchX + offsetX, (int)touchY + offsetY);
                if (isFind) {
                    break;
                }
            }
        }
        if (!isFind) {
            viewindex = -1;
        }
        return viewindex;
    }


    /**
     * Relays smooth-spin step messages to handleControl. It holds only a weak reference, so a
     * queued message does not keep the view alive, and a message that arrives after the view is
     * collected is dropped.
     */
    static class UpdateUIHandler extends Handler {

        private WeakReference<CircularLayout> reference;

        public UpdateUIHandler(CircularLayout spinner) {
            reference = new WeakReference<CircularLayout>(spinner);
        }

        @Override
        public void handleMessage(Message msg) {

            CircularLayout spinner = reference.get();

            if (spinner != null) {
                spinner.handleControl(msg);

            }

        }

    }

    /**
     * Relays the delayed snap message MSG_KEY_PLAY to handleControl, with the same weak-reference
     * handling as UpdateUIHandler.
     */
    static class ControlHandler extends Handler {

        private WeakReference<CircularLayout> reference;

        public ControlHandler(CircularLayout spinner) {
            reference = new WeakReference<CircularLayout>(spinner);
        }

        @Override
        public void handleMessage(Message msg) {

            CircularLayout spinner = reference.get();

            if (spinner != null) {
                spinner.handleControl(msg);

            }

        }

    }

    /**
     * Turns the tracked touch velocity into an angular velocity using the 2D cross product of the
     * velocity and the vector from the touch point to the center. It then recycles the tracker, so
     * the next touch event obtains a new one.
     */
    private void updateAngularVelocity() {
		/* Velocity in pixels per millisecond */
        mVelocityTracker.computeCurrentVelocity(1);
        float vX = mVelocityTracker.getXVelocity();
        float vY = mVelocityTracker.getYVelocity();

		/* Get force vector */
        forceVector.set(vX, vY);
		/* Get radius vector */
        radiusVector.set(mCenterX - lastTouchX, mCenterY - lastTouchY);

        // Example: touching 100 px above center and moving right at 1 px/ms gives radius (0, 100)
        // and a torque of 1*100 - 0*0 = 100, so the angular velocity is 100 / 32400 * 22, about
        // 0.068.
        float torque = forceVector.crossProduct(radiusVector);
        float angularVel = (torque / sItemDistanceSquare) * 22.0f;

        // The clamp bounds the angular velocity to 0.3 degrees per millisecond either way,
        // whatever the torque.
        if (angularVel > 0.3f) {
            angularVel = 0.3f;
        }

        if (angularVel < -0.3f) {
            angularVel = -0.3f;
        }

        mAngularVelocity = angularVel;

        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    private VelocityTracker mVelocityTracker = null;

    /**
     * Advances the rotation by the milliseconds since mLastUpdateTime, which every touch event
     * also resets, and stores the current time for the next call.
     */
    private void calculateDefferenceTime() {
        long currentTime = SystemClock.uptimeMillis();
        long dt = currentTime - mLastUpdateTime;
        mLastUpdateTime = currentTime;
        // rendering
        update(dt);
    }

    private long mLastUpdateTime;

    /**
     * Applies friction that grows with the square of the velocity plus a constant, never lets the
     * velocity cross zero, and adds velocity times deltaTime to draggedAngle without clamping it.
     */
    private void update(float deltaTime) {

		/* Update the velocity */
        float vel = mAngularVelocity;
        float velSqr = vel * vel;
/* Get the friction */
        if (vel > 0) {
            // Example: at 0.3 the velocity drops by 0.015*0.09 + 0.0028 = 0.00415 to 0.29585; near
            // zero the constant term dominates and the floor stops it at 0.
            mAngularVelocity -= ((0.015f * velSqr) + 0.0028f);
            if (mAngularVelocity < 0)
                mAngularVelocity = 0;
        } else if (vel < 0) {
            mAngularVelocity -= ((-0.015f * velSqr) - 0.0028f);
            if (mAngularVelocity > 0)
                mAngularVelocity = 0;
        }

		/* Do next rendering */
        if (mAngularVelocity != 0) {
            // A velocity of 0.3 over 16 ms turns the ring by 4.8 degrees.
            float deltaTheta = mAngularVelocity * deltaTime;
// Update angular position
            draggedAngle += deltaTheta;
            requestLayout();
        } else {
            // At rest, it clears the rotation flag and still requests a layout.
            sIsReqVTimeUpdate = false;
            mAngularVelocity = 0;
            requestLayout();
        }
    }

    /**
     * Starts a drag: sets sIsDragging, stores the down angle as the reference for the first delta
     * and drops any earlier velocity.
     */
    private void initialRotateVariable(float downx, float downy) {
        sIsDragging = true;
        lastTouchAngle = CircleUtils.positionToDegree(
                mCenterX, mCenterY, downx, downy);
        mAngularVelocity = 0.0f;
    }

    private void startTouchRotating() {
        mWheelChangeListener.onStartTouchRotate(this);
    }

    private void stopTouchRotating() {
        sIsDragging = false;
        mWheelChangeListener.onStopTouchRotate(this);
    }

    private void onTouchRotating() {
        mWheelChangeListener.onTouchRotateChanged(this);
    }

    /**
     * Truncates toward zero: 36 dp at density 2.75 is 99 px.
     */
    private int getPixelFromDip(float dip) {
        final float scale = this.getResources().getDisplayMetrics().density;
        int pixels = (int)(scale * dip);
        return pixels;
    }

    public CircularArrayAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Resetting measure_Count makes the next measures recompute first_degree and last_degree for
     * the new item count; a null adapter is stored without a relayout.
     */
    public void setAdapter(CircularArrayAdapter mAdapter) {
        this.mAdapter = mAdapter;
        if (mAdapter != null) {
            measure_Count = 0;
            requestLayout();
        }
    }

    /**
     * Negative album ids are ignored. The loading placeholder is shown only when the extractor
     * returns no bitmap at once; the callback fills the view later if the id it reports still
     * matches.
     */
    private void setAlbumArt(View view, final long albumID) {
        if (albumID >= 0) {
            final AlbumArtExtractor.Param param = new AlbumArtExtractor.Param();
            param.inAlbumID = albumID;
            param.inTargetView = view;
            param.inOptions = 0;
            final AlbumArtExtractor extractor = AlbumArtExtractor.getInstance(mContext);

            Bitmap bmp = extractor.requestAlbumArt(param, new AlbumArtExtractor.OnAlbumArtExtractorListener() {
                @Override
                public void onAlbumArtExtracted(AlbumArtExtractor.Param param) {

                  // The result is used only if it carries the id this request was made for.
                  if (albumID == param.inAlbumID) {

                      ImageView item = (ImageView) param.inTargetView;

                        if (item != null) {
                            item.setImageDrawable(new CircleDrawable(param.getBitmap()));
                            item.getBackground().setAlpha(255);
                        }
                   }
                }
            });

            // getDrawable must yield a BitmapDrawable here, or the cast throws.
            if (bmp == null) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(
                        R.drawable.album_default_img_bg_320_loading_01, null);
                if (bitmapDrawable != null) {
                    ((ImageView) view).setImageDrawable(new CircleDrawable(bitmapDrawable.getBitmap()));
                }


            }

        }
    }

    /**
     * Runs the layout pass after delayMillis on a new Handler bound to the calling thread's
     * looper, so it must be called from a thread that has one.
     */
    private void setItems(final CharSequence from, long delayMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setItems(from);
            }
        }, delayMillis);
    }

    /**
     * Start angle of the ring relative to 180: playableDegree 180 gives 0, 270 gives 90 and 90
     * gives -90; setItems shows items whose degree is in [offset, 360 + offset).
     */
    public float getAngleOffset() {
        float offsetAngle = (playableDegree -180) % 360; // 0 < playableDegree < 360
        return offsetAngle;
    }

    /**
     * Gives the draggedAngle that puts item pos in the slot, since item pos is drawn at pos*gap +
     * draggedAngle: with 12 children and offset 0, pos 8 gives 180 - 8*30 = -60, and item 8 is
     * then drawn at 240 - 60 = 180.
     */
    private float getStartDegreeOfPosition(CharSequence from, int pos) {
        float calculateAngle = 0;
        float angleoffset = getAngleOffset();
        calculateAngle = 180 - pos * 360.0f / getChildCount() + angleoffset;

        Log.d(TAG, "Get start degree of position from = [" + from + "], pos = [" + pos + "], return = ["  + calculateAngle + "]");
        return calculateAngle;
    }

    /**
     * Records the playing item and its state. When updatePlayPosition was set, it rotates the ring
     * to put that item in the slot. The relayout is queued 100 ms later and the flag is cleared
     * right away, so only the first call after it is set recenters.
     */
    public void setPlayPosition(int pos, boolean isplaying) {
        playState = isplaying;

        playPosition = pos;
        mPositionOfPlayable = pos;



        if(updatePlayPosition) {
            draggedAngle = getStartDegreeOfPosition("setPlayPosition", pos);
        }

        setItems("setPlayPosition", 100L);
        updatePlayPosition = false;


    }

    private boolean isKeyEventDraw = false;

    /**
     * Maps adapter items to child views in order of their angle. Items below the offset get no
     * view, each item inside the range takes the next view, and the pass stops when the views run
     * out or an item passes 360 + offset. Nothing is laid out without an adapter, with an empty
     * one, or before a play position is set.
     */
    private void setItems(CharSequence from) {
        Log.i(TAG, "setItems " + from);
        boolean flagCount = false;
        boolean flagDebug = false;

        int count = getChildCount();
        // Each view takes an equal share of the circle: 12 children give 30 degrees.
        float degree_gap = 360.0f / count;

        if (mAdapter == null) {
            Log.d(TAG, "adapter is null.");
            return;
        }
        if (mAdapter.getCount() == 0) {
            Log.d(TAG, "count is 0.");
            return;
        }
        if (playPosition < 0) {
            Log.d(TAG, "play position < 0.");
            return;
        }


        int last;
        last = mAdapter.getCount() - 1;


        if (flagCount) {
            Log.w(TAG, "===================+++++============================");
            Log.w(TAG, "play song title:" + mAdapter.getItem(playPosition).getTitle() + " pos:" + playPosition);
            Log.w(TAG, "setItems: last:" + last);
            Log.w(TAG, "===================-----============================");
        }

        if (flagDebug) {
            Log.e(TAG, "-=-=-=-=-=-=-=-=-=-=-=-=-=START=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
        }


        int itemIndex = 0;
        int viewIndex = 0;

        float angleoffset = getAngleOffset();


        if (flagCount) {
            Log.i(TAG, "setItems: angleoffset:" + angleoffset);
        }

        // Example with 12 children, offset 0 and draggedAngle -60: items 0 and 1 (at -60 and -30)
        // are skipped, items 2 to 13 fill views 0 to 11, and item 8 lands at 180.
        while (itemIndex < mAdapter.getCount()) {
            float degree = itemIndex * degree_gap + draggedAngle;


            // Called for every visited item before any skip or break, so item 0 always resets the
            // key locks at the start of each pass.
            checkWheelKeyLockOrNot(degree, itemIndex, angleoffset);

            RelativeLayout viewgroup = (RelativeLayout) getChildAt(viewIndex);

            if (viewgroup != null) {
                viewgroup.setVisibility(View.VISIBLE);
            }


            // Items before the visible range are skipped without consuming a view, so viewIndex
            // stays put.
            if (degree < 0.f + angleoffset) {
                if (flagDebug) {
                    Log.e(TAG, "fault. degree < " + (0.f + angleoffset) + " ; itemIndex:" + itemIndex + " degree:" + degree
                            + " viewIndex:" + viewIndex);
                }
            } else if (degree >= (360.f + angleoffset)) {

                if (flagDebug) {
                    Log.e(TAG, "fault. degree is over " + (360f + angleoffset) + ". itemIndex:" + itemIndex + " degree:" + degree
                            + " viewIndex:" + viewIndex);
                }
                // Past the range end, every remaining view is laid out at this item's degree with
                // no item info, and the pass ends.
                for (int vindex = viewIndex; vindex < count; ++vindex) {
                    if (flagDebug) {
                        Log.e(TAG, "Handling unnecessary views. vindex:" + vindex + " degree:" + degree);
                    }
                    RelativeLayout tmpViewGroup = (RelativeLayout) getChildAt(vindex);
                    setPositionOfView(itemIndex, null, tmpViewGroup, degree);
                }
                break;
            } else {
                // Tags let touch handling and setPositionOfView find which item, position and
                // angle a view shows without asking the adapter.
                MusicItemInfo itemInfo = mAdapter.getItem(itemIndex);

                if (viewgroup != null) {
                    viewgroup.setTag(R.id.tag_id_circleview_playItemInfo, itemInfo);
                    viewgroup.setTag(R.id.tag_id_circleview_itemposition, itemIndex);
                    viewgroup.setTag(R.id.tag_id_circleview_degree, degree);
                }

                long albumid = itemInfo.getAlbumID();

                if (viewgroup != null) {
                    setAlbumArt(getCircleItemView(viewgroup), albumid);
                    
                    // update View Position
                    setPositionOfView(itemIndex, itemInfo, viewgroup, degree);
                }

                if (flagDebug) {
                    Log.d(TAG, "success. itemIndex:" + itemIndex + " vIndex:" + viewIndex + " degree:" + degree + " Title:" + itemInfo.getTitle());
                }
                ++viewIndex;
                // After the last item, the unused views are set to GONE; views used again later
                // are made VISIBLE at the top of the loop.
                if (itemIndex == last) {

                    if (flagDebug) {
                        Log.e(TAG, "fault. end of list. itemIndex:" + itemIndex + " degree:" + degree + " viewIndex:" + viewIndex);
                    }
                    for (int vindex = viewIndex; vindex < count; ++vindex) {
                        if (flagDebug) {
                            Log.e(TAG, "Hiding unnecessary views. itemIndex:" + itemIndex + " degree:" + degree + " vindex:" + vindex);
                        }
                        RelativeLayout tmpViewGroup = (RelativeLayout) getChildAt(vindex);
                        tmpViewGroup.setVisibility(View.GONE);
                    }
                }
                // The views are exhausted, so later items are not shown in this pass.
                if (viewIndex >= count) {
                    if (flagDebug) {
                        Log.e(TAG, "fault. viewIndex is over count.");
                    }
                    break;
                }

            }
            ++itemIndex;
        }

        if (flagDebug) {
            Log.e(TAG, "-=-=-=-=-=-=-=-=-=-=-=-=-=-=END=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
        }
        return;
    }

    private void setWheelKeyLocked(boolean up, boolean down) {
        isLockedSpinUp = up;
        isLockedSpinDown = down;

    }

    /**
     * Locks spin-down when item 0 is within 15 degrees of playableDegree and spin-up when the last
     * item is. Both locks are cleared at item 0 first, so a lock holds only while its end item is
     * near the slot in the current pass.
     */
    private void checkWheelKeyLockOrNot(float degree, int itemIndex, float angleoffset) {
        int count = mAdapter.getCount();
        int first = 0;
        int last = mAdapter.getCount() - 1;
        int tmpDegree = 15;

        if (itemIndex == first) {

                keyUpLock = false;
                keyDownLock = false;

            if ((degree >= playableDegree - tmpDegree)
                    && (degree <= playableDegree + tmpDegree)) {
                keyDownLock = true;
            }
        }

        // If the pass stops before reaching the last item, keyUpLock stays cleared.
        if (itemIndex == last) {
            if ((degree >= playableDegree - tmpDegree)
                    && (degree <= playableDegree + tmpDegree)) {
                keyUpLock = true;
            }
        }

        setWheelKeyLocked(keyUpLock, keyDownLock);

    }

    /**
     * Sizes, places and fades one item view from its degree. The slot item also gets the
     * isplayposition tag, the stroke and the title, and becomes mPositionOfPlayable; every other
     * view is tagged false.
     */
    private void setPositionOfView(int itemIndex, MusicItemInfo itemInfo, RelativeLayout viewgroup, float degree) {
        ImageView itemView = getCircleItemView(viewgroup);
        ImageView strokeImageView = getStrokeView(viewgroup);
        View bgView = getCurtainView(viewgroup);
        ImageView rippleview = getRippleEffectView(viewgroup);

        Resources res = getResources();


        float degreegap = 360.0f / getChildCount();

        TypedValue outValue = new TypedValue();
        // The ring radius is stored as a float dimension in dp and converted to pixels below.
        res.getValue(R.dimen.oneplayer_item_distance_small, outValue, true);

        final int sBigDiameter = (int) res
                .getDimension(R.dimen.oneplayer_smallitem_size);
        final int sSmallDiameter = (int) res
                .getDimension(R.dimen.oneplayer_smallitem_size);
        final int sStrokeDiameter = (int) res.getDimension(R.dimen.oneplayer_smallitem_stroke_size);
        final int sAlbumDiameter = (int) res.getDimension(R.dimen.oneplayer_smallitem_album_size);
        final int sViewGroupDiameter = (int) res.getDimension(R.dimen.oneplayer_smallitem_viewgroup_size);



        RelativeLayout.LayoutParams viewgroupLayoutParams = (RelativeLayout.LayoutParams) viewgroup
                .getLayoutParams();
        RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) itemView
                .getLayoutParams();

        RelativeLayout.LayoutParams strokeViewLayoutParams = (RelativeLayout.LayoutParams) strokeImageView
                .getLayoutParams();

        RelativeLayout.LayoutParams bgViewLayoutParams = (RelativeLayout.LayoutParams) bgView
                .getLayoutParams();

        RelativeLayout.LayoutParams rippleviewLayoutParams = (RelativeLayout.LayoutParams) rippleview
                .getLayoutParams();


        /* By default both titles should be hidden */
        viewgroup.findViewById(R.id.title).setVisibility(View.INVISIBLE);
        viewgroup.findViewById(R.id.title_270).setVisibility(View.INVISIBLE);

        TextView title;

        // Pick the title view by the sign of the angle offset
        if (getAngleOffset() < 0) {
            title = (TextView) viewgroup.findViewById(R.id.title);
        } else {
            title = (TextView) viewgroup.findViewById(R.id.title_270);
        }

        RippleDrawable background = (RippleDrawable) rippleview.getDrawable();

        // Radius in pixels from the item center to the ring center.
        float dist = getPixelFromDip(outValue.getFloat());

        // A view that never held an item has no position tag and reports -1.
        Object obj = viewgroup.getTag(R.id.tag_id_circleview_itemposition);
        int pos;
        if (obj != null) {
            pos = ((Integer) obj).intValue();
        } else {
            pos = -1;
        }
        // The slot test compares the absolute angle modulo 360 with playableDegree, so it does not
        // depend on getAngleOffset.
        if ((checkPlayableDegree(degree))) {
                viewgroupLayoutParams.height = sViewGroupDiameter;
                viewgroupLayoutParams.width = sViewGroupDiameter;
                itemLayoutParams.height = sAlbumDiameter;
                itemLayoutParams.width = sAlbumDiameter;
                strokeViewLayoutParams.height = sStrokeDiameter;
                strokeViewLayoutParams.width = sStrokeDiameter;
                bgViewLayoutParams.height = sBigDiameter;
                bgViewLayoutParams.width = sBigDiameter;
                rippleviewLayoutParams.height = sBigDiameter;
                rippleviewLayoutParams.width = sBigDiameter;

                if (background != null) {
                    background.setRadius(sBigDiameter / 2);
                }

                // Moving the old slot value into oldWheelSeekPosition is how setUpdatePlayPosition
                // later detects that the slot item changed.
                viewgroup.setTag(R.id.tag_id_circleview_isplayposition, true);
                oldWheelSeekPosition = mPositionOfPlayable;
                mPositionOfPlayable = pos;

                title.setText(itemInfo.getTitle());
                // The title shows only when the slot item is not the one already playing.
                title.setVisibility(playPosition == mPositionOfPlayable ? View.INVISIBLE : View.VISIBLE);
                strokeImageView.setVisibility(View.VISIBLE);

                Drawable drawable = strokeImageView.getDrawable();

                // Each time an item is in the slot, the stroke drawable gets mInsideStrokeColor as
                // a MULTIPLY filter.
                drawable.setColorFilter(mInsideStrokeColor, PorterDuff.Mode.MULTIPLY);
            } else {
                viewgroupLayoutParams.height = sSmallDiameter;
                viewgroupLayoutParams.width = sSmallDiameter;
                itemLayoutParams.height = sSmallDiameter;
                itemLayoutParams.width = sSmallDiameter;
                strokeViewLayoutParams.height = sSmallDiameter;
                strokeViewLayoutParams.width = sSmallDiameter;
                bgViewLayoutParams.height = sSmallDiameter;
                bgViewLayoutParams.width = sSmallDiameter;
                rippleviewLayoutParams.height = sSmallDiameter;
                rippleviewLayoutParams.width = sSmallDiameter;

                if (background != null) {
                    background.setRadius(sSmallDiameter / 2);
                }


            // A view outside the slot loses its play tag, which touch release and setPlayView
            // read.
            viewgroup.setTag(R.id.tag_id_circleview_isplayposition, false);
            strokeImageView.setVisibility(View.INVISIBLE);

        }


        // Screen y grows downward, so 0 degrees is right of center, 90 below, 180 left and 270
        // above.
        float radian = (float) Math.toRadians(degree);
        float dx;
        float dy;

        dx = (float) (dist * Math.cos(radian));
        dy = (float) (dist * Math.sin(radian));

        // Centers the view on the ring point: with center (200, 200), dist 100 and size 60 at 180
        // degrees, left = 200 - 30 - 100 = 70 and top = 200 - 30 + 0 = 170.
        float left = mCenterX - viewgroupLayoutParams.width / 2 + dx;
        float top = mCenterY - viewgroupLayoutParams.height / 2 + dy;
        viewgroupLayoutParams.leftMargin = (int) left;
        viewgroupLayoutParams.topMargin = (int) top;

        viewgroup.setLayoutParams(viewgroupLayoutParams);

        strokeImageView.setLayoutParams(strokeViewLayoutParams);

        bgView.setLayoutParams(bgViewLayoutParams);

        rippleview.setLayoutParams(rippleviewLayoutParams);
        rippleview.setImageDrawable(background);


        /* Compute the transparency */

        float itemopaque = 0;

        float offset = getAngleOffset();
        // Counts whole gaps between the item and the slot angle 180 + offset: with a gap of 30,
        // 240 degrees gives 60/30 = 2 and an alpha of 0.6.
        int off = (int) (Math.abs((180 + offset) - degree) / degreegap);

        switch (off) {
            case 0:
                itemopaque = 1;
                break;
            case 1:
                itemopaque = (float) 0.9;
                break;
            case 2:
                itemopaque = (float) 0.6;
                break;
            case 3:
                itemopaque = (float) 0.4;
                break;
            case 4:
            case 5:
            case 6:
                // Items four or more gaps away, including those beyond case 6, keep an alpha of 0.
                itemopaque = 0;
                break;

        }
        itemView.setAlpha(itemopaque);
    }

    private void setPlayView(CharSequence from) {

        Log.i(TAG, "setPlayView " + from + " setPlayView Lock = ["
                + isWheelKeyLongPressed() + "] setPlayView Dragging = ["
                + sIsDragging + "]");

        for (int in = 0; in < getChildCount(); ++in) {
            RelativeLayout viewgroup = (RelativeLayout) getChildAt(in);
            boolean isplayview = false;

            Object obj = viewgroup.getTag(R.id.tag_id_circleview_isplayposition);
            if (obj != null) {
                isplayview = ((Boolean) obj).booleanValue();
            }

            Object tag = viewgroup.getTag(R.id.tag_id_circleview_itemposition);
            int pos;
            if (tag != null) {
                pos = ((Integer) tag).intValue();
            } else {
                pos = -1;
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Unless the last item is in the slot, either starts a smooth spin that turns the ring down by
     * 30 degrees in 6-degree steps, or turns it by one 30-degree step at once. The result comes
     * from the superclass's onKeyUp.
     */
    public boolean onWheelKeySpinUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "Lock spin up = [" + isLockedSpinUp + "]");
        if (!isLockedSpinUp) {

            isKeyEventDraw = true;

            // A new press replaces any pending step, so the spin restarts from the current step
            // count.
            if (flagIsSmoothKeySpin) {
                mWheelKeyState = FLAG_WHEEL_KEY_UP;
                (mUpdateUIhandler).removeMessages(MSG_WHEEL_KEY_UPDATE);

                (mUpdateUIhandler).sendEmptyMessage(MSG_WHEEL_KEY_UPDATE);

            } else {
                // A step spin is laid out directly, without snapping or rechecking the bounds.
                draggedAngle -= mWheelRotateAcceleValue;
                setItems("onWheelKeySpinUp");
            }


        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Mirror of onWheelKeySpinUp: it increases draggedAngle and is blocked when item 0 is in the
     * slot. The result comes from the superclass's onKeyDown.
     */
    public boolean onWheelKeySpinDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "Lock spin down = [" + isLockedSpinDown + "]");
        if (!isLockedSpinDown) {

            isKeyEventDraw = true;

            if (flagIsSmoothKeySpin) {
                mWheelKeyState = FLAG_WHEEL_KEY_DOWN;
                (mUpdateUIhandler).removeMessages(MSG_WHEEL_KEY_UPDATE);

                (mUpdateUIhandler).sendEmptyMessage(MSG_WHEEL_KEY_UPDATE);
            } else {
                draggedAngle += mWheelRotateAcceleValue;
                setItems("onWheelKeySpinDown");
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True when the absolute angle modulo 360 is within 5 degrees of playableDegree: with 180,
     * both 183 and -180 match, while 186 does not.
     */
    private boolean checkPlayableDegree(float degree) {
        float tmpDegree = Math.abs(degree) % 360;
        float checkDegree = 5;
        boolean checkResult = false;

        float plusPlayableDegree = playableDegree - checkDegree;
        float minusPlayableDegree = playableDegree + checkDegree;

        if ((tmpDegree >= plusPlayableDegree) && (tmpDegree <= minusPlayableDegree)) {
            checkResult = true;
        }

        return checkResult;
    }

    /** Handles various delay messages. */
    private void handleControl(Message msg) {


        // Snap at the end of a smooth key spin, measured from the prevAngle saved at its first
        // step.
        if (msg.what == MSG_KEY_PLAY) {
            moveToCorrectPosition();
        } else if (msg.what == MSG_WHEEL_KEY_UPDATE) {

            // After SPIN_COUNT steps of 6 degrees the ring has turned 30 degrees; pending steps
            // are cancelled, the snap is posted and the counter is reset for the next press.
            if (spinCount >= SPIN_COUNT) {

                mUpdateUIhandler.removeMessages(MSG_WHEEL_KEY_UPDATE);

                (mHandler).removeMessages(MSG_KEY_PLAY);

                (mHandler).sendEmptyMessageDelayed(MSG_KEY_PLAY, 0);

                Log.d(TAG, "spin stop");
                isKeyEventDraw = false;
                spinCount = 0;

            } else {

                // Only the first step saves the starting angle, so the final snap measures the
                // whole spin.
                if (spinCount == 0) {
                    prevAngle = draggedAngle;
                }

                if (mWheelKeyState == FLAG_WHEEL_KEY_UP) {
                    draggedAngle -= (float)DEGREE_PER_1SPIN;

                } else if (mWheelKeyState == FLAG_WHEEL_KEY_DOWN) {
                    draggedAngle += (float)DEGREE_PER_1SPIN;
                }

                setItems("KEY_UPDATE");

                // Each step queues the next at once, so a spin runs as fast as the message queue
                // drains.
                mUpdateUIhandler.removeMessages(MSG_WHEEL_KEY_UPDATE);

                (mUpdateUIhandler).sendEmptyMessage(MSG_WHEEL_KEY_UPDATE);

                if (flagDisplayTextDynamically) {
                    mWheelChangeListener.onWheelRotateChanged(mPositionOfPlayable);
                }

                spinCount++;
            }
        }

    }

    /**
     * On key release it reports the item that the last layout put in the slot.
     */
    public void onWheelKeyPressUp(boolean isLongKeyEvent) {
        Log.d(TAG, "onWheelKeyPressUp() long press = [" + isLongKeyEvent +
                "]");

        setIsWheelKeyLongPress(isLongKeyEvent);
        mWheelChangeListener.onCatchPlayPosition(mPositionOfPlayable, 0);
    }

    public void onWheelKeyPressDown(boolean isLongKeyEvent) {
        Log.d(TAG, "onWheelKeyPressDown() long press = [" + isLongKeyEvent +
                "]");
        setIsWheelKeyLongPress(isLongKeyEvent);
    }

    /**
     * setPositionOfView and the touch code rely on a fixed child order in each item group: 0 album
     * image, 1 stroke (also reached as AnimImageView), 2 curtain, 3 ripple.
     */
    public ImageView getCircleItemView(ViewGroup viewGroup) {
        return (ImageView) viewGroup.getChildAt(0);
    }

    public AnimImageView getAnimImageView(ViewGroup viewGroup) {
        return (AnimImageView) viewGroup.getChildAt(1);
    }

    public ImageView getStrokeView(ViewGroup viewGroup) {
        return (ImageView) viewGroup.getChildAt(1);
    }

    public ImageView getCurtainView(ViewGroup viewGroup) {
        return (ImageView) viewGroup.getChildAt(2);
    }

    public ImageView getRippleEffectView(ViewGroup viewGroup) {
        return (ImageView) viewGroup.getChildAt(3);
    }


    /**
     * Rotates the ring so the current slot item is exactly in the slot and lays it out on the next
     * message; the overload below waits delay milliseconds first.
     */
    public void updateLayout() {
        Log.d(TAG, "updateLayout");


        draggedAngle = getStartDegreeOfPosition("updateLayout", mPositionOfPlayable);
        setItems("updateLayout", 0L);

    }

    public void updateLayout(int delay) {
        Log.d(TAG, "updateLayout");


        draggedAngle = getStartDegreeOfPosition("updateLayout", mPositionOfPlayable);
        setItems("updateLayout - delay", delay);

    }

    public void setAlbumInsideStrokeColor(int color) {

        mInsideStrokeColor = color;

    }

    public void setmTranslationX(float mTranslationX) {
        this.mTranslationX = mTranslationX;
    }

    public void setmTranslationY(float mTranslationY) {
        this.mTranslationY = mTranslationY;
    }

    public void setPlayableDegree(float degree) {
        playableDegree = degree;
    }

    public void setUpdatePlayPosition(boolean set) {
        updatePlayPosition = set;

    }

    /**
     * pos is only logged. If the slot item changed since the last layout, it is made the play
     * position and recentered; otherwise only the recenter flag is stored.
     */
    public void setUpdatePlayPosition(boolean set, int pos) {
        Log.d(TAG, "setUpdatePlayPosition from OnePlayer - playState:" + playState + ", playPosition:" + playPosition + ", pos:" + pos + ", mPositionOfPlayable:" + mPositionOfPlayable + ", updatePlayPosition:" + set + ", oldWheelSeekPosition : " + oldWheelSeekPosition);
        if (mPositionOfPlayable != oldWheelSeekPosition) {

            updatePlayPosition = true;
            setPlayPosition(mPositionOfPlayable, playState);

        } else {
            updatePlayPosition = set;
        }

    }

    public void setmWheelChangeListener(OnWheelChangeListener mWheelChangeListener) {
        this.mWheelChangeListener = mWheelChangeListener;
    }

    /**
     * 2D vector used for the torque in updateAngularVelocity.
     */
    public static class Vector {
        float x;
        float y;

        Vector() {

        }

        void set(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * z component of the 3D cross product: (1, 0) x (0, 100) = 1*100 - 0*0 = 100.
         */
        float crossProduct(Vector vector) {
            return (x * vector.y) - (y * vector.x);
        }

        @Override
        public String toString() {
            return "Vector: (" + x + ", " + y + ")";
        }
    }


    /**
     * Degrees per smooth key step and steps per spin; their product must stay equal to
     * mWheelRotateAcceleValue, or the snap after a smooth spin lands on a different step.
     */
    private int DEGREE_PER_1SPIN = 6;
    private int SPIN_COUNT = 5;

    public boolean isWheelKeyLongPressed() {
        return isWheelKeyLongPress;
    }

    public CircularLayout setIsWheelKeyLongPress(boolean isWheelKeyLongPress) {
        this.isWheelKeyLongPress = isWheelKeyLongPress;
        return this;
    }

    private boolean isWheelKeyLongPress = false;

    private int orientation;
    private boolean isSpinFull = false;
    private int mPositionOfPlayable;

    /**
     * Resetting measure_Count makes later measures recompute the angle bounds, though onMeasure
     * then reads the orientation again from CircleUtils.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        measure_Count = 0;
    }

}
