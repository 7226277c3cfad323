package net.rim.utility.codec.chunked;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.codec.CodecState;

/**
 * State implementation that ignores all trailers until the terminating CRLF is found.
 * Intended for internal use only.
 */
class DecoderTrailerState implements CodecState {
    final ChunkedDecoder decoder;

    private int current;
    private int previous;

    private boolean done;
    /**
     * Bytes in the current line, CRLF included, so an empty line counts 2.
     */
    private int lineLength;

    DecoderTrailerState(ChunkedDecoder decoder) {
        this.decoder = decoder;

        // Example: after "0\r\n", an input of "\r\n" ends at once. "X: y\r\n\r\n" resets after 6
        // bytes and then ends at 2.
        this.current = -1;
        this.previous = -1;
    }

    @Override
    public void decode(MarkableByteSource source, ByteSinkBuffer buffer, boolean endOfInput) {
        int sourceRemaining = source.remaining();

        /* We only look for the empty line that terminates the trailer section; everything
         * before it is skipped.
         */
        while (! done) {
            if (sourceRemaining == 0) {
                decoder.setUnderflow(true);
                break;
            }

            /* Remember the previous byte to detect CRLF */
            previous = current;
            current = source.readByte();

            ++lineLength;
            --sourceRemaining;

            if (previous == '\r' && current == '\n') {
                /* A line length of length 2 indicates a zero-length line - i.e. a CRLF with nothing
                 * else, terminating the response body (and any accompanying trailer section).
                 */
                if (lineLength == 2) {
                    done = true;
                    break;
                } else {
                    // A trailer line has ended; counting starts again for the next line.
                    lineLength = 0;
                }
            }

            /* Refresh our cached count of bytes only when we run out. */
            if (sourceRemaining == 0) {
                sourceRemaining = source.remaining();
            }
        }

        if (done) {
            decoder.setState(ChunkedDecoder.doneState);
        }
    }

    @Override
    public void finish(ByteSinkBuffer buffer) {
        // Input that ends before the empty line is an error.
        decoder.fail(new IllegalStateException("Unexpected EOF"));
    }
}
