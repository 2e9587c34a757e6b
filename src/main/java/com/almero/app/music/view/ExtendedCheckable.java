package com.almero.app.music.view;

import android.widget.Checkable;

/**
 * Adds a partial-checked flag, kept apart from the plain checked state, and a checked-change
 * listener to Checkable.
 */
public interface ExtendedCheckable extends Checkable {

    boolean getPartialChecked();

    void setPartialChecked(boolean chk);
    
    void setOnCheckedChangeListener (OnCheckedChangeListener onCheckedChangeListener);

    interface OnCheckedChangeListener {
        /**
         * Called when the checked state of a checkable view has changed.
         * 
         * @param checkedView The view whose state has changed.
         * @param isChecked The new checked state of the view.
         */
        void onCheckedChanged(ExtendedCheckable checkedView, boolean isChecked);
    }

}
