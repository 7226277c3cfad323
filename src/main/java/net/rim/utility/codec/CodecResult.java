package net.rim.utility.codec;

/**
 * Enum representing a result/state of transcoding.
 *
 */
public enum CodecResult
{
    /**
     * Indicates that the codec needs more source data before it can continue.
     */
    BUFFER_UNDERFLOW,

    /**
     * Indicates that the target buffer has no room left for the codec's output.
     */
    BUFFER_OVERFLOW,

    /**
     * If an exception or error is encountered during this transcoding that cannot be recovered from, this is returned.
     */
    ERROR,

    /**
     * Indicates that the transcoding process has finished successfully, that is, the state machine has
     * reached its done state.
     */
    DONE;

    /**
     * Converts the result string name to the actual enum value.
     *
     * @param name The name of the enum.
     * @return The enumeration value.
     * @throws IllegalArgumentException If no value has the given name.
     */
    public static CodecResult fromName(final String name) {
    	// Enum.valueOf matches the exact constant name, so "done" is rejected, and a null name
    	// raises NullPointerException.
    	return Enum.valueOf(CodecResult.class, name);
    }
}
