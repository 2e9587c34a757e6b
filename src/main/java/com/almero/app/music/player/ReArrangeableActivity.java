/*
 * Shows the now-playing list fragment in its rearrange category under a theme without an action
 * bar. It takes the list view state from the launching intent and reuses a restored fragment by
 * tag, just as the non-rearrange screen does. onStart binds the command layer as the bottom view
 * and wires the confirm button, whose click finishes the activity. On a configuration change it
 * saves the fragment's list state, re-inflates the layout and replaces the fragment with a fresh
 * instance built from that state. It does not reattach the old one.
 */
package com.almero.app.music.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.almero.app.music.R;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.activity.ComponentVisibilityControl;
import com.almero.app.music.list.activity.IListActivity;
import com.almero.app.music.list.fragment.NowplayingFragment;
import com.almero.app.music.service.IMusicPlaybackService;

public class ReArrangeableActivity extends Activity implements IListActivity,View.OnClickListener{
	private static final String TAG="MusicReArrangeableActivity";
	
	private PageInfoType mPageInfo;
	
	private NowplayingFragment mRearrangeNowplayinglistFragment = null;
	SparseArray<Parcelable> mListviewState = null;
	/**
	 * Gates the show and hide calls in onFragmentPageScrollStateChanged.
	 */
	private boolean isVisibleControl = false;
	private boolean isHideNow = false;
	Handler mControlHandler = null;
	
	private ComponentVisibilityControl mComponentVisibleControl;
	
	private View mConfirmCommand = null;
	private ImageView mConfirmCommandImageView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate");
		// Applied before setContentView so the inflated layout uses this theme.
		setTheme(R.style.Theme_SkyPlayer_EF78_PTMTWhite_NoActionBarOverlay);
		setContentView(R.layout.playback_activity_nowplaying_rearrange);
		
		mControlHandler = new Handler();
		mComponentVisibleControl = new ComponentVisibilityControl(this,mControlHandler);
		
		if(isHideNow){
			mComponentVisibleControl.hide();
		}
		
		mPageInfo = new PageInfoType( 
													DefListCommon.CategoryType.CATEGORY_NOWPLAYING_REARRANGE, 
													DefListCommon.ListModeType.NORMAL,
													DefListCommon.PickingSelectModeType.NONE, 
													7, 
													"");
		
			Bundle mRearrangeNowplayingBundle = new Bundle();
			mRearrangeNowplayingBundle.clear();
			mRearrangeNowplayingBundle.putParcelable("com.almero.app.music.extras.listinfo", mPageInfo);
			// Same precondition as the launching screen: the bundle extra must be present, or this
			// call throws.
			mListviewState = getIntent().getBundleExtra("com.almero.app.music.extras.bundle").getSparseParcelableArray("com.almero.app.music.extras.nowplayinglist.viewstate");
			mRearrangeNowplayingBundle.putSparseParcelableArray("com.almero.app.music.extras.nowplayinglist.viewstate", mListviewState);
			mRearrangeNowplayinglistFragment = (NowplayingFragment)Fragment.instantiate(this, NowplayingFragment.class.getName(), mRearrangeNowplayingBundle);
			
			mRearrangeNowplayinglistFragment.setArguments(mRearrangeNowplayingBundle);
			
			FragmentManager mFragmentManager = getFragmentManager();
			// Reuses the fragment restored after recreation, so the list is not added twice.
			Fragment restoredFragment = mFragmentManager.findFragmentByTag("rearrangenowplayingfragment");
			if(restoredFragment!=null){
				mRearrangeNowplayinglistFragment = (NowplayingFragment)restoredFragment;
			}else{
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.add(R.id.rearrange_nowplaying_fragment, mRearrangeNowplayinglistFragment, "rearrangenowplayingfragment");
			mFragmentTransaction.commitAllowingStateLoss();
			}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG,"onStart");
		
		// Views are looked up on each start. onConfigurationChanged repeats these lookups after it
		// re-inflates the layout.
		mComponentVisibleControl.setBottomView(findViewById(R.id.nowplaying_list_command_layer));
		mConfirmCommand = findViewById(R.id.nowplaing_list_command_confirm);	
		mConfirmCommand.setOnClickListener(this);
		mConfirmCommandImageView = (ImageView)findViewById(R.id.nowplaing_list_command_confirm_img);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG,"onConfigurationChanged");
		
		super.onConfigurationChanged(newConfig);
		
		if(mRearrangeNowplayinglistFragment!=null){
			// Captured before the layout is replaced, so the new fragment starts at the same list
			// position.
			mListviewState = mRearrangeNowplayinglistFragment.onSaveInstanceStateForPlayback();
		}
		
		setContentView(R.layout.playback_activity_nowplaying_rearrange);
		
		mComponentVisibleControl.setBottomView(findViewById(R.id.nowplaying_list_command_layer));
		mConfirmCommand = findViewById(R.id.nowplaing_list_command_confirm);
		mConfirmCommand.setOnClickListener(this);
		mConfirmCommandImageView = (ImageView)findViewById(R.id.nowplaing_list_command_confirm_img);
		
		Bundle mRearrangeNowplayingBundle = new Bundle();
		mRearrangeNowplayingBundle.putParcelable("com.almero.app.music.extras.listinfo", mPageInfo);
		mRearrangeNowplayingBundle.putSparseParcelableArray("com.almero.app.music.extras.nowplayinglist.viewstate", mListviewState);
		// The field now points to the new instance, so getFragment returns the replacement from
		// here on.
		mRearrangeNowplayinglistFragment = (NowplayingFragment)Fragment.instantiate(this, NowplayingFragment.class.getName(), mRearrangeNowplayingBundle);
		FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
		// replace removes whatever fragment sits in the container, including the old one under the
		// same tag, before adding the new one.
		mFragmentTransaction.replace(R.id.rearrange_nowplaying_fragment, mRearrangeNowplayinglistFragment, "rearrangenowplayingfragment");
		mFragmentTransaction.commitAllowingStateLoss();
	}

	public Fragment getFragment() {
		return mRearrangeNowplayinglistFragment;
	}

	@Override
	public Fragment getCurrentFragment() {
		
		return getFragment();
	}

	@Override
	public Fragment[] getCurrentFragments() {
		Fragment[] list = {getFragment()};
		return list;
	}

	@Override
	public boolean isCurrentFragment(Fragment fragment) {
		
		return true;
	}

	@Override
	public PageInfoType getCurrentPageInfo() {
		
		return mPageInfo;
	}
	
	@Override
	public Activity getActivity() {
		Log.d(TAG,"getActivity():"+this);
		return this;
	}

	@Override
	public IMusicPlaybackService getService() {
		return null;
	}

	/**
	 * State 0 (idle) shows and 2 (settling) hides, but only when isVisibleControl is true. Any
	 * other state changes nothing.
	 */
	public void onFragmentPageScrollStateChanged(int scrollState) {
		if(mControlHandler!=null){
			switch(scrollState){
			
				case 0 : // idle
					if(isVisibleControl)mComponentVisibleControl.show();
					break;
				case 2 : // settling
					if(isVisibleControl)mComponentVisibleControl.hide();
					
					break;
			
				default:
					
					break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG,"onDestroy");
		if(mControlHandler!=null){
			// Drops pending callbacks and messages so none fires after destruction. The scroll
			// handler then ignores calls.
			mControlHandler.removeCallbacksAndMessages(null);
		}
		mControlHandler = null;
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}
}
