package net.rim.protocol.im.pinfilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * PinTable implements a Map-like data structure to store PIN information in
 * memory. It uses an interface similar to a Map but exposes several
 * implementation specific methods that may be used to set flags and other
 * information on the record of interest without invoking an additional find
 * operation.
 * 
 * The current implementation encapsulates a Collections.binarySearch and an
 * indexed look-up operation. The annotations made on entries in the PinTable
 * are made using an AtomicLongArray (update both the key and the flags
 * atomically), and support lock-free multi-thread access. The binarySearch
 * operation may return a non-negative offset or a search point that is
 * populated by a valid PIN even if that PIN is not target of the original
 * search. Under these circumstances, the search is broken into a two stage
 * operation that compares the stored PIN and the PIN of interest. In all, the
 * search operation is still a binarySearch implementation so the order of
 * magnitude will be log(N) when looking up a PIN in the PinTable.
 */
public class PinTable {

	/**
	 * A valid PIN is exactly 8 hex digits, 0 to 0xFFFFFFFF. Each element stores the PIN in bits 31
	 * and up, BLOCKED in bit 30 and ACCESSED in bit 29.
	 */
	public static final long MIN_KEY = Long.parseLong("00000000", 16);
	public static final long MAX_KEY = Long.parseLong("FFFFFFFF", 16);
	public static final int HASH_SHIFT = 31;
	public static final int BLOCKED_BIT = 30;
	public static final int ACCESSED_BIT = 29;

	final AtomicLongArray values;
	private final List sortedView = new PinTableList(this);

	/**
	 * Construct a PinTable object from a list of PINs. This is intended to be
	 * used internally.
	 */
	protected PinTable(List pins) {
		// Sorts the caller's list in place. Entries of 8 hex digits in the same case sort as text
		// in numeric order, so keys go in ascending, as binarySearch needs.
		Collections.sort(pins);

		final int numEntries = pins.size();
		final long[] keys = new long[numEntries];

		int index = 0;
		long key;
		for (Iterator iter = pins.iterator(); iter.hasNext();) {
			key = toKey((String) iter.next());
			// Duplicate PINs each keep a slot, and lookups and flags use whichever slot the search
			// lands on.
			if (key < 0) { // ignore invalid PINs
				continue;
			}
			keys[index++] = key;
		}
		values = new AtomicLongArray(Arrays.copyOf(keys, index));
	}

	/**
	 * Find the index of the element with the specified key. This operation has a
	 * time complexity of log(N) and is used to find keys in the table and
	 * determine the offset of the element.
	 * 
	 * @param key
	 *          key of element to find
	 */
	public int findIndex(final long key) {
		if (values.length() == 0) {
			return -1;
		}
		// Stored elements may carry flag bits, which makes them larger than the bare key. For
		// example, PIN 10 with BLOCKED set is (10 << 31) | (1 << 30), so searching for 10 << 31
		// gives that element's index as the insertion point.
		final int index = Collections.binarySearch(sortedView, new Long(key));
		if (index >= 0) {
			return index;
		}

		final int searchPoint = -(index + 1);
		// An insertion point past the end means the key is larger than every stored PIN.
		if (searchPoint == values.length()) {
			return -1;
		} else if (searchPoint < 0 || searchPoint >= values.length()) {
			return -1;
		}
		// Only the PIN bits are compared, so the flag bits are ignored.
		return extractBits(key, HASH_SHIFT) == getBits(searchPoint, HASH_SHIFT) ? searchPoint
		    : -1;
	}

	/**
	 * Convert the String representation to a long
	 */
	public long toKey(String pin) {
		// -1 signals an invalid PIN, since every valid key is non-negative.
		if (pin == null || pin.length() != 8) {
			return -1;
		}

		long pinLong;
		try {
			pinLong = Long.parseLong(pin, 16);
		} catch (NumberFormatException e) {
			return -1;
		}
		// This rejects values parsed from a leading minus sign.
		if (pinLong < MIN_KEY || pinLong > MAX_KEY) {
			return -1;
		}

		// Same as pinLong << 31. For example, "0000000a" becomes 21474836480.
		long retVal = withBits(0L, HASH_SHIFT, pinLong);
		return retVal;
	}

	/**
	 * Return true if the flag identified by #bit is set for the element of
	 * interest.
	 * 
	 * @param offset
	 *          index of element of interest
	 * @param bit
	 *          bit flag of interest
	 */
	public boolean hasFlag(int offset, int bit) {
		final long element = values.get(offset);
		return testBit(element, bit);
	}

	/**
	 * Set flag identifed by bit to indicated value. This operation will update
	 * the internal structure using a compare and set operation.
	 * 
	 * @param offset
	 *          index of element of interest
	 * @param bit
	 *          bit flag of interest
	 * @param value
	 *          bit switch value to set flag to
	 */
	public void setFlag(int offset, int bit, boolean value) {
		long element, newElement;
		do {
			element = values.get(offset);
			// The compare-and-set is retried until it succeeds, so a concurrent change to another
			// flag of the same entry is kept.
			newElement = withFlag(element, bit, value);
		} while (!values.compareAndSet(offset, element, newElement));
	}

	/**
	 * This operation will reset the flags on all entries to the specified value.
	 * Flags will be changed using compare and set but it is still possible that
	 * the implementation will cause flags to be overwritten if multiple threads
	 * try to change the flag state simultaneously.
	 * 
	 * @param bit
	 *          bit flag of interest
	 * @param value
	 *          bit switch value to set flag to
	 */
	public void setFlagForAll(int bit, boolean value) {
		final int numEntries = values.length();
		for (int i = 0; i < numEntries; i++) {
			// Each entry is updated separately; the whole table is not changed as one step.
			setFlag(i, bit, value);
		}
	}

	/**
	 * Get the bits from the element in table, starting at the specified offset.
	 * 
	 * @param offset
	 *          index of element
	 * @param from
	 *          offset for start of data
	 * @return bit data as 64-bit long
	 */
	public long getBits(int offset, int from) {
		final long element = values.get(offset);
		return extractBits(element, from);
	}

	/**
	 * Replace bits with the given value in the specifed element.
	 * 
	 * @param offset
	 *          index of element
	 * @param from
	 *          start bit
	 * @param pattern
	 *          pattern of bits
	 */
	public void setBits(int offset, int from, long pattern) {
		long element, newElement;
		do {
			element = values.get(offset);
			newElement = withBits(element, from, pattern);
		} while (!values.compareAndSet(offset, element, newElement));
	}

	/**
	 * Return true if the bit in the specified position is set. False otherwise
	 */
	public boolean testBit(long element, int bit) {
		return ((element >> bit) & 1) == 1;
	}

	/**
	 * Returns the element with the indicated bit set to the specified value.
	 */
	public long withFlag(long element, int bit, boolean value) {
		// 1 << bit is an int shift. The flag bits used, 29 and 30, give positive ints that widen
		// to the same long bit.
		return value ? element | (1 << bit) : element & ~(1 << bit);
	}

	/**
	 * Returns the bits of the element starting at the from point, shifted to 0
	 * (right-most position).
	 */
	public long extractBits(long element, int from) {
		// This is the element shifted right by from, with the sign kept.
		return (element >> from) & ~0L;
	}

	/**
	 * Returns the number obtained by setting the bits identified by the from
	 * parameter to the pattern.
	 */
	public long withBits(long element, int from, long pattern) {
		// toKey calls this with element 0, where the result is pattern << from.
		element &= ~(0xFFFFFFFF << from);
		element |= (pattern & ~0L) << from;
		return element;
	}
}
