/*
 * Edits MP3 ID3 tags by giving each read or write to a new executer, which reports back through
 * onEndProcess. The editor keeps that result and the last parsed path, so a write can reuse the
 * read's data.
 */
package com.almero.audiotag.editor;

import com.almero.audiotag.AudioFileTagData;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.id3.ID3TagReader;
import com.almero.audiotag.id3.ID3TagWriter;

public class MP3AudioFileEditor extends AbsAudioFileEditor{
	
	private AbsAudioFileTagExecuter mAbsID3TagExecuter;
	private String mParsedPath;

	public MP3AudioFileEditor(int getType){
		super(getType);
	}
	
	public MP3AudioFileEditor(int getType, String path){
		super(getType, path);
	}
	
	@Override
	public void doRead(String path) {
		// ID3 Parsing
		LLog.d("START:: ID3 parsing", true);
		
		startProcess();
		mParsedPath = path;
		mAbsID3TagExecuter = new ID3TagReader(path, this.getGetType(), this);
		mAbsID3TagExecuter.doProcess();
		endProcess();
		
		LLog.d("END:: ID3 parsing RESULT CODE: " + getResultCode(), true);
	}

	@Override
	public void doWrite(String path, AudioFileTagData writeData) {
		// ID3 Writing
		LLog.d("START:: ID3 writing", true);
		
		// Reading을 하지 않은 상태, 즉 구조가 없는 경우
		if(this.mAbsID3TagExecuter == null || mParsedPath == null || !mParsedPath.equals(path)){
			// Reached when nothing was read yet or the path differs from the last parsed path, a
			// null path included; the read runs with get type 2 and its result becomes the
			// writer's input.
			LLog.w("This File didn't parsed before. Start tag parsing first.");
			
			// Path 다시 설정
			this.setPath(path);
			// Read로 변경
			this.setGetType(2);
			
			// Read 수행
			this.doRead(path);
		}
		
		startProcess();
		
		// Read에서 Write로 변경
		this.setGetType(1);
		
		// mResultData holds whatever the latest onEndProcess stored, normally the read's data and
		// write type.
		mAbsID3TagExecuter = new ID3TagWriter(path, this.getGetType(), this.getWriteType(), mResultData.getData(), writeData, this);
		mAbsID3TagExecuter.doProcess();
		
		// 작업 완료
		endProcess();
		
		LLog.d("END:: ID3 writing RESULT CODE: " + getResultCode(), true);
	}
	
	/**
	 * Replaces the stored result rather than updating it, because each executer builds a new data
	 * object.
	 */
	@Override
	public void onEndProcess(AudioFileEditorData resultData){
		// 결과 값 저장
		this.mResultData = resultData;
	}

}
