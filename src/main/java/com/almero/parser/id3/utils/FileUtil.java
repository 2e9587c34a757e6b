/*
 * Derives a base name for temporary files from a File. It takes the name before its last dot, pads
 * it with zeros when it is one or two characters long, and then cuts it to at most
 * TEMP_FILENAME_LENGTH_MAX characters.
 */
package com.almero.parser.id3.utils;

import java.io.File;

public class FileUtil {

	public static final int TEMP_FILENAME_LENGTH_MAX = 20;
	public static final int MAX_WRITABLE_BASE_SIZE = 10 * 1024 * 1024;

	public static String getBaseFilenameForTempFile(File originFile){

		String filename = FileUtil.getMinNameForTempFile(originFile);

		if(filename.length() > FileUtil.TEMP_FILENAME_LENGTH_MAX){
			filename = filename.substring(0, FileUtil.TEMP_FILENAME_LENGTH_MAX);
		}

		return filename;
	}

	public static String getMinNameForTempFile(File originFile){
		String filename = FileUtil.getOriginalFilename(originFile);

		// One character gains three zeros and two characters gain one, so a becomes a000 and ab
		// becomes ab0; an empty name stays empty.
		if( filename.length() < 3) {
			if( filename.length() == 1 ) {
				filename = filename + "000";
			} else if( filename.length() == 1 ) {
				filename = filename + "00";
			} else if( filename.length() == 2 ) {
				filename = filename + "0";
			}
		}

		return filename;

	}

	public static String getOriginalFilename(File originFile){

		String result = null;
		// Only a dot after the first character counts, so .mp3 keeps its full name while song.mp3
		// gives song.
		int pos = originFile.getName().toLowerCase().lastIndexOf(".");

		if(pos > 0){
			result = originFile.getName().substring(0, pos);
		}else{
			result = originFile.getName();
		}

		return result;
	}
}
