package net.rim.utility.codec.chunked;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.codec.CodecState;

/**
 * Terminator state, emits the 'last-chunk' signifying the end of the chunked stream.
 *
 * Intended for internal use only.
 */
public class EncoderTerminatorState implements CodecState {
    final ChunkedEncoder encoder;

    protected EncoderTerminatorState(ChunkedEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void decode(MarkableByteSource source, ByteSinkBuffer buffer, boolean endOfInput) {
        /* Nothing to process here so we simply attempt to write the last chunk via finish(). */
        finish(buffer);
    }

    @Override
    public void finish(ByteSinkBuffer buffer) {
        // lastChunk is written whole or not at all; each call reports overflow until the target
        // has room for all of it.
        if (buffer.remaining() < ChunkedEncoder.lastChunk.length) {
            /* Not enough room for the last chunk; report an overflow. */
            encoder.setOverflow(true);
        } else {
            encoder.setState(ChunkedEncoder.doneState);
            buffer.write(ChunkedEncoder.lastChunk);
        }
    }
}
