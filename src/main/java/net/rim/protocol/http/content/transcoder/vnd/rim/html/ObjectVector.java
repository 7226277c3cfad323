/*
 * A Vector with reset and trim wrappers and direct access to its storage.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.util.Vector;

public final class ObjectVector extends Vector implements Cloneable {
    public ObjectVector(int n) {
        super(n);
    }

    public void reset() {
        this.removeAllElements();
    }

    public void trim() {
        this.trimToSize();
    }

    /**
     * Returns the internal array itself, whose length is the capacity, so slots from size() on are
     * not elements.
     */
    public Object[] getElements() {
        return this.elementData;
    }
}
