package net.rim.utility.codec.chunked;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.codec.CodecState;

/**
 * Writer state, writes one chunk: the size header, then the buffered bytes followed by bytes
 * from the input source, then a closing CRLF.  Intended for internal use only. 
 *
 * Format: $size_in_hex_chars\r\n$data\r\n
 */
public class EncoderChunkState implements CodecState {
    final ChunkedEncoder encoder;

    private boolean headerWritten;
    private boolean trailerWritten;

    private int chunkRemaining;

    EncoderChunkState(ChunkedEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void decode(MarkableByteSource source, ByteSinkBuffer buffer, boolean endOfInput) {
        /* Write the header - with accumulated remaining bytes in the inner source,
         * we compute the overall chunk length.
         */
        if (! headerWritten) {
            // The size is fixed when the header is written: buffered bytes plus the source's
            // remaining bytes at that moment. Example: 100 buffered and 20 pending give the header
            // "78".
            chunkRemaining = encoder.buffer.getSink().remaining() + source.remaining();
            final byte[] buff = Integer.toHexString(chunkRemaining).getBytes();

            /* The whole header needs to fit in the target. */
            if (buffer.remaining() < buff.length + ChunkedEncoder.CRLF.length) {
                encoder.setOverflow(true);
                return;
            } else {
                headerWritten = true;
                buffer.write(buff);
                buffer.write(ChunkedEncoder.CRLF);
            }
        }

        /* Write the data, starting with our inner buffer. */
        final MarkableByteSource inner = encoder.buffer.getSink();

        while (chunkRemaining > 0) {
            int target_remaining, source_remaining;

            if ((target_remaining = buffer.remaining()) == 0) {
                encoder.setOverflow(true);
                return;
            }

            MarkableByteSource from;

            // Buffered bytes are sent first so the data keeps its input order.
            if ((source_remaining = inner.remaining()) > 0) {
                /* We must exhaust our inner buffer before taking anything fresh. */
                from = inner;
            } else if ((source_remaining = source.remaining()) > 0) {
                from = source;
            } else {
                /* We need more data from somewhere! */
                encoder.setUnderflow(true);
                return;
            }

            final int chunk_size = Math.min(target_remaining, Math.min(source_remaining, chunkRemaining));

            /* Transfer the bytes into the target. */
            buffer.transferFrom(from, chunk_size);

            chunkRemaining -= chunk_size;
        }

        if (chunkRemaining == 0 && ! trailerWritten) {
            if (buffer.remaining() < ChunkedEncoder.CRLF.length) {
                encoder.setOverflow(true);
                return;
            } else {
                trailerWritten = true;
                // The state is replaced next; this value only keeps this instance from writing
                // again.
                chunkRemaining = -1;
                encoder.setState(new EncoderBufferState(encoder));

                buffer.write(ChunkedEncoder.CRLF);
            }
        }
    }

    @Override
    public void finish(ByteSinkBuffer buffer) {
        // Finishing while this state is active is always an error, even before its header is
        // written.
        encoder.fail(new IllegalStateException("Unexpected EOF"));
    }
}
