package com.almero.audiotag.textcoder;

import java.io.UTFDataFormatException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * UTF-8 bytes of tag text, as ID3v2 frames with encoding byte 0x03 and Vorbis comments hold it.
 */
public class MUTF8Util {

    /**
     * Text that is not well-formed Unicode (a lone surrogate) is refused rather than replaced.
     */
    public static byte[] encode(String str) throws UTFDataFormatException {
        try {
            ByteBuffer buf = Charset.forName(TextCoder.TEXT_ENCODING_CHARSET_UTF8).newEncoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .encode(CharBuffer.wrap(str));
            byte[] result = new byte[buf.remaining()];
            buf.get(result);
            return result;
        } catch (CharacterCodingException e) {
            throw new UTFDataFormatException("Malformed text: " + e);
        }
    }
}
