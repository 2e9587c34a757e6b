package com.almero.parser.id3.utils;

/**
 * The ID3v1 genre table and its conversions, handed on to audiotag's GenreUtil.
 */
public class GenreUtil extends com.almero.audiotag.common.util.GenreUtil {
}
