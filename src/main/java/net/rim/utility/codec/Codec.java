package net.rim.utility.codec;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * Interface that all codecs must implement in order to decode a source using a finite state machine.
 *
 * @see AbstractCodec
 */
public interface Codec {
    /**
     * The primary method in {@link Codec} that can be invoked to parse/decode the source data.  This is
     * an iterative process, with the possibility that one invocation may ultimately not consume all
     * of the <tt>source</tt> data.  As such, calling code should invoke this multiple times until the
     * returned <tt>CodecResult</tt> indicates the source buffer has been exhausted of its required data
     * and that the process can terminate.
     * <p>
     * The {@link AbstractCodec} implementation will not throw exceptions upwards to the calling code
     * in the event the underlying {@link CodecState} does encounter some form of failure, as the codec
     * is required to keep track of its current processing state internally.  Instead, a consistent
     * return value is used to indicate errors have been encountered.  The {@link #getError()} method
     * can be used to return the original error with all of its context back to the caller if desired.
     * This means that calling code need only discontinue usage of the {@link Codec} if the result of
     * this method is not appropriate.
     *
     * @param source
     *            The {@link MarkableByteSource source} data being parsed.
     * @param target
     *            The {@link ByteSinkBuffer target} to write the processed output to.
     * @return A {@link CodecResult result} indicating the outcome of evaluating the state machine.
     * @see AbstractCodec
     */
    CodecResult decode(MarkableByteSource source, ByteSinkBuffer target);

    /**
     * Causes the Codec to execute the current state of the state machine against the given
     * input buffer.  The {@code endOfInput} flag indicates whether the decoder
     * should behave as if it is at the end of available input.
     *
     * For the full general documentation of the {@link Codec} contract, please see
     * {@link #decode(MarkableByteSource, ByteSinkBuffer)}.
     *
     * @param source
     *            The {@link MarkableByteSource source} data being parsed.
     * @param target
     *            The {@link ByteSinkBuffer target} to write the processed output to.
     * @param endOfInput
     *            {@code true} if the codec should behave as if it is at the end of available
     *            input, otherwise {@code false}.
     * @return A {@link CodecResult result} indicating the outcome of evaluating the state machine.
     * @see AbstractCodec
     */
    CodecResult decode(MarkableByteSource source, ByteSinkBuffer target, boolean endOfInput);

    /**
     * Finishes this codec. This should be called when there is guaranteed to be no more data to decode.
     * This will flush any data that may not have been able to be flushed from decode.
     *
     * @param target The target to write the processed output to.
     * @return A {@link CodecResult result} indicating the outcome of evaluating the state machine.
     * @see AbstractCodec
     */
    CodecResult finish(ByteSinkBuffer target);

    /**
     * Returns the error recorded by this Codec. If no {@link CodecResult#ERROR} has been produced,
     * this will be {@code null}.
     *
     * @return The error recorded by the codec if any, or {@code null} if no error has been produced.
     */
    Throwable getError();
}
