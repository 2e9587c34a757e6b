/*
 * Draws and drives an alphabetical index strip for a list view: a column of index characters along
 * the right edge, a sticky section header bar, and a centered popup showing the chosen character.
 * makeIndex or rebuildIndex copy the characters and measure their widths. drawHelper clips to the
 * right-hand strip and calls drawIndexScroller, which recomputes item height and the scroll limit
 * on every draw and stores the character area in mScrollerRect. dispatchTouchEvent uses that
 * rectangle to capture touches, maps y to an index through getIndexAtPosition and notifies the
 * IndexChangedListener. Visibility is switched by awakenScrollBars and hideScrollBars, with a
 * delayed Handler hide when auto-hide is on, and setAttachView must come before either because
 * both invalidate mAttachView.
 */
package com.almero.app.music.list.adapter.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.component.view.ScrollLockViewPager;

import java.lang.ref.WeakReference;

public class Indexbar
{
    private static final String TAG = "VMusicIndexBar";
    
    /**
     * Called from getIndexAtPosition only when the selection moves to a different valid index;
     * attachInfo is always passed as null here and the returned boolean is not read by this class.
     */
    public interface IndexChangedListener
    {
        boolean onIndexChanged(AbsListView v, int indexFound, char index, Object attachInfo);
    }

    // implemented by scrollable list widgets
    public interface IndexScrollType
    {
        /*scroller type*/
        public final int SCROLLER_TYPE_NONE = 0x0;
        public final int SCROLLER_TYPE_FASTSCROLL = 0x1;
        public final int SCROLLER_TYPE_INDEX = 0x2;
        
        /* manage scroller type*/
        void setScrollerType(int iWhichType, boolean bOnOff);
        int getScrollerType();
    }


    WeakReference<Context> mContextRef = null;
    Resources mResources = null;       // for color, dimen value extraction
    
    /************************************************************
    * index scroller
    **********************************************************/
    //listener
    IndexChangedListener mIndexChangedListener = null;
    
    //indexscroller paints
    Paint mIndexScollerTextPaint = null;
    Paint mIndexScollerSelectedTextPaint = null;
    /**
     * Delay in milliseconds that startHideAni waits before posting the hide runnable.
     */
    final static int INDEX_SCROLLER_SHOW_DELAY = 2000;     // show time, of index scroller(2000ms == 2s)
    /**
     * Length of mIndexCharacters; while it is zero drawIndexScroller draws nothing, so the
     * character drawing code never reads an empty array.
     */
    int mIndexCharabersCount = 0;
    char[] mIndexCharacters = null;
    /**
     * Width of each character measured with the normal paint, used to center that character
     * horizontally in the strip.
     */
    float[] mIndexCharactersWidth = null;
    
    //scroller definition
    boolean mIsScrollerShown = false;
    Drawable mIndexScrollerBackgroundDrawable = null;
    /**
     * Set by drawIndexScroller to the character area; empty until the first draw, so the DOWN hit
     * test fails and no touch is captured before then.
     */
    Rect mScrollerRect = null;
    
    //scroller touch tranking items
    float mPushedXPos;     // current x axis position of touch(down, drag), or 0 if not touched
    /**
     * Holds the y of the previous event while a move is being handled, because it is updated only
     * after the switch in dispatchTouchEvent; that makes y - mPushedYPos the per-event delta.
     */
    float mPushedYPos;     // current y axis position of touch(down, drag), or 0 if not touched
    /**
     * Kept for the whole gesture so drawFastscrollOverlayPopup can check where the drag began.
     */
    float mPushedStartXPos;     // the first x axis position of touch(down, drag), or 0 if not touched
    /**
     * Scroll offset of the character column, clamped to 0..mMaxScrollHeight; subtracted from
     * baselines when drawing and added back when hit testing.
     */
    int mScrolledYPos;     // drag volumn
    /**
     * -1 means no character is selected and no overlay popup is drawn.
     */
    int mScrollerSelectedIndex;     // index of character which mouse click
    /**
     * While true, later events of the gesture are handled even outside mScrollerRect, and
     * HideIndexbar will not hide the strip.
     */
    boolean mIsTouched;      // for set true, while mouse is pushed on widget
    
    //effect for index scroller
    Handler mHandler = new Handler();
    /**
     * A single instance, so removeCallbacks in startHideAni can cancel the hide already pending.
     */
    HideIndexbar mHideIndexbarRunnable = new HideIndexbar();
    
    int mIndexScrollerCharFontSize;     // font size of indexscroller characters
    int mIndexScrollerCharSelectedFontSize;     // selected font size of indexscroller characters
    /**
     * Starts at the minimum and is recomputed on each draw as the clip height divided by the
     * character count, never below mIndexScrollerItemMinHeight.
     */
    float mIndexScrollerItemHeight;
    float mIndexScrollerItemMinHeight;
    int mIndexScrollerViewHeight;     // current full height of scroller
    int mIndexScrollerViewWidth;      // scroller width
    /**
     * How much taller the full column is than its clip area; 0 when everything fits, which pins
     * mScrolledYPos to 0.
     */
    int mMaxScrollHeight;     // max scrollable height, for move y(down direction)
    /**
     * Multiplier applied to each pixel of finger movement when scrolling the column.
     */
    int mScrollStep;     // scrolling step by touch
    
    /**
     * Distance from the top of a slot to the first character's baseline, computed while drawing
     * and reused by getIndexAtPosition, so hit testing depends on a previous draw.
     */
    float mScrollerCharAreaStartOffset;     // step offset of characther
    int mScrollerBGPaddingTop;
    int mScrollerBGPaddingBottom;
    int mScrollerBGPaddingRight;
    static final int INDEX_BAR_FONT_COLOR = 0xAAFFFFFF;
    /**
     * The list that is invalidated after touch and visibility changes and handed to the listener.
     */
    AbsListView mAttachView;
    PageInfoType mPageInfo;    
    
    int mScrollerCharAreaPaddingTop;     // from rclip to rmain, padding top
    int mScrollerCharAreaPaddingBottom;     // from rclip to rmain, padding bottom
    int mScrollerCharAreaPaddingLeft;     // from rclip to rmain, padding left
    
    /************************************************************
    * seperate indexbar
    **********************************************************/
    Paint mPaintIndexBar = null;
    int mIndexBarPaddingLeft;     // separator background and text padding left
    int mIndexBarHeight;     // index bar height
    Drawable mIndexbarBackgroundDrawable = null;     // seperator backgroud
    
    /************************************************************
    * etc
    **********************************************************/
    boolean mAutoHide = true;

    /************************************************************
     * FastScroll Overlay Popup
     **********************************************************/
    Paint mOverlayPaint;
    Drawable mOverlayDrawable;
    int mOverlayAdjustHeight;
    int mOverlayFastScrollTouchWidth;
    int mOverlayTextSize;
    /**
     * Popup size; the popup rectangle is placed so its middle is at the middle of the given rect's
     * width and height.
     */
    int mOverlayHeight;
    int mOverlayWidth;

    
    /**
     * Auto-hide is on, so the strip hides itself INDEX_SCROLLER_SHOW_DELAY after each showing or
     * touch release.
     */
    public Indexbar(Context context)
    {
        this(context, true);    // default is autohide
    }

    /**
     * Reads all sizes, drawables and paints from resources; the order matters because the paint
     * builders read the font sizes and colors through fields set earlier.
     */
    public Indexbar(Context context, boolean autohide)
    {
        mContextRef = new WeakReference<Context>(context);
        mResources = context.getResources();
        mAutoHide = autohide;
        
        // These sizes must be set before getIndexScrollerPaint runs below, since it copies them
        // into the paints.
        mIndexScrollerCharFontSize = (int) mResources.getDimension(R.dimen.IndexScrollerFontSize);
        mIndexScrollerCharSelectedFontSize = (int) mResources.getDimension(R.dimen.IndexScrollerSelectedFontSize);
        
        //initialize item height, max height
        mIndexScrollerItemMinHeight = mIndexScrollerItemHeight = (int) mResources.getDimension
                (
                        R.dimen.IndexScrollerItemHeight     // item height
                );
        
        //initialize indexscroller backgroudn
        mIndexScrollerBackgroundDrawable = mResources.getDrawable(R.drawable.index_scroll_bg_dark);
        mIndexScrollerViewWidth = (int) mResources.getDimension(R.dimen.IndexScrollerWidth);
        mScrollStep = (int) mResources.getDimension(R.dimen.IndexScrollerScrollStep);
        mScrollerBGPaddingTop = (int) mResources.getDimension(R.dimen.IndexScrollerPaddingTop); 
        mScrollerBGPaddingBottom = (int) mResources.getDimension(R.dimen.IndexScrollerPaddingBottom);
        mScrollerBGPaddingRight = (int) mResources.getDimension(R.dimen.IndexScrollerPaddingRight);
        mScrollerCharAreaPaddingTop = (int) mResources.getDimension(R.dimen.IndexScrollerIndexClipPaddingTop);
        mScrollerCharAreaPaddingBottom = (int) mResources.getDimension(R.dimen.IndexScrollerIndexClipPaddingBottom);
        mScrollerCharAreaPaddingLeft = (int) mResources.getDimension(R.dimen.IndexScrollerIndexPlusPaddingLeft);
        
        //initialize indexscroller paints
        mIndexScollerTextPaint = getIndexScrollerPaint(false);
        // The selected paint uses the larger font size, fake bold and full alpha.
        mIndexScollerSelectedTextPaint = getIndexScrollerPaint(true);

        //init indexscroller rect   
        mScrollerRect = new Rect();      
        
        /************************************************************
        * seperate indexbar
        **********************************************************/
        mIndexBarPaddingLeft = (int) mResources.getDimension(R.dimen.ListViewSeperatorTextMarginLeft);
        // Used by drawCurrentIndexBar both as the bar height and to center its text vertically.
        mIndexBarHeight = (int) mResources.getDimension (R.dimen.ListViewSeperatorLayoutHeight);
        mIndexbarBackgroundDrawable = mResources.getDrawable(R.drawable.list_popup_adapterview_seperater_background_normal);
        mPaintIndexBar = getIndexBarPaint();   
        
        /************************************************************
        * FastScroll Overlay
        **********************************************************/
        mOverlayAdjustHeight = mResources.getDimensionPixelSize(R.dimen.FastScrollOverlayAdjustHeight);
        mOverlayFastScrollTouchWidth = mResources.getDimensionPixelSize(R.dimen.FastScrollOverlayTouchEnableWidth);
        mOverlayWidth =  (int) mResources.getDimension(R.dimen.FastScrollOverlayWidth);
        mOverlayHeight = (int) mResources.getDimension(R.dimen.FastScrollOverlayHeight);
        mOverlayTextSize= (int) mResources.getDimension(R.dimen.FastScrollOverlayTextSize);
        mOverlayDrawable = mResources.getDrawable(R.drawable.fastscroll_label_holo_dark);
        // Built after mOverlayTextSize is read on the line above, which supplies its text size.
        mOverlayPaint = getFastScrollIndexOverlayPaint(mOverlayTextSize);
    }
    
    /*generate */
    public boolean makeIndex(char[] indexCharacters)
    {
        // A null array returns false and leaves the previous index and scroll state unchanged.
        if( indexCharacters != null )
        {
            // Resets the normal paint's size first so the measured widths match the size used for
            // drawing.
            mIndexScollerTextPaint.setTextSize(mIndexScrollerCharFontSize);
            
            //initialize index characters, index characters watch width
            mIndexCharabersCount = indexCharacters.length;
            mIndexCharacters = new char[mIndexCharabersCount];
            // Copied into a new array, so later changes to the caller's array do not affect the
            // strip.
            System.arraycopy(indexCharacters, 0, mIndexCharacters, 0, mIndexCharabersCount);
            
            mIndexCharactersWidth = new float[mIndexCharabersCount];
            mIndexScollerTextPaint.getTextWidths(mIndexCharacters, 0, mIndexCharabersCount, mIndexCharactersWidth);
            
            // Provisional height from the current item height; drawIndexScroller replaces it on
            // the next draw.
            mIndexScrollerViewHeight =  (int) (mIndexCharabersCount * mIndexScrollerItemHeight);     
            
            //init scroll data
            mPushedXPos = 0;
            mPushedYPos = 0;
            
            mScrolledYPos = 0;
            // Until the next draw recomputes the limit, any move is clamped to a scroll of 0.
            mMaxScrollHeight = 0;
            
            mIsTouched = false;
            mScrollerSelectedIndex = -1;
            
            return true;
        }
        else 
            return false;
    }
    /**
     * Unlike makeIndex, keeps the current scroll and touch state and does not reset the paint
     * size; a null array is ignored. When auto-hide is off and the list is non-empty it shows the
     * strip at once, which requires setAttachView to have been called.
     */
    public void rebuildIndex(char[] characters)
    {
        if ( characters != null )
        {
            mIndexCharabersCount = characters.length;
            mIndexCharacters = new char[mIndexCharabersCount];
            System.arraycopy(characters, 0, mIndexCharacters, 0, mIndexCharabersCount);
            
            mIndexCharactersWidth = new float[mIndexCharabersCount];
            mIndexScollerTextPaint.getTextWidths(mIndexCharacters, 0, mIndexCharabersCount, mIndexCharactersWidth);
            
            mIndexScrollerViewHeight =  (int) (mIndexCharabersCount * mIndexScrollerItemHeight);    
            
            mScrollerSelectedIndex = -1;
            
            if ( mIndexCharabersCount > 0)
            {
                if ( !mAutoHide)
                {
                    awakenScrollBars();
                }
            }
        }
    }
    
    /**
     * Resets touch coordinates and scroll only; selection and the touched flag stay as they are.
     */
    public void clearPosition()
    {
        //init scroll data
        mPushedXPos = 0;
        mPushedYPos = 0;
        
        mScrolledYPos = 0;
        mMaxScrollHeight = 0;
    }
    
    /**
     * Draws the sticky header for the current section. When the next separator's top is inside the
     * bar, the bar is pushed up by the overlap: with height 40 and iSeparatorTop 25 the offset is
     * -15, so the bar spans top-15 to top+25 and its bottom meets the separator. With 0 or a value
     * of 40 or more the offset stays 0.
     */
    public void drawCurrentIndexBar(Canvas canvas, Rect clipRect, char alphabet, int iSeparatorTop)
    {
        int iOffset = 0;
        
        if ( iSeparatorTop > 0 && iSeparatorTop < mIndexBarHeight)
            iOffset = iSeparatorTop - mIndexBarHeight;
        
        canvas.save();
        
        // Only the first element is measured and drawn, since both calls use a count of 1.
        char[] szStr = {alphabet, ' '};
        
        Rect bounds = new Rect();
        mPaintIndexBar.getTextBounds(szStr, 0, 1, bounds);
        // Centers the glyph's bounding height in the bar; the baseline below is the bar top plus
        // this padding plus the glyph height, shifted by the push-up offset.
        int textTopPadding = (mIndexBarHeight - bounds.height()) / 2;
        int iy = clipRect.top +  textTopPadding + bounds.height() + iOffset;
        
        mIndexbarBackgroundDrawable.setBounds(clipRect.left, clipRect.top + iOffset, clipRect.right, clipRect.top + mIndexBarHeight + iOffset);
        mIndexbarBackgroundDrawable.draw(canvas);
        
        // The x position is mIndexBarPaddingLeft itself and is not added to clipRect.left.
        canvas.drawText(szStr, 0, 1, mIndexBarPaddingLeft, iy, mPaintIndexBar);
        canvas.restore();
    }
    
        
    /**
     * Carves a right-aligned strip out of rect: for example right 1080, right padding 10 and width
     * 40 give a strip from 1030 to 1070, reduced by the top and bottom paddings. The overlay is
     * drawn after restore with the full rect, so it is not clipped to the strip.
     */
    public void drawHelper(Canvas canvas, Rect rect, boolean bFastScrollOn)
    {
        Rect irect = new Rect(rect);

        canvas.save();
        irect.top += mScrollerBGPaddingTop;        //with padding
        irect.bottom -= mScrollerBGPaddingBottom;
        irect.right -= mScrollerBGPaddingRight;
        irect.left = irect.right - mIndexScrollerViewWidth;
        
        // Keeps characters and background from painting outside the strip.
        canvas.clipRect(irect, Region.Op.INTERSECT);        //clipping

        //draw index in main clipping rect
        drawIndexScroller(canvas, irect);
        canvas.restore();
        
        if ( bFastScrollOn)
        {
            Rect irect2 = new Rect(rect);
            drawScrollerOverlayPopup(canvas, irect2);
        }

    }
    
    /**
     * Shows firstKey only while a touch is active and the gesture began near the right edge: with
     * right 1080 and fastScrollWitdh 20 the threshold is 1080 - 56 = 1024, so a start x of 1050
     * qualifies. mPushedYPos is 0 when no touch is active.
     */
    public void drawFastscrollOverlayPopup(Canvas canvas, Rect scrollRect, int fastScrollWitdh, char firstKey)
    {
        Rect irect2 = new Rect(scrollRect); 

        if ( mPushedYPos > 0 && scrollRect.right - (fastScrollWitdh * 2.8) < mPushedStartXPos)
        {
            RectF rc = new RectF();
            
            // The box is centered on half the rect's width and height, measured from the canvas
            // origin rather than from rect.left and rect.top.
            rc.left = (irect2.width() / 2) - (mOverlayWidth / 2);
            rc.right = (irect2.width() / 2) + (mOverlayWidth / 2);
            rc.top = (irect2.height() / 2) - (mOverlayHeight / 2);
            rc.bottom = (irect2.height() / 2) + (mOverlayHeight / 2);
            
            if ( mOverlayDrawable != null )
            {
                mOverlayDrawable.setBounds((int) rc.left, (int) rc.top, (int) rc.right, (int) rc.bottom);
                mOverlayDrawable.draw(canvas);
            }
            
            Rect bounds = new Rect();
            mOverlayPaint.getTextBounds("" + firstKey , 0, 1, bounds);
             
             // The paint is center-aligned, so x is the box middle; the y adds half the glyph
             // height and subtracts its descent to center the glyph vertically.
             canvas.drawText("" + firstKey, rc.left + rc.width() / 2.0f, 
                     rc.top + rc.height() / 2.0f + bounds.height() / 2 - bounds.bottom, mOverlayPaint);
        }
    }
        
    // draw overlay of index scroller
    void drawScrollerOverlayPopup(Canvas canvas, Rect rect)
    {
        // Drawn only while the strip is shown and a character is selected, which also keeps the
        // array index valid.
        if( mIsScrollerShown && mScrollerSelectedIndex >= 0 )
        {
            RectF rc = new RectF();
            
            rc.left = (rect.width() / 2) - (mOverlayWidth / 2);
            rc.right = (rect.width() / 2) + (mOverlayWidth / 2);
            rc.top = (rect.height() / 2) - (mOverlayHeight / 2);
            rc.bottom = (rect.height() / 2) + (mOverlayHeight / 2);
            
            if ( mOverlayDrawable != null )
            {
                mOverlayDrawable.setBounds((int) rc.left, (int) rc.top, (int) rc.right, (int) rc.bottom);
                mOverlayDrawable.draw(canvas);
            }
            
            Rect bounds = new Rect();
            mOverlayPaint.getTextBounds("" + mIndexCharacters[mScrollerSelectedIndex] , 0, 1, bounds);

             canvas.drawText("" + mIndexCharacters[mScrollerSelectedIndex], rc.left + rc.width() / 2.0f, 
                   rc.top + rc.height() / 2.0f + bounds.height() / 2 - bounds.bottom, mOverlayPaint);
        }

    }
    
    /**
     * Recomputes layout on every draw. Both operands of the division are ints, so it truncates: a
     * 500 px clip with 26 characters gives 19, raised to a minimum of, say, 24, so the column is
     * 624 px high and mMaxScrollHeight becomes 124.
     */
    public void drawIndexScroller( Canvas canvas, Rect rect)
    {
        if( mIsScrollerShown && mIndexCharabersCount > 0)
        {
            //draw background of index scroller
            drawIndexScrollerBackground(canvas, rect);

            Rect clipRect = new Rect(rect.left, rect.top + mScrollerCharAreaPaddingTop, rect.right, rect.bottom - mScrollerCharAreaPaddingBottom);
            
            int rHeight = clipRect.bottom - clipRect.top;
            
            mIndexScrollerItemHeight = rHeight / mIndexCharabersCount;
            mIndexScrollerItemHeight = Math.max(mIndexScrollerItemHeight, mIndexScrollerItemMinHeight);
            mIndexScrollerViewHeight = (int) (mIndexCharabersCount * mIndexScrollerItemHeight);     
            
            mMaxScrollHeight = mIndexScrollerViewHeight - (clipRect.bottom - clipRect.top);
            if ( mMaxScrollHeight < 0 ) {
                mMaxScrollHeight = 0;
            }
            
            // Saved for dispatchTouchEvent and getIndexAtPosition, which use it as the hit area.
            mScrollerRect.set(clipRect);
            
            canvas.save();
            canvas.clipRect(clipRect);
            
            //draw index character on it
            drawIndexScrollerCharacters( canvas, clipRect, mScrolledYPos);
            canvas.restore();
        }
    }

    /**
     * The background covers the whole strip, including the character-area paddings.
     */
    protected void drawIndexScrollerBackground( Canvas canvas, Rect rect )
    {    
        mIndexScrollerBackgroundDrawable.setBounds(rect);
        canvas.save();
        mIndexScrollerBackgroundDrawable.draw(canvas);
        canvas.restore();
    }

    protected void debugBackground( Canvas canvas, Rect rect )
    {
        mIndexbarBackgroundDrawable.setBounds(rect);
        canvas.save();
        mIndexbarBackgroundDrawable.draw(canvas);
        canvas.restore();
    }
    
    /**
     * Reads index 0, so it relies on the caller's check that at least one character exists. The
     * first character's bounds set the baseline offset: item height 24 and text height 16 give 24
     * - 4 = 20 px below the clip top.
     */
    protected void drawIndexScrollerCharacters( Canvas canvas, Rect rect, int iScrollY)
    {
        Rect textBound = new Rect();
        Rect selectedTextBound = new Rect();

        float x = rect.left;
        float y = rect.top;
        float bottomBoundery = rect.bottom;     // draw to!!
        
        float w = rect.right - rect.left;     // width of character bg
        
        int iIndex;
        
        iIndex =0;
        mIndexScollerTextPaint.getTextBounds("" + mIndexCharacters[iIndex], 0, 1, textBound);        
        mIndexScollerSelectedTextPaint.getTextBounds("" + mIndexCharacters[iIndex], 0, 1, selectedTextBound);        
        
        mScrollerCharAreaStartOffset = mIndexScrollerItemHeight - ( ( mIndexScrollerItemHeight - textBound.height()) / 2);
        
        float ratio = (float) 0.9;
        // Half the scaled size difference between the selected and normal glyph, used to nudge the
        // larger selected glyph.
        int widthXOffset = Math.round( (selectedTextBound.width()*ratio - textBound.width()*ratio) / 2 );
        int heightYOffset = Math.round( (selectedTextBound.height()*ratio - textBound.height()*ratio) / 2 );
        
        float fReCalY = y + mScrollerCharAreaStartOffset - iScrollY;
        
        int iLength = mIndexCharabersCount;
        
        // Reapplied on every draw; setColor also replaces the alpha that awakenScrollBars and
        // hideScrollBars set on this paint, so visibility rests on mIsScrollerShown instead.
        mIndexScollerTextPaint.setTextSize(mIndexScrollerCharFontSize);    // if size needs change...
        mIndexScollerTextPaint.setColor(mResources.getColor(R.color.list_indexscroller_text_color_normal));
        
        // Stops once a baseline passes the bottom of the area; characters scrolled above the top
        // are still drawn but cut off by the clip.
        for( iIndex = 0; iIndex < iLength && fReCalY < bottomBoundery; iIndex++, fReCalY += mIndexScrollerItemHeight )
        {
            float newy = fReCalY;
            float newx = x + (w - mIndexCharactersWidth[iIndex]) / 2;
            
            // The selected character is moved down by widthXOffset and left by heightYOffset
            // before being drawn with the bold paint.
            if ( iIndex == mScrollerSelectedIndex ) {
                newy += widthXOffset;
                newx -= heightYOffset;
            }
            canvas.drawText(mIndexCharacters, iIndex, 1, newx, newy, ((iIndex == mScrollerSelectedIndex) ? mIndexScollerSelectedTextPaint : mIndexScollerTextPaint));
        }        
    }

    
    
    public void setAttachView(AbsListView v, PageInfoType info)
    {
        mAttachView = v;
        mPageInfo = info;
    }
    
    /**
     * Returns true when the event was consumed. It acts only while the strip is shown, and either
     * when a gesture is already captured or on a DOWN inside mScrollerRect; the three-argument
     * isInScroller is false for every other action, so a gesture that starts elsewhere is never
     * taken over.
     */
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        boolean bResult = false;
        float x = event.getX();
        float y = event.getY();
        int touchAction = event.getAction();
        
        if( getStatus() && (isTouchDowned() || isInScroller(event.getAction(), (int)x, (int)y)) )
        {
            switch(touchAction)
            {
            case MotionEvent.ACTION_DOWN:
            {
                mIsTouched = true;
                // Cleared for the drag and set again on UP and on other actions, so the pager flag
                // is restored whichever way the gesture ends.
                ScrollLockViewPager.mViewPagerScrollFix = false;
                
                // Only the vertical band is checked here; the DOWN already passed the full
                // rectangle test.
                if( isInScroller(touchAction, y) )
                {
                    if( getIndexAtPosition(x, y) )
                    {
                        if ( mAttachView != null )
                            mAttachView.postInvalidate();     // redraw include index selected
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // scroller control part
                mScrolledYPos += (int) (y - mPushedYPos) * mScrollStep;
                
                if ( mScrolledYPos < 0 ) {
                    mScrolledYPos = 0;
                }
                if ( mScrolledYPos > mMaxScrollHeight ) {
                    mScrolledYPos = mMaxScrollHeight;
                }
                
                // Uses the vertical band only, so dragging sideways off the strip still changes
                // the selection.
                if( isInScroller(touchAction, y) )
                {
                    getIndexAtPosition(x, y);     // updates the selected index and notifies the listener
                }
                
                if ( mAttachView != null )
                    mAttachView.postInvalidateDelayed(100);     // redraw include index selected
                
                break;
            }            
            case MotionEvent.ACTION_UP:
            {
                mIsTouched = false;

                // scroller control part
                mScrolledYPos += (int) (y - mPushedYPos) * mScrollStep;
                if ( mScrolledYPos < 0 ) {
                    mScrolledYPos = 0;
                }
                if ( mScrolledYPos > mMaxScrollHeight ) {
                    mScrolledYPos = mMaxScrollHeight;
                }
                
                if( isInScroller(touchAction, y) )
                {
                    getIndexAtPosition(x, y);     // updates the selected index and notifies the listener
                }
                
                // Cleared after the last notification so the popup disappears once the finger
                // lifts.
                mScrollerSelectedIndex = -1;
                if ( mAttachView != null )
                    mAttachView.postInvalidate();     // redraw include index selected

                // Starts the countdown to hide the strip when auto-hide is on.
                startHideAni();
                ScrollLockViewPager.mViewPagerScrollFix = true;
                
                break;
            }
            // Any other action code, such as ACTION_CANCEL, ends the capture without a final
            // selection and without scheduling a hide.
            default:
                mIsTouched = false;
                mScrollerSelectedIndex = -1;
                if ( mAttachView!= null )
                    mAttachView.postInvalidate();     // redraw include index selected
                ScrollLockViewPager.mViewPagerScrollFix = true;
            break;
            }
            
            bResult = true;
        }

        // This bookkeeping runs for every event, consumed or not, so drawFastscrollOverlayPopup
        // sees touches anywhere on the list.
        if( touchAction == MotionEvent.ACTION_DOWN)
        {
            mPushedStartXPos = x;        //record x position of mouse
            mPushedXPos = x;
            mPushedYPos = y;
        } 
        else if( touchAction == MotionEvent.ACTION_MOVE)
        {
            mPushedXPos = x;
            mPushedYPos = y;
        }
        else if( touchAction == MotionEvent.ACTION_UP)
        {
            mPushedStartXPos =0;
            mPushedXPos = 0;
            mPushedYPos = 0;
        }
        else
        {
            // Other actions clear the current position but keep the gesture's start x.
            mPushedXPos = 0;
            mPushedYPos = 0;
        }
        
        
        return bResult;

    }
    
    boolean getStatus()
    {
        return mIsScrollerShown;
    }
    
    /**
     * Maps y to a slot: with mScrollerRect.top 100, padding 10, scroll 0, start offset 20 and item
     * height 24, y = 170 gives 60, 60 / 24 = 2.5, which rounds to 3. The listener fires and true
     * is returned only when that index is in range and differs from the current selection.
     */
    protected boolean getIndexAtPosition(float x, float y)
    {
        float fReCalY = y - mScrollerRect.top + mScrollerCharAreaPaddingTop + mScrolledYPos - mScrollerCharAreaStartOffset;
        
        boolean bChanged = false;
        
        int iLength = mIndexCharabersCount;
        int iFindIndex = Math.round(fReCalY/mIndexScrollerItemHeight);
        
        if( iFindIndex >= 0 && iFindIndex < iLength && mScrollerSelectedIndex != iFindIndex )     // if selected index changed!!
        {
            mScrollerSelectedIndex = iFindIndex;
            bChanged = true;
            
            // call listener
            if( mIndexChangedListener != null )
            {
                mIndexChangedListener.onIndexChanged(mAttachView, iFindIndex, mIndexCharacters[iFindIndex], null/*attach info*/);
            }
        }
        
        return bChanged;
        
    }

    /**
     * Both paints are anti-aliased; only the selected one is bold and forced to full alpha.
     */
    private Paint getIndexScrollerPaint(boolean selected)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if( selected )
        {
            paint.setColor(mResources.getColor(R.color.list_indexscroller_text_color_normal_selected));
            paint.setTextSize(mIndexScrollerCharSelectedFontSize);
            paint.setFakeBoldText(true);
            paint.setAlpha(255);
        }
        else
        {
            paint.setColor(mResources.getColor(R.color.list_indexscroller_text_color_normal));
            paint.setTextSize(mIndexScrollerCharFontSize);
        }
        
        return paint;
    }
    private Paint getIndexBarPaint()
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(mResources.getColor(R.color.listview_indexed_seperator_text_color));
        paint.setTextSize(mResources.getDimensionPixelSize(R.dimen.ListviewSeperatorTextSize));
        paint.setAlpha(255);
        
        return paint;
    }

    /**
     * Center alignment makes the x passed to drawText the horizontal middle of the text.
     */
    private Paint getFastScrollIndexOverlayPaint(int fontsize)
    {
        Paint paint = new Paint();
    
        paint.setTextSize(fontsize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFFFFFFFF);
        
        paint.setTextAlign(Paint.Align.CENTER);
        
        return paint;
    }
    
    public void setIndexedChangeListener(IndexChangedListener listener )
    {
        mIndexChangedListener = listener;
    }
    
    /**
     * Read by HideIndexbar and by dispatchTouchEvent to keep a gesture captured.
     */
    public boolean isTouchDowned()
    {
        return mIsTouched;     // true - if mouse is pushed on, so default is false
    }
    
    /**
     * Ignores the action and x; both edges are excluded by the strict comparisons.
     */
    public boolean isInScroller(int iMotionEventAction, float y)
    {
        return ( mScrollerRect.top < (int)y && (int)y < mScrollerRect.bottom); 
    }
    
    /**
     * Returns true only for a DOWN inside the full rectangle, so only a gesture that starts on the
     * strip is captured.
     */
    public boolean isInScroller(int iMotionEventAction, int x, int y)
    {
        return ( iMotionEventAction == MotionEvent.ACTION_DOWN ? mScrollerRect.contains(x, y) : false);
    }
    
    /**
     * Removing before posting restarts the countdown, so the strip hides INDEX_SCROLLER_SHOW_DELAY
     * after the most recent call. Does nothing when auto-hide is off.
     */
    private void startHideAni()
    {
        if(mAutoHide == true)
        {
            final int delay = INDEX_SCROLLER_SHOW_DELAY;
            mHandler.removeCallbacks(mHideIndexbarRunnable);     // for reset time waiting
            mHandler.postDelayed(mHideIndexbarRunnable, delay);
        }
    }

    /**
     * Runs on the Handler's thread; if the strip is still held it returns without rescheduling,
     * and the later UP schedules a new hide.
     */
    public class HideIndexbar implements Runnable 
    {
        public void run() 
        {
            if(!isTouchDowned())
            {
                hideScrollBars();
            }
        } 
    }

    /**
     * Makes the strip visible and starts the auto-hide countdown. It calls invalidate directly, so
     * it needs a non-null attach view and the view's UI thread.
     */
    public void awakenScrollBars() 
    { 
        mIndexScrollerBackgroundDrawable.setAlpha(255); 
        mIndexScollerTextPaint.setAlpha(255);
        mIsScrollerShown = true;

        startHideAni();
        
        mAttachView.invalidate(); 
    } 
    
    /**
     * Clears the shown flag, which stops drawing and touch handling, then redraws the attached
     * view.
     */
    public void hideScrollBars() 
    { 
        mIndexScrollerBackgroundDrawable.setAlpha(0); 
        mIndexScollerTextPaint.setAlpha(0);
        mIsScrollerShown = false;

        mAttachView.invalidate(); 
    } 
}
