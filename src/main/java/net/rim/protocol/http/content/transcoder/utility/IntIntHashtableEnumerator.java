/*
 * Walks an array in index order and yields only entries whose slot state is SLOT_USED. It reads
 * the arrays it was given directly. A table rehash replaces those arrays, so after one the
 * enumerator keeps walking the old ones.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.util.NoSuchElementException;

class IntIntHashtableEnumerator implements IntEnumeration {

    int[] values;
    byte[] slotStates;
    int _index;

    IntIntHashtableEnumerator(int[] values, byte[] slotStates) {
        this.values = values;
        this._index = 0;
        this.slotStates = slotStates;
    }

    /**
     * Moves _index to the next used slot without consuming it, so hasMoreElements can be called
     * repeatedly. nextElement then reads that slot and steps past it.
     */
    boolean getNextElement() {
        int i = _index;
        for (int n = values.length; i < n; i++) {
            if (slotStates[i] == IntIntHashtable.SLOT_USED) {
                _index = i;
                return true;
            }
        }
        _index = i;
        return false;
    }

    public boolean hasMoreElements() {
        return getNextElement();
    }

    public int nextElement() {
        if (getNextElement()) {
            return values[_index++];
        }
        throw new java.util.NoSuchElementException("HashtableEnumerator");
    }

}
