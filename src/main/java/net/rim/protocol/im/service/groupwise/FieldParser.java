/*
 * Declares a field reader fed one byte at a time; callers feed bytes until isComplete reports
 * true.
 */
package net.rim.protocol.im.service.groupwise;

import java.io.IOException;

/**
 * Reads one field of a GroupWise reply byte by byte; its text form is the value read.
 */
interface FieldParser {
    void addByte(byte b) throws IOException;

    boolean isComplete();
}
