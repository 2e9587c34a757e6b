package com.almero.audiotag.editor;

/**
 * Outcome of one read or write: result code, read data and the write type the read found.
 * Executers set the code only where a step decides it, so it starts at 0 (success); the write type
 * starts at -1 (no write).
 */
public class AudioFileEditorData {
	private int mCode = 0;
	private Object mData = null;
	private int mWriteType = -1;
	
	public void setCode(int code){
		this.mCode = code;
	}
	
	public int getCode(){
		return this.mCode;
	}
	
	public void setData(Object data){
		this.mData = data;
	}
	
	public Object getData(){
		return this.mData;
	}
	
	public void setWriteType(int writeType){
		this.mWriteType = writeType;
	}
	
	public int getWriteType(){
		return this.mWriteType;
	}
}
