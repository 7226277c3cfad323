package net.rim.protocol.iplayer.packet.tcp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This Class extends ByteArrayOutputStream. It overrides the flush() and close()
 * methods of ByteArrayOutputStream.
 * 
 */

public class FramedOutputStream extends ByteArrayOutputStream {

    /**
     * the underlying stream to which framed data is written
     */
    private DataOutputStream dataOutput;

    /**
     * This constructor creates a DataOutput stream on a specified underlying output
     * stream.
     * 
     * @param os
     *            - the output stream from which the data output stream must be created
     */
    public FramedOutputStream(OutputStream os) {
        dataOutput = new DataOutputStream(os);
    }

    /**
     * Writes a frame of a magic number, the buffered size and the buffered bytes to the
     * underlying stream, flushes it and clears the buffer.
     * 
     */
    @Override
    public void flush() throws IOException {
        // Frame layout: an 8-byte constant, a 4-byte big-endian length, then the payload. Five
        // buffered bytes make a 17-byte frame, and an empty buffer still produces a 12-byte frame
        // with length 0.
        dataOutput.writeLong(2429900971584047840L);
        dataOutput.writeInt(size());
        dataOutput.write(toByteArray(), 0, size());
        dataOutput.flush();
        // Clears the buffer so the next frame holds only bytes written after this flush.
        reset();
    }

    /**
     * Closes the underlying data output stream and this stream.
     * 
     */
    @Override
    public void close() throws IOException {
        // Buffered bytes not yet flushed are not framed or written on close.
        dataOutput.close();
        dataOutput = null;
        super.close();
    }
}
