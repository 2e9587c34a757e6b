/*
 * Copies the bytes that a FileInputStream reports as available into a RandomAccessFile at its
 * current pointer, in chunks of at most 16 KiB.
 */
package com.almero.audiotag.stream;

import com.almero.audiotag.common.LLog;

import java.io.FileInputStream;
import java.io.RandomAccessFile;

public class StreamUtil {

    public final static int BUF_MAX_SIZE = 1024 * 16;
    public static void copy(FileInputStream src, RandomAccessFile dst) throws Exception {
        int remain = src.available();
        int size = BUF_MAX_SIZE;
        byte buf[] = new byte[size];
        while(remain > 0) {
            LLog.e("Remain: " + remain);
            if (remain > BUF_MAX_SIZE) {
                size = BUF_MAX_SIZE;
            } else {
                size = remain;
                // The last chunk gets a buffer of exactly remain bytes because write(buf) writes
                // the whole array. For example, 20000 bytes go out as 16384 and then 3616.
                buf = new byte[size];
            }
            src.read(buf);
            dst.write(buf);
            remain -= size;
        }
    }
}
