package net.rim.utility.text.scan.impl;

import java.nio.CharBuffer;
import net.rim.utility.text.scan.Position;

/**
 * Same as {@link Position} but allows position to be updated instead of
 * copying.
 * @exclude
 */
interface PositionTracker extends Position {
    /**
     * Consumes buffer indices from start up to, but not including, limit.
     */
    void advance(CharBuffer buffer, int start, int limit);

    Position snapshot();
}
