/*
 * Stops playback off the main thread. doInBackground stops the service first and then sends the
 * play-state change notices, so the notices go out after the stop has finished.
 */
package com.almero.app.music.service;

import android.os.AsyncTask;

class StopPlaybackTask extends AsyncTask<Void, Void, Void> {

	final MusicPlaybackService.MediaplayerHandler mediaplayerHandler;
	private final MusicPlaybackService service;
	StopPlaybackTask(MusicPlaybackService.MediaplayerHandler mediaplayerHandler, MusicPlaybackService service) {
		this.mediaplayerHandler = mediaplayerHandler;
		this.service = service;
	}
	@Override
	protected Void doInBackground(Void... params) {
		service.stop(true);
		service.notifyChange("com.almero.app.music.playstatechanged");
		service.notifyChange("com.android.music.playstatusresponse", false);
		return null;
	}
}
