/*
 * Accumulates a length-prefixed string one byte at a time through the FieldParser methods: the
 * first four bytes build a little-endian length, the following bytes fill a buffer up to that
 * length, and toString decodes the buffer as UTF-8.
 */
package net.rim.protocol.im.service.groupwise;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Class for parsing bytes that are prefixed with a 4 byte length field
 * stored in little endian order.
 */
class LengthPrefixedBytes implements FieldParser {
    int headerBytesRead = 0;
    int size = 0;
    ByteArrayOutputStream buffer;

    @Override
    public boolean isComplete() {
        // Stays false until the header is complete, so buffer is never read while still null.
        return headerBytesRead == 4 && buffer.size() == size;
    }

    @Override
    public void addByte(byte b) throws IOException {
        if (headerBytesRead < 4) {
            // Bytes arrive low-order first: 03 00 00 00 gives size 3.
            size = size | ((b & 0xFF) << (headerBytesRead * 8));
            ++headerBytesRead;
            if (headerBytesRead == 4) {
                // A fourth byte with its high bit set makes size negative, which is rejected.
                if (size < 0) {
                    throw new IOException("Invalid length: " + size);
                }
                buffer = new ByteArrayOutputStream();
            }
        } else {
            // Any byte past the declared length throws rather than growing the buffer.
            if (buffer.size() >= size) {
                throw new IOException("Too many bytes written");
            }
            buffer.write(b);
        }
    }

    @Override
    public String toString() {
        byte[] bytes = buffer.toByteArray();
        int len = bytes.length;
        // One trailing zero byte is dropped: with size 3 and bytes 'h', 'i', 0 the result is "hi".
        if (len > 0 && bytes[len - 1] == 0) --len;
        try {
            return new String(bytes, 0, len, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            return "";
        }
    }
}
