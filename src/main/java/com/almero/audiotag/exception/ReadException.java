package com.almero.audiotag.exception;

/**
 * Thrown when a tag or the audio behind it can not be read.
 */
public class ReadException extends Exception {
    private static final long serialVersionUID = 1L;

    public ReadException(String msg) {
        super(msg);
    }
}
