/*
 * LinearLayout counterpart of the checkable list row, carrying checked and partially checked
 * drawable states but no expanded state. It notifies a listener only through setChecked. It shifts
 * the list selector's left edge past the album art chosen by view id, plus extra padding for
 * expandable children.
 */
package com.almero.app.music.list.component.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.almero.app.music.R;
import com.almero.app.music.list.adapter.helper.AdapterHolder;

public class CheckableLinearLayout extends LinearLayout implements IMusicCheckable, AbsListView.SelectionBoundsAdjuster{
	
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private static final int[] PARTIAL_CHECKED_STATE_SET = { R.attr.state_partial_checked };
    private IMusicCheckable.OnCheckedChangeListener mOnCheckedChangeListener;
    
    private boolean mChecked;
    private boolean mPartialChecked;
    
    /**
     * Pixel widths read once in the constructor from dimension resources.
     */
    int mExpandableLeftPadding;
    int mNormalAlbumartWidth;
    int mArtistAlbumartWidth;
    
    public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        Resources r = getResources();
        mExpandableLeftPadding  = r.getDimensionPixelSize(R.dimen.ExpandableListViewSubListLeftPadding);
        mNormalAlbumartWidth    = r.getDimensionPixelSize(R.dimen.ListViewAlbumartWidth);
        mArtistAlbumartWidth    = r.getDimensionPixelSize(R.dimen.ListViewArtistAlbumartWidth);
	}
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for each state to be merged; with both flags set, this is
        // extraSpace + 2. Too few slots would leave mergeDrawableStates without room in the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 
        		(isChecked() ?  1:0) + (mPartialChecked? 1:0));
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        if (mPartialChecked) {
            mergeDrawableStates(drawableState, PARTIAL_CHECKED_STATE_SET);
        }
        return drawableState;
    }
    
    /**
    *
    * @see #setChecked(boolean)
    */
   public void toggle() {
       // Uses setChecked, so a registered listener is told of the change.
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
    * Changes state and appearance without calling the listener, and does nothing when the value
    * already matches.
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
       // The equality check means the listener fires only on a real change, never for a repeat of
       // the same value.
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
    * Refreshes even if the flag did not change.
    */
   public void setPartialChecked (boolean checked) {
	   mPartialChecked = checked;
	   refreshDrawableState();
   }
   
   public boolean getPartialChecked() {
	   return mPartialChecked;
   }

	@Override
	public void adjustListItemSelectionBounds(Rect rect) {
		long id = this.getId();
		// Artist rows use the wider artist art width; the album-style frames listed next use the
		// normal width.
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
			// Now-playing rows need the view-holder tag; without it, or with the main icon hidden,
			// no shift is added.
			AdapterHolder.AdapterViewHolder holder = (AdapterHolder.AdapterViewHolder)getTag( R.id.tag_id_adapter_view_holder );
			if(null != holder ){
				if( holder.mMainIcon.getVisibility() == View.VISIBLE )
					rect.left += mNormalAlbumartWidth;
				else
					rect.left += 0;
			}
		}

        // Added on top of the id-based shift: for example, a sub_item_frame row that is an
        // expandable child moves by mNormalAlbumartWidth + mExpandableLeftPadding.
        Boolean expandable_child = (Boolean) getTag(R.id.tag_id_adapter_expandable_child);
        if (expandable_child != null && expandable_child.booleanValue()) {
        	rect.left += mExpandableLeftPadding;
        }
	}

}
