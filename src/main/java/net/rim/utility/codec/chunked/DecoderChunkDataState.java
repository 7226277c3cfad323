package net.rim.utility.codec.chunked;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.codec.CodecState;

/**
 * State implementation that reads a specified number of bytes, strictly consisting of chunk data. If the
 * chunk data is not followed by a CRLF, the decoder fails.
 * Intended for internal use only. 
 */
class DecoderChunkDataState implements CodecState {
    final ChunkedDecoder decoder;

    private int remaining;
    private boolean crlfSeen;

    public DecoderChunkDataState(ChunkedDecoder decoder, int bytes) {
        this.decoder = decoder;
        // The size parsed from the chunk-size line; only positive values reach this state.
        this.remaining = bytes;
    }

    @Override
    public void decode(MarkableByteSource source, ByteSinkBuffer buffer, boolean endOfInput) {
        /* Read as much data as we can... */
        while (remaining > 0) {
            if (source.remaining() == 0) {
                decoder.setUnderflow(true);
                break;
            } else if (buffer.remaining() == 0) {
                decoder.setOverflow(true);
                break;
            }

            int chunk_size = Math.min(remaining, source.remaining());
            // Bounded by the chunk, the source and the target, so bytes of the next size line are
            // never copied.
            chunk_size = Math.min(chunk_size, buffer.remaining());

            buffer.transferFrom(source, chunk_size);

            /* Decrement the total count left */
            remaining -= chunk_size;
        }

        /* Once the data is read, the CRLF ending the chunk must follow. */
        if (remaining == 0 && ! crlfSeen) {
            // Both CRLF bytes must be available together. With fewer than two nothing is consumed,
            // and the check is repeated on the next call.
            if (source.remaining() < 2) {
                decoder.setUnderflow(true);
            } else {
                // If the first byte is not CR, the second is not read; the codec fails either way.
                if (source.readByte() == '\r' && source.readByte() == '\n') {
                    crlfSeen = true;
                } else {
                    decoder.fail(new Exception("Expected CRLF after chunk data"));
                }
            }
        }

        /* Did we complete everything? */
        if (remaining == 0 && crlfSeen) {
            decoder.setState(new ChunkSizeState(decoder));
        }
    }

    @Override
    public void finish(ByteSinkBuffer buffer) {
        // Input that ends inside chunk data, or before its CRLF, is an error.
        decoder.fail(new IllegalStateException("Unexpected EOF"));
    }
}
