package net.rim.utility.codec;

import java.io.IOException;
import java.io.InputStream;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.InputStreamBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.BufferChannel;
import net.rim.utility.buffer2.ExpandableBuffer;

/**
 * Class that decodes data while reading from the input stream.  Any implementation of
 * {@link Codec} can be used to decide which codec should specifically be used.
 */
public class DecodingInputStream extends InputStream {
    /**
     * The default buffer size to use.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * The input buffer of encoded data.
     */
    private final InputStreamBuffer input;

    /**
     * The buffer to write the decoded data to.
     */
    private final BufferChannel output;

    /**
     * The implementation of the codec to be used.
     */
    private final Codec codec;

    /**
     * The last result of using the codec.
     */
    private CodecResult result;

    /**
     * Constructs the stream using a block of data from the given input stream to feed the implementation
     * of {@link Codec} with.
     *
     * @param input The source input stream.
     * @param codec The implementation to use to decode the information.
     */
    public DecodingInputStream(InputStream input, Codec codec) {
        this(input, codec, BUFFER_SIZE);
    }

    /**
     * Constructs the stream using a block of data the size of {@code buffSize} from the given input stream
     * to feed the implementation of {@link Codec} with.
     *
     * @param input The source input stream.
     * @param codec The implementation to use to decode the information.
     * @param buffSize The size to make the buffers.
     */
    public DecodingInputStream(InputStream input, Codec codec, int buffSize) {
        this.input = new InputStreamBuffer(input, buffSize);
        this.output = new ExpandableBuffer(buffSize);

        this.codec = codec;
    }

    @Override
    public int read(byte[] arr, int off, int len) throws IOException {
        // A zero-length request returns 0 without decoding, as the InputStream contract requires.
        if (len == 0) return 0;

        fillBuffer();

        final MarkableByteSource buffer = output.getSink();

        // Never more than the caller asked for or than is already decoded, so a short read does
        // not mean the end of the stream.
        final int bytes_read = Math.min(len, buffer.remaining());

        if (bytes_read > 0) {
            buffer.readInto(arr, off, bytes_read);
        } else {
            // An empty output after fillBuffer is reported as end of stream.
            return -1;
        }

        return bytes_read;
    }

    @Override
    public int read() throws IOException {
        fillBuffer();

        final MarkableByteSource buffer = output.getSink();

        // Masked to 0-255 so that a 0xFF byte is not confused with the -1 end marker.
        return buffer.remaining() > 0 ? buffer.readByte() & 0xFF : -1;
    }

    @Override
    public int available() {
        // Counts only bytes already decoded; nothing is read or decoded here.
        return output.getSink().remaining();
    }


    /**
     * Calls the codec until the output buffer holds decoded data, the codec is done, or the output
     * buffer is full.
     *
     * @throws IOException If decoding fails or the input cannot be read.
     */
    private void fillBuffer() throws IOException {
        final MarkableByteSource buffer = output.getSink();
        final ByteSinkBuffer target = output.getSource();

        // Loop until we can fill the buffer.
        while (buffer.remaining() == 0) {
            // Because decode is always called with endOfInput false, calling finish is the only
            // way the codec learns that the stream is drained.
            if (input.isEof() && input.remaining() == 0) {
                // Special case occurs when we've already hit EOF.
                result = codec.finish(target);
            } else {
                result = codec.decode(input, target, false);
            }

            if (result == CodecResult.BUFFER_OVERFLOW) {
                /* The output is full, so there is data to read. */
                break;
            } else if (result == CodecResult.BUFFER_UNDERFLOW) {
                if (buffer.remaining() == 0) {
                    // More is pulled from the stream only when nothing decoded is waiting;
                    // otherwise the decoded bytes are returned first.
                    input.requireAvailable();
                } else {
                    // We're good, we have stuff in the buffer.
                    break;
                }
            } else if (result == CodecResult.DONE) {
                // No point doing anything more here if we're done.
                break;
            } else {
                // Error here. Not much else we can do.
                if (codec.getError() != null) {
                    // Reading ends with an IOException that carries the codec's first recorded
                    // cause.
                    throw new IOException("Encountered codec error", codec.getError());
                } else {
                    throw new IOException("Encountered codec error");
                }
            }
        }
    }
}
