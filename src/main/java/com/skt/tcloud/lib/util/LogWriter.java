package com.skt.tcloud.lib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 문자열 byte 배열을 파일로 저장하는 메소드들을 정의한 클래스. <br>
 */
public class LogWriter {
	private static final String LOG_TAG = LogWriter.class.getSimpleName();
	
	private final String directoryPath;
	private final String logFileName;
	
	/**
	 * LogWriter 생성자
	 * @param directoryPath 로그 파일 경로
	 * @param logFileName	로그 파일 이름
	 */
	public LogWriter(String directoryPath, String logFileName){
		this.directoryPath = directoryPath;
		this.logFileName = logFileName;
	}
	
	/**
	 * 로그를 파일로 기록 파일로 기록한다.<br>
	 * 
	 * @param data 파일에 기록할 byte 배열
	 * @param off 파일에 기록할 시작 offset
	 * @param count 파일에 기록할 바이트의 개수
	 * @param isAppend true이면 기존 로그파일에 이어서 append.
	 */
	protected void log(byte[] data, int off, int count, boolean isAppend){
		if(!PathUtil.makeDirectory(directoryPath)){
			LogUtil.i(LOG_TAG, "디렉토리 생성에 실패했습니다. : " + directoryPath);
			return;
		}
		
		File targetFile = new File(directoryPath + logFileName);
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(targetFile, isAppend);
			
			fos.write(data, off, count);
			fos.write("\r\n".getBytes()); //줄 바꿈
			fos.flush();
			fos.close();
		}catch(IOException e){
			e.printStackTrace();
			LogUtil.w(LOG_TAG, e.getMessage());
		}
	}
	
	/**
	 * 로그를 파일로 기록 파일로 기록한다.<br>
	 * 
	 * @param bytes	파일에 기록할 String
	 * @param isAppend true이면 기존 로그파일에 이어서 append.
	 */
	protected void log(String bytes, boolean isAppend){
		byte[] data = bytes.getBytes();
		log(data, 0, data.length, isAppend);
	}
	
	/**
	 * 로그를 파일로 기록 파일로 기록한다.<br>
	 * 
	 * @param inputStream	파일에 기록할 inputStream
	 * @param isAppend true이면 기존 로그파일에 이어서 append.
	 */
	protected void log(InputStream inputStream, boolean isAppend){
		try {
			inputStream.reset();
			int size = inputStream.available();
			byte[] data = new byte[size];
			
			int readCount = inputStream.read(data, 0, size);
			if(readCount >= 0){
				log(data, 0, readCount, isAppend);
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.w(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * 이전에 기록된 로그를 삭제한다.<br>
	 */
	public void clear(){
		log("", false);
	}
	
	/**
	 * 로그를 파일로 기록 파일로 기록한다.<br>
	 * 
	 * @param bytes	파일에 기록할 String
	 */
	public void log(String bytes){
		log(bytes, true);
	}
	
	/**
	 * 로그를 파일로 기록 파일로 기록한다.<br>
	 * 
	 * @param inputStream	파일에 기록할 inputStream
	 */
	public void log(InputStream inputStream){
		log(inputStream, true);
	}

	/**
	 * 로그를 파일로 기록 파일로 기록한다.(덧붙임)<br>
	 * 
	 * @param data 파일에 기록할 byte 배열
	 */
	public void log(byte[] data){
		if(data != null){
			log(data, 0, data.length, true);
		}
	}

	/**
	 * 로그를 파일로 기록 파일로 기록한다.(덧붙임)<br>
	 * 
	 * @param tag 구분선과 함께 기록할 문자열
	 */
	public void tag(String tag){
		log("\r\n\r\n=======================================", true);
		log(">>>>>> " + tag, true);
		log("=======================================\r\n", true);
	}
	
	/**
	 * 구분선(-)을 로그로 기록한다.<br>
	 */
	public void dash(){
		log("---------------------------------------");
	}
}
