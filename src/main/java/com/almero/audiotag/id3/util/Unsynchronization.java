/*
 * Applies and reverses ID3v2 unsynchronization on whole byte arrays. Insertion adds a 0x00 after
 * each 0xFF that is followed by a byte with its top three bits set or by 0x00, and also after a
 * trailing 0xFF. Removal drops a 0x00 that directly follows a 0xFF. The check reports whether any
 * 0xFF is followed by a byte with its top three bits set.
 */
package com.almero.audiotag.id3.util;

import com.almero.audiotag.common.LLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Unsynchronization {
    
    /**
     * Compacts the data inside a scratch copy: j trails i, and only the bytes to keep are written
     * back. For example, FF 00 E0 gives FF E0, and FF 00 00 gives FF 00.
     */
    public static byte[] removeUnsynchronization(byte[] data) {
        LLog.i("removeUnsynchronization");
        int length = data.length;

        // for last byte of a file.
        byte[] testByte = new byte[length + 1];
        System.arraycopy(data, 0, testByte, 0, length);

        int i = 0;
        int j = 0;
        // previousNotFF starts true so the first byte is always kept, even when it is 0x00.
        boolean previousNotFF = true;
        while (i < length) {
            byte b = testByte[i++];

            if (previousNotFF || b != 0) {
                testByte[j++] = b;
            }
            // Updated for every byte read, whether kept or not, so only the first 0x00 after a
            // 0xFF is removed.
            previousNotFF = ((b & 0xFF) != 0xFF);
        }

        // Trims the result to the j kept bytes; an empty input gives an empty array.
        byte[] copy = new byte[j];
        System.arraycopy(testByte, 0, copy, 0, j);

        return copy;
    }

    /**
     * Arrays shorter than two bytes have no pair to test and give false.
     */
    public static boolean isRequiresUnsynchronization(byte[] data) {
        LLog.i("isRequiresUnsynchronization()");
        // Yes if any 0xFF byte is followed by a byte with the top three bits set
        for (int i = 0; i < data.length - 1; i++) {
            if (((data[i] & 0xFF) == 0xFF)
                && ((data[i + 1] & 0xE0) == 0xE0)) {
                LLog.e("Require Unsynchronization");
                return true;
            }
        }
        return false;
    }

    /**
     * Copies each byte in turn; after a 0xFF it peeks at the next byte with mark and reset, so
     * that byte is still copied on the next pass. For example, FF E0 becomes FF 00 E0, while FF 41
     * is left unchanged. An empty array makes the final check read index -1 and throw.
     */
    public static byte[] insertUnsynchronization(byte[] data) {
        LLog.i("insertUnsynchronization()");
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);

        int position = 0;
        while (in.available() > 0) {
            int data1 = in.read();
            position++;
            out.write(data1);
            if ((data1 & 0xff) == 0xff) {

                if (in.available() > 0) {
                    in.mark(1);
                    int data2 = in.read();
                    if ((data2 & 0xE0) == 0xE0) {
                        LLog.w("Unsynchronizaion! postion: " + position);
                        out.write((byte) 0x00);
                    } else if (data2 == 0x00) {
                        LLog
                                .w("Inserting zero unsynchronisation bit! postion: "
                                        + position);
                        out.write((byte) 0x00);
                    }
                    in.reset();
                }
            }
        }
        // Add unsynchronisation bit at end of rawBytes
        if ((data[data.length - 1] & 0xFF) == 0xFF) {
            LLog.w("Adding unsynchronisation bit at end of File");
            out.write((byte) 0x00);
        }
        return out.toByteArray();
    }

    public static byte[] OldremoveUnsynchronization(byte[] data) {
        LLog.i("removeUnsynchronization");
        int len = data.length;
        byte[] copy = data.clone();

        for (int i = 0; i + 1 < len; i++) {
            if ((data[i] == 255) && (data[i + 1] == 0)) {
                System.arraycopy(data, data[i + 2], copy, data[i + 1], len - i
                        - 2);
                len--;
            }
        }

        byte[] checkTargetData = new byte[len];
        System.arraycopy(copy, 0, checkTargetData, 0, checkTargetData.length);
        return checkTargetData;
    }

}
