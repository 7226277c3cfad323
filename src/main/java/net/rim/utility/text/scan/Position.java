package net.rim.utility.text.scan;

/**
 * Represents a location (line, column and character offset) within a text
 * stream.  {@linkplain #NULL_POSITION} is returned when position tracking
 * is disabled.
 *
 * @see Locatable#getPosition()
 */
public interface Position {
    /**
     * The line number.
     *
     * @see Scanner2#setTrackPosition(boolean)
     */
    int getLineNumber();

    /**
     * The column number.
     *
     * @see Scanner2#setTrackPosition(boolean)
     */
    int getColumnNumber();

    /**
     * The character offset from the beginning of the text stream.
     *
     * @see Scanner2#setTrackPosition(boolean)
     */
    int getCharacterOffset();

    /**
     * A default position that indicates lack of tracked position data.
     */
    public static final Position NULL_POSITION = new NullPosition();
}
