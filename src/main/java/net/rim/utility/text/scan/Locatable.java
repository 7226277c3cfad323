package net.rim.utility.text.scan;

/**
 * The scanner can track the current line and column position as well as
 * the character offset from the beginning of the char stream.
 * <p>
 * Represents an object for which a {@link Position}
 * can be obtained.  Callers would use {@linkplain #getPosition()} and
 * retain the result to indicate locations back into the text stream.
 */
public interface Locatable {

    /**
     * A Locatable whose position is always
     * {@link Position#NULL_POSITION}.
     */
    public static final Locatable NULL_LOCATABLE = new NoPosition();

    /**
     * Returns the current position as a snapshot.
     */
    Position getPosition();

    /**
     * Returns the live position object.
     */
    Position getTracker();
}
