package net.rim.utility.text.scan;

/**
 * A Locatable whose position is always
 * {@link Position#NULL_POSITION}.
 * @exclude
 */
final class NoPosition implements Locatable {
    @Override
    public Position getPosition() {
        // Tracker and snapshot are the same shared constant, because nothing here ever advances.
        return Position.NULL_POSITION;
    }

    @Override
    public Position getTracker() {
        return Position.NULL_POSITION;
    }
}
