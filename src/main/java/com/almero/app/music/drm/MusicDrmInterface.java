/*
 * Declares the callback pair through which MusicDrm reports rights-install results.
 */
package com.almero.app.music.drm;

public interface MusicDrmInterface {

	public interface OnDrmProcessListener
	{
		public void onUpdated();
		public void onFailed(int strId, boolean finish);		
	}
    
}
