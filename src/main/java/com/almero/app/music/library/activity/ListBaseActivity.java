/*
 * Base list activity that, once the permission check passes, attaches its fragment and
 * mini-player, listens for playback broadcasts and binds to the music playback service half a
 * second later through a handler message. Subclasses supply the content fragment or fragments and
 * the main layout, and the base class passes every status broadcast on to them and to the
 * mini-player. When the service connects, the base class hands it to both. The main layout's
 * background is redrawn from album art at creation, on connection and on each info-changed
 * broadcast. onDestroy tears down in order: the pending bind message, the fragment, the receiver,
 * then the service token.
 */
package com.almero.app.music.library.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.ImageView;

import com.almero.app.music.R;
import com.almero.app.music.albumart.AlbumArtExtractor;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.IListActivity;
import com.almero.app.music.library.IListFragment;
import com.almero.app.music.library.IListMiniPlayer;
import com.almero.app.music.library.ListMiniPlayer;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.ActivityUtils;
import com.almero.app.music.utils.IntentUtils;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.Collection;

public abstract class ListBaseActivity extends AppCompatActivity implements IListActivity{
	private static final String TAG = "ListBaseActivity";

	/**
	 * Request code that routes the permission dialog's answer back to onActivityResult, which then
	 * restarts or quits.
	 */
	private static final int REQUEST_CODE_PERMISSION = 10000;

    /**
     * Set only by attachMiniPlayer when the layout has a mini-player container and a fragment is
     * found or created; otherwise it stays null, so every use is null-checked.
     */
    protected IListMiniPlayer mMiniPlayer;
	// 음악재생 서비스
	MusicUtils.ServiceToken mServiceToken;
	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected; the status
	 * receiver drops broadcasts while it is null.
	 */
	IMusicPlaybackService mService;

	final int MSG_BIND_TO_MUSIC_SERVICE = 100;
	/**
	 * Delivers the delayed bind request posted in onCreate.
	 */
	ListHandler mListHandler = new ListHandler(this);

	class ListHandler extends Handler {

		/**
		 * Held weakly so a pending delayed message does not keep a destroyed activity reachable; a
		 * cleared reference turns the message into a no-op.
		 */
		final WeakReference<ListBaseActivity> reference;

		ListHandler(ListBaseActivity activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ListBaseActivity activity = reference.get();
			if (activity != null)
				activity.handleMessageForList(msg);
		}
	}

	public IMusicPlaybackService getService() {
		return mService;
	}

	/**
	 * Lets unRegisterStatusListener skip unregisterReceiver when onCreate never registered, for
	 * example without permission.
	 */
	private boolean bStatusRegistered = false;

	protected void doMiniPlayerButton() {
		// Now Playing screen 으로 이동
		IntentUtils.gotoNowPlaying(this, 0);
	}

	abstract IListFragment getFragment();

	abstract Collection<Fragment>getAllFragments();

	abstract View getMainLayoutView();

	@Override
	public void requestSearchQuery(String query) {
		// do nothing on ListBaseActivity
	};

	@Override
	public void requestViewPagerPosition(int ptrPrevViewpage) {
		// do nothing on ListBaseActivity
	}

	@Override
	public View getActionModeBottomLayout() {
		return findViewById(R.id.list_action_mode_bottom_layout);
	}

	void handleMessageForList(Message msg) {
		switch (msg.what) {
		case MSG_BIND_TO_MUSIC_SERVICE:
			MLog.debugE(TAG, "MSG_BIND_TO_MUSIC_SERVICE");
			bindToMusicService();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout-stable and layout-fullscreen flags let the content draw behind the status
		// bar.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		MLog.debugE(TAG, "this: " + this + ", savedInstanceState: " + savedInstanceState);

        // 퍼미션
        ActivityUtils.mHasPermission = ActivityUtils.makeRequestPermissionDialog(this, REQUEST_CODE_PERMISSION);
        // The result is stored in the shared ActivityUtils.mHasPermission; without permission
        // nothing is attached, registered or bound, and the user's answer comes back through
        // onActivityResult.
        if(ActivityUtils.mHasPermission) {
			// fragment 붙이기
            attachFragment(savedInstanceState);
			// miniPlayer 붙이기
            attachMiniPlayer(savedInstanceState);
			// BroadcastReceiver 등록
			registerStatusListener();
            // The bind is posted 500 ms later rather than done inline, and onDestroy removes it if
            // the activity goes away first.
            mListHandler.sendEmptyMessageDelayed(MSG_BIND_TO_MUSIC_SERVICE, 500L);
        }else{
            MLog.debugE(TAG, "no permission!!!");
        }

        // Runs even without permission, so getMainLayoutView() may still be null here; the
        // extractor callback then returns early. The -1L is passed before the service has
        // connected, while later calls use MusicUtils.getAlbumID().
        setBackgroundWithColor(-1L, getMainLayoutView());
	}

	@Override
	protected void onDestroy() {
		MLog.debugE(TAG, "mServiceToken: " + mServiceToken + ", this: " + this);

		// Removed first so a still-pending bind cannot fire during or after teardown.
		mListHandler.removeMessages(MSG_BIND_TO_MUSIC_SERVICE);
		// fragment 분리
		detachFragment();
		// BroadcastReceiver 해제
		unRegisterStatusListener();
		// 음악 재생 서비스 unbind
		if (mServiceToken != null) {
			MusicUtils.unbindFromService(mServiceToken);
			// Cleared so the same token is not unbound a second time.
			mServiceToken = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_PERMISSION:
			// 퍼미션 거부시 종료, 허용시 Activity 재시작
			if (resultCode != RESULT_OK && resultCode != 100) {
				// Any result other than RESULT_OK or 100 shows a warning and closes the whole
				// task; otherwise the activity finishes and relaunches with the same intent, so
				// onCreate runs again with the permission in place.
				MusicUtils.showToast(this, R.string.permissionWarning_01);
				ActivityCompat.finishAffinity(this);
				break;
			}
			finish();
			startActivity(getIntent());
			break;
		}
	}

	@Override
	protected void onPostResume() {
		MLog.debugE(TAG, "onPostResume");
		if (mMiniPlayer != null) {
			// Shown on every resume, after an action mode may have hidden it.
			mMiniPlayer.show(0, true);
		}

		super.onPostResume();
	}

  // onResume 과 같은 라이프사이클의 위치를 사용할때 유의
	// onRestart 가 호출되지 않는 상황에서는 서비스와 바인드되지 않음
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// Covers returning to a stopped activity; bindToMusicService returns at once if mService
		// is still set.
		super.onRestart();

		// service 바인드
		bindToMusicService();
	}

	abstract void attachFragment(Bundle savedInstanceState);

	abstract void detachFragment();

	@Override
    public void onSupportActionModeStarted(ActionMode mode) {
        MLog.debugI(TAG, "onSupportActionModeStarted()");
		if(mMiniPlayer != null) {
		    // Option 2 is added while the action mode is open and removed in
		    // onSupportActionModeFinished, and the mini-player stays hidden for that time.
		    mMiniPlayer.addOptions(2);
			mMiniPlayer.hide(0, true);
		}
		super.onSupportActionModeStarted(mode);
	}

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        MLog.debugI(TAG, "onSupportActionModeFinished()");
		if(mMiniPlayer != null) {
		    mMiniPlayer.removeOptions(2);
			mMiniPlayer.show(0, true);
		}
		super.onSupportActionModeFinished(mode);
	}

	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				// Broadcasts that arrive before the service connects are dropped, so fragments and
				// the mini-player are never notified without a service.
				if (mService == null) {
					return;
				}

				MLog.debugI(TAG, "=>broadcast: " + action);

				if ((action.equals("com.almero.app.music.infochanged"))) {
					setBackgroundWithColor(MusicUtils.getAlbumID(), getMainLayoutView());
				}

                // A non-null collection takes precedence, and the single getFragment() is used
                // only when getAllFragments() returns null; each fragment in the collection is
                // cast to IListFragment, so all of them must implement it.
                if(getAllFragments() != null) {
					for (Fragment fragment : getAllFragments()) {
						((IListFragment)fragment).onPlayingStatusChanged(intent);
					}
				}else if(getFragment() != null) {
					getFragment().onPlayingStatusChanged(intent);
				}

				if (mMiniPlayer != null) {
					mMiniPlayer.onPlayingStatusChanged(intent);
				}
			}
		}
	};

	private void registerStatusListener() {
		IntentFilter f = new IntentFilter();
		f.addAction("com.almero.app.music.queuechanged");
		f.addAction("com.almero.app.music.metachanged");
		f.addAction("com.almero.app.music.infochanged");
		f.addAction("com.almero.app.music.playstatechanged");
		f.addAction("com.almero.app.music.drmroerror");
		// Registers a copy of the filter for the five playback actions; bStatusRegistered makes
		// teardown unregister only once.
		registerReceiver(mStatusListener, new IntentFilter(f));
		bStatusRegistered = true;
	}

	private void unRegisterStatusListener() {
		if (bStatusRegistered) {
			unregisterReceiver(mStatusListener);
			bStatusRegistered = false;
		}
	}

	private void bindToMusicService() {
		// Guards against rebinding while already connected, and against binding while finishing,
		// which would leave a connection to a dying activity.
		if (mService != null) {
			MLog.debugE(TAG, "RETURN: mService != null");
			return;
		}
		MLog.debugE(TAG, "isFinishing(): " + isFinishing() + ", isDestroyed(): " + isDestroyed());
		if (isFinishing()) {
			MLog.debugE(TAG, "RETURN: isFinishing() = true");
			return;
		}

		// service 바인드
		mServiceToken = MusicUtils.bindToService(this,
				new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name,
							IBinder service) {
						MLog.debugE(TAG, "ListBaseActivity.this.isFinishing: " + isFinishing());
						// The connection arrives asynchronously, so finishing is checked again;
						// mService is then set before the mini-player and the fragment receive it.
						if (ListBaseActivity.this.isFinishing()) {
							MLog.debugE(TAG, "RETURN: ListBaseActivity.this.isFinishing() = true");
							return;
						}
						mService = IMusicPlaybackService.Stub.asInterface(service);

						if (mMiniPlayer != null) {
							MLog.debugE(TAG, "mMiniPlayer.isActivated: " + mMiniPlayer.isActivated());
							mMiniPlayer.onServiceConnected(mService);
						}
						setBackgroundWithColor(MusicUtils.getAlbumID(), getMainLayoutView());
						IListFragment iFragment = getFragment();
						if(iFragment != null) {
							MLog.debugE(TAG, "iFragment != null");
							iFragment.onServiceConnected(mService);
						}else {
							MLog.debugE(TAG, "iFragment == null");
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
						// Clearing mService makes the receiver ignore broadcasts and lets a later
						// bindToMusicService call bind again.
						mService = null;
					}
				});

	}

	/**
	 * 미니 플레이어 fragment 를 얻어 붙인다.
	 * savedInstanceState사용 - fragment 중복방지
	 * 
	 * @param savedInstanceState
	 */
	private void attachMiniPlayer(Bundle savedInstanceState) {
		// The container is optional, and layouts without it get no mini-player.
		View v = findViewById(R.id.fragment_miniPlayer_container);
		if (v != null) {
			MLog.debugE(TAG, "attachMiniPlayer - savedInstanceState: " + savedInstanceState);
			FragmentManager fragmentManager = getFragmentManager();
			String MINI_PLAYER_TAG = "ListMiniPlayer";
			// Looking up by tag reuses a fragment the FragmentManager already holds instead of
			// adding a duplicate.
			Fragment fragment = fragmentManager.findFragmentByTag(MINI_PLAYER_TAG);

			if(fragment != null) {
				MLog.debugE(TAG, "Find MiniPlayer fragment! getActivity: " + this);
				if(savedInstanceState == null) {
					MLog.debugE(TAG, "fragment != null && savedInstanceState == null");
				}
			}

			// A new mini-player is created only on a fresh start with none found; on restore with
			// no tagged fragment, mMiniPlayer stays null.
			if (savedInstanceState == null) {
			    if(fragment == null) {
					MLog.debugE(TAG, "fragment = null && savedInstanceState = null -> fragment 생성!");
					fragment = Fragment.instantiate(this,
							ListMiniPlayer.class.getName(), null);

					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.add(R.id.fragment_miniPlayer_container, fragment, MINI_PLAYER_TAG);
					ft.commit();
			    }
			} else {
				MLog.debugE(TAG, "savedInstanceState != null");
			}

			if (fragment != null) {
				// The callback routes the mini-player's now-playing button to doMiniPlayerButton,
				// which subclasses may override.
				mMiniPlayer = (IListMiniPlayer) fragment;
				mMiniPlayer
						.setCallback(new IListMiniPlayer.Callback() {
							@Override
							public void onNowPlayingButtonClicked() {
								doMiniPlayerButton();
							}
						});
			}
		}
	}

    public void setBackgroundWithColor(long albumID, View rootView) {
		AlbumArtExtractor.Param param = new AlbumArtExtractor.Param();
		param.inAlbumID = albumID;
		param.inTargetView = rootView;
		// Asks for both a blurred image and a colour swatch, and the results arrive in the
		// listener below.
		param.inOptions = AlbumArtExtractor.OPTION_EFFECT_BLUR | AlbumArtExtractor.OPTION_COLOR_SWATCH;
		AlbumArtExtractor extractor = AlbumArtExtractor.getInstance(this);
		extractor.requestAlbumArt(param, new AlbumArtExtractor.OnAlbumArtExtractorListener() {
			@Override
			public void onAlbumArtExtracted(AlbumArtExtractor.Param param) {

				if (param == null) {
					MLog.debugW(TAG, "RETURN: param = null");
					return;
				}

				if (param.inTargetView == null) {
					MLog.debugW(TAG, "RETURN: param = null");
					return;
				}

				// The blurred bitmap goes into the background image view and the swatch's blending
				// colour tints the dim overlay; each is skipped if its view or result is missing.
				ImageView imageView = (ImageView) param.inTargetView.findViewById(R.id.list_activity_background_blur);
				View dimView = param.inTargetView.findViewById(R.id.list_activity_background_dim);
				if ((imageView != null) && (param.getBitmap() != null)) {
					imageView.setImageBitmap(param.getBitmap());
				}
				if ((dimView != null) && (param.getColorful() != null)) {
					dimView.setBackgroundColor(param.getColorful().getBlendingcolor());
				}
			}
		});
	}
}
