package com.skt.tcloud.lib.util;

import android.webkit.MimeTypeMap;

/**
 * MIME type을 구하는 등의 기능을 정의한 클래스<br>
 * 
 */
public final class MimeTypeUtil {
	
	
	/**
	 * 파일 확장자를 통해서 MIME type을 얻는 메소드<br>
	 * 
	 * @param filePath 파일의 확장자
	 * @return MIME type
	 */
	public static String getMimeType(String filePath) {
		MimeTypeMap mtm = MimeTypeMap.getSingleton();
		String mimetype = mtm.getMimeTypeFromExtension(filePath);

		if(mimetype == null) {
			if(filePath.equals("hwp")) {
				mimetype = "application/x-hwp";
			}
		}
		return mimetype;
	}
}
