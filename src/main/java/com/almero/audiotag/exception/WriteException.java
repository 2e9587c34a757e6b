package com.almero.audiotag.exception;

/**
 * Thrown when a tag can not be written back to its file.
 */
public class WriteException extends Exception {
    private static final long serialVersionUID = 1L;

    public WriteException(String msg) {
        super(msg);
    }
}
