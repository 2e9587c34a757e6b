/*
 * Callback that hands an executer's finished result object to its editor.
 */
package com.almero.audiotag.editor;

public interface IAudioFileEditorListener {
	public void onEndProcess(AudioFileEditorData resultData);
}
