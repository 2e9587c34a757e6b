/*
 * Turns recognized voice commands into music actions. Play, pause, previous and next become
 * startService intents to MusicPlaybackService with the action
 * "com.android.music.musicservicecommand" and a "command" extra, sent only when the service
 * already has a queue. The play-all, most-played and recently-added commands go to the activity's
 * current fragment through doCommand with one of the CMD_ codes. Opening the player and showing or
 * hiding help are handed to PlayInterface and MusicVoiceControl.
 */
package com.almero.app.music.list.listener;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.almero.app.music.assist.MusicVoiceControl;
import com.almero.app.music.list.activity.BaseListActivity;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.module.PlayInterface;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.utils.MLog;

/**
 * Music이 실행중에, 음성인식 시에 발생되는 Callback Listener
 */
public class ListLocalVoiceRecognizerListener implements MusicVoiceControl.OnMusicVoiceListener{

	/**
	 * Codes passed to IFragmentCommon.doCommand; the receiving fragment decides what each one
	 * does, so these values have to match what the fragments check for.
	 */
	public static final int CMD_PLAY_ALL = 0;
	public static final int CMD_PLAY_MOSTPLAYED = 1;
	public static final int CMD_PLAY_RECENTLY_ADDED = 2;
	
	/**
	 * Supplies the playback service for the queue check and the fragment currently on screen.
	 */
	BaseListActivity mIActivityInterface;
	/**
	 * Context for building and starting service intents, and the host for the player and the help
	 * dialog.
	 */
	Activity mActivity;
	
	public ListLocalVoiceRecognizerListener(Activity act, BaseListActivity iActInf){
		mActivity = act;
		mIActivityInterface = iActInf;
		
	}
	
	@Override
	public void onPlay() {
		MLog.w("LocalVoide: PLAY");
		// Without a queue in the service the intent is not sent, so the voice command is silently
		// dropped.
		if(MusicLibraryUtils.isServiceQueueExist(mIActivityInterface.getService())){
			Intent it = new Intent(mActivity, MusicPlaybackService.class);
			// The service tells commands apart by this action plus the "command" extra: "play"
			// here, and "pause", "previous" or "next" in the methods below.
			it.setAction("com.android.music.musicservicecommand");
			it.putExtra("command", "play");
			
			mActivity.startService(it);
		}
	}

	@Override
	public void onPause() {
		MLog.w("LocalVoide: Pause");
		if(MusicLibraryUtils.isServiceQueueExist(mIActivityInterface.getService())){
			Intent it = new Intent(mActivity, MusicPlaybackService.class);
			it.setAction("com.android.music.musicservicecommand");
			it.putExtra("command", "pause");
			
			mActivity.startService(it);
		}
		
	}

	@Override
	public void onPrev() {
		MLog.w("LocalVoide: Prev");
		if(MusicLibraryUtils.isServiceQueueExist(mIActivityInterface.getService())){
			Intent it = new Intent(mActivity, MusicPlaybackService.class);
			it.setAction("com.android.music.musicservicecommand");
			it.putExtra("command", "previous");
			
			mActivity.startService(it);
		}
		
	}

	@Override
	public void onNext() {
		MLog.w("LocalVoide: Next");
		if(MusicLibraryUtils.isServiceQueueExist(mIActivityInterface.getService())){
			Intent it = new Intent(mActivity, MusicPlaybackService.class);
			it.setAction("com.android.music.musicservicecommand");
			it.putExtra("command", "next");
			
			mActivity.startService(it);
		}
		
	}

	/**
	 * Only logs; this command causes no navigation.
	 */
	@Override
	public void onToList() {
		MLog.w("LocalVoide: ToList");
		
	}

	@Override
	public void onToPlayer() {
		MLog.w("LocalVoide: ToPlayer");
		// Opens the player with caller type LIST; the false and 0 arguments are passed through
		// unchanged.
		PlayInterface.showPlayer(mActivity, PlayInterface.PlayerCallerType.LIST , false, 0);
	}

	@Override
	public void onPlayAll() {
		MLog.w("LocalVoide: PlayAll");
		
		IFragmentCommon fragment;
		Fragment currentFragment = mIActivityInterface.getCurrentFragment();
		
		// A missing fragment, or one that does not implement IFragmentCommon, turns the command
		// into a no-op; the same check guards the two methods below.
		if( currentFragment != null && currentFragment instanceof IFragmentCommon) {
			fragment = (IFragmentCommon)currentFragment;
			fragment.doCommand(CMD_PLAY_ALL, null);
		}
	}

	@Override
	public void onPlayMostPlayed() {
		MLog.w("LocalVoide: onPlayMostPlayed");
		
		IFragmentCommon fragment;
		Fragment currentFragment = mIActivityInterface.getCurrentFragment();
		
		if( currentFragment != null && currentFragment instanceof IFragmentCommon) {
			fragment = (IFragmentCommon)currentFragment;
			fragment.doCommand(CMD_PLAY_MOSTPLAYED, null);
		}
	}

	@Override
	public void onPlayRecentlyAdded() {
		MLog.w("LocalVoide: onPlayRecentlyAdded");
		
		IFragmentCommon fragment;
		Fragment currentFragment = mIActivityInterface.getCurrentFragment();

		if( currentFragment != null && currentFragment instanceof IFragmentCommon) {
			fragment = (IFragmentCommon)currentFragment;
			fragment.doCommand(CMD_PLAY_RECENTLY_ADDED, null);
		}
	}

	@Override
	public void onHelpDialog(MusicVoiceControl mVoiceControl, boolean show) {
		
		// The control object comes in as a parameter rather than being stored. A true flag shows
		// its help dialog on mActivity, and false hides it.
		if(show)
			mVoiceControl.showHelpDialogFragment(mActivity);
		else
			mVoiceControl.hideHelpDialogFragment();
	}
	

	
}
