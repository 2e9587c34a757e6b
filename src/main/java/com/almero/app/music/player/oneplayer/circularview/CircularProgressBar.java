/*
 * Draws a square circular widget with up to four layers. The centre disc is filled with a scaled
 * image or a solid inner colour, and a full background ring is drawn only when isProgressive is
 * set. A clockwise progress arc sweeps progress/max of 360 degrees, and optional text is centred
 * on top. init reads styled attributes and builds the paints once; onMeasure forces a square size,
 * computes arc bounds centred on the origin and the offsets that move the origin to the view
 * centre. onDraw paints the disc in view coordinates, then translates and draws ring, arc and
 * text, relying on onMeasure having set the bounds first.
 */
package com.almero.app.music.player.oneplayer.circularview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.almero.app.music.R;

public class CircularProgressBar extends View {
    private final static String TAG = CircularProgressBar.class.getSimpleName();
    private Context mContext;

    private RectF                   mCircleViewBounds = new RectF();

    /**
     * Inset in pixels between the view edge and both the ring and the centre disc.
     */
    private float CircleViewBoundsOffset = 10;

    private Paint mCirclePaint                        = null;
    private Paint mBackgroundCirclePaint              = null;
    private Paint mCentreArtPaint                     = null;

    private float mStrokeSize                         = 0;

    private float mProgress                           = 0;
    private int mProgressColor               = 0;
    private int mProgressBackgroundColor     = 0;
    private int mCircleInnerColor            = 0;

    private int mDiameter                             = 0;
    private float mSweepAngle                         = 0;
    /**
     * init always overwrites startAngle from the attribute, whose default is 270, so this value
     * only holds before init runs.
     */
    public  static float DEFAULT_ANGLE_OFFSET            = 0;
    private float startAngle                          = DEFAULT_ANGLE_OFFSET;

    private float mTranslateOffsetX                   = 0;
    private float mTranslateOffsetY                   = 0;

    private Bitmap                  mCentreArt        = null;

    private String mText                     = "";
    private float mTextWidth;
    private float mTextHeight;
    private Paint mTextPaint;
    private boolean isRambling = false;



    private OnOrientationChangeListener     mOrientationChangeListener;

    /**
     * Progress units that make up a full circle; progress 50 with max 100 sweeps 180 degrees.
     */
    private float mMax = 100;
    private boolean isProgressive = false;
    private boolean isGradation = false;
    /**
     * Start and end colours of the background ring gradient, set through setGradationColor; both
     * are 0 until then.
     */
    private int[] mGradationColorArray = new int[2];
    private LinearGradient mLinearGradient;
    private BitmapShader bitmapShader;
    private int canvasSize;

    public CircularProgressBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        // Attributes are read by position in the CircularProgressBar styleable: 0 stroke width, 1
        // start angle, 2 progress, 3 progress colour, 4 background colour, 6 centre image, 7 inner
        // colour, 8 text, 11 background ring, 12 gradient; CircularSeekBar reads 5 and 10 from the
        // same styleable.
        TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyle, 0);

        mStrokeSize = attr.getDimension(0, 10f);
        // Canvas angles run clockwise from the positive x axis, so the default 270 starts the arc
        // at the top.
        startAngle = attr.getFloat(1, 270f);
        isProgressive = attr.getBoolean(11, false);
        mProgress = attr.getFloat(2, 0f);
        mProgressColor = attr.getColor(3, Color.BLUE);
        mProgressBackgroundColor = attr.getColor(4, Color.RED);
        int resourceId = attr.getResourceId(6, 0);


        mCentreArt = BitmapFactory.decodeResource(context.getResources(), resourceId);
        mCircleInnerColor = attr.getColor(7, 0);

        isRambling = attr.getBoolean(9, false);
        isGradation = attr.getBoolean(12, false);

        mText = attr.getString(8);

        mTextPaint = new Paint();
        invalidateTextPaintAndMeasurements();
        // setPaint must come after the stroke size and colours are read, since it copies them into
        // the paints.
        setPaint();

        attr.recycle();

    }

    /**
     * Sets a fixed 18sp bold red left-aligned style and, when there is text, caches its width and
     * the font's bottom extent; onDraw measures again on each frame so later setText values are
     * covered.
     */
    private void invalidateTextPaintAndMeasurements() {

        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float textDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                                18,
                                getContext().getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textDimension);
        mTextPaint.setColor(Color.RED);
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        if (null != mText) {
            mTextWidth = mTextPaint.measureText(mText);

            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            mTextHeight = fontMetrics.bottom;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Side of the largest square that fits the canvas; the centre disc and its image are sized
        // from it.
        canvasSize = (canvas.getHeight() < canvas.getWidth() ? canvas.getHeight() : canvas.getWidth());


        int save_count = canvas.save();

        // The disc is drawn before the translate below, so it uses top-left-origin coordinates
        // while everything after it uses centre-origin coordinates.
        drawAlbumart(canvas);
        canvas.translate(mTranslateOffsetX, mTranslateOffsetY);
        
        // A new gradient is built on every frame and installed on the background ring paint, so it
        // only shows when isProgressive draws that ring.
        if (isGradation) {

            mLinearGradient = new LinearGradient(0, 0, mCircleViewBounds.width(),
                    mCircleViewBounds.height(), mGradationColorArray[0], mGradationColorArray[1], Shader.TileMode.CLAMP);

            mBackgroundCirclePaint.setShader(mLinearGradient);

        }

        if (isProgressive) {
            // Progress 가 아닌 것들을 그릴 때.
            canvas.drawArc(mCircleViewBounds, startAngle, 360, false, mBackgroundCirclePaint);	// this arc is the whole circle
        }

        // Progress 를 그려줄 때.

        mSweepAngle = convertProgressToDegree(mProgress);

        // The sweep is kept in mSweepAngle so CircularSeekBar can rotate its thumb to the arc's
        // end through getSweepAngle; a sweep of 0 draws no arc.
        canvas.drawArc(mCircleViewBounds, startAngle, mSweepAngle, false, mCirclePaint);

        // TextPaint
        if (null != mText) {
            mTextWidth = mTextPaint.measureText(mText);

            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            mTextHeight = fontMetrics.bottom;

            // With the origin at the view centre, an x of minus half the width centres the text
            // horizontally, and a baseline at half the font's bottom extent puts it near the
            // vertical centre.
            canvas.drawText(
                    mText,
                    -(mTextWidth / 2),
                    mTextHeight / 2,
                    mTextPaint);
        }

        // Canvas 초기화
        canvas.restoreToCount(save_count);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int mHeight = getDefaultSize( getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int mWidth = getDefaultSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);

        // A spec equal to 0 means UNSPECIFIED mode with size 0, so the other dimension sets the
        // diameter; otherwise the smaller side wins and the view is forced square.
        if (heightMeasureSpec == 0) {
            mDiameter = mWidth;
        } else if (widthMeasureSpec == 0) {
            mDiameter = mHeight;
        } else {
            mDiameter = Math.min(mWidth, mHeight); // height and width same need
        }

        setMeasuredDimension(mDiameter, mDiameter);

        float mRadius = mDiameter * 0.5f;  // = mDiameter / 2.0f
        // Example: a 300 by 400 area gives diameter 300 and radius 150, and with stroke 10 the arc
        // radius is 150 - 5 - 10 = 135, so the stroke's outer edge stays 10 pixels inside the
        // view.
        float mCalculatedRadius = (mRadius - (mStrokeSize * 0.5f) - CircleViewBoundsOffset);		// radius of the circle (border line is in center)
        mCircleViewBounds.set(-mCalculatedRadius, -mCalculatedRadius, mCalculatedRadius, mCalculatedRadius);		// this is for drawArc and drawText

        /*
         * translate all the content of canvas to center, since all the points in canvase is calculated from centre
         * Another approach is to draw arc from upper left point and then it scales and
         * adjust automatically
         */
        mTranslateOffsetX = mRadius;
        mTranslateOffsetY = mRadius;

        // The value from CircleUtils is passed to the listener on every measure pass, not only
        // when it changes.
        int rotation = CircleUtils.getOrientation(mContext);
        if (mOrientationChangeListener != null) {
            mOrientationChangeListener.onOrientationChanged(rotation);
        }
    }

    private void initGradation() {
        mLinearGradient = new LinearGradient(mCircleViewBounds.left, mCircleViewBounds.top, mCircleViewBounds.right,
                mCircleViewBounds.bottom, mGradationColorArray[0], mGradationColorArray[1], Shader.TileMode.CLAMP);

    }

    /**
     * Fills a circle inset by CircleViewBoundsOffset: with an image, the image is stretched to a
     * canvasSize square and used as a shader so the circle shows it cut round; without one, the
     * shader is cleared and the inner colour is used.
     */
    private void drawAlbumart(Canvas canvas) {
        if (mCentreArt != null) {
            mCentreArtPaint.setColor(Color.BLACK);

            // REPEAT tiling never shows, because the scaled image covers the whole canvasSize
            // square that the circle lies in.
            bitmapShader = new BitmapShader(Bitmap.createScaledBitmap(mCentreArt, canvasSize, canvasSize, false), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            mCentreArtPaint.setShader(bitmapShader);
            canvas.drawCircle(canvasSize / 2, canvasSize / 2 , (canvasSize / 2) - CircleViewBoundsOffset, mCentreArtPaint);
        } else {
            mCentreArtPaint.setShader(null);
            mCentreArtPaint.setColor(mCircleInnerColor);
            canvas.drawCircle(canvasSize / 2, canvasSize / 2 , (canvasSize / 2) - CircleViewBoundsOffset, mCentreArtPaint);
        }
    }

    /**
     * Example with max 100: progress 25 gives 90 degrees; values above max are wrapped first
     * through checkProgressOver.
     */
    protected float convertProgressToDegree(float argProgress) {
        argProgress = checkProgressOver(argProgress);
        return (360 * argProgress / mMax);
    }

    protected float convertDegreeToProgress(float argDegree) {
        return (mMax * argDegree / 360);
    }

    /**
     * Wraps values above max into (0, max]: with max 100, 250 becomes 50, while an exact multiple
     * such as 200 becomes 100, so a full circle is drawn instead of none. Values at or below max
     * pass through unchanged.
     */
    float checkProgressOver(float argProgress) {
        if (argProgress > mMax) {
            float over = argProgress % mMax;
            if (over == 0) return mMax;
            return over;
        }
        else return argProgress;
    }

    /**
     * Empty hook; CircularSeekBar overrides it to redraw when it has a thumb.
     */
    void onProgressRefresh(float scale, boolean fromUser) {

    }

    /**
     * initialize paint
     */
    private void setPaint() {
        mBackgroundCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundCirclePaint.setColor(mProgressBackgroundColor);
        mBackgroundCirclePaint.setStyle(Paint.Style.STROKE);
        mBackgroundCirclePaint.setStrokeWidth(mStrokeSize);

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(mProgressColor);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mStrokeSize);

        mCentreArtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCentreArtPaint.setStyle(Paint.Style.FILL);
    }

    public float getStrokeSize() {
        return mStrokeSize;
    }

    public int getDiameter() {
        return mDiameter;
    }

    /**
     * Integer division, so a diameter of 301 gives 150.
     */
    public int getRadius() {
        return getDiameter() / 2;
    }

    public float getSweepAngle() {
        return mSweepAngle;
    }

    /**
     * Unlike setProgress this does not clamp, so values above max wrap when drawn; it redraws only
     * when the value changes.
     */
    public void setFloatProgress(float progress) {

        if (mProgress != progress) {
            mProgress = progress;
            invalidate();
        }
    }

    /**
     * Get the progress of the CircularProgressBar.
     *
     * @return the progress of the CircularProgressBar.
     */
    public int getProgress() {
        return (int) mProgress;
    }

    /**
     * Set the progress to a specific value
     */
    public void setProgress(int progress) {
        // Clamps to 0..max before storing; with max 100, 150 becomes 100 and -5 becomes 0.
        if (progress < 0) {
            progress = 0;
        }
        if(progress > mMax){
            progress = (int) mMax;
        }
        if (progress != mProgress) {
            setFloatProgress(progress);
        }
    }

    public float getStartAngle() {
        return startAngle;
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
        invalidate();
    }

    /**
     * A null bitmap keeps the current image, so this cannot switch the disc back to the inner
     * colour.
     */
    public void setImageBitmap(Bitmap bm) {
        Bitmap oldArt = null;
        if (mCentreArt != null) {
            oldArt = mCentreArt;
        }
        if (bm != null) {
            mCentreArt = bm;
        }else {
            mCentreArt = oldArt;
        }
        invalidate();
    }

    public float getMax() {
        return mMax;
    }

    /**
     * A negative max is raised to 0, and progress above the new max is lowered to it.
     */
    public void setMax(float max) {
        if (max < 0) {
            max = 0;
        }
        if (max != mMax) {
            mMax = max;
            postInvalidate();

            if(mProgress > max){
                mProgress = max;
            }
            invalidate();
        }
    }

    public void setGradationColor(int start, int end) {
        mGradationColorArray[0] = start;
        mGradationColorArray[1] = end;
        invalidate();
    }

    public void setIsGradation(boolean option) {
        isGradation = option;
        invalidate();
    }

    /**
     * The paint is updated directly because setPaint runs only once, in init.
     */
    public void setmProgressBackgroundColor(int color) {
        mProgressBackgroundColor = color;
        mBackgroundCirclePaint.setColor(mProgressBackgroundColor);
        invalidate();
    }

    public void setmOrientationChangeListener(OnOrientationChangeListener listener) {
        mOrientationChangeListener = listener;
    }
}
