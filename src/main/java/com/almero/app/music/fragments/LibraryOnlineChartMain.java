/*
 * Shows three tappable chart panels (real-time, daily, weekly) and, on a tap, opens
 * MusicLibraryList for the matching category number. onCreateView inflates a portrait or landscape
 * layout. onActivityCreated and onConfigurationChanged both then run setImageByLanguage and
 * setOnlineServiceViewListener, which pick the title images and make this fragment the click
 * listener of the panels. onClick stores the chosen category in mmClientLaunchingCategory and
 * checks connectivity. It then launches directly, shows a network-unavailable popup, or shows a
 * mobile-data warning popup whose yes callback reads that stored category later. mInformPopupList
 * holds at most one open popup, since each place that shows a popup dismisses the previous one
 * first.
 */
package com.almero.app.music.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;
import com.almero.app.music.library.MusicLibraryList;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyMusicPopupList;
import com.almero.multimedia.common.Util;

import java.util.Locale;

public class LibraryOnlineChartMain extends LibraryBase implements View.OnClickListener{	
	ListNormalModeImp mListNormalModeImp;	
	/**
	 * Category for the next launch; set by onClick and read again by the mobile-data popup's yes
	 * callback, which runs after onClick has returned, so the value must survive between the two.
	 * The default 26 is the value the real-time panel sets.
	 */
	int mmClientLaunchingCategory = 26;
	/**
	 * The popup currently shown, if any; every dismissal path and onDestroyView dismiss it and set
	 * it back to null.
	 */
	SkyMusicPopupList mInformPopupList = null;

	/**
	 * The panel fields are looked up again by setOnlineServiceViewListener each time a layout is
	 * inflated, and onClick tells the panels apart by comparing the tapped view against them.
	 */
	LinearLayout mRealTimeLayout = null; 
	LinearLayout mDailyChartLayout = null; 
	LinearLayout mWeeklyChartLayout =null; 
	/**
	 * create a new instance LibraryOnlineChartMain
	 */
	static LibraryOnlineChartMain newInstance() {
		return new LibraryOnlineChartMain();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mListNormalModeImp must exist before PlayInterfaceImp is built, because it is passed in;
		// the handler created here is cleared again in onDestroy.
		mListHandler = new MainListHandler();
		mListNormalModeImp = ListNormalModeImp.getInstance(this,mListInfo);
		mPlayInterface = new PlayInterfaceImp(this,mListNormalModeImp);
		MLog.d("onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// With no container there is no view, so getView() stays null and both setup helpers
		// called in onActivityCreated do nothing.
		if(container == null)
			return null;		 

		View mmclientSubLayer;
		// Both layouts must contain the panel and title ids looked up later; ids missing from one
		// of them are skipped by the helpers' null checks.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			MLog.d("list_mmclient_subview_landscape");
			mmclientSubLayer = inflater.inflate(R.layout.list_mmclient_subview_landscape, container, false);
		} else {
			MLog.d("list_mmclient_subview_portrait");
			mmclientSubLayer = inflater.inflate(R.layout.list_mmclient_subview_portrait, container, false);
		}
		mmclientSubLayer.setVisibility(View.VISIBLE);
		return mmclientSubLayer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Safe to run before super.onActivityCreated because getView() already returns the view
		// made in onCreateView, which both helpers require.
		setImageByLanguage();
		setOnlineServiceViewListener();
	
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();	
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView () {
		if (mInformPopupList != null) {
			mInformPopupList.dismiss();
			mInformPopupList = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		setHasOptionsMenu(false);
		mListHandler.clearMessage();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MLog.d("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// getView() is the root returned by onCreateView; its children are swapped in place, so
		// the old panel fields point at removed views until setOnlineServiceViewListener runs
		// again below.
		ViewGroup container = (ViewGroup) getView();		
		if(container != null){
			// Rebuild the chart layout for the new orientation
			container.removeAllViews();
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		        // Inflated with a null parent, so layout parameters on the layout's root are not
		        // applied before addView.
		        View mmclientSubLayer = ((LayoutInflater)getActivity().getSystemService
		     			   (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_mmclient_subview_landscape, null);		        
		        container.addView(mmclientSubLayer);
			} else {			
		        View mmclientSubLayer = ((LayoutInflater)getActivity().getSystemService
		     			   (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_mmclient_subview_portrait, null);		        
		        container.addView(mmclientSubLayer);
			}	

			// Re-binding is required after the swap; without it the new panels would have no click
			// listener and show the default title images.
			setImageByLanguage();
			setOnlineServiceViewListener();
		}
	}
	
	@Override
	public boolean processOptionsMenuInFragment(MenuItem item) {
		boolean rtnValue = true;
		// When setButtonLock(1000, 16L) returns true, the item is reported as handled without any
		// action; otherwise the list helper gets first try and the base class handles whatever it
		// declines.
		if(setButtonLock(1000, 16L)){
			MLog.w("Skip TOUCHLOCK_OPTIONS_MENU");
			return rtnValue;
		}
		if(mListNormalModeImp.processOptionsMenuInFragment(item,getCursor())) {
			return rtnValue;			
		}else{
			rtnValue = super.processOptionsMenuInFragment(item);
		}
		
		return rtnValue;
	}	

	@Override
	public Cursor getCursor() {
		return null;
	}

	@Override
	public void invalidateListview() {
	}

	@Override
	public void invalidateMainList() {
	}

	@Override
	public void datasetChangeMainList() {
	}
	
	@Override
	public void onDialogDismissed(DialogInterface dialog, int dialog_id) {

	}

	// Confirmation popup shown before launching a chart over mobile data
	private ListUtils.OnDialogTwoButtonOneCheckBoxCallback mOnMelon3GPopupCallback = 
			new ListUtils.OnDialogTwoButtonOneCheckBoxCallback() {
		// Tracks the "remember decision" check box; it is reset on dismissal so the next popup
		// starts from false.
		private boolean mIsSelected = false;		
		@Override
		public void onDialogYesSelected(final DialogInterface dialog) {
            if (mInformPopupList != null) {
            	mInformPopupList.dismiss();
            	mInformPopupList = null;
			}			
	        // Launches the category stored by the onClick that opened the popup, then saves the
	        // inverse of the box: a checked box stores false under "connect3GNoti", so later
	        // mobile-data taps launch without asking.
	        launchMMClientChart(mmClientLaunchingCategory);
			MusicLibraryUtils.setPreference(getActivity(),"connect3GNoti", !mIsSelected);
		}

		@Override
		public void onDialogNoSelected(final DialogInterface dialog) {
            if (mInformPopupList != null) {
            	mInformPopupList.dismiss();
            	mInformPopupList = null;
			}			
		}

		@Override
		public void onChkBoxChanged(final View chkBox,//
				final boolean isChecked) {
			mIsSelected = isChecked;
		}

        @Override
        public void onPopupListDismiss(final DialogInterface dialog) {
            mIsSelected = false;
        }

	};
	
	@Override
	public void onClick(View view) {
		MusicLibraryUtils.setHapticFeedBack(view,3);
		
		// Example: tapping the daily panel sets 28 and the weekly panel 27; any other view returns
		// before any network check or launch.
		if(mRealTimeLayout.equals(view)) {
			mmClientLaunchingCategory = 26;
		}else if(mDailyChartLayout.equals(view)) {
			mmClientLaunchingCategory = 28;
		}else if(mWeeklyChartLayout.equals(view)) {
			mmClientLaunchingCategory = 27;
		}else {
			return;
		}
					
		// Three outcomes: no network shows an unavailable popup; mobile data without Wi-Fi asks
		// first unless the saved preference (default true, meaning ask) is false; any other
		// connected state launches at once.
		if (Util.chkNetworkEnable(getActivity())) {
			if (MusicLibraryUtils.is3GDataConnected(getActivity())&&//		
				!MusicLibraryUtils.isWIFIDataConnected(getActivity())) {//
			
				boolean is3gconnectNoti = MusicLibraryUtils.getPreference(getActivity(),"connect3GNoti",true);
				if(is3gconnectNoti) {
					if (mInformPopupList != null) {
						mInformPopupList.dismiss();
						mInformPopupList = null;
					}
					// The launch is left to the popup callbacks, so it happens only if the user
					// answers yes.
					mInformPopupList = ListUtils.showSkyChkBoxPopupList(getActivity(), getString(R.string.popup3GNetworkWarning), //
							getString(R.string.popupRememberDecision), mOnMelon3GPopupCallback, //
							null, false);
				}else {				
			        launchMMClientChart(mmClientLaunchingCategory);
				}			
			} else {		        
			launchMMClientChart(mmClientLaunchingCategory);
	
			}
		} else {
			if (mInformPopupList != null) {
				mInformPopupList.dismiss();
				mInformPopupList = null;
			}
			// The dismiss callback is empty, so this popup only informs and never launches a
			// chart.
			mInformPopupList = ListUtils.showSkyInformPopupList(getActivity(), //
					getString(R.string.popupNetworkUnavailable),//
					-1, //
					3,
					new ListUtils.OnDialogInformationCallback() {

						@Override
						public void onDialogDismissed(DialogInterface dialog, int dialog_id) {
						}
					}, null);
		}
	}	

	/**
	 * Locales equal to Locale.KOREA or the language-only Locale.KOREAN get one image set, and all
	 * others get the _eng set; for example ko_KR matches and en_US does not. Each image is set
	 * only if the current layout contains its ImageView.
	 */
	private void setImageByLanguage(){
		if(getView()!=null) {																	

			int img_res_id_title_live, img_res_id_title_weekly, img_res_id_title_dailky;
			if (getResources().getConfiguration().locale.equals(Locale.KOREA) || //
                    getResources().getConfiguration().locale.equals(Locale.KOREAN)) {
				
				img_res_id_title_live = R.drawable.melon_tab_title_live;
				img_res_id_title_weekly = R.drawable.melon_tab_title_weekly;
				img_res_id_title_dailky = R.drawable.melon_tab_title_daily;
				
			} else {
				img_res_id_title_live = R.drawable.melon_tab_title_live_eng;
				img_res_id_title_weekly = R.drawable.melon_tab_title_weekly_eng;
				img_res_id_title_dailky = R.drawable.melon_tab_title_daily_eng;
			}
			ImageView  img_live = (ImageView) getView().findViewById(R.id.img_live_title); 
			ImageView  img_weekly = (ImageView) getView().findViewById(R.id.img_weekly_title); 
			ImageView  img_daily = (ImageView) getView().findViewById(R.id.img_daily_title); 
			if(img_live != null) {
				img_live.setImageResource(img_res_id_title_live);
		    }
			if(img_weekly != null) {	
				img_weekly.setImageResource(img_res_id_title_weekly);
		    }
			if(img_daily != null) {
				img_daily.setImageResource(img_res_id_title_dailky);
		    }
		}
	} 
	
	/**
	 * Each panel found is made clickable and focusable and routes taps to onClick; a panel absent
	 * from the layout stays null.
	 */
	private void setOnlineServiceViewListener() {		
		if(getView()!=null) {
			mRealTimeLayout = (LinearLayout) getView().findViewById(R.id.LiveChartLayout); 
			mDailyChartLayout = (LinearLayout) getView().findViewById(R.id.DayChartLayout); 
			mWeeklyChartLayout = (LinearLayout) getView().findViewById(R.id.WeeklyChartLayout);
		
			if(mRealTimeLayout != null) {	
				mRealTimeLayout.setClickable(true);
				mRealTimeLayout.setFocusable(true);
				mRealTimeLayout.setOnClickListener(this);
		    }
			if(mDailyChartLayout != null) {
				mDailyChartLayout.setClickable(true);
				mDailyChartLayout.setFocusable(true);
				mDailyChartLayout.setOnClickListener(this);
		    }
			if(mWeeklyChartLayout != null) {
				mWeeklyChartLayout.setClickable(true);
				mWeeklyChartLayout.setFocusable(true);
				mWeeklyChartLayout.setOnClickListener(this);
		    }
		}
	}

	/**
	 * Only the first two Global checks start MusicLibraryList, with the category and an edit mode
	 * of 1000 as extras; in every other case, including the third check's branch, the tap has no
	 * effect.
	 */
	private void launchMMClientChart(int newCategory) {	
		if (Global.isSKTelecom()|| Global.isOlleh()) {
			Intent intent = new Intent(getActivity(), MusicLibraryList.class);			
			intent.putExtra("com.almero.app.music.extras.category",newCategory);
			intent.putExtra("com.almero.app.music.extras.editMode",1000);
			startActivity(intent);
		} else if(Global.isLGUPlus()){ 
		}
	} 
}
