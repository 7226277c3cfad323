package net.rim.utility.codec;

import java.util.Arrays;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * State implementation that reads bytes until a specified delimiter is found, writes these bytes
 * to the target, and then goes to another state. The delimiter cannot be empty.
 * Intended for internal use only.
 */
public class DelimiterState implements CodecState {
    /**
     * The delimiter to be checked against.
     */
    private final byte[] delimiter;

    /**
     * The moving window of bytes; only the last {@link #filled} slots hold data.
     */
    private final byte[] window;

    /**
     * The number of occupied slots at the end of the window.
     */
    private int filled;

    /**
     * Whether or not the window has matched the delimiter.
     */
    private boolean matched;

    /**
     * The next state to go to after the delimiter is complete.
     */
    private final CodecState next;

    /**
     * The codec using this state.
     */
    final AbstractCodec codec;

    /**
     * Constructs a state to read bytes until the specified delimiter is found.
     *
     * @param codec The codec using this state.
     * @param delimiter An array of bytes that is used to denote the end of a segment.
     * @param next Once the delimiter has been found, this state is processed next.
     */
    public DelimiterState(AbstractCodec codec, byte[] delimiter, CodecState next) {
        this.codec = codec;
        this.delimiter = delimiter;
        // Requires a non-empty delimiter, because decode indexes the last slot of the window.
        this.window = new byte[delimiter.length];
        Arrays.fill(window, (byte) -1);

        this.next = next;
    }

    @Override
    public void decode(MarkableByteSource input, ByteSinkBuffer output, boolean endOfInput) {
        final int window_length = delimiter.length; // Never changes

        // The window trails the input by the delimiter length. A byte reaches the output only when
        // it is shifted out or the delimiter matches, so a delimiter split across calls is still
        // found.
        while (input.remaining() > 0) {
            /* If the match occurred with an earlier iteration... */
            if (matched) {
                /* ... we unwind the window into the output */
                for (int i = 0; i < window_length; ++i) {
                    // On a match the window holds the delimiter itself, so the delimiter bytes are
                    // written to the output too.
                    if (i >= window_length - filled) {
                        if (output.remaining() == 0) {
                            /* Target buffer overflow, compact and resume */
                            codec.setOverflow(true);
                            return;
                        } else {
                            output.writeByte(window[i]);
                            window[i] = -1;
                            --filled;
                        }
                    }
                }

                /* Once the window has been emptied, we have finished parsing this field */
                if (filled == 0) {
                    // Reached only after every slot has been written out. An overflow part way
                    // returns above, and unwinding resumes on a later call.
                    codec.setState(next);
                    return;
                }
            }

            /* Write out the current first byte before it is shifted out of the window */
            if (filled == window_length) {
                if (output.remaining() == 0) {
                    /* Target buffer overflow, compact */
                    codec.setOverflow(true);
                    return;
                } else {
                    output.writeByte(window[0]);
                    window[0] = -1;
                    --filled;
                }
            }

            /* Shift the window - drop the first byte and push forward the others to leave a spot for our next read */
            for (int i = 1; i < window_length; ++i) {
                // Example with delimiter CR LF: after 'a' and CR the window is ['a', CR]. Reading
                // LF writes 'a', shifts to [CR, LF] and matches.
                window[i - 1] = window[i];
            }

            window[window_length - 1] = input.readByte();
            ++filled;

            /* Test against the defined delimiter */
            if (Arrays.equals(window, delimiter)) {
                matched = true;
            }
        }

        /* We ran out of bytes to read before finishing - buffer underflow */
        codec.setUnderflow(true);
    }

    @Override
    public void finish(ByteSinkBuffer output) {
        /* Whether anything was left in the window to flush */
        boolean unwound = false;
        final int window_length = delimiter.length;

        /* Flush whatever is left in the window. */
        for (int i = 0; i < window_length; ++i) {
            // Whatever is still held in the window at the end of input is written as ordinary
            // output.
            if (i >= window_length - filled) {
                unwound = true;
                if (output.remaining() == 0) {
                    codec.setOverflow(true);
                    return;
                } else {
                    output.writeByte(window[i]);
                    window[i] = -1;
                    --filled;
                }
            }
        }

        /* Nothing was left to flush, so the input ended early */
        if (! unwound) {
            // A call that finds the window already empty fails the codec.
            codec.fail(new IllegalStateException("Unexpected EOF"));
        }
    }
}
