/*
 * Lists search-history entries from a Cursor, each row showing its "search_word" text next to a
 * delete button. Each row stores its child views in a ViewHolder tag. bindView tags the button
 * with that row's word and _id. The adapter itself handles every button click: it deletes the
 * tagged id from the history store chosen by the category, and hides the list when getCount() is
 * at most one.
 */
package com.almero.app.music.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.db.SearchHistoryManager;
import com.almero.app.music.db.SearchHistoryStore;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;

public class SearchHistoryAdapter extends CursorAdapter implements View.OnClickListener{

	Context mContext;
	LayoutInflater mViewInflater;
	DefListCommon.CategoryType mCategory;
	ListView mListView;

	class ViewHolder {
		public TextView mSearchTitleView;
		public  ImageButton mDeleteSearchHistroyBtn;
	}
	
	/**
	 * Stored as the delete button's tag, so the single shared click listener can tell which
	 * history row was pressed.
	 */
	class DeleteHistoryParam {
		public String mSearchTitle;
		public int mSearchHistoryID;
		
		public  DeleteHistoryParam(String title, int id) {
			mSearchTitle = title;
			mSearchHistoryID = id;
		}
	}

	/**
	 * Starts without a cursor; autoRequery is passed straight to CursorAdapter.
	 */
	public SearchHistoryAdapter(Context context, boolean autoRequery,DefListCommon.CategoryType category, ListView view) {
		super(context, null, autoRequery);
		mCategory = category;
		mContext = context;
		mListView = view;
		mViewInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder =  (ViewHolder)view.getTag();
		String searchTitle = CursorUtils.getCursorString(cursor,"search_word");
		int id = CursorUtils.getCursorInt(cursor,"_id");  
		// All rows share this adapter as the listener. Each bind overwrites the tag, so a recycled
		// button always carries the data of the row it currently shows.
		holder.mDeleteSearchHistroyBtn.setOnClickListener(this);
		holder.mDeleteSearchHistroyBtn.setTag(new DeleteHistoryParam(searchTitle,id));
		holder.mSearchTitleView.setText(searchTitle);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view =  mViewInflater.inflate(R.layout.list_adapterview_search_history, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.mSearchTitleView = (TextView) view.findViewById(R.id.main_text);
		holder.mDeleteSearchHistroyBtn = (ImageButton) view.findViewById(R.id.delete_icon);
		// Keeping the button unfocusable leaves the ListView row itself able to take focus and
		// item clicks.
		holder.mDeleteSearchHistroyBtn.setFocusable(false);
		view.setTag(holder);
		return view;
	}

	public void onClick(View v) {
		DeleteHistoryParam param = (DeleteHistoryParam)v.getTag();
		SearchHistoryManager.deleteHistory(v.getContext(),getHistoryUri(),param.mSearchHistoryID);
		// getCount() is read right after the delete call; with one row or none the whole ListView
		// is set to GONE.
		if (getCount() <= 1) {
			mListView.setVisibility(View.GONE);	
		}


	}
	/**
	 * CATEGORY_SEARCH maps to the local URI and CATEGORY_UBOX_SEARCH to the online URI. Any other
	 * category leaves result null and falls back to the local URI.
	 */
	private  Uri getHistoryUri() {
	
		Uri result  = null;
		switch (mCategory) {
		 case CATEGORY_SEARCH:
			result = SearchHistoryStore.SearchHistory.LOCAL_URI;
			break;

   		 case CATEGORY_UBOX_SEARCH:
			result = SearchHistoryStore.SearchHistory.ONLINE_URI;
			break;
		}

		if(result==null){
			result = SearchHistoryStore.SearchHistory.LOCAL_URI;
		}
		return result;
	}
}
