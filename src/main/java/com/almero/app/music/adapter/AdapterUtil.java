/*
 * Static helpers shared by the music list and grid adapters, plus the interfaces that adapters and
 * their handlers implement. The layout methods choose a row layout resource from a
 * LibraryCategoryInfo's category type and edit mode. The two highlight methods mark search
 * keywords in a title. setKeywordTextHilight finds matches, drops overlaps through findSameText,
 * and builds HTML for Html.fromHtml. setSpanSearchKeywords instead puts BackgroundColorSpans on
 * the plain text. The text color helpers set color resources on whichever holder views exist, and
 * a class-wide flag holds the title display option.
 */
package com.almero.app.music.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryCommon;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implementing MusicLibraryCommon lets the MUSICLIB_CATEGORY_ constants below be used without a
 * class prefix.
 */
public class AdapterUtil implements MusicLibraryCommon{

	public static final boolean DISP_FILENAME = true;
	public static final boolean DISP_ID3_TITLE = false;
	/**
	 * Static and shared by every caller in the process, with no locking; it starts as
	 * DISP_ID3_TITLE (false) and changes only through setDisplayTitleOption.
	 */
	private static boolean mDisplayTitleOption = DISP_ID3_TITLE;
	
	/**
	 * Loader ids, adapter kinds and view types, shared as constants by the adapters that implement
	 * this interface.
	 */
	public interface AdapterCommon {
		public static final int LOADER_ID_EXPANDED_CHILD = 100;
		public static final int LOADER_ID_GRID_CHILD = 101;
		public static final int ADAPTER_IGNORE = -1;
		public static final int ADAPTER_NOMAL = 0;
		public static final int ADAPTER_EXPANDABLE_GROUP = 1;
		public static final int ADAPTER_EXPANDABLE_CHILD = 2;
		public static final int VIEW_TYPE_GROUP = 0;
		public static final int VIEW_TYPE_SEPARATOR = 1;
	}
	
	public interface LibraryInfoInterface{
		public LibraryCategoryInfo getListInfo() ;
		public Cursor getListCursor() ;
		public int getCategoryType();
		public int getEditMode();
		public int getSearchMode();
		public Object getCursorLock();
	}
	
	public interface AdapterHandlerInterface {
		public void onCreatedView(Context context, View view, int iViewType, int adapterType,
			LibraryCategoryInfo listInfo);
		public void onBindView(Context context, View view, Cursor cursor, int iViewType, int adapterType,
			LibraryCategoryInfo listInfo, boolean isNowPlay);
	}

	/**
	 * Same contract as AdapterHandlerInterface, except that binding receives the group and child
	 * positions in place of the adapter type.
	 */
	public interface ExpandedAdapterHandlerInterface {
		public void onCreatedView(Context context, View view, int iViewType, int adapterType,
				LibraryCategoryInfo listInfo);
		public void onBindView(Context context, View view, Cursor cursor, int iViewType, 
			int groupPosition, int childPosition,
			LibraryCategoryInfo listInfo, boolean isNowPlay);
	}
	
    /**
     * Category types 2, 5 and 7 get their own grid layouts, and every other type gets the one-line
     * thumbnail layout. In each case editMode 1000 picks the plain layout and any other value
     * picks the _edit variant. Example: catType 5 with editMode 1001 gives
     * list_childview_grid_folder_1line_edit. The starting -1 is always overwritten.
     */
    public static int getGridLayoutResourceID(LibraryCategoryInfo listInfo){
    	int layout = -1;
		int catType = listInfo.getCategoryType();
		int editMode = listInfo.getEditMode();

		if (catType == 2) {
			layout = editMode == 1000 ? R.layout.list_childview_grid_thumb_2line
					: R.layout.list_childview_grid_thumb_2line_edit;
		} else if (catType == 5) {
			layout = editMode == 1000 ? R.layout.list_childview_grid_folder_1line
					: R.layout.list_childview_grid_folder_1line_edit;
		} else if (catType == 7) {
			layout = editMode == 1000 ? R.layout.list_childview_grid_rating
					: R.layout.list_childview_grid_rating_edit;
		} else {
			layout = editMode == 1000 ? R.layout.list_childview_grid_thumb_1line
					: R.layout.list_childview_grid_thumb_1line_edit;
		}
		
    	return layout;
    }
    
    /**
     * Child views are matched on the child category type and top-level views on the category type.
     * The branches are tested in order, so the first match wins.
     */
    public static int getListLayoutResourceID(LibraryCategoryInfo listInfo, boolean isChildView){
    	int layout = R.layout.list_childview_2line;
    	
		int catType = listInfo.getCategoryType();
		int catChildType = catType;
		if(isChildView) {
			catChildType = listInfo.getChildCategoryType();
		} else{
			catChildType = listInfo.getCategoryType();
		}
		
		int editMode = listInfo.getEditMode();

		if (catChildType == MUSICLIB_CATEGORY_RATING) {
			layout = editMode == 1000 ? R.layout.list_childview_rating
					: R.layout.list_childview_rating_edit;
		} else if (catChildType == MUSICLIB_CATEGORY_ALBUM) {
			layout = editMode == 1000 ? R.layout.list_childview_albumgroup
					: R.layout.list_childview_albumgroup_edit;
		} else if (catChildType == MUSICLIB_CATEGORY_PLAYLIST && editMode == 1000) {
			layout = R.layout.list_childview_2line;
		} else if(catChildType == MUSICLIB_CATEGORY_ARTIST || 
				catChildType == MUSICLIB_CATEGORY_GENRE || 
				catChildType == MUSICLIB_CATEGORY_PLAYLIST || 
				catChildType == MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT || 
				catChildType == MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST) {
			// Here editMode 1006 also keeps the non-edit one-line layout.
			layout = editMode == 1000 || editMode == 1006 ? R.layout.list_childview_1line
					: R.layout.list_childview_1line_edit;
		} else if (catChildType == MUSICLIB_CATEGORY_GROUP_FOLDER) {
			layout = editMode == 1000 ? R.layout.list_childview_folder
					: R.layout.list_childview_folder_edit;
		} else if (catChildType == MUSICLIB_CATEGORY_MMCLIENT_REALTIME_CHART || catChildType == MUSICLIB_CATEGORY_MMCLIENT_WEEKLY_CHART || catChildType == MUSICLIB_CATEGORY_MMCLIENT_DAILY_CHART) {
			layout = R.layout.list_childview_albumgroup;
		} else if (catChildType == MUSICLIB_CATEGORY_CLOUD_UPLUSBOX) {
			// Only modes 1001 and 1002 change the layout here; every other mode keeps the
			// list_childview_2line default set at the top.
			if (editMode == 1001 || editMode == 1002) {
				layout = R.layout.list_childview_2line_edit;
			}
		} else if (catChildType == MUSICLIB_CATEGORY_SONG || catChildType == MUSICLIB_CATEGORY_SAFEBOX || catChildType == MUSICLIB_CATEGORY_SIMILARITY_SORT) {
			layout = editMode == 1000 ? R.layout.list_childview_album_2line
					: R.layout.list_childview_album_2line_edit;
		} else if (isChildView && (catChildType == MUSICLIB_CATEGORY_ARTIST_SONG || catChildType == MUSICLIB_CATEGORY_GENRE_SONG || catChildType == MUSICLIB_CATEGORY_GROUP_FOLDER_SONG
				|| catChildType == MUSICLIB_CATEGORY_PLAYLIST_SONG || catChildType == MUSICLIB_CATEGORY_RATING_SONG)) {
			layout = editMode == 1000 ? R.layout.list_childview_album_2line
					: editMode == 1005 ? R.layout.list_childview_rearrange
							: R.layout.list_childview_album_2line_edit;
		} else if (catChildType == MUSICLIB_CATEGORY_NOWPLAYING) {
			layout = R.layout.list_childview_rearrange;
		} else {
			if (editMode == 1000) {
				layout = R.layout.list_childview_2line;
			} else {
				layout = editMode == 1005 ? R.layout.list_childview_rearrange : R.layout.list_childview_2line_edit;
			}
		}
		
    	return layout;
    }
    
    /**
     * Returns true when the new span overlaps a match already in tmp, and the caller then skips
     * the new match. Before that happens, it drops earlier matches that lie inside the new span
     * [position, position + keywords.length()).
     */
    public static boolean findSameText(ArrayList<keywordMatching> tmp, String keywords, int position){
		ArrayList<keywordMatching> tmpArrayList;
		boolean isSame=false;
		// The loop walks a shallow copy so that tmp.remove inside the loop does not disturb the
		// iteration.
		tmpArrayList = (ArrayList<keywordMatching>) tmp.clone();
		for( keywordMatching iter: tmpArrayList){
			// An existing match is dropped only if both its start and its exclusive end lie in the
			// new span, with the end at or before the new end. Example: "ab" at 2 (end 4) is
			// dropped for "abcd" at 2 (span 2..6).
			if( iter.position >= position &&
					iter.position < position + keywords.length() && 
					iter.position + iter.keywordsLen >= position &&
					iter.position + iter.keywordsLen <= position + keywords.length()){
				tmp.remove(iter);
				
				continue;
			}
			
			// Half-open overlap test. Example: "bc" at 1 (span 1..3) against "cd" at 2 (span 2..4)
			// overlaps, so true is returned. The break stops the scan, so later entries are
			// neither checked nor removed.
			if( position < iter.position + iter.keywordsLen && iter.position < position + keywords.length()){
				isSame = true;
				break;
			}
		}
		return isSame;
	}

	/**
	 * Returns the escaped title as a Spanned, with each kept keyword match wrapped in a yellow
	 * background span tag. A null title becomes empty, and null keywords give the title with no
	 * marks.
	 */
	public static Spanned setKeywordTextHilight(String title, String keywords[]){
		String fontTagStart = "<span style=\"background-color: #FFFF00\">";
		String fontTagEnd = "</span>";

		if(title == null) title="";
		// The title is escaped so Html.fromHtml does not read its angle brackets as tags. Keywords
		// get the same escaping, so matches and offsets refer to the escaped text: "a<b" becomes
		// "a&lt;b".
		title = title.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		StringBuffer buf = new StringBuffer(title);
		ArrayList<keywordMatching> arrFoundIndexList = new ArrayList<keywordMatching>();
		// Each keyword is searched case-insensitively for every occurrence. A match is kept only
		// if findSameText finds no overlap with the matches kept so far.
		for(int i=0;keywords!=null && i<keywords.length;i++) {
			String keyword = keywords[i];
			keyword = keyword.replaceAll("<","&lt;").replaceAll(">","&gt;");
			// search
			int nIndexFound = -1;
			int keywordLength = keyword.length();
			String titleTmp = new String(title.toLowerCase());
			if (keywordLength > 0 && (nIndexFound = titleTmp.indexOf(keyword.toLowerCase()))!=-1) {
				if(findSameText(arrFoundIndexList, keyword, nIndexFound)==false){
					arrFoundIndexList.add(new keywordMatching(keyword, nIndexFound));
				}
				// The next search starts at the end of the last hit, so one keyword never matches
				// over itself. Example: "aa" in "aaaa" is found at 0 and 2 only.
				while ((nIndexFound = titleTmp.indexOf(keyword.toLowerCase(), nIndexFound + keywordLength))!=-1) {
					
					if(findSameText(arrFoundIndexList, keyword, nIndexFound)==false){
						arrFoundIndexList.add(new keywordMatching(keyword, nIndexFound));
					}
				}
			}
		}
		// Matches are ordered by start so the insertion loop below can run from the last match to
		// the first.
		Collections.sort(arrFoundIndexList, new Comparator<keywordMatching>() 
		{
			@Override
			public int compare(keywordMatching obj1, keywordMatching obj2) {
				return (obj1.position < obj2.position) ? -1 : (obj1.position == obj2.position) ? 0 : 1;
			}
		});
		
		// Tags go in from the last match to the first, so inserting text never shifts the offsets
		// still waiting. Within one match the end tag goes in first, so the start offset stays
		// valid. Example: "ll" at 2 in "hello" puts </span> at 4 and then the start tag at 2.
		int i = arrFoundIndexList.size();
		while (i>0) {
			buf.insert(arrFoundIndexList.get(i-1).position + arrFoundIndexList.get(i-1).keywordsLen, fontTagEnd);
			buf.insert(arrFoundIndexList.get(i-1).position, fontTagStart);
			i--;
		}
		return Html.fromHtml(buf.toString());
	}

	/**
	 * Highlights only when every keyword is found in the given order. Each search begins after the
	 * previous match ends. Example: title "Red Blue" with keywords {"blue","red"} finds "blue" at
	 * 4, then finds no "red" after 8, so nothing is marked. A null title becomes empty, and null
	 * keywords return the plain text.
	 */
	public static Spanned setSpanSearchKeywords( Context context, String title, String keywords[]){
		if(title == null) title="";
		SpannableStringBuilder spanBuilder= new SpannableStringBuilder(title);
		if(keywords == null) return spanBuilder;
		
		int nIndexFound = 0;
		int nSearchPoint = 0;
		int titleLen = title.length();
		int keywordIdx = 0;
		int keywordCount = keywords.length;
		String titleTmp = new String(title.toLowerCase());
		ArrayList<keywordMatching> arrFoundIndexList = new ArrayList<keywordMatching>();
		
		while( nIndexFound < titleLen && keywordIdx < keywordCount ){
			String keyword = keywords[keywordIdx];
			nIndexFound = titleTmp.indexOf(keyword.toLowerCase(),nSearchPoint);
			if( nIndexFound == -1) break;
			arrFoundIndexList.add(new keywordMatching(keyword, nIndexFound));
			keywordIdx++;
			nSearchPoint = nIndexFound + keyword.length();
		}
		// All-or-nothing: if even one keyword is missing, the partial matches are discarded.
		if(arrFoundIndexList.size() != keywordCount) arrFoundIndexList.clear();
		Collections.sort(arrFoundIndexList, new Comparator<keywordMatching>() {
			@Override
			public int compare(keywordMatching obj1, keywordMatching obj2) {
				return (obj1.position < obj2.position) ? -1 : (obj1.position == obj2.position) ? 0 : 1;
			}
		});
		
		int i = arrFoundIndexList.size();
		while( i > 0){
			// Spans do not change the text, so offsets stay valid whatever order they are applied
			// in. The color is looked up again for each match.
			int color = context.getResources().getColor(R.color.listview_search_result_background_color);
			BackgroundColorSpan span = new BackgroundColorSpan(color);
			spanBuilder.setSpan(span,
					arrFoundIndexList.get(i-1).position, 
					arrFoundIndexList.get(i-1).position + arrFoundIndexList.get(i-1).keywordsLen,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			i--;
		}
		
		return spanBuilder;
	}
    
	/**
	 * Each holder view is optional and skipped when null, and nothing happens when context is
	 * null.
	 */
	public static void setGridTextColorNormal(Context context, int catType, NormalGridAdapter.ViewHolder holder) {
		int mainColor= R.color.grid_textcolor_normal;
		int subColor = R.color.grid_textcolor_sub;
		int countColor = R.color.grid_textcolor_count;

		if (context != null) {
			if (holder.mainText != null) {
				holder.mainText.setTextColor(context.getResources().getColorStateList(mainColor));
			}
			if (holder.subText != null) {
				holder.subText.setTextColor(context.getResources().getColorStateList(subColor));
			}
			if (holder.ratingCount != null) {
				holder.ratingCount.setTextColor(context.getResources().getColorStateList(countColor));
			}
		}
	}

	/**
	 * One partial-checked color list is applied to all three grid texts.
	 */
	public static void setGridTextColorPartialSelected(Context context, NormalGridAdapter.ViewHolder holder) {
		if (context != null) {
			ColorStateList color = context.getResources().getColorStateList(R.color.grid_textcolor_partial_checked);

			if (holder.mainText != null) {
				holder.mainText.setTextColor(color);
			}
			if (holder.subText != null) {
				holder.subText.setTextColor(color);
			}
			if (holder.ratingCount != null) {
				holder.ratingCount.setTextColor(color);
			}
		}
	}

    public static void setTextColorNormal(Context context, int catType, MusicAdapterHandler.ViewHolder holder) {
    	if (context != null) {
    		int mainColor= R.color.list_textcolor_normal_main;
    		int subColor = R.color.list_textcolor_normal_sub;

    		if (holder.mainText != null) {
    			holder.mainText.setTextColor(context.getResources().getColorStateList(mainColor));
    		}
    		if (holder.subText != null) {
    			holder.subText.setTextColor(context.getResources().getColorStateList(subColor));
    		}
    		if (holder.ratingSubItemCountText != null) {
    			holder.ratingSubItemCountText.setTextColor(context.getResources().getColorStateList(R.color.list_textcolor_normal_main));
    		}
    	}
    }

    /**
     * Uses the same color resource as setTextColorPlaying, but also colors the rating count text.
     */
    public static void setTextColorPartialSelected(Context context, MusicAdapterHandler.ViewHolder holder) {
    	if (context != null) {
    		ColorStateList color = context.getResources().getColorStateList(R.color.list_textcolor_playing);

    		if (holder.mainText != null) {
    			holder.mainText.setTextColor(color);
    		}
    		if (holder.subText != null) {
    			holder.subText.setTextColor(color);
    		}
    		if (holder.ratingSubItemCountText != null) {
    			holder.ratingSubItemCountText.setTextColor(color);
    		}
    	}
    }

    /**
     * Unlike the partial-selected case, this leaves ratingSubItemCountText unchanged.
     */
    public static void setTextColorPlaying(Context context, MusicAdapterHandler.ViewHolder holder) {
    	if (context != null) {
    		ColorStateList color = context.getResources().getColorStateList(R.color.list_textcolor_playing);

    		if (holder.mainText != null) {
    			holder.mainText.setTextColor(color);
    		}
    		if (holder.subText != null) {
    			holder.subText.setTextColor(color);
    		}
    	}
    }

    /**
     * Main and sub text get separate dim colors, and the rating count text is left unchanged.
     */
    public static void setTextColorDimmed(Context context, MusicAdapterHandler.ViewHolder holder) {
    	if (context != null) {
    		ColorStateList mainColor = context.getResources().getColorStateList(R.color.list_textcolor_dim_main);
    		ColorStateList subColor = context.getResources().getColorStateList(R.color.list_textcolor_dim_sub);

    		if (holder.mainText != null) {
    			holder.mainText.setTextColor(mainColor);
    		}
    		if (holder.subText != null) {
    			holder.subText.setTextColor(subColor);
    		}
    	}
    }

	public static boolean getDisplayTitleOption(){
		return mDisplayTitleOption;
	}
	
	public static void setDisplayTitleOption(boolean val){
		mDisplayTitleOption = val;
	}

	/**
	 * One keyword hit: its start offset in the searched string and its length, which is 0 for a
	 * null keyword. Each instance logs itself when created.
	 */
	static class keywordMatching {
		public int position= 0;
		public int keywordsLen = 0;
		public String keywords = null;

		public keywordMatching( String keywords, int position){
			this.position = position;
			this.keywords = keywords;
			if(keywords != null) keywordsLen = keywords.length();
			MLog.d("VMusicSearchTag","keywordMatching:" +keywords + " position:" + position + " len:" + keywordsLen);
		}
	}

}
