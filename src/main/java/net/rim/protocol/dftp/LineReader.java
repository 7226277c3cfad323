/*
 * Splits a request stream into its head and its body, both read from the same InputStream and
 * sharing its position. readLine is called once per head line and reads one byte at a time, so it
 * never consumes anything past the newline. limitedStream then wraps the same input so the body
 * reader stops after the declared length. The head must therefore be read fully, up to its empty
 * line, before the body stream is used.
 */
package net.rim.protocol.dftp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the CRLF terminated head lines of a request and then hands out its body. No byte past
 * the current line is read, so the body starts right after the empty line.
 */
final class LineReader {
    private final InputStream input;

    LineReader(InputStream input) {
        this.input = input;
    }

    /**
     * Reads one line without its terminator.
     * 
     * @return the line (UTF-8) or <code>null</code> if the stream ended before any byte
     * @throws IOException for transport errors
     */
    String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Only LF ends a line; a CR just before it is cut below, so both CRLF and bare LF lines
        // work.
        while ((b = input.read()) != -1 && b != '\n') {
            line.write(b);
        }
        // null is returned only when no byte came at all. An empty line before the LF returns "",
        // which is the head/body separator.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        int length = bytes.length;
        if (length > 0 && bytes[length - 1] == '\r') {
            length--;
        }
        return new String(bytes, 0, length, DftpConstants.ENCODING_UTF8);
    }

    /**
     * Gets a stream that reads the next <code>length</code> bytes of the input and then ends.
     * Closing it leaves the input open.
     * 
     * @param length the number of body bytes
     * @return the body stream
     */
    InputStream limitedStream(final int length) {
        return new InputStream() {
            // Counts down once per byte delivered; a read of -1 or 0 leaves it unchanged.
            private int remaining = length;

            @Override
            public int read() throws IOException {
                if (remaining <= 0) {
                    return -1;
                }
                int b = input.read();
                if (b != -1) {
                    remaining--;
                }
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (remaining <= 0) {
                    return -1;
                }
                // Asking for at most remaining bytes keeps the body read from running into
                // whatever follows on the input.
                int read = input.read(b, off, Math.min(len, remaining));
                if (read > 0) {
                    remaining -= read;
                }
                return read;
            }
        };
    }
}
