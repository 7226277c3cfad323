package net.rim.ippp.mail.cmime;

import java.io.ByteArrayInputStream;

/**
 * used with TlvInputStream
 */

public class TrackingByteInputStream extends ByteArrayInputStream implements MimeConstants {

    public TrackingByteInputStream(byte[] data) {
        super(data);
    }

    /**
     * Return the position within the stream
     */
    public int getPosition() {
        // pos and count are the inherited ByteArrayInputStream fields; pos is the offset of the
        // next byte to read.
        return pos;
    }


    /**
     * Return the count of the bytes contained 
     * within the stream
     */
    public int getCount() {
        // With this constructor count equals data.length.
        return count;
    }
}
