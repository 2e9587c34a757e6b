package com.almero.app.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.almero.app.music.R;

/**
 * The row and group checkbox of the edit lists: a CheckBox with a partial-checked state (a group
 * whose children are only partly selected) and the ExtendedCheckable listener.
 */
public class PartialCheckBox extends CheckBox implements ExtendedCheckable {

    private static final int[] PARTIAL_CHECKED_STATE_SET = { R.attr.state_partial_checked };

    private boolean mPartialChecked;
    private ExtendedCheckable.OnCheckedChangeListener mOnCheckedChangeListener;

    public PartialCheckBox(Context context) {
        super(context);
    }

    public PartialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mPartialChecked) {
            mergeDrawableStates(drawableState, PARTIAL_CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // The listener fires only on an actual change, after the new state is drawn.
        boolean changed = isChecked() != checked;
        super.setChecked(checked);
        if (changed && mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void setOnCheckedChangeListener(ExtendedCheckable.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public void setPartialChecked(boolean checked) {
        mPartialChecked = checked;
        refreshDrawableState();
    }

    @Override
    public boolean getPartialChecked() {
        return mPartialChecked;
    }
}
