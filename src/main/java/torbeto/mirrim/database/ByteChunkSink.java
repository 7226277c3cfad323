/*
 * Contract for receiving inNumber bytes of inBuf starting at inOffset; an implementation may
 * report failure with a SAXException.
 */
package torbeto.mirrim.database;

import org.xml.sax.SAXException;

public interface  ByteChunkSink {
    //
    // Interface Implementation
    //

    public void consumeBytes(byte[] inBuf,
                             int inOffset,
                             int inNumber) throws SAXException;
}
