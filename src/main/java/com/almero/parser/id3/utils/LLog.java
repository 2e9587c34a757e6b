package com.almero.parser.id3.utils;

/**
 * The tag parser's log: the same API as audiotag's LLog, handed on to it.
 */
public class LLog extends com.almero.audiotag.common.LLog {
}
