/*
 * Walks a byte array in chunks, tracking how much of one message's SOAP payload has been cut into
 * frames.
 */
package net.rim.protocol.im.service.frame;

import java.util.Arrays;

class ByteCursor {
    private int offset;
    private byte[] data;
    final SoapFrameSender owner;

    ByteCursor(SoapFrameSender owner) {
        this.owner = owner;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(byte[] data) {
        this.data = data;
        // Resetting the offset lets the cursor start over on a new array.
        this.offset = 0;
    }

    /**
     * 
     * @return true if the cursor has remaining bytes, false if entirely
     *         consumed.
     */
    public boolean hasRemaining() {
        return offset != data.length;
    }

    /**
     * Returns a buffer containing the remaining bytes up to length.
     * 
     * @param length
     *            maximum number of bytes to read
     * @return the next chunk of bytes
     */
    public byte[] readChunk(int length) {
        final int remaining = Math.min(length, data.length - offset);
        final byte[] chunk;
        // Equality with the full length happens only at offset 0 when the whole array fits, e.g.
        // 50 bytes with length 68, so the array is handed out uncopied. An empty array also takes
        // this path and leaves hasRemaining false.
        if (remaining == data.length) {
            // just pass out the existing data buffer
            chunk = data;
        } else {
            // make a subsequence starting at the current offset
            chunk = Arrays.copyOfRange(data, offset, offset + remaining);
        }
        // For example, 100 bytes read with length 68 gives a 68-byte copy, then a 32-byte copy,
        // after which hasRemaining is false.
        offset += remaining;
        return chunk;
    }
}
