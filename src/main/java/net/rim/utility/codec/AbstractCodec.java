package net.rim.utility.codec;

import net.rim.utility.buffer.BufferException;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * Abstract implementation backing much of the boilerplate logic required for any codec to operate.  If you
 * are implementing your own codec, you should extend this class and simply provide the initial
 * codec {@link CodecState} at codec creation, such that it is leveraged accordingly when the abstract
 * state machine begins working.
 *
 * For documentation on the {@link CodecState} interface, please refer to its documentation
 * in addition to the documentation of its concrete implementations located in the
 * {@link net.rim.utility.codec net.rim.utility.codec} and
 * {@link net.rim.utility.codec.chunked net.rim.utility.codec.chunked} packages.
 */
public abstract class AbstractCodec implements Codec {
    /**
     * Shared codec state representing a complete "final" state.
     */
    public static final CodecState doneState = new DoneState();

    /**
     * Shared codec state representing an error in the codec.  This should generally be used in the
     * case that calling code has suppressed an exception (by catching it, etc).
     */
    protected static final CodecState errorState = new ErrorState();

    /**
     * The current state in the state machine.
     */
    private CodecState state;

    /**
     * Flag indicating a buffer underflow operation has been requested.
     */
    private boolean underflow;

    /**
     * Flag indicating a buffer overflow operation has been requested.
     */
    private boolean overflow;

    /**
     * The first error recorded by this codec (if the codec is in a failure state).
     */
    private Throwable error;

    /**
     * Constructs the codec.  Sets the current state to the result of {@link #createInitialState()}.
     */
    protected AbstractCodec() {
        // Runs before any subclass field initializer, so createInitialState must not read fields
        // the subclass sets in its own constructor. The state is still null here, so setState
        // accepts the value.
        setState(createInitialState());
    }

    @Override
    public CodecResult decode(MarkableByteSource input, ByteSinkBuffer output) {
        // Same as calling the three-argument form with endOfInput set to false.
        return decode(input, output, false);
    }

    @Override
    public CodecResult decode(MarkableByteSource input, ByteSinkBuffer output, boolean endOfInput) {
        // Once set, the flags persist for the rest of the call, so they are cleared only here at
        // entry.
        setUnderflow(false);
        setOverflow(false);

        // Each pass must either move to another state or raise a flag; a state that does neither
        // is run again in the same call.
        do {
            try {
                getState().decode(input, output, endOfInput);
            } catch (BufferException ex) {
                // Buffer errors are recorded and reported as ERROR rather than thrown to the
                // caller.
                fail(ex);
            }

            /* Final states are shared instances, so they are compared by identity. */
            final CodecState current = getState();
            if (current == doneState) {
                return CodecResult.DONE;
            } else if (current == errorState) {
                return CodecResult.ERROR;
            } else if (isUnderflow()) {
                return CodecResult.BUFFER_UNDERFLOW;
            }
        } while (! isOverflow());

        return CodecResult.BUFFER_OVERFLOW;
    }

    @Override
    public CodecResult finish(ByteSinkBuffer output) {
        setUnderflow(false);
        setOverflow(false);

        // Same loop as decode, but it drives each state's finish with no input.
        do {
            try {
                getState().finish(output);
            } catch (BufferException ex) {
                fail(ex);
            }

            /* Final states are shared instances, so they are compared by identity. */
            final CodecState current = getState();
            if (current == doneState) {
                return CodecResult.DONE;
            } else if (current == errorState) {
                return CodecResult.ERROR;
            } else if (isUnderflow()) {
                return CodecResult.BUFFER_UNDERFLOW;
            }
        } while (! isOverflow());

        return CodecResult.BUFFER_OVERFLOW;
    }

    @Override
    public Throwable getError() {
        return error;
    }

    /**
     * Marks the current codec as a failure for the given cause, if a cause has not already been recorded.
     * The {@link #getState() current state} of this codec will be set to the final
     * {@link AbstractCodec#errorState error state} as a result.
     *
     * @param error The relevant exception cause.
     */
    public void fail(Throwable error) {
        // Only the first cause is kept; later failures still force the error state.
        if (this.error == null) {
            this.error = error;
        }

        // Assigned directly, bypassing setState, so a failure replaces even the done state.
        this.state = errorState;
    }

    /**
     * Returns the current state of the codec that will be used for the next invocation.
     *
     * @return The state of the codec.
     */
    protected CodecState getState() {
        return state;
    }

    /**
     * Changes the current state of the codec for the next invocation of
     * {@link #decode(MarkableByteSource, ByteSinkBuffer) decode}.  This does nothing if the codec
     * has already reached a {@link AbstractCodec#doneState done state} or an
     * {@link AbstractCodec#errorState error state}.
     *
     * @param state The desired state of the codec.
     */
    public void setState(CodecState state) {
        // Done and error are terminal. A state that calls fail and then setState still ends in the
        // error state.
        if (this.state == doneState || this.state == errorState) {
            return;
        } else {
            this.state = state;
        }
    }

    /**
     * Indicates that a buffer underflow has been requested.  This should be called by any states
     * whom have received a buffer that does not have enough data to satisfy at least one iteration
     * of the relevant decode(s) implementation.
     *
     * @param underflow {@code true} if the state did not have enough data to continue,
     * otherwise {@code false}
     */
    public void setUnderflow(boolean underflow) {
        // Cleared at the start of every decode and finish call.
        this.underflow = underflow;
    }

    /**
     * Indicates whether or not a buffer underflow has been requested from the decoder.  This should
     * only be checked and acted upon by the abstract implementation.
     *
     * @return {@code true} if a buffer underflow was requested, otherwise {@code false}
     */
    protected boolean isUnderflow() {
        return underflow;
    }

    /**
     * Indicates that a buffer overflow has been requested.  This should be called by any states
     * when the target buffer does not have enough room for one iteration of the relevant decode(s)
     * implementation.
     *
     * @param overflow {@code true} if the target buffer did not have enough remaining data,
     * otherwise {@code false}
     */
    public void setOverflow(boolean overflow) {
        this.overflow = overflow;
    }

    /**
     * Indicates whether or not a buffer overflow has been requested from the decoder.  This
     * should only be checked and acted upon by the abstract implementation.
     *
     * @return {@code true} if a buffer overflow was requested, otherwise {@code false}
     */
    protected boolean isOverflow() {
        return overflow;
    }

    /**
     * Creates the initial state of the codec for use in the state machine.  This should
     * be implemented to return a newly created state.
     *
     * @return A codec state to use.
     */
    protected abstract CodecState createInitialState();

    /**
     * Static utility method used by several codecs to convert an integer value to a byte array.
     *
     * @param value The value to convert.
     * @return The integer {@code value} byte array representation.
     */
    final static byte[] intToBytes(final int value) {
        final ExpandableBuffer buffer = new ExpandableBuffer(4);
        buffer.writeLong(value);
        /* Return the backing array directly when it holds exactly the written bytes. */
        return buffer.size() == 4 ? buffer.array() : buffer.asByteArray();
    }
}
