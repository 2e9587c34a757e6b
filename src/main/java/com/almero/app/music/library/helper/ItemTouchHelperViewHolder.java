/*
 * Callbacks a list row gets when it is picked up and released.
 */
package com.almero.app.music.library.helper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
