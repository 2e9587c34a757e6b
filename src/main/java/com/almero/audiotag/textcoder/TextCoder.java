/*
 * Defines the text-encoding codes used by the tag decoder and maps each code to a Java charset
 * name. Each code is a distinct single bit. Because of this, a set of candidate encodings fits in
 * one int and can be narrowed with bitwise AND, as the ISO-8859-1 detection does.
 */
package com.almero.audiotag.textcoder;

public class TextCoder {
    /**
     * The four legacy double-byte encodings take the low four bits, 1, 2, 4 and 8. The detection
     * starts from their OR, 15, and clears the bits that a byte pair rules out.
     */
    public static final int TEXT_ENCODING_SHIFT_JIS                = 0x00000001;
    public static final int TEXT_ENCODING_GBK                            = 0x00000002; // GBK
    public static final int TEXT_ENCODING_BIG5                           = 0x00000004; // BIG5
    public static final int TEXT_ENCODING_EUC_KR                       = 0x00000008; // EUC-KR    

    public static final int TEXT_ENCODING_ISO_8859_1                  = 0x00000010; // ISO-8859-1  
    /**
     * Both this code and UNICODE_UTF16 map to the plain UTF-16 charset name. The decoder handles
     * their byte order mark itself before choosing big- or little-endian.
     */
    public static final int TEXT_ENCODING_UNICODE20                    = 0x00000020; // UTF16, with BOM
    public static final int TEXT_ENCODING_UNICODE_UTF16          = 0x00000040; // UTF16, with BOM                                                   
    public static final int TEXT_ENCODING_UNICODE_UTF16_BE     = 0x00000080; // UTF16BE, no BOM                                     
    public static final int TEXT_ENCODING_UNICODE_UTF16_LE     = 0x00000100; // UTF16LE, no BOM                                     
    public static final int TEXT_ENCODING_UNICODE_UTF8             = 0x00000200; // UTF8

    
    /**
     * SJIS is a Java alias for Shift_JIS.
     */
    public static final String TEXT_ENCODING_CHARSET_SHIFT_JIS        = "SJIS";
    public static final String TEXT_ENCODING_CHARSET_GBK                 = "GBK";
    public static final String TEXT_ENCODING_CHARSET_BIG5                = "Big5";
    public static final String TEXT_ENCODING_CHARSET_EUC_KR             = "EUC-KR";

    public static final String TEXT_ENCODING_CHARSET_ISO_8859_1       = "ISO-8859-1";
    public static final String TEXT_ENCODING_CHARSET_UTF16            = "UTF-16";       
    public static final String TEXT_ENCODING_CHARSET_UTF16_BE         = "UTF-16BE";     
    public static final String TEXT_ENCODING_CHARSET_UTF16_LE         = "UTF-16LE";     
    public static final String TEXT_ENCODING_CHARSET_UTF8             = "UTF-8";

    /**
     * Only an exact single-bit code matches a case. A combined set such as SHIFT_JIS|GBK (3), or
     * any unknown value, falls to the default and yields an empty string. Callers therefore get a
     * real name only after narrowing a candidate set down to one bit, as the decoder does before
     * logging the chosen encoding.
     */
    public static String getTextEncodingCharsetName(int mEncoding) {
        String mTypeName;
        switch (mEncoding) {
            case TEXT_ENCODING_SHIFT_JIS:
                mTypeName = TEXT_ENCODING_CHARSET_SHIFT_JIS;
                break;
            case TEXT_ENCODING_GBK:
                mTypeName = TEXT_ENCODING_CHARSET_GBK;
                break;
            case TEXT_ENCODING_BIG5:
                mTypeName = TEXT_ENCODING_CHARSET_BIG5;
                break;
            case TEXT_ENCODING_EUC_KR:
                mTypeName = TEXT_ENCODING_CHARSET_EUC_KR;
                break;
            case TEXT_ENCODING_ISO_8859_1:
                mTypeName = TEXT_ENCODING_CHARSET_ISO_8859_1;
                break;
            case TEXT_ENCODING_UNICODE20:
                mTypeName = TEXT_ENCODING_CHARSET_UTF16;
                break;
            case TEXT_ENCODING_UNICODE_UTF16:
                mTypeName = TEXT_ENCODING_CHARSET_UTF16;
                break;
            case TEXT_ENCODING_UNICODE_UTF16_BE:
                mTypeName = TEXT_ENCODING_CHARSET_UTF16_BE;
                break;
            case TEXT_ENCODING_UNICODE_UTF16_LE:
                mTypeName = TEXT_ENCODING_CHARSET_UTF16_LE;
                break;
            case TEXT_ENCODING_UNICODE_UTF8:
                mTypeName = TEXT_ENCODING_CHARSET_UTF8;
                break;
            default:
                mTypeName = "";
                break;
        }
        return mTypeName;
    }
}
