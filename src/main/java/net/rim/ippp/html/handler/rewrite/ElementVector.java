/*
 * Vector that adds plain-named clear and trim wrappers and returns its live backing array, not a
 * copy.
 */
package net.rim.ippp.html.handler.rewrite;

import java.util.Vector;

/**
 * Vector that also exposes its backing array.
 */
public final class ElementVector extends Vector implements Cloneable {
    public ElementVector(int capacity) {
        super(capacity);
    }

    public void removeAll() {
		removeAllElements();
	}

    public void trimStorage() {
		trimToSize();
	}

    /**
     * The array's length is the capacity, so slots from size() on hold no elements.
     */
    public Object[] getElementData() {
		return elementData;
	}
}
