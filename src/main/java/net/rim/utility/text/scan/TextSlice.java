package net.rim.utility.text.scan;

/**
 * A mutable CharSequence.  This is a direct window into a slice of the
 * character data normally wrapped by a CharBuffer.  This allows passing
 * around this mutable slice without having to change the state (position and
 * limit) of the original CharBuffer.
 * <p>
 * There is a special implementation which is accessible via
 * the {@linkplain #EMPTY}.
 */
public interface TextSlice extends CharSequence {

    /**
     * An empty token to prevent dealing with issues involving null.  Always
     * of zero length.
     */
    public static final TextSlice EMPTY = new EmptyBuffer();

    /**
     * The backing array for this sequence.
     */
    char[] array();

    /**
     * The index to represent the start of this sequence.
     */
    int offset();

    /**
     * The index to represent the end of this sequence.
     */
    int limit();

    /**
     * Returns a sequence that has had preceding and trailing spaces
     * removed.
     */
    TextSlice trimmed();

    /**
     * Creates a copy of this slice over the same backing array whose bounds
     * do not change along with this instance.
     */
    TextSlice slice();

    /**
     * Bulk retrieval of characters starting at the given index.  This will
     * never return more than the requested length.
     *
     * @return The actual number of characters that were retrieved.
     */
    int getChars(int index, char[] buf, int offset, int length);
}
