/*
 * Exposes the stream's internal buffer, and bytes past size() are not written data.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.io.ByteArrayOutputStream;

class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

    ExposedByteArrayOutputStream( ) {

    }

    public byte[] getBuffer() {
        return buf;
    }

}
