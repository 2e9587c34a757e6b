/*
 * Declares one no-argument method, checkLogLevel, that implementing classes supply.
 */
package com.almero.multimedia.common;

public interface MultimediaDataClientLog {
    public void checkLogLevel();
}
