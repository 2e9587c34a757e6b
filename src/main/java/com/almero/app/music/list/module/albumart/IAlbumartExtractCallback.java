/*
 * Callback that receives a request once its album art is extracted.
 */
package com.almero.app.music.list.module.albumart;

public interface IAlbumartExtractCallback {
	public void onAlbumartExtracted(AlbumartExtracter.AlbumartExtractInfoType inAlbumartInfo);
}
