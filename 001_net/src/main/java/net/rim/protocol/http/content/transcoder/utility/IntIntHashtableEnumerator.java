package net.rim.protocol.http.content.transcoder.utility;

import java.util.NoSuchElementException;

/**
 * Walks the array in index order and yields only entries whose state is OCCUPIED.
 */
public class IntIntHashtableEnumerator implements IntEnumeration {

	/**
	 * Values that are being enumerated
	 */
	public int[] values;

	/**
	 * States for locating entries in the hashKeys hashValues map 0: bucket is
	 * empty and available 1: bucket is occupied 2: bucket has been removed;
	 * bucket is available for use
	 */
	public byte[] states;

	/**
	 * Index into the values array
	 */
	public int index;

	/**
	 * Constructor for IntIntHashtableEnumerator.
	 * 
	 * @param values
	 *            list of values to iterate
	 * @param states
	 *            bucket states of the values
	 */
	public IntIntHashtableEnumerator(int[] values, byte[] states) {
		this.values = values;
		this.index = 0;
		this.states = states;
	}

	/*
	 * Locate the next element that can be enumerated
	 */
	public boolean getNextElement() {
		int i = index;
		int max = values.length;

		while (i < max) {
			if (states[i] == IntIntHashtable.OCCUPIED) {
				index = i;
				return true;
			}
			i++;
		}

		index = i;
		return false;
	}

	/**
	 * Function to support enumeration.
	 * 
	 * @return true if another element remains in values[]
	 */
	public boolean hasMoreElements() {
		return getNextElement();
	}

	/**
	 * Function to support enumeration.
	 * 
	 * @return next element in values[]
	 */
	public int nextElement() {
		if (getNextElement()) {
			// The post-increment consumes this entry, so the next search starts after it.
			return values[index++];
		} else {
			throw new NoSuchElementException("HashtableEnumerator");
		}
	}
}
