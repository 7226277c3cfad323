/*
 * Counts characters, lines and columns over decoded text; advance walks a buffer range in order,
 * and snapshot copies the current counts.
 */
package net.rim.utility.text.scan.impl;

import java.nio.CharBuffer;
import net.rim.utility.text.scan.Position;

/**
 * @exclude
 */
class LineColumnTracker implements PositionTracker {
    int characterOffset = 0;
    int columnNumber = 0;
    int lineNumber = 1;
    /**
     * Starts as a value other than '\r', so the first character is never treated as following a
     * carriage return.
     */
    private char previousChar = Character.MAX_VALUE;

    public int getCharacterOffset() {
        return characterOffset;
    }

    @Override
    public int getColumnNumber() {
        return columnNumber;
    }

    @Override
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Process all the characters in this bounded region in forward order.
     */
    @Override
    public void advance(CharBuffer buffer, int start, int limit) {
        for (int i = start; i < limit; ++i) {
            char c = buffer.get(i);
            if (c == '\n') {
                ++lineNumber;
                columnNumber = 0;
            } else if (previousChar == '\r') {
                ++lineNumber;
                columnNumber = 0;
                ++columnNumber;
            } else {
                ++columnNumber;
            }
            ++characterOffset;
            previousChar = c;
        }
    }

    @Override
    public Position snapshot() {
        return new PositionSnapshot(this);
    }
}
