/*
 * Used when position tracking is off: the getters and snapshot report Position.NULL_POSITION, and
 * advance ignores its input.
 */
package net.rim.utility.text.scan.impl;

import java.nio.CharBuffer;
import net.rim.utility.text.scan.Position;

/**
 * @exclude
 */
class NullPositionTracker implements PositionTracker {
    @Override
    public int getCharacterOffset() {
        return Position.NULL_POSITION.getCharacterOffset();
    }

    @Override
    public int getColumnNumber() {
        return Position.NULL_POSITION.getColumnNumber();
    }

    @Override
    public int getLineNumber() {
        return Position.NULL_POSITION.getLineNumber();
    }

    @Override
    public void advance(CharBuffer buffer, int start, int limit) {
        // No tracking here. do nothing.
    }

    /**
     * The constant itself is returned, since no counts are ever kept that could change.
     */
    @Override
    public Position snapshot() {
        return Position.NULL_POSITION;
    }
}
