/*
 * Contract between a host screen and its mini player: the host pushes playback position, status
 * and queue changes into it, supplies its parent view, callback and bound playback service, and
 * switches it on, off, shown or hidden.
 */
package com.almero.app.music.list.fragment;

import android.content.Intent;
import android.view.View;

import com.almero.app.music.service.IMusicPlaybackService;

public interface IMiniPlayer {

	public void updatePosition( long position, long duration );

	public void onPlayingStatusChanged( Intent i );
	
	public void onPlayingQueueChanged( int changedStatus );
	
	public boolean isActive();

	public boolean isShown();
	
	public boolean isCurrentItemEnable();

	public void updateMiniPlayer();

	public void activate( boolean activate );
	
	public void hide();

	public void show();

	public void setParentView( View view );
	
	public View getParentView();

	public void setMiniPlayerCallback( MiniPlayerFragment.MiniPlayerCallback callback );

	public void setIService( IMusicPlaybackService service );
	
	public IMusicPlaybackService getIService(); 
}
