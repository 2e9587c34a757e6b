/*
 * Builds and refreshes a header view at the top of a detailed song list, and lets its icon select
 * or unselect the whole group through the shared SelectManager. update records the category and
 * group ID, then inflates a header layout into the root, sets the main text and redraws the icon.
 * If either value is still unknown, it only calls updateViews, which returns early. The icon shows
 * a check mark while the group is selected, and otherwise the album art or a category icon.
 * Unselecting redraws at once, while selecting waits for onSelectDone, which redraws and
 * invalidates the fragment.
 */
package com.almero.app.music.list.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

public class DetailedGridHeaderBar implements View.OnClickListener, SelectManager.AsyncSelectDoneListener{
	Context mContext;
	IFragmentCommon mIFragment;
	ViewGroup mHeaderView;
	DefListCommon.CategoryType mChildCategory;
	SelectManager mSelectManager;
	LayoutInflater mViewInflater;
	ImageView mMainIcon;
	TextView mMainText;
	TextView mSubText;
	View mInflatedHeader;

	Bitmap mAlbumart;
	String mMainString;
	String mSubString;
	String mGroupID;
	
	int mListviewAlbumartWidth;
	int mListviewCheckboxWidth;
	int mListviewCheckedPadding;
	
	public DetailedGridHeaderBar(Context context, IFragmentCommon iface, 
										DefListCommon.CategoryType childCategoryType, ViewGroup root){
		mContext = context;
		mIFragment = iface;
		mHeaderView = root;
		mChildCategory = childCategoryType;
		mSelectManager = SelectManager.getInstance(mContext, 0);
		
		mViewInflater = (LayoutInflater)mContext.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		
		// Both widths are pixels; with an art width of 60 and a checkbox width of 24 the check
		// padding is (60 - 24) / 2 = 18 on every side, integer division dropping any odd pixel.
		mListviewAlbumartWidth 
		= mContext.getResources().getDimensionPixelSize(R.dimen.ListViewAlbumartWidth);
		mListviewCheckboxWidth
		= mContext.getResources().getDimensionPixelSize(R.dimen.list_adapterview_checkbox_width);
		
		// Padding that centres the check mark inside the album art area
		mListviewCheckedPadding = (mListviewAlbumartWidth - mListviewCheckboxWidth) / 2;
		MLog.i("GRID:HEADER:" + mChildCategory);
	}

	/**
	 * Replaces the header in the root on every call. Album and artist songs use the album-art layout
	 * and the rest use the icon layout.
	 */
	void inflateViews(DefListCommon.CategoryType childCategory){
		// Removing the previous header first keeps repeated update calls from stacking headers in
		// the root.
		if(mInflatedHeader != null)mHeaderView.removeView(mInflatedHeader);
		switch (childCategory) {
		case CATEGORY_ALBUM_SONG:
		case CATEGORY_ARTIST_SONG:
			mHeaderView.addView(mInflatedHeader =
					mViewInflater.inflate(
							R.layout.list_activity_sublist_info_albumart_header
							, mHeaderView
							, false));
			// Looked up through the root after the old header is removed, so the ids resolve to
			// the new header's views.
			mMainIcon = (ImageView)mHeaderView.findViewById(R.id.main_icon);
			break;
		default:
			mHeaderView.addView(mInflatedHeader =
					mViewInflater.inflate(
							R.layout.list_activity_sublist_info_icon_header
							, mHeaderView
							, false));
			mMainIcon = (ImageView)mHeaderView.findViewById(R.id.main_icon);
			break;
		}
		mMainText = (TextView)mHeaderView.findViewById(R.id.main_text);
		// Only the album header shows the sub text; the artist header hides it and nulls the field
		// so updateViews skips setting it.
		if(childCategory.equals(DefListCommon.CategoryType.CATEGORY_ALBUM_SONG)){
			mSubText = (TextView)mHeaderView.findViewById(R.id.sub_text);
			mSubText.setVisibility(View.VISIBLE);
		}
		else if(childCategory.equals(DefListCommon.CategoryType.CATEGORY_ARTIST_SONG)){
			mSubText = (TextView)mHeaderView.findViewById(R.id.sub_text);
			mSubText.setVisibility(View.GONE);
			mSubText = null;
		}
		// The icon's click toggles selection of the whole group.
		mMainIcon.setOnClickListener(this);
	}
	
	void setInfo(DefListCommon.CategoryType childCategory, String groupID){
		// Album and artist song headers set no main text here, so mMainString keeps its earlier
		// value.
		switch (childCategory) {
		case CATEGORY_ALBUM_SONG:
		case CATEGORY_ARTIST_SONG:
			break;
		default:
			// Main text is taken from the group name of the given group ID
			mMainString = childCategory.getGroupName
							(mContext, TextUtils.isEmpty(groupID)?-1:Integer.parseInt(groupID));
			break;
		}
	}
	
	public void updateViews(){
		updateViews(mChildCategory, mGroupID);
	}

	public void updateViews(DefListCommon.CategoryType childCategory, String groupID){
		if(childCategory == null || groupID == null){
			return;
		}

		// Selection is checked under the parent of the stored mChildCategory, not of the
		// childCategory argument.
		boolean isSelected = mSelectManager.isSelected(mChildCategory.getParent(), groupID, null);
		if(isSelected){
			switch (childCategory) {
			case CATEGORY_ALBUM_SONG:
			case CATEGORY_ARTIST_SONG:
				// Only the album-art layouts get the padding, which shrinks the check into the art
				// area; other categories show it unpadded.
				mMainIcon.setPadding(mListviewCheckedPadding, 
						mListviewCheckedPadding, 
						mListviewCheckedPadding, 
						mListviewCheckedPadding);
				break;
			default:
				break;
			}
			mMainIcon.setImageResource(R.drawable.ic_list_select_check);
		}else{
			// Padding is cleared so the art or category icon fills the view again after a check
			// was shown.
			mMainIcon.setPadding(0, 0, 0, 0);
			switch (childCategory) {
			case CATEGORY_ALBUM_SONG:
			case CATEGORY_ARTIST_SONG:
				mMainIcon.setImageBitmap(mAlbumart);
				break;
			case CATEGORY_FOLDER_SONG:
				mMainIcon.setImageResource(R.drawable.ic_music_folder_nor);
				break;
			case CATEGORY_GENRE_SONG:
				mMainIcon.setImageResource(R.drawable.ic_music_genre_nor);
				break;
			// Other categories keep whatever image the icon already had.
			default:
				break;
			}
		}
		mMainText.setText(mMainString);
		if(mSubText != null)mSubText.setText(mSubString);
		MLog.d("GRID:HEADER:mMainString:" + mMainString);
		MLog.d("GRID:HEADER:mSubString:" + mSubString);
	}
	
	public void update(DefListCommon.CategoryType childCategory, String groupID){
		// Null arguments keep the previous values, so update(null, null) refreshes from the stored
		// state.
		if(childCategory != null)mChildCategory = childCategory;
		if(groupID != null)mGroupID = groupID;
		
		MLog.i("GRID:HEADER:"+mChildCategory + ":groupID:" + mGroupID);
		// With either value still null, updateViews returns at once and nothing is drawn.
		if(mChildCategory == null || mGroupID == null){
			updateViews();
			return;
		}else{
			// Each full update re-inflates the header, so view references from the previous header
			// are replaced.
			inflateViews(mChildCategory);
			setInfo(mChildCategory, mGroupID);
			updateViews(mChildCategory, mGroupID);
		}
	}

	@Override
	public void onClick(View v) {
		// Example: in the favorites category the group selected is "-6" whatever mGroupID holds.
		String selectGroupID = mGroupID;
		// Special categories are selected through their fixed group IDs
		switch (mChildCategory) {
		case CATEGORY_RECENTLY_ADDED:
			selectGroupID = "-4";
			break;
		case CATEGORY_MOSTPLAYED:
			selectGroupID = "-5";
			break;
		case CATEGORY_FAVORITES:
			selectGroupID = "-6";
			break;
		case CATEGORY_PODCAST:
			selectGroupID = "-3";
			break;
		default:
			break;
		}
		boolean isSelected = mSelectManager.isSelected(mChildCategory.getParent(), selectGroupID, null);

		// Unselecting finishes here, so the redraw is called directly; selectGroup is given this
		// as its AsyncSelectDoneListener and the redraw is left to onSelectDone.
		if(isSelected){
			mSelectManager.unselectGroup(mChildCategory.getParent(), selectGroupID);
			onSelectDone();
		}else{
			mSelectManager.selectGroup(mChildCategory.getParent(), selectGroupID, this);
		}
	}

	@Override
	public void onSelectDone() {
		// Redraws from the stored category and group, then invalidates the fragment so its list
		// can reflect the new selection.
		updateViews(mChildCategory, mGroupID);
		mIFragment.invalidateFragment(false);
	}
}
