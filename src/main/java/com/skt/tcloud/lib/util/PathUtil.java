/*
 * String helpers that split '/'-separated paths into folder, name and extension, plus thin
 * java.io.File wrappers for creating one directory. An extension is recognised only when the last
 * dot comes after the last slash. Most helpers turn null or empty input into an empty string.
 */
package com.skt.tcloud.lib.util;

import java.io.File;

public final class PathUtil {
	/**
	 * 파일 경로에서 파일이름(확장자를 뗀값)만 리턴한다.
	 */
	public static String getFilename(String path) {
		if(path != null) {
			int loc = path.lastIndexOf(".");
			// The dot must follow the last slash, so 'dir.v2/file' is returned unchanged. The
			// directory part is kept: 'a/b.txt' gives 'a/b'.
			if(loc >= 0 && loc > path.lastIndexOf("/")) {
				return path.substring(0, loc);
            }
			return path;
		}
		return "";
	}
    
    /**
     * 파일 경로에서 확장자만 리턴한다.
     */
    public static String getExtension(String path) {
        if(path != null) {
            int loc = path.lastIndexOf(".");
            
            // 'a/b.tar.gz' gives 'gz', and a path with no dot in its last segment gives ''.
            if(loc >=0 && loc > path.lastIndexOf("/")) {
                return path.substring(loc+1);
            }
        }
        return "";
    }

    public static String removeLastSlash(String path) {
        String result = path;
    	if (result != null && result.length() > 0) {
    		// Only one trailing slash is dropped, so 'a//' becomes 'a/'.
    		if (result.charAt(result.length() -1) == '/') {
    			result = result.substring(0, result.length() -1);
    		}
    	} else {
    		result = "";
    	}

    	return result;
    }
    
    public static String getLastFolderName(String path) {
        String folderPath = "";

        if (path == null || path.length() == 0) {
            return folderPath;
        }

        int end = path.length() - 1;
        
        
        // Skipping a trailing slash lets '/a/b/' and '/a/b' both resolve to 'b'. For '/', end
        // becomes -1 and the result is ''.
        if (path.endsWith("/")) {
            end--;
        }
        
        int start = path.lastIndexOf("/", end);
        
        if (start < 0) {
            start = 0;
        } else {
            start++;
        }
        
        try {
            folderPath = path.substring(start, end+1);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return folderPath;
    }
    
    public static String getUpperFolderPath(String path) {
        String folderPath = "";

        if (path == null || path.length() == 0) {
            return folderPath;
        }

        int end = path.length() - 1;
        
        
        if (path.endsWith("/")) {
            end--;
        }
        
        int start = path.lastIndexOf("/", end);
        
        if (start < 0) {
            start = 0;
        } else {
            start++;
        }
        
        
        // The kept prefix ends with its slash: '/a/b/' gives '/a/', and a path with no slash gives
        // ''.
        folderPath = path.substring(0, start);
        
        return folderPath;
    }
    
    public static String getUpperFolderPathWithoutSlash(String path) {
        String folderPath = "";

        if (path == null || path.length() == 0) {
            return folderPath;
        }

        int end = path.length() - 1;
        
        if (path.endsWith("/")) {
            end--;
        }
        
        int start = path.lastIndexOf("/", end);
        
        if (start >= 0) {
            start++;
        } else {
            return folderPath;
        }
        
        // Undoes the increment so the substring stops before the slash: '/a/b/' gives '/a', and
        // '/a' gives ''.
        start--;
        
        folderPath = path.substring(0, start);
        
        return folderPath;
    }
    
    public static String getFilePathFromUri(String uriPath) {
    	uriPath = uriPath.replaceFirst("file://", "");
    	uriPath = uriPath.replaceFirst("/mnt", "");
    	
    	return uriPath;
    }
    
    public static boolean makeDirectory(String targetPath) {
    	File localDir = new File(targetPath);
    	// Only the last level is created; if a parent is missing, mkdir fails and the result is
    	// false.
    	if (localDir.exists() || localDir.mkdir()) {
    		return true;    		
    	}
    	return false;
    }
    
    public static String changeExtensiontoSMI(String filaName) {
    	String smiFileName = "";
    	String subTiteExten = getExtension(filaName);
    	// Returns '' both when the name already ends in 'smi' and when it has no extension.
    	// 'movie.avi' gives 'movie.smi'.
    	if(!subTiteExten.equals("smi")) {
    		if(subTiteExten.length() > 0) {
    			// replace only the trailing extension, not other occurrences in the path
    			smiFileName = filaName.substring(0, filaName.length() - subTiteExten.length()) + "smi";
    		}
    	}
    	
    	return smiFileName;
    }
}
