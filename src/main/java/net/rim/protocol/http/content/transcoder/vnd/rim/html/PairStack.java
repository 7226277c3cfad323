/*
 * Keeps two parallel Vectors as a stack of (id, value) pairs; the same index in each holds one
 * pair, so push, pop and reset always change both together.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.util.Vector;
import net.rim.protocol.http.content.transcoder.vnd.rim.html.intcollections.IntVector;

final class PairStack {
    private static final int DEFAULT_CAPACITY = 50;
    private Vector ids = new Vector(DEFAULT_CAPACITY);
    private Vector values = new Vector(DEFAULT_CAPACITY);

    public PairStack() {
    }

    public void push(final int n, final String s, final int n2) {
        this.ids.addElement(new Integer(n));
        this.values.addElement(new Integer(n2));
    }

    /**
     * Searches from the top for the nearest pair whose id is n, removes it even if it is not on
     * top, and returns its value; returns -1 when no id matches.
     */
    public int pop(final int n, final String s) {
        for (int i = this.ids.size() - 1; i >= 0; --i) {
            if ((int)this.ids.elementAt(i) == n) {
                this.ids.remove(i);
                return (Integer)this.values.remove(i);
            }
        }
        return -1;
    }

    /**
     * Lists ids from the top down to and including the nearest n, without removing any. For ids
     * [2, 5, 7], n = 5 gives [7, 5]; null when n is absent.
     */
    public int[] collectSince(final int n) {
        final IntVector intVector = new IntVector();
        for (int i = this.ids.size() - 1; i >= 0; --i) {
            final int intValue = (Integer)this.ids.elementAt(i);
            intVector.addElement(intValue);
            if (intValue == n) {
                intVector.trim();
                return intVector.getArray();
            }
        }
        return null;
    }

    public void reset() {
        this.ids.removeAllElements();
        this.values.removeAllElements();
    }
}
