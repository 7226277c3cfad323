/*
 * Pairs an int index with a Vector, holding and returning that same Vector reference.
 */
package net.rim.protocol.im.service.groupwise;

import java.util.Vector;

public class IndexedVector {
	int index;
	Vector list = null;

	public IndexedVector(int index, Vector v) {
		this.index = index;
		list = v;
	}

	int getIndex() {
		return index;
	}

	Vector getList() {
		return list;
	}
}
