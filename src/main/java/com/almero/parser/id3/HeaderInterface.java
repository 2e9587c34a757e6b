/*
 * One-method contract: read from an ID3FileStream, return a boolean, may throw IOException.
 */
package com.almero.parser.id3;

import java.io.IOException;

/**
 * Header Interface.
 */
public interface HeaderInterface {
    
    boolean doHeaderProcess(ID3FileStream ifs) throws IOException;

}
