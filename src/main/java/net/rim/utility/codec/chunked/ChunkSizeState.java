package net.rim.utility.codec.chunked;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.codec.CodecState;

/**
 * Reads one chunk-size line: a hexadecimal size, optionally followed by a ';' extension and ended
 * by CRLF. It then moves to the chunk data state, or to the trailer state when the size is not
 * positive.
 */
class ChunkSizeState implements CodecState {
    /**
     * The longest size line that can still hold a valid chunk size: an optional sign, the hex digits
     * of the largest int value and the trailing CR. Leading zeros are not kept in the line buffer.
     */
    private static final int MAX_LINE_LENGTH = Integer.toHexString(Integer.MAX_VALUE).length() + 2;

    final ChunkedDecoder decoder;

    private final StringBuilder lineBuffer;

    // The current and previous bytes read, used to detect the CRLF ending the size line.
    private int current;
    private int previous;

    private boolean lineEnd;
    private boolean inExtension;

    ChunkSizeState(ChunkedDecoder decoder) {
        this.decoder = decoder;

        // Starting at -1 means no CRLF can be seen until two bytes have been read.
        this.current = -1;
        this.previous = -1;

        this.lineBuffer = new StringBuilder();
    }

    @Override
    public final void decode(MarkableByteSource source, ByteSinkBuffer buffer, boolean endOfInput) {
        /* Cache the remaining byte count and refresh it only when it runs out. */
        int sourceRemaining = source.remaining();

        while (! lineEnd) {
            if (sourceRemaining == 0) {
                decoder.setUnderflow(true);
                break;
            }

            /* Remember the previous byte to detect CRLF */
            previous = current;
            current = source.readByte();
            --sourceRemaining;

            if (previous == '\r' && current == '\n') {
                lineEnd = true;

                /* Remove the trailing CR from our line buffer, which was appended before the LF was seen. */
                if (! inExtension) {
                    // Inside an extension the CR was never appended, so nothing is trimmed.
                    lineBuffer.setLength(lineBuffer.length() - 1);
                }
            } else if (current == ';') {
                /* A chunk extension begins here; nothing more is written to the line buffer
                 * until the line is terminated.
                 */
                inExtension = true;
            } else if (! inExtension) {
                /* Leading zeros do not change the size, so only the last one is kept. */
                final int start = lineBuffer.length() > 0
                        && (lineBuffer.charAt(0) == '+' || lineBuffer.charAt(0) == '-') ? 1 : 0;
                // Example: the digits '0', '0', '1', 'a' leave "1a", so many leading zeros still
                // stay under the length limit.
                if (Character.digit(current, 16) >= 0
                        && lineBuffer.length() == start + 1 && lineBuffer.charAt(start) == '0') {
                    lineBuffer.setLength(start);
                }

                // Checked before appending, so the line, including sign and CR, holds at most
                // MAX_LINE_LENGTH characters. A longer line fails without waiting for its CRLF.
                if (lineBuffer.length() >= MAX_LINE_LENGTH) {
                    decoder.fail(new Exception("Invalid chunk size: " + lineBuffer.toString()));
                    return;
                }

                lineBuffer.append((char) current);
            }

            /* Refresh our cached count of bytes only when we run out. */
            if (sourceRemaining == 0) {
                sourceRemaining = source.remaining();
            }
        }

        if (lineEnd) {
            /* The chunk size is written in hexadecimal. */
            int chunk_size = 0;
            try {
                // Example: "1a" gives 26. An empty line or a stray LF cannot be parsed and fails
                // the codec with the line text.
                chunk_size = Integer.parseInt(lineBuffer.toString(), 16);
            } catch (NumberFormatException ex) {
                decoder.fail(new Exception("Invalid chunk size: " + lineBuffer.toString()));
                return;
            }

            // Any size that is not positive leads to the trailer state.
            if (chunk_size > 0) {
                /* We're not done yet, so we start doing the current chunk now */
                decoder.setState(new DecoderChunkDataState(decoder, chunk_size));
            } else {
                /* Depart into our terminator state. If there is a trailer section that we
                 * aren't going to do anything about, we still have to read past it.
                 */
                decoder.setState(new DecoderTrailerState(decoder));
            }
        }
    }

    @Override
    public void finish(ByteSinkBuffer buffer) {
        // Input that ends inside a size line is always an error.
        decoder.fail(new IllegalStateException("Unexpected EOF"));
    }
}
