/*
 * Adds a thumb drawable and touch seeking to the circular progress ring. onMeasure records the
 * view centre and the thumb's distance from it, and onDraw draws the ring through the parent
 * before drawing the thumb rotated by the current sweep angle. With seeking enabled, touch events
 * pass through onStartTrackingTouch, trackTouchEvent and onStopTrackingTouch. The touch angle
 * around the centre becomes progress through setProgress, but only for touches within mTouchOffset
 * plus the stroke width of the ring's radius. With seeking disabled, touches only toggle the
 * pressed state, and in both cases every event is consumed.
 */
package com.almero.app.music.player.oneplayer.circularview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.almero.app.music.R;

public class CircularSeekBar extends CircularProgressBar {

    private final static String TAG                   = CircularSeekBar.class.getSimpleName();

	/**
	 * Pixels of slack on each side of the ring within which a touch still counts as seeking.
	 */
	float                           mTouchOffset   = 100.0f;

    private Drawable                mThumb              = null;

    private boolean isSeeking = false;

    private float initialPointX;
    private float initialPointY;
    private float dx;
    private float dy;

    private boolean  mDragging      = false;
	/**
	 * System distance in pixels a touch must travel before it counts as a drag.
	 */
	private int mScaledTouchSlop 			= 0;

    public CircularSeekBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The parent's own private init has already run in the super constructor; this one adds only
     * the seek flag (attribute 10) and the thumb drawable (attribute 5) from the same styleable.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {

    	mScaledTouchSlop =  ViewConfiguration.get(context).getScaledTouchSlop();
    	
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyle, 0);

        isSeeking = styledAttributes.getBoolean(10, false);

        mThumb = styledAttributes.getDrawable(5);

        // Registers this view as the drawable's callback so redraw requests from the drawable
        // reach this view.
        if (mThumb != null)
            mThumb.setCallback(this);

        styledAttributes.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        drawThumb(canvas);

    }

	/**
	 * Moves the origin to the view centre, rotates clockwise by the current sweep, then moves up
	 * by half the height. At sweep 0 the thumb's top-left corner therefore sits on the top edge,
	 * and it travels round with the arc. Its position counts from the top, which matches the arc's
	 * start when startAngle is 270.
	 */
	private void drawThumb(Canvas canvas){

        if (mThumb != null){
            //draw drawable of the thumb at the end of sweep line
            canvas.save();


            /* translate and rotate from up-left corner to centre */
            canvas.translate(initialPointX, initialPointY);


            /* this is for rotating the thumb while touching rotate but it is optional */
            canvas.rotate(getSweepAngle());

            /* To translate the thumb to the end of sweep line */
            canvas.translate(dx, -dy);

            /* draw the thumb to the rotated canvas */
            mThumb.setBounds(0, 0, mThumb.getIntrinsicWidth(), mThumb.getIntrinsicHeight());
            mThumb.draw(canvas);
            /* revert the rotated canvas to the original canvas */
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Read after super.onMeasure, which sets the square measured size; a dy of half the height
        // places the thumb at the view edge.
        initialPointX = getMeasuredWidth() * 0.5f;
        initialPointY = getMeasuredHeight() * 0.5f;
        dx = 0f;
        dy = initialPointY;

    }

    @Override
    void onProgressRefresh(float scale, boolean fromUser) {

        super.onProgressRefresh(scale, fromUser);

        if (mThumb != null)
            invalidate();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isSeeking) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // A press starts dragging and seeks at once to the touched point.
                case MotionEvent.ACTION_DOWN:
                    if (mThumb != null){
                        invalidate(mThumb.getBounds()); // redraw thumb in its new location
                    }
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    break;
                // Both branches end the same way: the final point is tracked and dragging stops.
                case MotionEvent.ACTION_UP:
                    if (mDragging) {
                        trackTouchEvent(event);
                        onStopTrackingTouch();
                    } else {
                        // Touch up when we never crossed the touch slop threshold
                        onStartTrackingTouch();
                        trackTouchEvent(event);
                        onStopTrackingTouch();
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        onStopTrackingTouch();
                        setPressed(false);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once dragging, every move updates the progress.
                    if (mDragging) {
                        trackTouchEvent(event);
                    } else {
                        final float x = event.getX();
                        float mTouchDownX = 0f;
                        if (Math.abs(x - mTouchDownX) > mScaledTouchSlop) {
                            if (mThumb != null) {
                                invalidate(mThumb.getBounds()); // redraw thumb in its new location
                            }
                            onStartTrackingTouch();
                            trackTouchEvent(event);
                        }
                    }

                    break;
                default:
                    break;
            }
            return true;
        } else {
            // With seeking off, touches only toggle the pressed state, yet are still consumed.
            switch (event.getAction()& MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;

            }
            return true;
        }

    }

    void onStartTrackingTouch(){
        mDragging = true;
    }

    void onStopTrackingTouch(){
        mDragging = false;
    }

    private void trackTouchEvent(MotionEvent event){

        if(isSeeking){
            float radius = getRadius();
            float strokeSize = getStrokeSize();

            // Accepted band: with radius 150, stroke 10 and offset 100 it runs from 40 to 260
            // pixels from the centre, truncated to whole pixels.
            float minAvailable = (int) (radius - (mTouchOffset + strokeSize));
            float maxAvailable = (int) (mTouchOffset + strokeSize + radius);
            float mTouchX     = event.getX();
            float mTouchY     = event.getY();
            float centerX     = getWidth() * 0.5f;
            float centerY     = getHeight() * 0.5f;


            boolean isTouchIn = isTouchInBound(minAvailable, maxAvailable, mTouchX, mTouchY, centerX, centerY );
            if(isTouchIn){
                // Rotation from the top to startAngle; it is 0 for the default 270.
                float angleoffset = (90 + getStartAngle()) % 360;
                // angle of the touch point, measured from the start angle
                double degree = (float) (Math.toDegrees(Math.atan2(mTouchX - centerX, centerY - mTouchY)) + 360 - angleoffset)%360;
                // atan2 of the x offset and the upward offset gives 0 at the top and 90 to the
                // right, i.e. clockwise. Example: a touch straight right of centre with start 270
                // yields (90 + 360 - 0) % 360 = 90 degrees, which with max 100 becomes progress
                // 25.
                float progress  = convertDegreeToProgress((float) degree);
                // The cast truncates, and setProgress clamps and redraws only on change.
                setProgress((int) progress);
            }
            invalidate();
        }
    }

    private boolean isTouchInBound(float min, float max, float x, float y, float centerX, float centerY){
        // Euclidean distance from the centre, compared inclusively at both ends.
        float distance = (float) Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
        return min <= distance && distance <= max;
    }

}
