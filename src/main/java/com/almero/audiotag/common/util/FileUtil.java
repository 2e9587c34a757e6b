/*
 * Rewrites a file by building a temporary file in the same folder that holds a new leading buffer
 * followed by the original file's bytes from a given offset, then swapping it into the original's
 * place. writeOnTempFile names the temp file from the original's base name (see
 * getBaseFilenameForTempFile), writes the buffer, copies the remaining bytes, closes both channels
 * and hands over to replaceFile. replaceFile moves the original to a free ".old" backup name,
 * renames the temp file onto the original path and then deletes the backup. On a failure in either
 * stage the temp file is deleted where the code reaches it and a WriteException or the original
 * exception is thrown.
 */
package com.almero.audiotag.common.util;

import com.almero.audiotag.common.LLog;
import com.almero.audiotag.exception.WriteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtil {
    /**
     * Longest prefix, in characters, passed to File.createTempFile.
     */
    public static final int TEMP_FILENAME_LENGTH_MAX = 20;
    /**
     * Chunk size for copying the original's remaining bytes: 10485760 bytes, so each buffer is
     * bounded no matter how large the file is.
     */
    public static final int MAX_WRITABLE_BASE_SIZE = 1024*1024*10; // 10MB

    /**
     * Truncates the padded base name to 20 characters, so "a_very_long_track_title_here.mp3" gives
     * "a_very_long_track_ti".
     */
    public static String getBaseFilenameForTempFile(File f) {
        String tmpFileName = getMinNameForTempFile(f);
        if(tmpFileName.length()>TEMP_FILENAME_LENGTH_MAX) {
            tmpFileName = tmpFileName.substring(0, TEMP_FILENAME_LENGTH_MAX);
        }
        return tmpFileName;
    }

    /**
     * Pads short base names because File.createTempFile rejects prefixes shorter than three
     * characters: "a.mp3" gives "a000" and "ab.mp3" gives "ab0".
     */
    public static String getMinNameForTempFile(File f) {
        String name = getOriginalFilename(f);
        int baseNameLen = name.length();
        if(baseNameLen < 3) {
            if (baseNameLen == 1) {
                name = name + "000";	
            } else if (baseNameLen == 1) {
                name = name + "00";
            } else if (baseNameLen == 2) {
                name = name + "0";
            }
        }
        return name;
    }

    /**
     * Drops everything from the last dot, so "song.v2.mp3" gives "song.v2"; a dot at index 0, as
     * in ".mp3", or no dot at all keeps the whole name.
     */
    public static String getOriginalFilename(File f) {
        String fileName;
        String fName = f.getName ();
        int idx = fName.toLowerCase().lastIndexOf (".");
        if(idx > 0){
            fileName = f.getName().substring(0, idx);
        }else{
            fileName = f.getName();
        }

        return fileName;
    }

    /**
     * Returns true only when the file is both readable and writable; otherwise it throws rather
     * than returning false.
     */
    public static boolean isFileAvailable(File f) throws SecurityException, WriteException {
        if(!f.canRead() || !f.canWrite()) throw new WriteException("File can't access");
        return true;
    }

    public static void writeOnTempFile(File f, ByteBuffer newBuffer, long audioStart_or_restDataStart) throws Exception {
        LLog.i("writeOnTempFile() audioStart_or_restDataStart: "+audioStart_or_restDataStart, true);
        FileChannel in = null;
        FileChannel out = null;
        File tempFile = null;
        // make temp file
        try {
            String tmp = FileUtil.getBaseFilenameForTempFile(f);
            // The temp file is created next to the original so that the later rename stays within
            // one folder.
            tempFile = File.createTempFile(tmp, ".new", f.getParentFile());
            LLog.i("Created temp file:"+tempFile.getName()+" for "+f.getName());
        } catch (Exception e) {
            throw new  WriteException("Can not make temp file: "+f.getAbsolutePath()+(e));
        }
        // make temp FileChannel for temp file
        try {
            out = new FileOutputStream(tempFile).getChannel();
            // Rewinds so the whole buffer is written from position 0, whatever its position was
            // when passed in.
            newBuffer.rewind();
            out.write(newBuffer);
        } catch (FileNotFoundException e) {
            throw new  WriteException("Can not modify temp file in folder");
        }
        try{
            // write to temp files
            in = new FileInputStream(f).getChannel();
            long restWrite = 0;
            // Bytes to copy from the original, from the offset to the end; for a 25 MB file
            // (26214400 bytes) and offset 1000, this is 26213400.
            long restLength = f.length() - audioStart_or_restDataStart;
            LLog.i("writeOnTempFile() restLength: "+restLength);
            if (restLength > MAX_WRITABLE_BASE_SIZE) {
                in.position(audioStart_or_restDataStart);
                // With the numbers above, the loop copies 2 full chunks and the final buffer
                // copies the remaining 5241880 bytes.
                long envCount = restLength / MAX_WRITABLE_BASE_SIZE;
                long remainCount = restLength % MAX_WRITABLE_BASE_SIZE;
                for(int i=0; i<envCount; i++) {
                    ByteBuffer restBB = ByteBuffer.allocate( MAX_WRITABLE_BASE_SIZE );
                    in.read(restBB); // read
                    restBB.rewind();
                    restWrite += out.write(restBB); //write
                }
                ByteBuffer restBB = ByteBuffer.allocate( (int)remainCount);
                in.read(restBB); // read
                restBB.rewind();
                restWrite += out.write(restBB); //write
                LLog.i("audioWrite: "+restWrite);
                LLog.i("audiolength: "+restLength);
                // A short copy means the new file would lose the original's data, so the temp file
                // is removed before throwing.
                if(restWrite != restLength) {
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                    throw new RuntimeException("It is differnt audioWrite size to audiolength");
                }
            } else {
                in.position(audioStart_or_restDataStart);
                ByteBuffer restBB = ByteBuffer.allocate((int)restLength);
                in.read(restBB);
                restBB.rewind();
                restWrite = out.write(restBB);
                LLog.i("restWrite: "+restWrite, true);
                LLog.i("restLength: "+restLength, true);
                if(restWrite != restLength) {
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                    throw new RuntimeException("It is differnt audioWrite size to audiolength");
                }
            }

            // replace temp file hierarchy
            long lastMod = f.lastModified();
            // Both channels are closed before the rename so that all writes are finished and the
            // file handles are released; the finally block closes them only if they are still open
            // after an earlier exception.
            if (in != null && in.isOpen()) in.close();
            if (out != null && out.isOpen()) out.close();
            replaceFile(f, tempFile);
            tempFile.setLastModified(lastMod);
        } catch (Exception e) {
            // Any failure after the temp file exists removes it and rethrows the same exception,
            // so the original file stays where it was.
            if (tempFile != null) {
                tempFile.delete();
            }
            throw e;
        } finally {
            try {
                if (in != null && in.isOpen()) {
                    in.close();
                }
                if (out != null && out.isOpen()) {
                    out.close();
                }
            } catch (Exception e) {
                throw  new WriteException("Closing channels and locks error");
            }   
        }
    }

    /**
     * Swaps the files by way of a backup so that the original can be put back if the second rename
     * fails.
     */
    public static void replaceFile(File f, File tempFile) throws Exception {
        LLog.i("replaceFile()", true);
        boolean renameOriginalResult;
        boolean renameResult;
        boolean deleteResult;

        String baseFilePath	= f.getAbsoluteFile().getParentFile().getPath();
        String baseFileName = FileUtil.getOriginalFilename(f);
        File originalFileBackup = new File(baseFilePath, baseFileName + ".old");
        int i = 1;
        // Picks the first free backup name: "song.old", then "song.old1", "song.old2" and so on.
        while (originalFileBackup.exists())
        {
            originalFileBackup = new File(baseFilePath, baseFileName + ".old" + i);
            i++;
        }

        renameOriginalResult = f.renameTo(originalFileBackup);
        // The original has not moved yet, so deleting the temp file leaves the folder as it was.
        if (!renameOriginalResult) {
            // Unable to rename original file to backup of the original file
            tempFile.delete();
            throw  new WriteException("Write fail to rename original file to backup path: " + f.getAbsolutePath() + " name: " + originalFileBackup.getName());
        }

        renameResult = tempFile.renameTo(f);
        // The original now sits at the backup path; if the temp file still exists, the backup is
        // renamed back, and the temp file is deleted only after that restore succeeds.
        if (!renameResult) {
            if(!tempFile.exists()) {
                throw new WriteException("Write fail new file doen't exist. path: "+tempFile.getAbsolutePath());
            } else if (!originalFileBackup.renameTo(f)) {
                throw  new WriteException("Write fail rename original backup to original. path: " + originalFileBackup.getAbsolutePath() + "name: " + f.getName());
            } else {
                tempFile.delete();
                throw  new WriteException("Write fail to rename to original file: " + originalFileBackup.getAbsolutePath() + "name: " + tempFile.getName());
            }
        }

        // The new file is already in place here, so this failure leaves only an extra backup file
        // behind.
        deleteResult = originalFileBackup.delete();
        if (!deleteResult) {
            // we are in inconsistent state
            throw  new WriteException("Write fail to warning unable to delete backup file: " + originalFileBackup.getAbsolutePath() + "name: " + tempFile.getName());
        }	  
    }

}
