/*
 * Small helpers for audio file handling: a guarded call to open a path on an AudioFileStream, a
 * read/write access check that throws a WriteException on failure, and a normaliser that converts
 * the line breaks in lyrics text to "\n".
 */
package com.almero.audiotag.common.util;

import com.almero.audiotag.AudioFileStream;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.exception.WriteException;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlobalUtil {
    /**
     * Returns false without calling open when the stream is null or the path is null or blank;
     * otherwise it returns whatever the stream's open reports.
     */
    public static boolean openFile(String filePath, AudioFileStream afsStream) throws IOException{
        LLog.i("open file: "+filePath);

        if (afsStream == null) {
            return false;
        }
        if(filePath == null || filePath.trim().equals("")) {
            return false;
        }

        return afsStream.open(filePath);
    }

    public static boolean fileCheck(File file) throws Exception {
        LLog.i("file.canRead(): "+file.canRead()+ " file.canWrite(): "+file.canWrite());
        if(!file.canRead() || !file.canWrite()) throw new WriteException("File can't access path: " + file.getAbsolutePath());
        return true;
    }

    /**
     * Order matters: a "\r\n" pair is collapsed first so that it becomes one newline and not two,
     * for example "a\r\nb\rc" becomes "a\nb\nc".
     */
    public static String alignLyrics(String lyrics) {
        // turn "\r\n" into "\r"
        Pattern p = Pattern.compile("\r\n");
        Matcher m = p.matcher(lyrics);
        if (m != null) { lyrics = m.replaceAll("\r"); }
        // then turn every "\r" into "\n"
        p = Pattern.compile("\r");
        m = p.matcher(lyrics);		
        if (m != null) {
            lyrics = m.replaceAll("\n");
        }
        return lyrics;		
    }
}
