package net.rim.utility.codec;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * State implementation that writes a given byte array to the target, and then goes to another state.
 * Intended for internal use only.
 */
public class ExactBytesState implements CodecState {
    /**
     * The next state to go to after the bytes are written.
     */
    private final CodecState next;

    /**
     * The bytes to write.
     */
    private final byte[] expected;

    /**
     * The codec using this state.
     */
    final AbstractCodec codec;

    /**
     * Constructs a state to write the bytes of the given integer and then move to another state.
     *
     * @param codec The codec using this state.
     * @param expectedLength The integer to write.
     * @param next The next state to go to after the integer is written.
     */
    public ExactBytesState(AbstractCodec codec, int expectedLength, CodecState next) {
        // The integer is written in the byte form returned by AbstractCodec.intToBytes.
        this(codec, AbstractCodec.intToBytes(expectedLength), next);
    }

    /**
     * Constructs a state to write the given bytes and then move to another state.
     *
     * @param codec The codec using this state.
     * @param expected Block of bytes to write.
     * @param next The next state to go to after the bytes are written.
     */
    public ExactBytesState(AbstractCodec codec, byte[] expected, CodecState next) {
        this.codec = codec;
        // The array is stored, not copied, so later changes to it alter what is written.
        this.expected = expected;
        this.next = next;
    }

    /**
     * Ignores the input and behaves exactly like {@link #finish(ByteSinkBuffer)}.
     */
    @Override
    public void decode(MarkableByteSource input, ByteSinkBuffer output, boolean endOfInput) {
        // The input is never read; a call with pending input only writes the bytes.
        finish(output);
    }

    @Override
    public void finish(ByteSinkBuffer output) {
        // All or nothing: the bytes are never split across calls, so each call reports overflow
        // until the target can hold the whole array.
        if (output.remaining() < expected.length) {
            /* Not enough room in the target; stay in this state and report an overflow. */
            codec.setOverflow(true);
        } else {
            output.write(expected);
            codec.setState(next);
        }
    }
}
