/*
 * Base for one-shot tag readers and writers: a subclass's doProcess calls prepareProcess, fills
 * the result's code, data and write type through the protected setters, then calls endProcess to
 * hand that object to the listener.
 */
package com.almero.audiotag.editor;

public abstract class AbsAudioFileTagExecuter {
	protected String mPath;
	protected int mGetType;
	private AudioFileEditorData mEditorData;
	private IAudioFileEditorListener mEditorListener;
	
	protected AbsAudioFileTagExecuter(String path, int getType, IAudioFileEditorListener editorListener){
		this.mPath = path;
		this.mGetType = getType;
		this.mEditorListener = editorListener;
	}
	
	/**
	 * Must run before any setter or getCode, since until then the result object is null; each run
	 * gets a new object.
	 */
	protected void prepareProcess(){
		this.mEditorData = new AudioFileEditorData();
	}
	
	protected void endProcess(){
		mEditorListener.onEndProcess(this.mEditorData);
	}
	
	public abstract void doProcess();
	
	protected void setResultData(int resultCode, Object resultData){
		mEditorData.setCode(resultCode);
		mEditorData.setData(resultData);
	}
	
	protected void setCode(int resultCode){
		mEditorData.setCode(resultCode);
	}
	
	protected void setData(Object o){
		mEditorData.setData(o);
	}
	
	protected int getCode(){
		return mEditorData.getCode();
	}
	
	protected void setWriteType(int type){
		mEditorData.setWriteType(type);
	}
}
