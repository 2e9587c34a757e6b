/*
 * One-method contract: process a ByteBuffer, return a boolean, may throw any Exception.
 */
package com.almero.parser.id3;

import java.nio.ByteBuffer;

/**
 * Frame Interface.
 */
public interface FrameInterface {
    
    boolean doFrameProcess(ByteBuffer buf) throws Exception;

}
