package com.almero.app.music.list.component.view;

import android.widget.Checkable;

/**
 * Adds a partial-checked flag, set and read separately from the Checkable state, and a listener
 * that receives this interface instead of a CompoundButton.
 */
public interface IMusicCheckable extends Checkable{
	/**
     * Interface definition for a callback to be invoked when the checked
     * state changed.
     */
    public interface OnCheckedChangeListener {
        /**
         * Called when the checked state has changed.
         * 
         * @param buttonView The button view whose state has changed.
         * @param isChecked  The new checked state of buttonView.
         */
        void onCheckedChanged(IMusicCheckable buttonView, boolean isChecked);
    }
    
    public void setPartialChecked(boolean partialchecked);
    public boolean getPartialChecked();
    public void setOnCheckedChangeListener(OnCheckedChangeListener ll); 
}
