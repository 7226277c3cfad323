package net.rim.utility.codec.chunked;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.codec.CodecState;

/** 
 * State implementation that accumulates input bytes in the encoder's buffer until the buffer is full
 * or the input ends, and then moves to {@link EncoderChunkState} to write them out as a chunk.
 * Intended for internal use only. 
 */
public class EncoderBufferState implements CodecState {
    final ChunkedEncoder encoder;

    protected EncoderBufferState(ChunkedEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void decode(MarkableByteSource source, ByteSinkBuffer buffer, boolean endOfInput) {
        // Underflow is reported even when endOfInput is set, so an empty source never starts a
        // chunk; leftover bytes are handled by finish.
        int sourceRemaining = source.remaining();
        if (sourceRemaining == 0) {
            encoder.setUnderflow(true);
            return;
        }

        /* Now we pull in as much as possible to fill our buffer,
         * so that we can see how much data we have in total for computing the length header.
         */
        ByteSinkBuffer inner = encoder.buffer.getSource();
        int innerRemaining = inner.remaining(); // Do this once now, we're going to update this value.
        // With no room in the inner buffer nothing is copied, and the chunk state takes its data
        // straight from the source.
        if (innerRemaining > 0) {
            int chunk_size = Math.min(sourceRemaining, innerRemaining);

            /* Transfer the bytes from input into our buffer. */
            inner.transferFrom(source, chunk_size);

            innerRemaining -= chunk_size;
        }

        // Reached only with at least one byte pending. This matters because a zero-size chunk
        // would read as the last chunk.
        if (endOfInput || innerRemaining == 0) {
            /* We've reached the (forced or natural) possible end of data.
             * The chunk state takes into account any leftover in the buffer.
             */
            encoder.setState(new EncoderChunkState(encoder));
        }
    }

    @Override
    public void finish(ByteSinkBuffer buffer) {
        /* If there is buffered data remaining, we write it as a chunk first.
         * If not, we move into our terminator...
         */
        if (encoder.buffer.getSink().remaining() > 0) {
            encoder.setState(new EncoderChunkState(encoder));
        } else {
            encoder.setState(new EncoderTerminatorState(encoder));
        }
    }
}
