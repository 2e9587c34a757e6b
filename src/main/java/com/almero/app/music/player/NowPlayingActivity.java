/*
 * Hosts one now-playing list fragment in its non-rearrange category. It reuses the fragment if the
 * fragment manager restored it, and otherwise adds a new one carrying the list view state taken
 * from the launching intent. Each time the activity starts, or after a configuration change, the
 * mini player or the command layer is bound as the bottom view that a shared
 * ComponentVisibilityControl shows and hides on scroll. Action mode callbacks go to an
 * ActionModeHelper that startActionMode creates. That method must run before stopActionMode,
 * getSelectionMenuManager, updateSelectionMenu or the action mode callbacks, because they use the
 * helper without a null check. startRearrangeMode forwards the latest list state to
 * ReArrangeableActivity.
 */
package com.almero.app.music.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.almero.app.music.R;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.activity.ComponentVisibilityControl;
import com.almero.app.music.list.activity.IListActivity;
import com.almero.app.music.list.activity.ISelectableActivity;
import com.almero.app.music.list.component.ActionModeHelper;
import com.almero.app.music.list.component.ActionModeSelectCountMenu;
import com.almero.app.music.list.fragment.IMiniPlayer;
import com.almero.app.music.list.fragment.NowplayingFragment;
import com.almero.app.music.service.IMusicPlaybackService;

public class NowPlayingActivity extends Activity implements IListActivity,ISelectableActivity,ActionMode.Callback,IRearrangeableActivity{
	private static final String TAG="MusicNowPlayingActivity";
	
	private PageInfoType mPageInfo;
	
	private NowplayingFragment mNowplayinglistFragment = null;
	/**
	 * Latest list view state. It comes first from the intent and is refreshed on configuration
	 * change, then passed on to the rearrange screen.
	 */
	SparseArray<Parcelable> mListviewState = null;
	
	Handler mControlHandler = null;
	private ComponentVisibilityControl mComponentVisibleControl;
	
	private IMiniPlayer mMiniPlayer = null;
	LinearLayout mNowplayingListCommandLayer = null;
	
	ActionModeHelper mActionModeHelper = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate");
		// Set before setContentView so the inflated views pick up this theme.
		setTheme(R.style.Theme_SkyPlayer_EF78_PTMTWhite_ActionBarOverlay);
		
		mControlHandler = new Handler();
		mComponentVisibleControl = new ComponentVisibilityControl(this,mControlHandler);
		
		setContentView(R.layout.playback_activity_nowplaying_none_rearrange);	
				
		mPageInfo = new PageInfoType( 
													DefListCommon.CategoryType.CATEGORY_NOWPLAYING_NONE_REARRANGE, 
													DefListCommon.ListModeType.NORMAL,
													DefListCommon.PickingSelectModeType.NONE, 
													7, 
													"");
			
			Bundle mNowplayingBundle = new Bundle();
			mNowplayingBundle.clear();
			mNowplayingBundle.putParcelable("com.almero.app.music.extras.listinfo", mPageInfo);
			// The launching intent must carry this bundle extra. Without it getBundleExtra returns
			// null and the chained call throws.
			mListviewState = getIntent().getBundleExtra("com.almero.app.music.extras.bundle").getSparseParcelableArray("com.almero.app.music.extras.nowplayinglist.viewstate");
			mNowplayingBundle.putSparseParcelableArray("com.almero.app.music.extras.nowplayinglist.viewstate", mListviewState);
			mNowplayinglistFragment = (NowplayingFragment)Fragment.instantiate(this, NowplayingFragment.class.getName(), mNowplayingBundle);
			
			mNowplayinglistFragment.setArguments(mNowplayingBundle);
			
			FragmentManager mFragmentManager = getFragmentManager();
			// After recreation the fragment manager restores the fragment under this tag. Reusing
			// it avoids adding a second copy, and the instance built just above is then dropped.
			Fragment restoredFragment = mFragmentManager.findFragmentByTag("nowplayingfragment");
			if(restoredFragment!=null){
				mNowplayinglistFragment = (NowplayingFragment)restoredFragment;
			}else{
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.add(R.id.now_nowplaying_fragment, mNowplayinglistFragment, "nowplayingfragment");
			// Commits even if state has already been saved, accepting that the add may be lost
			// rather than throwing.
			mFragmentTransaction.commitAllowingStateLoss();
			}
		

		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG,"onStart");
		bindBottomViews();
	}

	/**
	 * Must run again whenever setContentView replaces the layout, since the command layer
	 * reference is fetched fresh here. With a mini player, the command layer is hidden only while
	 * the mini player is shown. Without one, the command layer becomes the bottom view.
	 */
	private void bindBottomViews() {
		mNowplayingListCommandLayer = (LinearLayout)findViewById(R.id.nowplaying_list_command_layer);
		
		mMiniPlayer = mNowplayinglistFragment.getMiniPlayer();
		if(mMiniPlayer!=null){
			mComponentVisibleControl.setMiniPlayer(mMiniPlayer);
			if(mMiniPlayer.isShown()){
				mNowplayingListCommandLayer.setVisibility(View.GONE);
				
			}
		}else{
			mComponentVisibleControl.setBottomView(mNowplayingListCommandLayer);
		}
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG,"onResume");

	}
	
	/**
	 * Reached only when the activity handles configuration changes itself. The list state is saved
	 * first so a later rearrange launch receives the current scroll state.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG,"onConfigurationChanged");
		
		super.onConfigurationChanged(newConfig);
		
		if(mNowplayinglistFragment!=null){
			mListviewState = mNowplayinglistFragment.onSaveInstanceStateForPlayback();
		}
		
		setContentView(R.layout.playback_activity_nowplaying_none_rearrange);
		if(mNowplayinglistFragment!=null){
			// Rebuilds the fragment's view inside the new container and rebinds the bottom views.
			getFragmentManager().beginTransaction().detach(mNowplayinglistFragment).commitAllowingStateLoss();
			getFragmentManager().beginTransaction().attach(mNowplayinglistFragment).commitAllowingStateLoss();
			// Runs the queued detach and attach now, so the fragment is reattached before
			// bindBottomViews reads from it.
			getFragmentManager().executePendingTransactions();
			bindBottomViews();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG,"onCreateOptionsMenu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG,"onPrepareOptionsMenu");
		

		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG,"onOptionsItemSelected");
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG,"onKeyDown:"+keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.e(TAG,"onKeyUp"+keyCode);
		return super.onKeyUp(keyCode, event);
	}
	
	public Fragment getFragment() {
		Log.d(TAG,"getFragment");
		return mNowplayinglistFragment;
	}

	@Override
	public Fragment getCurrentFragment() {
		Log.d(TAG,"getCurrentFragment");
		return getFragment();
	}

	@Override
	public Fragment[] getCurrentFragments() {
		Log.d(TAG,"getCurrentFragments");
		Fragment[] list = {getFragment()};
		return list;
	}

	/**
	 * Returns true for any argument, since this activity hosts a single fragment.
	 */
	@Override
	public boolean isCurrentFragment(Fragment fragment) {
		Log.d(TAG,"isCurrentFragment");
		return true;
	}

	@Override
	public PageInfoType getCurrentPageInfo() {
		Log.d(TAG,"getCurrentPageInfo");
		return mPageInfo;
	}
	
	@Override
	public Activity getActivity() {
		Log.d(TAG,"getActivity():"+this);
		return this;
	}

	@Override
	public IMusicPlaybackService getService() {
		// No playback service is held here. Callers get null.
		return null;
	}

	/**
	 * Scroll state 0 (idle) shows the bottom components and 2 (settling) hides them. Any other
	 * value, such as 1, changes nothing. After onDestroy the handler is null, so the call is
	 * ignored.
	 */
	public void onFragmentPageScrollStateChanged(int scrollState) {
		Log.d(TAG,"onFragmentPageScrollStateChanged");
		if(mControlHandler!=null){
			switch(scrollState){
			
				case 0 : // idle
					mComponentVisibleControl.show();
					break;
				case 2 : // settling
					mComponentVisibleControl.hide();
					
					break;
			
				default:
					
					break;
			}
		}
	}
	
	@Override
	public void setEditMode(DefListCommon.ListModeType editMode) {
		Log.d(TAG,"setEditMode:"+editMode);
		mPageInfo.setEditMode(editMode);
	}
	
	@Override
	public void startActionMode() {
		Log.d(TAG,"startActionMode");
		// A new helper is created on every call, bound to the same page info.
		mActionModeHelper = new ActionModeHelper(this, mPageInfo);
		mActionModeHelper.startActionMode(this, findViewById(R.id.actiomode_command_layer));
		
	}

	@Override
	public void stopActionMode() {
		Log.d(TAG,"stopActionMode");
		// Requires an earlier startActionMode, or the helper field is still null.
		mActionModeHelper.stopActionMode();
	}

	@Override
	public ActionMode getActionMode() {
		Log.d(TAG,"getActionMode");
		return mActionModeHelper!=null?mActionModeHelper.getActionMode():null;
	}

	@Override
	public ActionModeSelectCountMenu getSelectionMenuManager() {
		Log.d(TAG,"getSelectionMenuManager");
		return mActionModeHelper.getSelectionMenuManager();
	}

	@Override
	public boolean updateSelectionMenu(DefListCommon.CategoryType category, int nSelectedCount,
			int selectState) {
		Log.d(TAG,"updateSelectionMenu");
		return mActionModeHelper.updateSelectionMenu(category, nSelectedCount, selectState);
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		Log.d(TAG,"onCreateActionMode");
Log.e(TAG,"v:"+String.valueOf(findViewById(R.id.actiomode_command_layer)));
		// Swaps the visibility control's bottom view to the action mode command layer before the
		// helper builds the menu.
		mComponentVisibleControl.setActionmodeBottom(findViewById(R.id.actiomode_command_layer));
		mComponentVisibleControl.onCreateActionModeComponent();
		return mActionModeHelper.onCreateActionMode(mode, menu);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		Log.d(TAG,"onPrepareActionMode");
		return mActionModeHelper.onPrepareActionMode(mode, menu);
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		Log.d(TAG,"onActionItemClicked");
		return mActionModeHelper.onActionItemClicked(mode, item);
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		Log.d(TAG,"onDestroyActionMode");
Log.e(TAG,"v:"+String.valueOf(findViewById(R.id.nowplaying_list_command_layer)));
		// Mirrors bindBottomViews: the command layer goes back as bottom view only when there is
		// no mini player.
		if(mMiniPlayer==null){
			mComponentVisibleControl.setBottomView(findViewById(R.id.nowplaying_list_command_layer));
		}
		
		mComponentVisibleControl.onDestroyActionModeComponent();
		mActionModeHelper.onDestroyActionMode(mode);
	}

	@Override
	public void startRearrangeMode() {
		Log.d(TAG,"startRearrangeMode");
		startRearrangeActivity();
	}

	/**
	 * Passes the current list state plus category, search mode, edit mode and list id under the
	 * same extra keys that the rearrange screen reads.
	 */
	public void startRearrangeActivity(){
		Log.d(TAG,"startRearrangeActivity");
		
		Bundle nowplayingDataBundle = new Bundle();
		nowplayingDataBundle.putSparseParcelableArray("com.almero.app.music.extras.nowplayinglist.viewstate", mListviewState);
	
		
		Intent intent;
		intent = new Intent(this,ReArrangeableActivity.class);
		// Enums travel as ordinals, so the receiver has to map them back with the same enum order.
		intent.putExtra("com.almero.app.music.extras.category", DefListCommon.CategoryType.CATEGORY_NOWPLAYING_REARRANGE.ordinal());
		intent.putExtra("com.almero.app.music.extras.searchMode", 7);
		intent.putExtra("com.almero.app.music.extras.editMode", DefListCommon.ListModeType.NORMAL.ordinal());
		intent.putExtra("com.almero.app.music.extras.listID", "");
		intent.putExtra("com.almero.app.music.extras.bundle", nowplayingDataBundle);
		
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG,"onDestroy");
		if(mControlHandler!=null){
			// Removes every pending callback and message so none runs after destruction. Nulling
			// the handler then turns the scroll handler into a no-op.
			mControlHandler.removeCallbacksAndMessages(null);
		}
		mControlHandler = null;
		super.onDestroy();
	}
}
