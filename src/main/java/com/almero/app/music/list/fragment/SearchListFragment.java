/*
 * Provides the music-list search screen: a SearchView placed in the action bar drives queries
 * against the list, and a search-history list sits below it. onAttach builds the SearchView and
 * locates its EditText, and onCreate installs it as the custom action-bar view. setListAdapter
 * then wires up the history list. Each text change either runs one of a few fixed command strings
 * or shows or hides the history and calls doSearch, which stores the keyword in mPageInfo and
 * re-queries through queryList. Submitting from the keyboard records the keyword in the history
 * store for the category chosen by getHistoryUri.
 */
package com.almero.app.music.list.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.db.SearchHistoryManager;
import com.almero.app.music.db.SearchHistoryStore;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.SearchHistoryAdapter;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

/**
 * Search List Fragment
 */
public class SearchListFragment extends ListFragment {
	private static final int SEARCH_TYPE_NORMAL = 0;

	DefListCommon.CategoryType		mCategory 		= null;
	int 							mSearchType 	= SEARCH_TYPE_NORMAL;

	ListView						mSeachHistoryListView;
	SearchHistoryAdapter			mSeachHistoryAdapter;
	
	EditText						mSearchEditText;	
	/**
	 * Holds one SearchView per search type, but getSearchViewType always returns
	 * SEARCH_TYPE_NORMAL, so only slot 0 is ever filled.
	 */
	SearchView[]					mSearchView		= new SearchView[2];
	
	private SearchView getSearchView(int type) {
		return mSearchView[mSearchType];
	}
	
	private void clearSearchView(int type) {
		mSearchView[type] = null;
	}

	/*
	 * Fragment Life Cycle / Logic
	 */

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		PageInfoType  type = mIActivity.getCurrentPageInfo();
		mCategory = type.getCategoryType();

		mSearchType = getSearchViewType(mCategory);

		// A new SearchView is built on every attach, unless the page is in SELECTABLE edit mode;
		// in that mode no SearchView exists and slot 0 stays null.
		if (!mPageInfo.isEditMode(DefListCommon.ListModeType.SELECTABLE)) {
			// Set Search View
			mSearchView[mSearchType] = getDefaultSearchView(new SearchView(activity));
			activity.getActionBar().setCustomView(getSearchView(mSearchType));
			activity.getActionBar().setDisplayShowCustomEnabled(true);
		}
		
		MLog.e("VMusicSearchTag", "onAttach:" + getActivity().isChangingConfigurations());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MLog.e("VMusicSearchTag", "onCreate:" + getActivity().isChangingConfigurations());
		// Runs before super.onCreate, so the action bar already shows the SearchView built in
		// onAttach before the base fragment sets itself up.
		initSearchView();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// The SearchView is null in SELECTABLE edit mode, because onAttach skips creating it;
		// focus and hint setup are then skipped.
		if (getSearchView(mSearchType) == null) {
			super.onResume();
			return;
		}
		if (!getSearchView(mSearchType).hasFocus()) {
			if (!mPageInfo.isSelectable()) {
				getSearchView(mSearchType).requestFocus();
			}
		}
		getSearchView(mSearchType).setQueryHint(getResources().getText(R.string.TitleSearch));
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		if(!mPageInfo.isSelectable()) {
			getSearchView(mSearchType).clearFocus();
			hideInputMethod();
		}
		
		super.onPause();
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// While an action mode is open, the keyboard is hidden and the SearchView is removed from
		// the action bar. onDestroyActionMode puts it back.
		hideInputMethod();
		getActivity().getActionBar().setCustomView(null);
		return super.onCreateActionMode(mode, menu);
	}
	
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		super.onDestroyActionMode(mode);
		// Puts back the SearchView removed in onCreateActionMode and clears its focus, so the
		// keyboard does not reappear after an item-click action mode.
		getActivity().getActionBar().setCustomView(getSearchView(mSearchType));
		
		if(!mPageInfo.isSelectable()) {
			// Item Click Action Mode 에서 Focus를 가지지 않게 한다.
			getSearchView(mSearchType).clearFocus();
		}
	}

	@Override
	public void onDetach() {
		if (getActivity().isFinishing()) {
			// The SearchView slot is dropped only when the activity is really finishing, not on a
			// configuration change.
			clearSearchView(mSearchType);
		}
		if (!mPageInfo.isEditMode(DefListCommon.ListModeType.SELECTABLE)) {
			getActivity().getActionBar().setCustomView(null);
		}
			
		if(mSeachHistoryAdapter != null) {
			// Swaps a null cursor into the history adapter so the adapter stops holding the
			// history query once the fragment leaves.
			mSeachHistoryAdapter.changeCursor(null);
		}
		
		super.onDetach();
	}
	
	/*
	 * Init SearchView
	 */	
	private void initSearchView() {
		MLog.i("VMusicSearchTag", "isEditMode: "+mPageInfo.isEditMode(DefListCommon.ListModeType.SELECTABLE));
		if (!mPageInfo.isEditMode(DefListCommon.ListModeType.SELECTABLE)) {
			getActivity().getActionBar().setCustomView(getSearchView(mSearchType));
		}
	}
	
	private SearchView getDefaultSearchView(SearchView searchView) {
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		searchView.setSuggestionsAdapter(null);
		// Show the search action on the keyboard
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// Expands the view at once, so the query field shows without the user tapping a search
		// icon.
		searchView.onActionViewExpanded();

		searchView.setFocusable(true);
		searchView.setFocusableInTouchMode(true);
		// Walks the SearchView's children to find its internal EditText, which later gets the
		// hint, editor-action handling and any saved query.
		setEditTextInSearchView(searchView, SEARCH_TYPE_NORMAL);
		
		searchView.setOnQueryTextListener(mQueryTextListener);
		searchView.setOnCloseListener(mCloseListener);
		
		return searchView;
	}

	/*
	 * Set Search EditText
	 */	
	private void setEditTextInSearchView(View view, int index) {
		// Descends only through SearchView and LinearLayout containers, so an EditText nested in
		// any other ViewGroup is not found. If several EditTexts are found, the last one visited
		// becomes mSearchEditText.
		if(view instanceof SearchView) {
			SearchView searchView = (SearchView) view;
			for (int i = 0; i < searchView.getChildCount(); i++)
				setEditTextInSearchView(searchView.getChildAt(i), i);
		} else if(view instanceof LinearLayout) {
			LinearLayout linear = (LinearLayout) view;
			for (int i = 0; i < linear.getChildCount(); i++)
				setEditTextInSearchView(linear.getChildAt(i), i);
		} else if(view instanceof EditText) {
				mSearchEditText = (EditText)view;
				mSearchEditText.setHint(getSearchViewHintText());
				mSearchEditText.setOnEditorActionListener(mOnEditorActionListener);
				setDefaultSearchWord(mSearchEditText);
		}
	}
	
	private void setDefaultSearchWord(EditText et) {
		// Restores the keyword kept in mPageInfo by doSearch and puts the cursor at its end. For
		// example, "jazz" gives selection 4.
		String queryText = mPageInfo.getExtraValue();
		
		if(!TextUtils.isEmpty(queryText)) {
			et.setText(queryText);
			et.setSelection(queryText.length());
		}	
	}
	
	private void setSearchWord(String searchWord) {
		// Does nothing before the EditText has been found or when the word is empty. Otherwise,
		// because the field belongs to the SearchView, setting its text fires mQueryTextListener,
		// which runs the search.
		if(mSearchEditText != null && !TextUtils.isEmpty(searchWord)) {
			mSearchEditText.setText(searchWord);
			mSearchEditText.setSelection(searchWord.length());
		}
	}
	
	/*
	 * SearchView Listener
	 */	
	SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			MLog.d("VMusicSearchTag", "onQueryTextSubmit: "+query);
			// Submitting is treated like a text change, so a submitted query runs the same command
			// check and search.
			return onQueryTextChange(query);
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			MLog.d("VMusicSearchTag", "onQueryTextChange: "+newText);
			
			// A few exact query strings act as commands instead of searches. Each sends a
			// broadcast or toggles a preference, then finishes the activity.
			if(newText.equals("##1475#")) {
				Intent intent = new Intent("com.almero.app.music.action.DRM_HIDDEN_INIT");
				getActivity().sendBroadcast(intent);
				getActivity().finish();
			} else if(newText.equals("##3695#")) {
				Intent intent = new Intent("com.almero.app.music.action.DRM_HIDDEN_SERVER");
				getActivity().sendBroadcast(intent);
				getActivity().finish();
			} else if( (!ModelInfo.isReleaseModel() && newText.equals("##1#")) || (ModelInfo.isReleaseModel() && newText.equals("##1#@@")) ) {
				// Flips the stored boolean and shows the state before the flip. For example, false
				// becomes true and the toast says "opened".
				boolean devMode = MusicLibraryUtils.getPreference(getActivity(), "devMenuEnable", false);
				MusicLibraryUtils.setPreference(getActivity(), "devMenuEnable", !devMode);
				ListUtil.showToast(getActivity(), "developer setting menu "+(devMode?"closed ":"opened"));
				getActivity().finish();
			} else {
				// The history list shows only while the field is empty and the store holds
				// entries. Any typed text hides it, and doSearch still runs even for empty text.
				if(TextUtils.isEmpty(newText) && !SearchHistoryManager.checkHistoryIsEmpty(getActivity(), getHistoryUri())) {
					mSeachHistoryListView.setVisibility(View.VISIBLE);
				} else
					mSeachHistoryListView.setVisibility(View.GONE);

				String searchKeyword = MusicLibraryUtils.getTextString(newText);
				doSearch(searchKeyword);
			}

			return true;
		}
	};

	SearchView.OnCloseListener mCloseListener = new SearchView.OnCloseListener() {
		@Override
		public boolean onClose() {
			// Returning false lets SearchView perform its default close handling.
			return false;
		}
	};

	protected void changeSearchMode(int serachMode) {
		// Writes the mode to the fragment's own page info and to the activity's current page info,
		// then hands the page info to the list adapter, so all three agree.
		mPageInfo.setSearchMode(serachMode);

		mIActivity.getCurrentPageInfo().setSearchMode(serachMode);
		mIAdapter.cmSetPageInfo(mPageInfo);
	}
	
	void doSearch(String searchKeyword) {
		mPageInfo.setExtraValue(searchKeyword);
		if (!mPageInfo.isSearchMode(7))
			changeSearchMode(7);
		
		// Stores the updated page info in the fragment arguments, so the keyword and mode are
		// still there if the fragment is recreated.
		getArguments().putParcelable("com.almero.app.music.extras.listinfo", mPageInfo);
		mIAdapter.cmSetPageInfo(mPageInfo);
		
		queryList(1);
	}

	TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			CharSequence query = v.getText();

			// Fires only for the search IME action or Enter with non-blank text. The search itself
			// has already run from the text-change listener, so this step records the keyword in
			// history and dismisses the keyboard.
			if((actionId == EditorInfo.IME_ACTION_SEARCH || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
					&& query != null && !query.toString().trim().equals("")) {
				String searchKeyword = MusicLibraryUtils.getTextString(query.toString());
				SearchHistoryManager.checkAndUpdateHistoryKeyword(getActivity(), getHistoryUri(), searchKeyword);
				
				hideInputMethod();
				getSearchView(mSearchType).clearFocus();
				handled = true;
			}
			
			// Returning true consumes the action. For other actions or blank text, false lets the
			// default handling proceed.
			return handled;
		}
	};
	
	/*
	 * SearchHistory
	 */	
	private Uri getHistoryUri() {
		Uri histortUri;
		// Only the online search category uses the online history table, and every other category
		// shares the local one. The history adapter, item clicks and saves all go through this
		// method, so they stay consistent.
		switch (mCategory) {
			case CATEGORY_UBOX_SEARCH				: histortUri = SearchHistoryStore.SearchHistory.ONLINE_URI;	break;			
			case CATEGORY_SEARCH					: histortUri = SearchHistoryStore.SearchHistory.LOCAL_URI;		break;
			default									: histortUri = SearchHistoryStore.SearchHistory.LOCAL_URI;		break;
		}
		
		return histortUri;
	}
	
	/*
	 * Refactoring & Util
	 */
	private String getSearchViewHintText() {
		String hintString;

		// Follows the same category split as getHistoryUri, so the hint matches the history being
		// shown.
		switch (mCategory) {
			case CATEGORY_SEARCH					: hintString = getResources().getString(R.string.title_search_local);	break;
			case CATEGORY_UBOX_SEARCH				: hintString = getResources().getString(R.string.title_search_online);	break;
			default									: hintString = getResources().getString(R.string.title_search_local);	break;
		}

		return hintString;
	}
	
	private int getSearchViewType(DefListCommon.CategoryType category) {
		return SEARCH_TYPE_NORMAL;
	}
	
	@Override
	void setListAdapter(View view) {
		super.setListAdapter(view);

		FrameLayout viewgroup = (FrameLayout)view.findViewById (R.id.list_layout);
	       // Makes the results container unfocusable, so it does not take focus from the search
	       // field.
	       if (viewgroup != null) {
	    	   	viewgroup.setFocusable(false);
	    	   	viewgroup.setFocusableInTouchMode(false);
	       }

		// Search History
		mSeachHistoryListView = (ListView) view.findViewById(R.id.search_history_listview);
		mSeachHistoryAdapter = new SearchHistoryAdapter(getActivity(), true, mCategory, mSeachHistoryListView);
		View historyHeaderView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_headerview_search_history, null);
		historyHeaderView.setClickable(true);
		mSeachHistoryListView = (ListView) view.findViewById(R.id.search_history_listview);
		// The header is added as not selectable, so it never counts as a history item. Click
		// positions therefore include it and must be offset.
		mSeachHistoryListView.addHeaderView(historyHeaderView, null, false);
		mSeachHistoryListView.setAdapter(mSeachHistoryAdapter);
		mSeachHistoryListView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_fragment_listview_divider_color)));
		mSeachHistoryListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.ListViewDividerHeight));
		mSeachHistoryListView.setCacheColorHint(getResources().getColor(R.color.translucent_background));
		
		// Starting a touch scroll on the history list dismisses the keyboard, so more entries
		// become visible.
		mSeachHistoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					MLog.d("VMusicSearchTag", "onScrollStateChanged: TOUCH SCROLL >> Hide IME");
					hideInputMethod();
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
		mSeachHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
				// Subtracts the header count to get the adapter row. With one header, tapping
				// position 1 reads cursor row 0.
				Cursor cursor = (Cursor) mSeachHistoryAdapter.getItem(position - mSeachHistoryListView.getHeaderViewsCount());
				String searchKeyword = CursorUtils.getCursorString(cursor, "search_word");

				// Set Current Item Date
				long updateItemId = cursor.getLong(cursor.getColumnIndex("_id"));
				// Refreshes the stored date of the tapped entry, then puts its word into the
				// field, which triggers the search through the query listener.
				SearchHistoryManager.updateHistoryDate(getActivity(), getHistoryUri(), updateItemId);
				setSearchWord(searchKeyword);
				
				hideInputMethod();
			}
		});
		mSeachHistoryAdapter.changeCursor(SearchHistoryManager.queryHistory(getActivity(), getHistoryUri()));
		// The history starts visible only when no keyword was carried in and there is stored
		// history, matching the rule in onQueryTextChange.
		if(TextUtils.isEmpty(mPageInfo.getExtraValue()) && !SearchHistoryManager.checkHistoryIsEmpty(getActivity(), getHistoryUri()))
			mSeachHistoryListView.setVisibility(View.VISIBLE);
	}
	
	@Override
 	public void onQueryComplete(Cursor cursor) {
 		super.onQueryComplete(cursor);
 		
	 		// For search categories, an invalid cursor clears the adapter, so results from an
	 		// earlier keyword do not stay on screen.
	 		if(mPageInfo.getCategoryType().isSearch() && !ListUtil.isValidCursor(cursor))
 				mIAdapter.cmChangeCursor(null);
 	}

	@Override
	void queryList(int token) {
		
		// Querying 중 Routine이 또 들어오는 것을 체크함.
		if( mFlag.check(1) ) {
			MLog.w( "Querying. Check Routine." );
		}
		
		// The passed token is not used. The token is 0 when this fragment is the activity's
		// current one, and 1 otherwise.
		int queryToken = (mIActivity.isCurrentFragment(this))?0:1;
		
		// The where condition carries the current search mode and the keyword saved by doSearch,
		// so the query reflects the latest text.
		mQueryFactory.queryContents(queryToken, this, mPageInfo, 
				new DBInterfaceHelper.MusicQueryWhereCondition(true, false, mPageInfo.getSearchMode(), mPageInfo.getExtraValue(), ""), -1, this);
		
		// 쿼리 플래그를 세팅한다.
		mFlag.set( 1 );
	}

	/*
	 * Common Util
	 */	
	private void hideInputMethod() {
		// Does nothing until setEditTextInSearchView has found the field, because its window token
		// is needed to dismiss the keyboard.
		if(mSearchEditText != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchEditText.getApplicationWindowToken(), 0);
		}
	}
}
