package com.almero.audiotag.textcoder;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Which double-byte encodings a two-byte character could belong to.
 */
public class TextEncoding {

    private static final int[] ENCODINGS = {
        TextCoder.TEXT_ENCODING_SHIFT_JIS, TextCoder.TEXT_ENCODING_GBK,
        TextCoder.TEXT_ENCODING_BIG5, TextCoder.TEXT_ENCODING_EUC_KR
    };

    /**
     * ch holds the lead byte in bits 8-15 and the trail byte in bits 0-7. Returns the OR of the
     * SJIS, GBK, BIG5 and EUC-KR bits of each encoding that decodes the pair as one character.
     */
    public static int findPossibleEncodings(int ch) {
        byte[] pair = { (byte) (ch >> 8), (byte) ch };
        int result = 0;
        for (int encoding : ENCODINGS) {
            try {
                CharBuffer chars = Charset.forName(TextCoder.getTextEncodingCharsetName(encoding)).newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(pair));
                if (chars.length() == 1) {
                    result |= encoding;
                }
            } catch (Exception e) {
                // not a character of this encoding
            }
        }
        return result;
    }
}
