/*
 * Checked exception that carries an integer code. getMessage maps each of the two known codes to
 * fixed text and any other code to an empty string.
 */
package com.skt.tcloud.lib.exception;

public class TcloudException extends Exception {
    public static final int TCLOUD_DATABASE_NOT_FOUND = 1;
    public static final int TCLOUD_MEDIATYPE_INVAILD = 2;

    private final int code;

    public TcloudException(int errorCode) {
        code = errorCode;
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        String message = "";
        // The message comes from the code alone, since the constructor takes no text.
        switch (code) {
            case TCLOUD_DATABASE_NOT_FOUND:
                message = "Database not exception";
                break;

            case TCLOUD_MEDIATYPE_INVAILD:
                message = "Media type is not correct";
                break;
            default:
                break;
        }
        return message;
    }

}
