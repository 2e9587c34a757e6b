/*
 * Plain holder types whose public fields keep references to a row's or cell's child views. This
 * lets adapters reach those views from a view tag instead of searching the layout on each bind.
 * Neither type has any behavior of its own. GridAdapterViewHolder is filled by
 * AdapterGridBindHelper.newView and updated in bindView.
 */
package com.almero.app.music.list.adapter.helper;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.component.view.AnimImageView;
import com.almero.app.music.list.component.view.CheckableFrameLayout;
import com.almero.app.music.list.component.view.CheckableImageView;
import com.almero.app.music.list.component.view.IMusicCheckable;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;

/**
 * A container for the two holder types only; it is never instantiated itself.
 */
public class AdapterHolder {
    public static class AdapterViewHolder {
        //common 
        public IAdapterCommon.AdapterBindType  mBindViewType;
        public DefListCommon.CategoryType     mCategory;

        public ImageView        mArrangeNob;
        public CheckableImageView mMainIcon;
     public TextView  mMainText;
     public TextView  mSubText;
     
     //db bind custum
     public LinearLayout mNowplayingTextLayout;
     public AnimImageView mPlayingIcon;
     
     public View             mArtistMainIcon; // 상위 icon container 
     public ImageView        mArtistMainIconChecked; // bind icon image
     public FrameLayout      mArtistMainIconLayer; // bind icon image 의 frame container
     
     public View           mExpandLayer;
     public ImageView           mExpand;
     
     public ImageView           mNewAddedIcon;
     public ImageView           mMultiAlbumarts;
     
        public IMusicCheckable  mCheckable;
    }
        
    /**
     * Which fields are set depends on category. mRootView is set only for albums, and
     * mMultiAlbumarts only for the group categories.
     */
    public static class GridAdapterViewHolder {
        /**
         * Rewritten on every bind with the cursor row the cell shows.
         */
        public int             mCursorPosition;
        public  DefListCommon.CategoryType mCategory;
     /**
      * The id read from the row's "_id" column on each bind.
      */
     public long            mGroupID;
    
     public View mRootView;
     public CheckableImageView mMainIcon;
     public ImageView mMultiAlbumarts;
     public CheckableImageView mCheckButton;
     public TextView mMainText;
     public TextView mSubText;
     public LinearLayout mTextLayout;
     public CheckableFrameLayout mSelectTargetView;
     
     /**
      * Set only when the cell's root view implements IMusicCheckable; otherwise null.
      */
     public IMusicCheckable  mCheckable;
    }
}
