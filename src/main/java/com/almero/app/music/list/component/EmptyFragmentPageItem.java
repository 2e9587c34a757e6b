/*
 * Holds three int IDs, for main text, sub text and icon, set by the constructor and read through
 * public fields.
 */
package com.almero.app.music.list.component;

public class EmptyFragmentPageItem {

    public EmptyFragmentPageItem(int IDMainText, int IDSubText, int IDIcon) {
        mMainText = IDMainText;
        mSubText  = IDSubText;
        mIcon     = IDIcon;
    }
    public int mMainText;
    public int mSubText;
    public int mIcon;
}
