/*
 * Hosts search-result tabs in a TabHost, each tab showing a FragmentOnlineTabList built from a
 * bundle of list type, vendor and search data. The nested TabManager keeps a map from tab tag to
 * tab info. When a tab is selected, it detaches the old fragment and attaches the new one, or
 * creates it on first use. When a search is submitted, it rebuilds the selected tab's fragment in
 * place. The search flow is: the header icon opens an edit popup, its listener checks network and
 * input, and then posts the word to mTabMainHandler, which calls replaceFragment. The selected tab
 * and its tag, tracked by TabManager, are read by state saving, onRestart/onStop, the dialog title
 * and setFooterView.
 */
package com.almero.app.music.like;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.like.fragments.FragmentOnlineBaseList;
import com.almero.app.music.like.fragments.FragmentOnlineTabList;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.view.SkyMusicPopupList;
import com.almero.multimedia.common.Util;

import java.util.HashMap;

public class OnlineActivityTabLikeInfo extends OnlineActivityTabBase implements View.OnClickListener{
	/**
	 * Message code handled by mTabMainHandler; its obj is the trimmed search word from the dialog.
	 */
	private static final int MSG_REPLACE_FRAGMENT_BY_SEARCH	= 10;

	/**
	 * The TabHost's standard content frame; replaceFragment adds into this constant directly,
	 * while onTabChanged uses mContainerId, which is built from the same value.
	 */
	private static final int CONTAINER_ID = android.R.id.tabcontent;

	private static final String SAVE_TAB_TAG 				= "tabTag";
	
	private LinearLayout mTabLayout;
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private TabManager mTabManager;
	private Toast mToast = null;

	/**
	 * Pixel sizes read once in initializeTabInstance and applied to mTabLayout by
	 * setLayoutMainSearchTab according to the current orientation.
	 */
	private int mScreenHeightPortrait;
	private int mScreenWidthPortrait;	
	private int mScreenWidthLandscape;
	private int mScreenHeightLandScape;

	private SkyMusicPopupList mPopupDialog;
	
	private ImageView mSearchIcon;
	
	private TextView mTextViewSelTabHeader;

	/**
	 * Word prefilled in the search dialog: seeded from mSearchWord on the first icon click, then
	 * overwritten with each submitted word.
	 */
	private String mTempSearchWord = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	    	
		super.onCreate(savedInstanceState);

		setContentView(R.layout.like_main_search_tab);

		// Must run before setAddTab, because adding tabs needs mTabHost and mTabManager, which are
		// created here.
		initializeTabInstance();		
		
		setAddTab();
		
		// Matched by the -1 call in onDestroy.
		OnlineServiceWorker.setIsUsedThreadCount(1);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(mTabManager != null){			
			// The tag is null until a tab has been selected; onRestoreInstanceState skips a null
			// tag.
			outState.putString(SAVE_TAB_TAG, mTabManager.getSavedTabTag());
		}
		
		super.onSaveInstanceState(outState);		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState != null){
			String saveTabTag = savedInstanceState.getString(SAVE_TAB_TAG);
			if(saveTabTag != null){
				if(mTabHost != null){
					// Selecting by tag goes through TabManager.onTabChanged, which looks the tag
					// up in its map and attaches or creates that tab's fragment.
					mTabHost.setCurrentTabByTag(saveTabTag);								
				}
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		if(mTabManager != null){
			// Treats leaving and returning to the activity like a tab switch, so the shown
			// fragment gets the same callbacks as in onTabChanged.
			Fragment fragment = mTabManager.getSavedFragment();
			if(fragment != null){
				((FragmentOnlineBaseList)fragment).onTabPageChanged();
			}			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mTabManager != null){
			Fragment fragment = mTabManager.getSavedFragment();
			if(fragment != null){
				((FragmentOnlineBaseList)fragment).onTabPageUnselected();
			}			
		}		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		
		// Drops a queued search message so replaceFragment cannot run after destroy; with the
		// field null, the search listener no longer posts.
		if (mTabMainHandler != null) {
			mTabMainHandler.removeCallbacksAndMessages(null);
			mTabMainHandler = null;
		}
		
		OnlineServiceWorker.setIsUsedThreadCount(-1);
	}

	private void setAddTab(){		

		int listType = getListType();
		
		// When this preference is true, no vendor tab is added and a toast is shown, but the tab
		// type 100 tab below is still added.
		boolean isServiceEnd = MusicLibraryUtils.getPreference(this, "onlineServiceEnd", false);
		
		if(!isServiceEnd){
			// Only vendor types 1 and 2 get a vendor tab; any other value adds none.
			if(mVendorType == 1){		
				setupMainSearchTab(new TextView(this), R.string.online_search_melon, setBundle(listType, mVendorType));
			}else if(mVendorType == 2){			
				setupMainSearchTab(new TextView(this), R.string.online_search_dosirak, setBundle(listType, mVendorType));
			}
		}else{
			showToast(getString(R.string.online_service_end_message));
		}

		// Added in addition to any vendor tab, with vendor 0 in its bundle; for example, tab type
		// 100 with vendor 1 and the service active gives two tabs.
		if(mTabType == 100){ //youtube
			setupMainSearchTab(new TextView(this), R.string.online_search_youtube, setBundle(listType, 0));
		}
	}

	private int getListType(){
		// Tab type 100 maps to 91; every other type maps to 90.
		return (mTabType == 100 ? 91 : 90);
	}	
	
	private void setupMainSearchTab(TextView tv, int res_text_id, Bundle bundle) {
		// The localized tab name is also the tab tag, so setFooterView compares tags against these
		// same strings and the search dialog shows the tag as its title.
		String tabName = mResources.getString(res_text_id);
		View tabview = createMainSearchTabView(mContext, tabName);
		TabHost.TabSpec setContent = mTabHost.newTabSpec(tabName).setIndicator(tabview);
		mTabManager.addTab(setContent, FragmentOnlineTabList.class, bundle);
	}

	private View createMainSearchTabView(final Context context, final String tabName) {
		View v = LayoutInflater.from(context).inflate(R.layout.like_tab_widget, null);
		TextView tv = (TextView) v.findViewById(R.id.likeTabText);
		tv.setText(tabName);
		return v;
	}

	@Override
	protected void initializeTabInstance() {
		super.initializeTabInstance();
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabWidget = mTabHost.getTabWidget();
		// Removes the separators drawn between tab indicators.
		mTabWidget.setDividerDrawable(null);
		
		mTabManager = new TabManager(this, mTabHost, CONTAINER_ID);
		
		mTabLayout = (LinearLayout) findViewById(R.id.baseTabLayout);
		
		mTextViewSelTabHeader = (TextView) findViewById(R.id.baseTabHeaderText);

		mScreenHeightPortrait = mResources.getDimensionPixelSize(R.dimen.LikeTabScreenHeightPortrait);
		mScreenWidthPortrait = mResources.getDimensionPixelSize(R.dimen.LikeTabScreenWidthPortrait);
		
		mScreenWidthLandscape = mResources.getDimensionPixelSize(R.dimen.LikeTabScreenWidthLandscape);
		mScreenHeightLandScape = mResources.getDimensionPixelSize(R.dimen.LikeTabScreenHeightLandscape);

		mSearchIcon = (ImageView)findViewById(R.id.baseTabHeaderSearch);
		mSearchIcon.setOnClickListener(this);
		
		setTabHeaderText();
		
		setLayoutMainSearchTab();
	}

	private void setLayoutMainSearchTab(){

		// Orientations other than portrait and landscape leave the current layout params
		// untouched.
		if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			FrameLayout.LayoutParams tabScreenParamsLandscape = new FrameLayout.LayoutParams(mScreenWidthPortrait, mScreenHeightPortrait);
			tabScreenParamsLandscape.gravity = Gravity.CENTER_VERTICAL;
			mTabLayout.setLayoutParams(tabScreenParamsLandscape);
		} else if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			FrameLayout.LayoutParams tabScreenParamsPortrait = new FrameLayout.LayoutParams(mScreenWidthLandscape, mScreenHeightLandScape);
			tabScreenParamsPortrait.gravity = Gravity.CENTER_VERTICAL;			
			mTabLayout.setLayoutParams(tabScreenParamsPortrait);
		}		
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the header text and the orientation-specific size when the configuration
		// changes without the activity being recreated.
		setTabHeaderText();
		setLayoutMainSearchTab();
		super.onConfigurationChanged(newConfig);
	}

	protected void showToast(String msg){
		// A single Toast is reused, so a new message replaces the text of the one on screen
		// instead of queuing another.
		if(mToast == null){
			mToast  = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(msg);
		mToast.show();
	}

	/**
	 * Maps each tab tag to its fragment and shows only the selected tab's fragment in the
	 * container. mLastTab and mSaveTabTag record the current selection for the activity.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener {

		private final Activity mActivity;
		private final TabHost mTabHost;
		private final int mContainerId;
		private final HashMap<String, PopupTabInfo> mTabs = new HashMap<String, PopupTabInfo>();
		/**
		 * Null until the first tab selection; onTabChanged and replaceFragment set it.
		 */
		private PopupTabInfo mLastTab;
		private String mSaveTabTag = null;

		static final class PopupTabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;
			private Fragment fragment;

			PopupTabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * TabHost needs content for every tab, so each tab gets an empty zero-size view; the
		 * visible content is the fragment placed in the container.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabManager(Activity activity, TabHost tabHost, int containerId) {
			mActivity = activity;
			mTabHost = tabHost;
			mContainerId = containerId;
			mTabHost.setOnTabChangedListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mActivity));
			String tag = tabSpec.getTag();

			PopupTabInfo info = new PopupTabInfo(tag, clss, args);

			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state.  If so, deactivate it, because our initial state is that a tab isn't shown.
			info.fragment = mActivity.getFragmentManager().findFragmentByTag(tag);

			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}
			// The map entry must exist before the TabHost can select this tag, because
			// onTabChanged looks the tag up here.
			mTabs.put(tag, info);
			mTabHost.addTab(tabSpec);
		}

		// Replace fragment with new search word
		public void replaceFragment(Bundle args, boolean isNewSearch) {
			// The search result replaces whichever tab is currently selected, keeping that tab's
			// tag.
			String saveTabTag = getSavedTabTag();

			FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();	        
			Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(saveTabTag);

			// The old fragment is told of the replacement before it is removed; a fragment that is
			// missing or detached is simply superseded by the new entry.
			if(fragment != null && fragment.isAdded() && !fragment.isDetached()){
				Log.i("MusicOnlineService", "Remove Fragment: " + fragment.getTag()); 

				((FragmentOnlineBaseList)fragment).onReplaceFragment(true, isNewSearch);
				ft.remove(fragment);
				mTabs.remove(fragment.getTag());
			}

			PopupTabInfo replaceTabInfo = new PopupTabInfo(saveTabTag, FragmentOnlineTabList.class, args);
			// Overwrites any entry for this tag, so a later tab switch detaches the new fragment
			// rather than the removed one.
			mTabs.put(saveTabTag, replaceTabInfo);

			replaceTabInfo.fragment = Fragment.instantiate(mActivity, FragmentOnlineTabList.class.getName(), args);
			Log.i("MusicOnlineService", "replace Fragment: " + saveTabTag);

			if (replaceTabInfo.fragment != null) {
				ft.add(CONTAINER_ID, replaceTabInfo.fragment, saveTabTag);		        	
				ft.commit();

				// Runs the transaction now so the new fragment is added before it receives
				// onTabPageChanged.
				mActivity.getFragmentManager().executePendingTransactions();

				if (replaceTabInfo != null && replaceTabInfo.fragment != null) {
					((FragmentOnlineBaseList)replaceTabInfo.fragment).onTabPageChanged();
				}

				mLastTab = replaceTabInfo;
				if(mLastTab != null){
					mSaveTabTag = mLastTab.tag;
				}
				Log.e("MusicOnlineService", "New Fragment: Replaced !");

				((OnlineActivityTabLikeInfo)mActivity).setFooterView();
			}
		}

		@Override
		public void onTabChanged(String tabId) {		

			PopupTabInfo newTab = mTabs.get(tabId);

			// Reselecting the current tab, or mapping to the same info, does nothing.
			if (mLastTab != newTab) {
				FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();

				if (mLastTab != null && mLastTab.fragment != null) {
					// Detach keeps the fragment instance, so a later selection reattaches it
					// instead of instantiating a new one.
					ft.detach(mLastTab.fragment);
				}

				if (newTab != null) {
					// Fragments are created lazily on first selection, from the class and bundle
					// stored by addTab.
					if (newTab.fragment == null) {
						newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
						ft.add(mContainerId, newTab.fragment, newTab.tag);
					} else {
						ft.attach(newTab.fragment);
					}
				}        	

				ft.commit();

				// Forces the transaction to finish so the unselect and select callbacks below see
				// the final attach state.
				mActivity.getFragmentManager().executePendingTransactions();

				if (mLastTab != null && mLastTab.fragment != null) {
					((FragmentOnlineBaseList)mLastTab.fragment).onTabPageUnselected();
				}

				if (newTab != null && newTab.fragment != null) {
					((FragmentOnlineBaseList)newTab.fragment).onTabPageChanged();
				}        			

				mLastTab = newTab;

				if(mLastTab != null){
					mSaveTabTag = mLastTab.tag;
				}
				
				((OnlineActivityTabLikeInfo)mActivity).setFooterView();
			}
		}

		public String getSavedTabTag(){
			return mSaveTabTag;			
		}
		
		/**
		 * Null when no tab has been selected or the selected tab has no fragment yet.
		 */
		public Fragment getSavedFragment(){
			return ((mLastTab != null && mLastTab.fragment != null) ? mLastTab.fragment : null);			
		}
	} ////////////////////////// End of TabManager Class ///////////////////////////////////////////

	@Override
	public void onBackPressed() {		
		setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {	  
		int id = v.getId();
		if(id == R.id.baseTabHeaderSearch){
			
			// Only the first click seeds from mSearchWord; later clicks reopen with the last
			// submitted word.
			if(mTempSearchWord == null){
				mTempSearchWord = mSearchWord;
			}
			
			startSearchDialog();
		}
	}

	private View.OnClickListener mSearchOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view passed to this listener is treated as the dialog's text field.
			EditText editText = (EditText)v;
			String searchWord = editText.getText().toString().trim();			

			if(!Util.chkNetworkEnable(OnlineActivityTabLikeInfo.this)){
				showToast(getString(R.string.toastNetworkUnavailable));
			}else{
				// The string comes from toString and is trimmed, so input of only spaces counts as
				// empty and reopens the dialog after the toast.
				if(searchWord == null || searchWord.equals("")){
					showToast(getString(R.string.popupInputKeywords));
					startSearchDialog();
					return;
				}

				if(mPopupDialog != null && mPopupDialog.isShowing()){
					mPopupDialog.dismiss();
				}	

				if(mTabMainHandler != null){
					// The replacement is posted to the handler rather than done inside the click
					// callback.
					mTabMainHandler.obtainMessage(MSG_REPLACE_FRAGMENT_BY_SEARCH, searchWord).sendToTarget();
				}
			}		  
		}
	};
	
	private void startSearchDialog(){
		if(mPopupDialog != null && mPopupDialog.isShowing()){
			mPopupDialog.dismiss();
		}

		// Title is the selected tab tag, a space, then the search label; before any selection,
		// String.valueOf turns the null tag into the text "null".
		final String searchTitle = new StringBuilder(String.valueOf(mTabManager.getSavedTabTag())).append(" ").append(getString(R.string.search)).toString();			
		mPopupDialog = ListUtils.showSkyEditPopupList(this, searchTitle, mTempSearchWord, mTempSearchWord, 
				30, mSearchOnClickListener, null, false, false);		
	}

	@Override
	protected void setFooterView() {
		// With no tab selected yet the tag is null and the footer is left as it is. Any tag that is
		// neither vendor name gets the YouTube text.
		String vendorName = mTabManager.getSavedTabTag();
		if (vendorName == null) {
			return;
		}
		
		int footerTextID;
		
		if (vendorName.equals(getString(R.string.online_search_melon))) {
			footerTextID = R.string.online_vendor_service_message_melon;
		} else if (vendorName.equals(getString(R.string.online_search_dosirak))) {
			footerTextID = R.string.online_vendor_service_message_ollehmusic;
		} else {
			footerTextID = R.string.online_vendor_service_message_youtube; 			
		}
		
		setFooterViewText(getString(footerTextID));
	}
	
	private void setTabHeaderText(){
		// Tab types other than 100 and 101 leave the header text as the layout set it.
		if(mTabType == 100){
			mTextViewSelTabHeader.setText(R.string.online_search_header_like);
		}else if(mTabType == 101){
			mTextViewSelTabHeader.setText(R.string.online_search_header_info);
		}
	}
	
	private Handler mTabMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REPLACE_FRAGMENT_BY_SEARCH:								
				boolean isNewSearch = true;

				// Resubmitting the current word gives false; for example, if mSearchWord is "abc"
				// and "abc" is submitted, isNewSearch is false, and any other word gives true.
				if(mSearchWord.equals((String)msg.obj)){
					isNewSearch = false;
				}
				
				mTempSearchWord = (String)msg.obj;
				// The flag goes both into the bundle for the new fragment and to replaceFragment,
				// which passes it to the old fragment's onReplaceFragment.
				mTabManager.replaceFragment(setSearchBundle(getListType(), (String)msg.obj, mTabManager.getSavedTabTag(), isNewSearch), isNewSearch);	
				break;				
			}
		}
	};
}
