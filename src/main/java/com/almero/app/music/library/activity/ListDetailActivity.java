/*
 * Detail list activity that, during the base onCreate, picks a layout from the launching intent,
 * sets up the toolbar and adds one ListFragment to the list container on a fresh start. A
 * shortcut-creation intent gets a playlist-shortcut FragmentInfo as the fragment's arguments, and
 * any other intent passes its own extras. Back navigation finishes outright after a configuration
 * change or a restored launch, and a fade transition is applied after every back press.
 */
package com.almero.app.music.library.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListFragment;
import com.almero.app.music.library.ListFragment;
import com.almero.app.music.utils.ColorUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Collection;

public class ListDetailActivity extends ListBaseActivity {
	private static final String TAG = "ListDetailActivity";
	/**
	 * Set by onConfigurationChanged and never cleared; it makes onBackPressed call finish()
	 * directly.
	 */
	boolean mConfigurationChanged = false;
	boolean mForceToFinishWhenBackPressed = false;

	ArrayList<IListFragment> fragmentArray = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MLog.debugI(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			// Runs after super.onCreate, which has already called attachFragment if permission was
			// granted.
			mForceToFinishWhenBackPressed = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		MLog.debugI(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		MLog.debugI(TAG, "onStart()");
		super.onStart();

	}

	@Override
	protected void onStop() { 
		MLog.debugI(TAG, "onStop()");
		super.onStop();

	}

	@Override
	protected void onPause() {
		MLog.debugI(TAG, "onPause()");
		super.onPause();
	}
	
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mConfigurationChanged = true;
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bRet = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The toolbar's home button behaves like the back key, including its fade transition.
			onBackPressed();
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}

		return bRet;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MLog.debugI(TAG, "onResume()");
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		MLog.debugI(TAG, "onPostResume()");
	}

	@Override
	public void onBackPressed() {
		MLog.debugI(TAG, "onBackPressed()");
		if(mConfigurationChanged || mForceToFinishWhenBackPressed) {
			finish();
		}else {
			super.onBackPressed();
		}
		
		// Applied after either branch, so both exit paths fade.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.debugI(TAG, "onActivityResult()->request:"+requestCode+", result:"+resultCode);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void attachFragment(Bundle savedInstanceState) {
		if(getIntent() != null) {
			Intent intent = getIntent();
			String action = intent.getAction();
			int iLayout;
			Bundle args;

			// The shortcut branch builds arguments under "bundle.key.fragment" with option 2 set,
			// while other intents hand their extras, possibly null, straight to the fragment.
			if(Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
				// 바로가기 생성 요청으로 진입시.
				MLog.debugI(TAG, "->Action:"+action);
				// 바로가기 identifying 을 위해 FragmentInfo를 넣는다.
				FragmentInfo fInfo = new FragmentInfo(FragmentInfo.Category.CATEGORY_PLAYLIST_SHORTCUT, R.string.Playlists);
				fInfo.addOptions(2);
				args = new Bundle();
				args.putParcelable("bundle.key.fragment", fInfo);
				iLayout = R.layout.list_activity_shortcut;
			}else {
				args = intent.getExtras();
				iLayout = R.layout.list_activity_detail_list;
			}

			setContentView(iLayout);

			// Set before the base onCreate calls setBackgroundWithColor, so that request gets a
			// real root view; without permission this never runs and the view stays null.
			mMainLayout = findViewById(R.id.list_main_layout);

			Toolbar mStandardToolBar = (Toolbar)findViewById(R.id.list_activity_toolbar);
			if(mStandardToolBar != null) {
				mStandardToolBar.setTitleTextColor(ColorUtils.getTitleColor(this));
				setSupportActionBar(mStandardToolBar);
			}

			// On restore the FragmentManager recreates the fragment, so it is not added again and
			// fragmentArray stays empty.
			if(savedInstanceState == null)
			{
				final Fragment fragment = Fragment.instantiate(this,
						ListFragment.class.getName(), args);

				FragmentManager fragmentManager = getFragmentManager();

				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(R.id.fragment_list_container, fragment);
				ft.commit();

				fragmentArray.add((IListFragment) fragment);
			}
		}
	}
	
	@Override
	public void detachFragment() {
		// Do nothing.
	}
	
	View mMainLayout;
	
	@Override
	View getMainLayoutView() {
		return mMainLayout;
	}

	@Override
	IListFragment getFragment() {
		// Looked up by container id, so it also finds a fragment restored by the FragmentManager.
		return (IListFragment)getFragmentManager().findFragmentById(R.id.fragment_list_container);
	}

	@Override
	Collection<Fragment> getAllFragments() {
		// Returning null makes the base status receiver fall back to getFragment().
		return null;
	}
}
