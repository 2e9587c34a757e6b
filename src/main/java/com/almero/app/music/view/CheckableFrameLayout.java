/*
 * A FrameLayout that keeps three separate flags (checked, partially checked and expanded) and
 * publishes each one as a drawable state, so selectors on it or its children can draw them. Only a
 * change to the checked flag notifies the listener.
 */
package com.almero.app.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.almero.app.music.R;

/**
 * Checkable FrameLayout such as CheckBox.
 * 
 * {@link android.widget.RadioButton}
 * {@link android.widget.CheckBox}
 * {@link android.widget.ToggleButton}
 * {@link android.widget.CheckedTextView}
 */
public class CheckableFrameLayout extends FrameLayout implements ExtendedCheckable {

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
    private static final int[] PARTIAL_CHECKED_STATE_SET = { R.attr.state_partial_checked };
    private static final int[] EXPANDED_STATE_SET = { R.attr.state_expanded };

    private boolean mChecked;
    private boolean mPartialChecked;
    private boolean mExpanded;

    private ExtendedCheckable.OnCheckedChangeListener mOnCheckedChangeListener;

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Counts one extra state slot for each flag that is set. For example, checked plus
        // expanded asks the parent for extraSpace + 2 free slots, which gives mergeDrawableStates
        // room to append those two states.
        int nStateSetIndex = 0;
        nStateSetIndex += isChecked() ? 1 : 0;
        nStateSetIndex += mPartialChecked ? 1 : 0;
        nStateSetIndex += mExpanded ? 1 : 0;

        final int[] drawableState = super.onCreateDrawableState(extraSpace + nStateSetIndex);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        if (mPartialChecked) {
            mergeDrawableStates(drawableState, PARTIAL_CHECKED_STATE_SET);
        }
        if (mExpanded) {
            mergeDrawableStates(drawableState, EXPANDED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The equality guard means a repeated call with the same value neither redraws nor fires
        // the listener.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();

            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    @Override
    public void setOnCheckedChangeListener(ExtendedCheckable.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public void setPartialChecked(boolean checked) {
        // Unlike setChecked, this has no equality guard and calls no listener, so every call
        // refreshes the drawable state.
        mPartialChecked = checked;
        refreshDrawableState();
    }

    @Override
    public boolean getPartialChecked() {
        return mPartialChecked;
    }

    /**
     * The expanded flag only affects drawables; no listener is told about it.
     */
    public void setExpanded(boolean expanded) {
        if (mExpanded != expanded) {
            mExpanded = expanded;
            refreshDrawableState();
        }
    }

    public boolean getExpanded() {
        return mExpanded;
    }

}
