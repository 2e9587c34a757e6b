package com.almero.audiotag.editor;

import com.almero.audiotag.AudioFileTagData;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.flac.FLACTagReader;
import com.almero.audiotag.flac.FLACTagWriter;

public class FLACAudioFileEditor extends AbsAudioFileEditor{
	private static final String TAG = "[FLACAudioFileEditor] ";
	
	private AbsAudioFileTagExecuter mAbsFLACTagExecuter;
	
	// Path of the file whose tag data was last read
	private String mReadPath;
	
	public FLACAudioFileEditor(int getType){
		super(getType);
	}
	
	public FLACAudioFileEditor(int getType, String path){
		super(getType, path);
	}
	
	
	@Override
	public void doRead(String path) {
		// FLAC Parsing
		LLog.d(TAG + "START:: FLAC parsing", true);
		
		mReadPath = path;
		startProcess();
		mAbsFLACTagExecuter = new FLACTagReader(path, this.getGetType(), this);
		mAbsFLACTagExecuter.doProcess();
		endProcess();
		
		LLog.d(TAG + "END:: FLAC parsing RESULT CODE: " + getResultCode(), true);
	}

	@Override
	public void doWrite(String path, AudioFileTagData writeData) {
		// FLAC Writing
		LLog.d(TAG + "START:: ID3 writing", true);
		
		// Reading을 하지 않은 상태, 즉 구조가 없는 경우
		if(this.mAbsFLACTagExecuter == null || (path != null && !path.equals(this.mReadPath))){
			LLog.w(TAG + "This File didn't parsed before. Start tag parsing first.");
			
			// Path 다시 설정
			this.setPath(path);
			// Read로 변경
			this.setGetType(2);
			
			// Read 수행
			this.doRead(path);
		}
		
		// Called after any implicit read, because the read's own endProcess would otherwise clear
		// this write's flag.
		startProcess();
		
		// Read에서 Write로 변경
		this.setGetType(1);
		
		// The last read's data, stored by onEndProcess, is the writer's base. It is null if that
		// read failed.
		mAbsFLACTagExecuter = new FLACTagWriter(path, this.getGetType(), mResultData.getData(), writeData, this);
		mAbsFLACTagExecuter.doProcess();
		
		// 작업 완료
		endProcess();
		
		LLog.d(TAG + "END:: ID3 writing RESULT CODE: " + getResultCode(), true);
	}
	
	/**
	 * Called from the executer's endProcess. Code, data and write type are all replaced at once.
	 */
	@Override
	public void onEndProcess(AudioFileEditorData resultData){
		// 결과 값 저장
		this.mResultData = resultData;
	}

}
