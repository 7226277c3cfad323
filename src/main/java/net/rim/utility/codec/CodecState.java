package net.rim.utility.codec;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * One step of an {@link AbstractCodec}'s state machine. A state either moves the codec to another
 * state or raises its underflow or overflow flag.
 */
public interface CodecState {

    /**
     * Consumes input and produces output for this step.
     *
     * @param endOfInput true when no more input follows the bytes in input
     */
    void decode(MarkableByteSource input, ByteSinkBuffer output, boolean endOfInput);

    /**
     * Produces this step's output once the input has ended.
     */
    void finish(ByteSinkBuffer output);
}
