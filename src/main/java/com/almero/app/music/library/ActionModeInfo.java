/*
 * Tracks whether a multi-select mode is on and which list positions are checked, keyed by position
 * in a SparseBooleanArray where absent keys read as false.
 */
package com.almero.app.music.library;

import android.util.SparseBooleanArray;

public class ActionModeInfo {
    boolean mActivated = false;
    SparseBooleanArray mCheckedItems = new SparseBooleanArray();
    
    public void setActivated(boolean v) {
        mActivated = v;
        // Turning the mode off drops all check marks.
        if(!mActivated) {
            mCheckedItems.clear();
        }
    }

    public boolean isActivated() {
        return mActivated;
    }

    public void clear() {
        mCheckedItems.clear();
    }
    
    public void moveItem(int from_position, int to_position) {
        if(mActivated) {
            // Swaps the two positions' states, and only while the mode is active; moving a checked
            // 2 onto an unchecked 4 leaves 4 checked and 2 unchecked.
            boolean tmp_checked = mCheckedItems.get(from_position); 
            mCheckedItems.put(from_position ,mCheckedItems.get(to_position));
            mCheckedItems.put(to_position, tmp_checked);
        }
    }

    public int getSelectedCount() {
        int key;
        int count =0;
        int size = mCheckedItems.size();
        for (int i=0; i < size; i++) {
            key = mCheckedItems.keyAt(i);
            // Unchecking stores false rather than removing the key, so only true entries are
            // counted.
            if(mCheckedItems.get(key))
                count++;
        }
        return count;
    }

    public boolean isChecked(int position) {
        return mCheckedItems.get(position);
    }

    public void checkItem(int position, boolean checked) {
        mCheckedItems.put(position, checked);
    }
    
    
}
