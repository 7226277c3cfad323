package net.rim.utility.codec.chunked;

import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer2.BufferChannel;
import net.rim.utility.buffer2.DualBufferPipe;
import net.rim.utility.codec.AbstractCodec;
import net.rim.utility.codec.CodecState;

/**
 * The {@link ChunkedEncoder} class represents a {@link net.rim.utility.codec.Codec Codec}
 * implementation that will encode an input stream into chunked transfer encoding (signified
 * by a stream of segments where segment sizes are specified with a header and closed with
 * a '\r\n', ending with a zero-length chunk).
 * <p>
 * This {@link AbstractCodec codec} can use a buffer to accumulate bytes so that several
 * small writes are sent as one chunk.
 * <p>
 * The {@link net.rim.utility.codec.chunked.ChunkedDecoder ChunkedDecoder} codec implements
 * the functionality used to read chunked-transfer entity bodies.
 * <p>
 * For information on using the codec, please refer to the {@link AbstractCodec} documentation.
 */
public class ChunkedEncoder extends AbstractCodec {
    /**
     * The {@value} control character.
     */
    private static final byte CR = '\r';

    /**
     * The {@value} control character.
     */
    private static final byte LF = '\n';

    /**
     * The CRLF line terminator.
     */
    final static byte[] CRLF = new byte[] {CR, LF};

    /**
     * The 'last-chunk' sequence of bytes indicating the final size of zero and
     * two CRLF's signifying no data and no additional headers (that is, no footers).
     */
    final static byte[] lastChunk;

    /**
     * The buffer to use to store the accumulated body bytes.
     */
    final BufferChannel buffer;

    static {
        // Sized for "0" plus two CRLFs, which is 5 bytes.
        final ExpandableBuffer buffer = new ExpandableBuffer(5);
        buffer.write(Integer.toHexString(0).getBytes());
        buffer.write(CRLF);
        buffer.write(CRLF);

        lastChunk = buffer.asByteArray();
    }

    /**
     * Constructs the chunked codec without an active buffer.
     */
    public ChunkedEncoder() {
        // Any size of zero or less selects the unbuffered path.
        this(-1); /* Don't use pipe... */
    }

    /**
     * Constructs the chunked codec with a buffer using the specified size. Small segments are
     * then combined into a single chunk.
     *
     * @param bufferSize The size of the buffer to use, or zero or less to disable buffering.
     */
    public ChunkedEncoder(int bufferSize) {
        if (bufferSize > 0) {
            // Runs after super(), which has already created the initial state.
            this.buffer = new DualBufferPipe(bufferSize, 0);
        } else {
            this.buffer = Buffers.emptyView();
        }
    }

    /**
     * Creates the initial state of the chunked codec.
     *
     * @return The root state to start encoding.
     */
    @Override
    protected CodecState createInitialState()
    {
        // Called from the AbstractCodec constructor before this.buffer is assigned. States may
        // therefore read encoder.buffer only while they run, never in their constructors.
        return new EncoderBufferState(this);
    }
}
