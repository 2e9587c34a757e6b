package com.almero.audiotag.editor;

import com.almero.audiotag.AudioFileTagData;
import com.almero.audiotag.common.LLog;

/**
 * Base for format editors: doRead and doWrite run one executer to completion, and the executer's
 * result object replaces mResultData through onEndProcess.
 */
public abstract class AbsAudioFileEditor implements IAudioFileEditorListener{

	// 현재 Process 진행 중 여부
	private boolean mIsInProcess = false;
	
	private int mGetType = -1;
	private String mPath = null;
	/**
	 * Starts as an empty object so the result getters work before any read; subclasses swap in a
	 * new object rather than update this one.
	 */
	protected AudioFileEditorData mResultData = new AudioFileEditorData();
	
	/**
	 * 1. READ / WRITE 시 GetType 설정 
	 * 2. Path 초기화
	 * 3. Process 진행중인지 확인
	 * 
	 */
	public AbsAudioFileEditor(int getType){
		setGetType(getType);
		setPath(null);
		
		initValues();
	}
	
	/**
	 * 1. READ / WRITE 시 GetType 설정 
	 * 2. Path 초기화
	 * 3. Process 진행중인지 확인
	 * 
	 */
	public AbsAudioFileEditor(int getType, String path){
		setGetType(getType);
		setPath(path);
		
		initValues();
	}
	
	/**
	 * Clears and then sets the flag; getResult returns null until endProcess clears it again.
	 */
	protected void startProcess(){
		initValues();
		mIsInProcess = true;
	}
	
	protected void endProcess(){
		mIsInProcess = false;
	}
	
	private void initValues(){
		mIsInProcess = false;
	}
	
	public void setGetType(int getType){
		this.mGetType = getType;
	}
	
	public int getGetType(){
		return this.mGetType;
	}
	
	public void setPath(String path){
		this.mPath = path;
	}
	
	public String getPath(){
		return this.mPath;
	}
	
	public Object getResultData(String path){
		return mResultData.getData();
	}
	
	public int getResultCode(){
		return mResultData.getCode();
	}
	
	public int getWriteType(){
		return mResultData.getWriteType();
	}
	
	// 1. Read 시 path 체크 후 Process 시작
	// 2. Writing 중 다른 Writing 시도 방지
	public Object getResult(String path){
		LLog.d("bInProcess: " + mIsInProcess + " path: " + path);
		// A null path or an unfinished process gives null instead of the stored data.
		return path != null && mIsInProcess == false ? getResultData(path) : null;
	}
	
	// 하위 클래스에서 Read 함수 구현
	public abstract void doRead(String path);
	// 하위 클래스에서 Write 함수 구현
	public abstract void doWrite(String path, AudioFileTagData writeData);
}
