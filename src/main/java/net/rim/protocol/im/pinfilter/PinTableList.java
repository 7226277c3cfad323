/*
 * Presents a PinTable's atomic values as a read-only List of Longs, so Collections.binarySearch
 * can search the table by index.
 */
package net.rim.protocol.im.pinfilter;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Marking RandomAccess makes Collections.binarySearch use indexed get calls rather than walking an
 * iterator.
 */
final class PinTableList extends AbstractList implements RandomAccess {

	final PinTable table;

	PinTableList(PinTable table) {
		this.table = table;
	}

	public Object get(int index) {
		return new Long(table.values.get(index));
	}

	public int size() {
		return table.values.length();
	}
}
