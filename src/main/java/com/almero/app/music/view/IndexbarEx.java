/*
 * Draws an alphabetical index scroller over a ListView, with a sticky section-header bar and a
 * popup showing the selected letter, and turns touches on the scroller into letter selections.
 * makeIndex or rebuildIndex loads the letters, and setAttachView supplies the list and its mode
 * info. The list's drawing code calls drawHelper, drawCurrentIndexBar or the overlay methods, and
 * its touch handling forwards events to dispatchTouchEvent. Drawing records the scroller
 * rectangle, per-letter height and maximum scroll in fields, and hit-testing then reads them back,
 * so touches only register after at least one draw while shown. Showing and hiding go through
 * awakenScrollBars and hideScrollBars, with a Handler-posted runnable hiding the scroller after a
 * delay.
 */
package com.almero.app.music.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.library.LibraryCategoryInfo;

import java.lang.ref.WeakReference;

public class IndexbarEx {
    private static final String TAG = "VMusicIndexBar";
    public interface IndexScrollType {
        
        static final int SCROLLER_TYPE_NONE = 0;
        static final int SCROLLER_TYPE_FASTSCROLL = 1;
        static final int SCROLLER_TYPE_INDEX = 2;
        
        public int getScrollerType();
        public void setScrollerType(int type, boolean bLock);
    }

    static final int INDEX_BAR_FONT_COLOR = 0xAAFFFFFF;
    /**
     * Milliseconds the scroller stays visible after the last touch ends; startHideAni shortens it
     * by 200 in editable mode.
     */
    static final int INDEX_SCROLLER_SHOW_DELAY = 2000;

    boolean mAutoHide = true;
    
    WeakReference<Context> mContextRef = null;
    Resources mResources = null;

    IndexChangedListener mIndexChangedListener = null;
    /**
     * Pixel offset of the letter column inside the scroller, clamped by touch handling to the
     * range 0 to mMaxScrollHeight.
     */
    int mScrolledYPos;
    /**
     * How far the letter column can scroll; it is recomputed on every scroller draw as the column
     * height minus the visible area, and is never negative.
     */
    int mMaxScrollHeight;
    boolean mIsTouched;
    /**
     * X of the last ACTION_DOWN, kept until ACTION_UP; drawFastscrollOverlayPopup uses it to
     * decide whether the drag began near the right edge.
     */
    float mPushedStartXPos;
    float mPushedXPos;
    /**
     * Y of the previous touch event; each MOVE or UP adds the difference from it to the scroll
     * position, and 0 means no touch is in progress.
     */
    float mPushedYPos;
    
    Paint mPaint = null;
    Paint mPaintSelected = null;

    int mIndexCharabersCount = 0;
    char[] mIndexCharacters = null;
    float[] mIndexCharactersWidth = null;
    
    boolean mIsScrollerShown = false;
    Drawable mIndexScrollerBackgroundDrawable = null;
    /**
     * Starts at the resource value but is overwritten on each scroller draw so the letters share
     * the available height, never dropping below mIndexScrollerItemMinHeight.
     */
    float mIndexScrollerItemHeight;
    float mIndexScrollerItemMinHeight;
    int mIndexScrollerViewWidth;
    int mIndexScrollerViewHeight;
    int mIndexScrollerCharFontSize;
    int mIndexScrollerCharSelectedFontSize;
    /**
     * Index of the letter under the finger, or -1 when none is selected.
     */
    int mScrollerSelectedIndex;
    /**
     * Baseline distance of the first letter from the top of the letter area, set while drawing and
     * reused by getIndexAtPosition to map a Y back to a row.
     */
    float mScrollerCharAreaStartOffset;

    /**
     * Letter area from the last draw; it is empty until then, so isInScroller rejects every touch
     * before the first draw.
     */
    Rect mScrollerRect = null;
    
    int mScrollerBGPaddingTop, mScrollerBGPaddingBottom, mScrollerBGPaddingRight;
    int mScrollerCharAreaPaddingTop, mScrollerCharAreaPaddingBottom;
    int mScrollerCharAreaPaddingLeft;

    
    /**
     * Bound to the looper of the thread that creates this object, so the hide runnable runs on
     * that thread.
     */
    Handler mHandler = new Handler();
    HideIndexbar mHideIndexbarRunnable = new HideIndexbar();
    ListView mAttachView;

    Paint mPaintIndexBar;
    
    int mIndexBarPaddingLeft;
    int mIndexBarHeight;
    Drawable mIndexbarBackgroundDrawable;

    Paint mOverlayPaint;
    Drawable mOverlayDrawable;
    int mOverlayAdjustHeight;
    int mOverlayFastScrollTouchWidth;
    int mOverlayWidth;
    int mOverlayHeight;
    int mOverlayTextSize;
    
    LibraryCategoryInfo mListInfo;
    int mScrollStep;

    /**
     * IndexChangedListener
     */
    public static interface IndexChangedListener {
        /**
         * Called only when the selected letter changes during touch handling, with obj always
         * null; the returned value is ignored.
         */
        public boolean onIndexChanged(int index, char indexChar, Object obj);
    }

    /**
     * Creates an index bar that hides automatically.
     * @param context
     */
    public IndexbarEx(Context context) {
        this(context, true);
    }
    
    /**
     * Creates an index bar.
     * @param context
     * @param autoHide
     */
    public IndexbarEx(Context context, boolean autoHide) {
        // Font sizes must be read before the paints are built below, because getIndexScrollerPaint
        // applies them.
        mContextRef = new WeakReference<Context>(context);
        mResources = context.getResources();
        mAutoHide = autoHide;
        
        mIndexScrollerCharFontSize = (int)mResources.getDimension(R.dimen.IndexScrollerFontSize);
        mIndexScrollerCharSelectedFontSize = (int)mResources.getDimension(R.dimen.IndexScrollerSelectedFontSize);
        mIndexScrollerItemMinHeight = mIndexScrollerItemHeight = (int)mResources.getDimension(R.dimen.IndexScrollerItemHeight);
        mIndexScrollerBackgroundDrawable = mResources.getDrawable(R.drawable.index_scroll_bg);
        
        mIndexScrollerViewWidth = (int)mResources.getDimension(R.dimen.IndexScrollerWidth);
        mScrollStep = (int)mResources.getDimension(R.dimen.IndexScrollerScrollStep);

        mScrollerBGPaddingTop = (int)mResources.getDimension(R.dimen.IndexScrollerPaddingTop);
        mScrollerBGPaddingBottom = (int)mResources.getDimension(R.dimen.IndexScrollerPaddingBottom);
        mScrollerBGPaddingRight = (int) mResources.getDimension(R.dimen.IndexScrollerPaddingRight);

        mScrollerCharAreaPaddingTop = (int)mResources.getDimension(R.dimen.IndexScrollerIndexClipPaddingTop);
        mScrollerCharAreaPaddingBottom = (int) mResources.getDimension(R.dimen.IndexScrollerIndexClipPaddingBottom);
        mScrollerCharAreaPaddingLeft = (int) mResources.getDimension(R.dimen.IndexScrollerIndexPlusPaddingLeft);

        mPaint = getIndexScrollerPaint(false);
        mPaintSelected = getIndexScrollerPaint(true);

        mScrollerRect = new Rect();

        mIndexBarPaddingLeft = (int)mResources.getDimension(R.dimen.ListViewSeperatorTextMarginLeft);
        mIndexBarHeight = (int)mResources.getDimension(R.dimen.ListViewSeperatorLayoutHeight);
        mIndexbarBackgroundDrawable = mResources.getDrawable(R.drawable.pt_dark_header);
        
        // Makes the sticky header background slightly translucent (230 of 255).
        mIndexbarBackgroundDrawable.setAlpha(230);

        mPaintIndexBar = getIndexBarPaint();

        mOverlayAdjustHeight = mResources.getDimensionPixelSize(R.dimen.FastScrollOverlayAdjustHeight);
        mOverlayFastScrollTouchWidth = mResources.getDimensionPixelSize(R.dimen.FastScrollOverlayTouchEnableWidth);
        mOverlayWidth = (int)mResources.getDimension(R.dimen.FastScrollOverlayWidth);
        mOverlayHeight = (int)mResources.getDimension(R.dimen.FastScrollOverlayHeight);
        mOverlayTextSize = (int)mResources.getDimension(R.dimen.FastScrollOverlayTextSize);

        mOverlayDrawable = mResources.getDrawable(R.drawable.fastscroll_label_holo);
        mOverlayPaint = getFastScrollIndexOverlayPaint(mOverlayTextSize);
    }

    /**
     * Returns false and leaves all state untouched when the array is null; otherwise it copies the
     * letters, measures their widths with the unselected font size, and resets scroll, touch and
     * selection.
     */
    public boolean makeIndex(char[] cIndexCharacters) {
        boolean result = false;
        
        if (cIndexCharacters != null) {
            // Restores the normal size because the widths measured below decide horizontal
            // centering in drawIndexScrollerCharacters.
            mPaint.setTextSize(mIndexScrollerCharFontSize);
            mIndexCharabersCount = cIndexCharacters.length;
            mIndexCharacters = new char[mIndexCharabersCount];
            System.arraycopy(cIndexCharacters, 0, mIndexCharacters, 0, mIndexCharabersCount);

            mIndexCharactersWidth = new float[mIndexCharabersCount];
            mPaint.getTextWidths(mIndexCharacters, 0, mIndexCharabersCount, mIndexCharactersWidth);
            
            // Provisional height only; drawIndexScroller recomputes it from the real drawing
            // rectangle.
            mIndexScrollerViewHeight = (int) (mIndexCharabersCount * mIndexScrollerItemHeight);
            mPushedXPos = 0;
            mPushedYPos = 0;
            mScrolledYPos = 0;
            mMaxScrollHeight = 0;
            
            mIsTouched = false;
            mScrollerSelectedIndex = -1;
            
            result = true;
       }
        
        return result;
    }

    /**
     * Unlike makeIndex, it keeps the current scroll and touch position, so the user's place
     * survives a letter-set change. When the scroller never auto-hides, a non-empty set shows it
     * right away, which needs setAttachView to have been called first.
     */
    public void rebuildIndex(char[] cIndexCharacters) {
        if (cIndexCharacters != null) {
            mIndexCharabersCount = cIndexCharacters.length;
            mIndexCharacters = new char[mIndexCharabersCount];
            System.arraycopy(cIndexCharacters, 0, mIndexCharacters, 0, mIndexCharabersCount);

            mIndexCharactersWidth = new float[mIndexCharabersCount];
            mPaint.getTextWidths(mIndexCharacters, 0, mIndexCharabersCount, mIndexCharactersWidth);
            
            mIndexScrollerViewHeight = (int) (mIndexCharabersCount * mIndexScrollerItemHeight);
            mScrollerSelectedIndex = -1;

            if (mIndexCharabersCount > 0) {
                if (!mAutoHide) {
                        awakenScrollBars();
                }
            }
        }
    }

    public void clearPosition() {
        // Reset the touch and scroll position state.
        mPushedXPos = 0;
        mPushedYPos = 0;
        mScrolledYPos = 0;
        mMaxScrollHeight = 0;
    }

    /**
     * Draws the sticky section header with its letter. When the next separator is closer to the
     * top than the bar's height, the bar slides up to make room; with a height of 40 and
     * separatorScrollY 30, yOffset is -10.
     */
    void drawCurrentIndexBar(Canvas canvas, Rect rect, char indexChar, int separatorScrollY) {

        // shift the bar up while the next separator pushes it out
        int yOffset = 0;
        if (0 < separatorScrollY && separatorScrollY < mIndexBarHeight) {
            yOffset = separatorScrollY - mIndexBarHeight;
        }

        canvas.save();

        // Only the first character is measured and drawn; the trailing space never reaches the
        // canvas.
        final char[] szStr = {indexChar, 0x20};
        final Rect textRect = new Rect();

        mPaintIndexBar.getTextBounds(szStr, 0, 1, textRect);

        // Centers the glyph vertically: with a bar height of 40 and a text height of 20, the
        // padding is 10 and the baseline sits 30 below the bar top.
        int mTextPadding = (mIndexBarHeight-textRect.height())/2;

        final int yPosOffset = (rect.top + mTextPadding + textRect.height()) + yOffset;

        mIndexbarBackgroundDrawable.setBounds(rect.left,
                                            rect.top + yOffset,
                                            rect.right,
                                            rect.top + mIndexBarHeight + yOffset);
        
        
        mIndexbarBackgroundDrawable.draw(canvas);
        // X comes from the left padding alone, not from rect.left, so the text is placed relative
        // to the canvas origin.
        canvas.drawText(szStr, 0, 1, mIndexBarPaddingLeft, yPosOffset, mPaintIndexBar);
        canvas.restore();
    }

    /**
     * Carves the scroller area out of the right side of rect (inset top, bottom and right, with a
     * fixed width), then clips to it so letters scrolled past the edges are cut off. The popup is
     * drawn after restore, so the clip does not apply to it.
     */
    void drawHelper(Canvas canvas, Rect rect, char indexChar, boolean isPartialPosition) {

        Rect rectIndexScroller = new Rect(rect);

        canvas.save();
        rectIndexScroller.top += mScrollerBGPaddingTop;
        rectIndexScroller.bottom -= mScrollerBGPaddingBottom;
        rectIndexScroller.right -= mScrollerBGPaddingRight;
        rectIndexScroller.left = rectIndexScroller.right - mIndexScrollerViewWidth;

        canvas.clipRect(rectIndexScroller, Region.Op.INTERSECT);
        
        // In edit-selectable mode the scroller is not drawn; mListInfo must have been set through
        // setAttachView.
        if (!mListInfo.isEditSelectableMode()) {
            drawIndexScroller(canvas, rectIndexScroller, indexChar);
        }

        canvas.restore();

        if (isPartialPosition) {
            Rect rectIndexOverlay = new Rect(rect);
            drawScrollerOverlayPopup(canvas, rectIndexOverlay);
        }
    }
    
    /**
     * Shows the letter popup only while a finger is down (mPushedYPos above 0), a letter is
     * selected, and the touch began within 2.8 times the adjust height of the right edge. For
     * example, a width of 1080 and an adjust height of 20 give 1024.
     */
    void drawFastscrollOverlayPopup(Canvas canvas, Rect rectIndexOverlay, int fastScrollOverlayAdjustHeight, char indexChar){

        rectIndexOverlay = new Rect(rectIndexOverlay);
        if(mPushedYPos > 0 && mScrollerSelectedIndex >= 0) {
            if(rectIndexOverlay.right - fastScrollOverlayAdjustHeight*2.8 < mPushedStartXPos) {
                    RectF overlayRect = new RectF();
                    // Centers the popup using only the rectangle's width and height, so it sits at
                    // the middle of a rectangle whose origin is at 0,0.
                    overlayRect.left = (rectIndexOverlay.width()/2) - (mOverlayWidth/2);
                    overlayRect.right = (rectIndexOverlay.width()/2) + (mOverlayWidth/2);
                    overlayRect.top = (rectIndexOverlay.height()/2) - (mOverlayHeight/2);
                    overlayRect.bottom = (rectIndexOverlay.height()/2) + (mOverlayHeight/2);

                    if (mOverlayDrawable != null) {
                        mOverlayDrawable.setBounds((int) overlayRect.left, (int) overlayRect.top, (int) overlayRect.right, (int) overlayRect.bottom);
                        mOverlayDrawable.draw(canvas);
                    }

                    Rect indexCharRect = new Rect();
                    mOverlayPaint.getTextBounds(""+indexChar, 0, 1, indexCharRect);

                    // The paint is center-aligned, so X is the popup's middle. The baseline is
                    // moved down by half the glyph height minus its bottom so the glyph is
                    // centered: with top 100, height 80 and bounds -30..0, the baseline is 155.
                    canvas.drawText("" + mIndexCharacters[mScrollerSelectedIndex], 
                    overlayRect.left + overlayRect.width()/2,
                    overlayRect.top + overlayRect.height()/2 + indexCharRect.height()/2 - indexCharRect.bottom,
                    mOverlayPaint);
                }
        }
    }

    /**
     * Same popup as drawFastscrollOverlayPopup, but shown while the scroller is visible and a
     * letter is selected, with no touch-position test.
     */
    void drawScrollerOverlayPopup(Canvas canvas, Rect rectIndexOverlay) {

        if (mIsScrollerShown == true && mScrollerSelectedIndex >= 0) {
            RectF overlayRect = new RectF();

            overlayRect.left = (rectIndexOverlay.width() / 2) - (mOverlayWidth / 2);
            overlayRect.right = (rectIndexOverlay.width() / 2) + (mOverlayWidth / 2);
            overlayRect.top = (rectIndexOverlay.height() / 2) - (mOverlayHeight / 2);
            overlayRect.bottom = (rectIndexOverlay.height() / 2) + (mOverlayHeight / 2);

            if (mOverlayDrawable != null) {
                mOverlayDrawable.setBounds((int) overlayRect.left, (int) overlayRect.top, (int) overlayRect.right, (int) overlayRect.bottom);
                mOverlayDrawable.draw(canvas);
            }

            Rect indexCharRect = new Rect();
            mOverlayPaint.getTextBounds(""+mIndexCharacters[mScrollerSelectedIndex], 0, 1, indexCharRect);
            
            canvas.drawText("" + mIndexCharacters[mScrollerSelectedIndex], 
            overlayRect.left + overlayRect.width()/2,
            overlayRect.top + overlayRect.height()/2 + indexCharRect.height()/2 - indexCharRect.bottom,
            mOverlayPaint);
        }
    }

    /**
     * draw IndexScroller
     * 
     * @param canvas the canvas for drawing
     * @param rect the IndexScroller Rect
     * @param indexChar the current index character
     */
    public void drawIndexScroller(Canvas canvas, Rect rect, char indexChar) {

    	// The count check also protects drawIndexScrollerCharacters, which reads the first letter
    	// without checking.
    	if(mIsScrollerShown && mIndexCharabersCount > 0) {

    		drawIndexScrollerBackground(canvas, rect);

        	Rect rectChar = new Rect(rect.left, rect.top + mScrollerCharAreaPaddingTop,
        			rect.right, rect.bottom - mScrollerCharAreaPaddingBottom);

        	int rectHeight = rectChar.bottom - rectChar.top;
        	// Integer division, because both operands are int. For example, 500 px for 27 letters
        	// gives 18. A minimum height of 20 then gives a column of 540 and a maximum scroll of
        	// 40.
        	mIndexScrollerItemHeight = rectHeight / mIndexCharabersCount;
        	mIndexScrollerItemHeight = Math.max(mIndexScrollerItemHeight, mIndexScrollerItemMinHeight);
        	mIndexScrollerViewHeight = (int)(mIndexCharabersCount * mIndexScrollerItemHeight);
            
        	mMaxScrollHeight = mIndexScrollerViewHeight - (rectChar.bottom - rectChar.top);

        	if (mMaxScrollHeight < 0) {
        		mMaxScrollHeight = 0;
        	}

        	// Saved for hit-testing in dispatchTouchEvent and getIndexAtPosition.
        	mScrollerRect.set(rectChar);

        	canvas.save();
        	canvas.clipRect(rectChar);
        	drawIndexScrollerCharacters(canvas, rectChar,    mScrolledYPos, indexChar);

        	canvas.restore();
        }
    }

    /**
     * drawIndexScrollerBackground
     */
    protected void drawIndexScrollerBackground(Canvas canvas, Rect rect) {
        mIndexScrollerBackgroundDrawable.setBounds(rect);

        canvas.save();
        mIndexScrollerBackgroundDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Paints the sticky-header background over rect; nothing in this class calls it.
     */
    protected void debugBackground(Canvas canvas, Rect rect) {
        mIndexbarBackgroundDrawable.setBounds(rect);
        
        canvas.save();
        mIndexbarBackgroundDrawable.draw(canvas);
        canvas.restore();
    }
    
    /**
     * drawIndexScrollerCharacters
     */
    protected void drawIndexScrollerCharacters(Canvas canvas, Rect rect, int iScrollY, char indexChar) {

    	int i = 0;
    	Rect rectText = new Rect();
    	Rect rectTextSelected = new Rect();

    	float startX = rect.left;
    	float startY = rect.top;
    	float endY = rect.bottom;
    	float width = rect.right - rect.left;

    	float posX;
    	float posY;
    	float drawY;
    	float textWidth;

    	mPaint.getTextBounds("" + mIndexCharacters[i], 0, 1, rectText);
    	mPaintSelected.getTextBounds("" + mIndexCharacters[i], 0, 1, rectTextSelected);

    	// get startOffset for the first index
    	mScrollerCharAreaStartOffset = mIndexScrollerItemHeight - (mIndexScrollerItemHeight - rectText.height()) / 2.f;

    	// for char animation
    	float fontSize = 0.9f;
    	// Half of the size difference between the selected and normal glyphs, scaled by 0.9, used
    	// to shift the selected letter. The width difference feeds the Y shift and the height
    	// difference feeds the X shift.
    	int indexOffsetYAni = Math.round(((rectTextSelected.width() * fontSize) - (rectText.width() * fontSize)) / 2.f);
    	int indexOffsetXAni = Math.round(((rectTextSelected.height() * fontSize) - (rectText.height() * fontSize)) / 2.f);

    	// Scrolling moves every row up by iScrollY; rows above the top are still drawn but clipped
    	// away by the caller.
    	posY = mScrollerCharAreaStartOffset + startY - iScrollY;

    	mPaint.setTextSize(mIndexScrollerCharFontSize);
    	// setColor also resets the paint's alpha to the color's own alpha.
    	mPaint.setColor(mResources.getColor(R.color.IndexScrollerTextColor));

    	// Stops at the first row whose baseline reaches the bottom, so rows below the visible area
    	// are skipped.
    	for (; i < mIndexCharabersCount && posY < endY; i++, posY += mIndexScrollerItemHeight) {
    		posX = startX;
    		drawY = posY;
    		textWidth = mIndexCharactersWidth[i];
    		// Centers each letter in the column using the width measured in makeIndex or
    		// rebuildIndex.
    		posX += (width - textWidth) / 2.f;

    		if (i == mScrollerSelectedIndex) {
    			drawY += indexOffsetYAni;
    			posX -= indexOffsetXAni;
    		}

    		// for padding
    		posX += mScrollerCharAreaPaddingLeft;
    		canvas.drawText(mIndexCharacters, i, 1, posX, drawY, (i == mScrollerSelectedIndex) ? mPaintSelected : mPaint);
    	}
    }

    
    /**
     * dispatchTouchEvent
     * @param ev
     * @return true if the event was handled by the scroller
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        
        float x = ev.getX();
        float y = ev.getY();

        int touchAction = ev.getAction();

        boolean ret = false;
                
        // Events are taken only while the scroller is shown, and only when a touch already began
        // on it or this is an ACTION_DOWN inside its rectangle. Otherwise ret stays false and the
        // list handles the event.
        if (getStatus() && (isTouchDowned() || this.isInScroller(ev.getAction(), (int) x, (int) y))) {
            ret = true;

            switch (touchAction) {
            	case MotionEvent.ACTION_DOWN:
            		mIsTouched = true;

            		if (isInScroller(touchAction, y)) {

            			if (getIndexAtPosition(x, y)) {
            				if(mAttachView != null) mAttachView.postInvalidate();
            			}
            		}

            		break;
                
            	case MotionEvent.ACTION_UP:
                
                	mIsTouched = false;
                
                	// The scroll moves by the Y delta since the previous event times mScrollStep.
                	// For example, going from 200 to 210 with a step of 2 adds 20, which is then
                	// clamped to 0..mMaxScrollHeight.
                	mScrolledYPos += (int)(y - mPushedYPos) * mScrollStep;
                	
                	if (mScrolledYPos < 0) {
                		mScrolledYPos = 0;
                	}
                	if (mScrolledYPos > mMaxScrollHeight) {
                		mScrolledYPos = mMaxScrollHeight;
                	}
                
                	if (isInScroller(touchAction, y)) {
                		getIndexAtPosition(x, y);
                	}

                	// The selection is cleared after the final lookup, so the popup disappears
                	// when the finger lifts.
                	mScrollerSelectedIndex = -1;
                	if(mAttachView != null) mAttachView.postInvalidate();
                	
                	// Show scroller for 2 seconds after end of dragging
                	startHideAni();

                	break;
                
            	case MotionEvent.ACTION_MOVE:
                
                	mScrolledYPos += (int)(y - mPushedYPos) * mScrollStep;
                	if (mScrolledYPos < 0) {
                		mScrolledYPos = 0;
                	}
                	if (mScrolledYPos > mMaxScrollHeight) {
                		mScrolledYPos = mMaxScrollHeight;
                	}
                
                	if (isInScroller(touchAction, y)) {
                		getIndexAtPosition(x, y);
                	}
                
                	// The delayed redraw limits repaint frequency while dragging.
                	if(mAttachView != null) mAttachView.postInvalidateDelayed(100);
                	break;
                
            	default:
                
                	// ACTION_CANCEL and other actions end the touch and clear the selection
                	// without scheduling a hide.
                	mIsTouched = false;
                	mScrollerSelectedIndex = -1;
                	if(mAttachView != null) mAttachView.postInvalidate();
                	break;
            }
        }
        
        // Runs whether or not the event was handled, so the next MOVE computes its delta from this
        // position and the popup can check the start X. The update has to come after the switch,
        // which reads the previous Y.
        if (touchAction == MotionEvent.ACTION_DOWN) {
            mPushedStartXPos = x;
            mPushedXPos = x;
            mPushedYPos = y;
        } else if (touchAction == MotionEvent.ACTION_MOVE) {
            mPushedXPos = x;
            mPushedYPos = y;
        } else if (touchAction == MotionEvent.ACTION_UP) {
            mPushedStartXPos = 0;
            mPushedXPos = 0;
            mPushedYPos = 0;
        } else {
            mPushedXPos = 0;
            mPushedYPos = 0;
        }
        
        return ret;
    }
    
    boolean getStatus() {
        return mIsScrollerShown;
    }
    
    /**
     * Maps a Y to a row: with top 100, padding 10, scroll 0, start offset 15 and item height 20, a
     * Y of 160 gives 55/20 = 2.75, which rounds to 3. Rows out of range leave the selection
     * unchanged. Returns true and notifies the listener only when the row differs from the current
     * selection.
     */
    protected boolean getIndexAtPosition(float posX, float posY) {
        posY = posY - mScrollerRect.top + mScrollerCharAreaPaddingTop + mScrolledYPos - mScrollerCharAreaStartOffset;

        boolean bChanged = false;
        
        int iLength = mIndexCharabersCount;
        int iFindIndex = Math.round(posY / mIndexScrollerItemHeight);
        if (iFindIndex >= 0 && iFindIndex < iLength) {
            if (mScrollerSelectedIndex != iFindIndex) {
                mScrollerSelectedIndex = iFindIndex;
                bChanged = true;
                
                if (mIndexChangedListener != null) {
                    mIndexChangedListener.onIndexChanged(iFindIndex, mIndexCharacters[iFindIndex], null);
                }
            }
        }
        
        return bChanged;
    }

    /**
     * The selected variant is larger, bold, underlined and fully opaque. hideScrollBars changes
     * only the normal paint's alpha, not this one's.
     */
    private Paint getIndexScrollerPaint(boolean selected) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(mResources.getColor(R.color.IndexScrollerTextColor));
        paint.setTextSize(mIndexScrollerCharFontSize);
        paint.setTypeface(Typeface.SANS_SERIF);

        if (selected) {
            paint.setTextSize(mIndexScrollerCharSelectedFontSize);
            paint.setFakeBoldText(true);
            paint.setUnderlineText(true);
            paint.setAlpha(255);
        }

        return paint;
    }

    private Paint getIndexBarPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(mResources.getColor(R.color.listview_indexed_seperator_text_color));
        paint.setTextSize(mResources.getDimensionPixelSize(R.dimen.ListviewSeperatorTextSize));
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setAlpha(255);
        paint.setFakeBoldText(true);
        
        return paint;
    }

    /**
     * Center alignment is why the overlay methods pass the popup's horizontal middle as the text
     * X.
     */
    private Paint getFastScrollIndexOverlayPaint(int fontsize){
        Paint paint = new Paint();
        paint.setTextSize(fontsize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        return paint;
    }
    
    /**
     * Set index change listener.
     * 
     * @param indexChangedListener IndexChangedListener
     */
    public void setIndexedChangeListener(final IndexChangedListener indexChangedListener) {
        mIndexChangedListener = indexChangedListener;
    }
    
    public boolean isTouchDowned() {
        return mIsTouched;
    }

    /**
     * Tests only the vertical band, with exclusive bounds, so a drag may wander sideways and still
     * select letters.
     */
    public boolean isInScroller(int iMotionEventAction, float posY) {
        return (mScrollerRect.top < (int) posY && (int) posY < mScrollerRect.bottom);
    }
    
    /**
     * True only for an ACTION_DOWN inside the letter area; this is the test that starts a scroller
     * gesture.
     */
    public boolean isInScroller(int iMotionEventAction, int x, int y) {
        boolean result = false;
        
        if (iMotionEventAction == MotionEvent.ACTION_DOWN) {
            result = (mScrollerRect.contains(x, y) == true);
        }

        return result;
    }

    /**
     * Does nothing unless auto-hide is on. Removing the pending runnable first makes repeated
     * calls restart the delay rather than stack hides.
     */
    private void startHideAni() {
    	if(mAutoHide) {
	    	int delay = INDEX_SCROLLER_SHOW_DELAY;
	 
	        if(mListInfo.isEditableMode()){
	       		delay = delay - 200;
	        }

	        mHandler.removeCallbacks(mHideIndexbarRunnable);
	        mHandler.postDelayed(mHideIndexbarRunnable, delay);
    	}
    }

    /**
     * Show scroller
     */
    public void awakenScrollBars() {
        // Restores the opacity that hideScrollBars set to zero. This needs setAttachView to have
        // been called, because the list is invalidated directly.
        mIndexScrollerBackgroundDrawable.setAlpha(255);
        mPaint.setAlpha(255);

        mIsScrollerShown = true;
        startHideAni();
        mAttachView.invalidate();
    }

    /**
     * Hide IndexScroller
     */
    public void hideScrollBars() {
        mIndexScrollerBackgroundDrawable.setAlpha(0);
        mPaint.setAlpha(0);

        mIsScrollerShown = false;
        mAttachView.invalidate();
    }

    /**
     * Posted by startHideAni; it leaves the scroller visible while a finger is down.
     */
    public class HideIndexbar implements Runnable {
        @Override
        public void run() {
            if(!isTouchDowned()) {
                hideScrollBars();
            }
        }
    }

    /**
     * Must be called before showing, hiding, drawing or touch handling, since those use the list
     * and its mode flags without null checks.
     */
    public void setAttachView(ListView v, LibraryCategoryInfo listInfo) {
    	mAttachView = v;
        mListInfo = listInfo;
    }
}
