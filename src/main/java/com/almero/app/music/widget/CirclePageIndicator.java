/*
 * Draws one outlined circle for each adapter page of the bound ViewPager, evenly spaced and
 * centred, plus a filled circle at the current position. It registers itself as the pager's
 * page-change listener and moves the fill from scroll callbacks or from selection callbacks,
 * depending on mSnap. It passes every callback on to the optional outer listener. setViewPager
 * must run before setCurrentItem, which uses the pager.
 */
package com.almero.app.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of the bound ViewPager, with the current page's circle filled.
 * With snap on, the fill jumps when a page is selected; otherwise it follows the scroll.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius in pixels; it also sets the spacing (three radii between centres) and the measured
	 * height.
	 */
	private float mRadius;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * The fraction of the way from mCurrentPage toward the next page; it is drawn only when snap
	 * is off.
	 */
	private float mPageOffset;
	private boolean mSnap;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = WidgetUtils.getPixel(context, 3);
		mPaintPage.setStyle(Paint.Style.STROKE);
		mPaintPage.setStrokeWidth(WidgetUtils.getPixel(context, 1));
		mPaintPage.setColor(0xFF9F9F9F);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFFFFFFFF);
	}

	public void setSnap(boolean snap) {
		mSnap = snap;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager returns early, so this view is not added as a listener twice.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	private int getPageCount() {
		return (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float gap = mRadius * 3;
		// Centres the row: with 5 pages and radius 3 the gap is 9 and the centres span 36 px, so
		// on a 100 px wide view the first centre sits at x = 32.
		float left = (getWidth() - gap * (count - 1)) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * gap, cy, mRadius, mPaintPage);
		}
		// With snap off the fill slides between centres; for example, page 1 at offset 0.5 is
		// drawn at left + 1.5 gaps.
		float fill = mSnap ? mCurrentPage : mCurrentPage + mPageOffset;
		canvas.drawCircle(left + fill * gap, cy, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is the diameter plus the vertical padding and one extra pixel; the width
		// follows the parent's measure spec.
		int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Only scrolling moves the fill when snap is off; when snap is on, onPageSelected moves it
		// instead.
		if (!mSnap) {
			mCurrentPage = position;
			mPageOffset = positionOffset;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mSnap) {
			mCurrentPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
