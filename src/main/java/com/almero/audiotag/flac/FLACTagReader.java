/*
 * Checks a FLAC file's four-byte marker, parses its metadata blocks and reports either the parsed
 * data or one text item, depending on the get type. Parsing state lives in the static fields of
 * FLACTagGlobal, so prepareProcess clears them before each run, and two readers running at once
 * would share that state. Every outcome reaches the listener through endProcess in the finally
 * block.
 */
package com.almero.audiotag.flac;

import com.almero.audiotag.AudioFileStream;
import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.common.util.GlobalUtil;
import com.almero.audiotag.editor.AbsAudioFileTagExecuter;
import com.almero.audiotag.editor.IAudioFileEditorListener;
import com.almero.audiotag.flac.metadata.FLACMetadataBlock;

public class FLACTagReader extends AbsAudioFileTagExecuter{
	public static final String FLAC_TAG_NAME = "fLaC";
	public static final int FLAC_TAG_NAME_LENGTH = 4;
	private static final String TAG = "[FLACTagReader] ";

    public FLACTagReader(String path, int getType, IAudioFileEditorListener editorListener){
        super(path, getType, editorListener);
    }

	/**
	 * Reset Value
	 */
	@Override
	protected void prepareProcess(){
	    super.prepareProcess();
		FLACTagGlobal.resetValues();
	}

    @Override
	public void doProcess() {

		prepareProcess();

		AudioFileStream afs = null;
		try{
			// 파일 열기
			afs = new AudioFileStream();
			// Filepath를 FileObject로 변환
			if(GlobalUtil.openFile(mPath, afs) == false){
				setCode(FLACTagGlobal.CODE_ERROR_OPEN_FILE);
				// This return still passes through finally, so the listener gets the open-error
				// code with null data.
				return;
			}
			
			byte[] tagName_byte;
			String tagName;
			
			if(afs != null){
				tagName_byte = afs.readBySize(FLAC_TAG_NAME_LENGTH);
				tagName = ByteOperation.convertToString(tagName_byte);
				
				// tagName 확인(= "fLaC")
				if(tagName == null || !tagName.equals(FLAC_TAG_NAME)){
					// 해당 TAG NAME이 없다.
					LLog.e(TAG + "Error: FLAC TAG NAME>> " + tagName);
					// As with a failed open, the finally block still reports this code.
					setCode(FLACTagGlobal.CODE_ERROR_READ_TAG);

					return;
				}
			}
			
			// FLAC Metadata Block 분석 시작
			FLACMetadataBlock flacMetaDataBlock = new FLACMetadataBlock();
			flacMetaDataBlock.doReadTag(afs);
	
			// Only a STREAMINFO flag set during parsing leads to success; resetValues cleared it,
			// so otherwise the result is an error with null data.
			if(FLACTagGlobal.getFlacStreamInfoBlockEnable()){
				// STREAMINFO Metadata Block 값들 중 FLAC Tag Reading의 결과
				if(mGetType == 1){
					// 단일 항목(6)만 결과로 반환
					setResultData(FLACTagGlobal.CODE_OK_RESULT, flacMetaDataBlock.getFLACReadedData().getText(6));
				}else{
					// Any get type other than 1 returns the whole parsed data object.
					setResultData(FLACTagGlobal.CODE_OK_RESULT, flacMetaDataBlock.getFLACReadedData());
				}
				// The write type is set only on success, so a failed read leaves it unset.
				setWriteType(1);
			}else{
				// 이 경우에는 Audio 정보를 얻을 수 없는 경우 -> 말이 안되는 파일...
				setResultData(FLACTagGlobal.CODE_ERROR_RESULT, null);
			}
		}catch(Exception e){
			LLog.e(TAG + "FLAC Parsing error:");
			e.printStackTrace();
			// Only the code is overwritten here; any data set earlier stays.
			setCode(FLACTagGlobal.CODE_ERROR_READ);
		}finally{
			
			if(afs != null){
				afs.close();
			}
			
			// Runs on every path, early returns included, so the editor always receives a result
			// object.
			endProcess();
		}
	}
}
