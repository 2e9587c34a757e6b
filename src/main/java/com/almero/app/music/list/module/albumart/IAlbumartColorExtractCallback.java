/*
 * Callback that receives a request together with its extracted colour.
 */
package com.almero.app.music.list.module.albumart;

public interface IAlbumartColorExtractCallback {
	public void onAlbumartColorExtracted(AlbumartExtracter.AlbumartExtractInfoType inAlbumartInfo, int inColor);
}
