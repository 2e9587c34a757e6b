/*
 * Common contract for the cloud music back ends that CloudCreator builds: callers log in, request
 * song lists, playlists, file info and downloads, and register a listener that receives the
 * responses.
 */
package com.almero.multimedia.cloud;

import com.almero.multimedia.client.AbstractMultimediaClient;

public interface CloudClient {
	public boolean initCloud();
	public Object logIn();
	public Object requestSongs();	
	public Object requestFileInfo(int itemIdx);
	public Object requestPlaylists();
	public Object requestPlaylistSongs(int iTagNum);
	public void requestDownload(Object data, int nDownPos);
	public Object getLogOnState();

	public void setOnResonseListener(OnResponseCloudListener listener);
	public void setOnResonseListener(AbstractMultimediaClient.OnResponseListener listener);
	
}
