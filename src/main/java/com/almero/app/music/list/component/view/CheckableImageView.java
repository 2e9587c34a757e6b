package com.almero.app.music.list.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.almero.app.music.R;

/**
 * The icon of a list row that shows checked and partial-checked drawable states; tapping it in a
 * row selects the row.
 */
public class CheckableImageView extends ImageView implements IMusicCheckable {

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
    private static final int[] PARTIAL_CHECKED_STATE_SET = { R.attr.state_partial_checked };
    private IMusicCheckable.OnCheckedChangeListener mOnCheckedChangeListener;

    private boolean mChecked;
    private boolean mPartialChecked;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace +
                (isChecked() ? 1 : 0) + (mPartialChecked ? 1 : 0));
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        if (mPartialChecked) {
            mergeDrawableStates(drawableState, PARTIAL_CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public void toggle() {
        setChecked(!mChecked);
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Same as setChecked, without calling the listener.
     */
    public void setCheckedWithoutCallback(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();

            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    public void setOnCheckedChangeListener(IMusicCheckable.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void setPartialChecked(boolean checked) {
        mPartialChecked = checked;
        refreshDrawableState();
    }

    public boolean getPartialChecked() {
        return mPartialChecked;
    }
}
