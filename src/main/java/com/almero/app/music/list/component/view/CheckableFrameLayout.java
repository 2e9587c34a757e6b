/*
 * List-row FrameLayout that exposes checked, partially checked and expanded flags as drawable
 * states, so state-list drawables can react to them. setChecked notifies a registered listener,
 * while setCheckedWithoutCallback changes only the look. As a SelectionBoundsAdjuster, it moves
 * the left edge of the list selector past the album art, choosing the width from the row's view id
 * and tags.
 */
package com.almero.app.music.list.component.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.almero.app.music.R;
import com.almero.app.music.list.adapter.helper.AdapterHolder;

public class CheckableFrameLayout extends FrameLayout implements IMusicCheckable, AbsListView.SelectionBoundsAdjuster{
	
	/**
	 * State arrays merged in onCreateDrawableState; state_partial_checked and state_expanded are
	 * app-defined attributes.
	 */
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private static final int[] PARTIAL_CHECKED_STATE_SET = { R.attr.state_partial_checked };
	private static final int[] EXPANDED_STATE_SET = {R.attr.state_expanded};
    private IMusicCheckable.OnCheckedChangeListener mOnCheckedChangeListener;
    
    private boolean mChecked;
    private boolean mPartialChecked;
    private boolean mExpanded;
    
    /**
     * Pixel sizes read once from dimension resources in the constructor and added to the
     * selector's left edge.
     */
    int mExpandableLeftPadding;
    int mNormalAlbumartWidth;
    int mArtistAlbumartWidth;
    
    public CheckableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        Resources r = getResources();
        mExpandableLeftPadding  = r.getDimensionPixelSize(R.dimen.ExpandableListViewSubListLeftPadding);
        mNormalAlbumartWidth    = r.getDimensionPixelSize(R.dimen.ListViewAlbumartWidth);
        mArtistAlbumartWidth    = r.getDimensionPixelSize(R.dimen.ListViewArtistAlbumartWidth);
	}
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot per active state because mergeDrawableStates writes into the
        // array's spare space. For example, with checked and expanded both true this asks for
        // extraSpace + 2.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 
        		(isChecked() ? 1:0) + (mPartialChecked ? 1 : 0) + (mExpanded?1:0));
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        if (mPartialChecked) {
            mergeDrawableStates(drawableState, PARTIAL_CHECKED_STATE_SET);
        }
        if (mExpanded){
        	mergeDrawableStates(drawableState, EXPANDED_STATE_SET);
        }
        return drawableState;
    }
    
    /**
    *
    * @see #setChecked(boolean)
    */
   public void toggle() {
       // Goes through setChecked, so a registered listener is told.
       setChecked(!mChecked);
   }

   /**
    *
    * @return The current checked state of the view
    */
   public boolean isChecked() {
       return mChecked;
   }
   
   /**
    * For updating the row from stored data without triggering onCheckedChanged; does nothing when
    * the state already matches.
    */
   public void setCheckedWithoutCallback(boolean checked){
	   if(mChecked != checked){
		   mChecked = checked;
		   refreshDrawableState();
	   }
   }
   
   
   /**
    * <p>Changes the checked state of this view.</p>
    *
    * @param checked true to check the view, false to uncheck it
    */
   public void setChecked(boolean checked) {
       if (mChecked != checked) {
           mChecked = checked;
           refreshDrawableState();
           
           if (mOnCheckedChangeListener != null) {
        	   mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
           }
       }
   }
   /**
    * Register a callback to be invoked when the checked state of this view
    * changes.
    *
    * @param listener the callback to call on checked state change
    */
   public void setOnCheckedChangeListener(IMusicCheckable.OnCheckedChangeListener listener) {
       mOnCheckedChangeListener = listener;
   }
   
   /**
    * Unlike setChecked and setExpanded, this refreshes the drawable state even when the value is
    * unchanged.
    */
   public void setPartialChecked (boolean checked) {
	   mPartialChecked = checked;
	   refreshDrawableState();
   }
   
   public boolean getPartialChecked() {
	   return mPartialChecked;
   }
   
   public void setExpanded (boolean expanded) {
	   if(mExpanded != expanded){
		   mExpanded = expanded;
		   refreshDrawableState();
	   }
   }
   
   public boolean getExpanded() {
	   return mExpanded;
   }

	@Override
	public void adjustListItemSelectionBounds(Rect rect) {
		long id = this.getId();
		if(id == R.id.singer_item_frame){ 		        // Artist
			rect.left += mArtistAlbumartWidth;
		}else if(id == R.id.main_item_frame
				|| id == R.id.sub_item_frame
				|| id == R.id.music_bell_item_frame
				|| id == R.id.folder_item_frame
				|| id == R.id.podcast_item_frame
				|| id == R.id.podcast_refresh_frame ){	// Album
			rect.left += mNormalAlbumartWidth;
		}else if(id == R.id.now_playing_item_layout
				){
			// Now-playing rows shift only when the view-holder tag exists and its main icon is
			// visible; otherwise the edge stays put.
			AdapterHolder.AdapterViewHolder holder = (AdapterHolder.AdapterViewHolder)getTag( R.id.tag_id_adapter_view_holder );
			if(null != holder ){
				if( holder.mMainIcon.getVisibility() == View.VISIBLE )
					rect.left += mNormalAlbumartWidth;
				else
					rect.left += 0;
			}
		}

        // Added after the id-based shift, so the two add up: an artist row shown as an expandable
        // child moves by mArtistAlbumartWidth + mExpandableLeftPadding. The tag must be a Boolean
        // or absent, or the cast fails.
        Boolean expandable_child = (Boolean) getTag(R.id.tag_id_adapter_expandable_child);
        if (expandable_child != null && expandable_child.booleanValue()) {
        	rect.left += mExpandableLeftPadding;
        }
	}

}
