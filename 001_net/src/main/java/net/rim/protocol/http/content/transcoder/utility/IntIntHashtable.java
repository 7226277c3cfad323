package net.rim.protocol.http.content.transcoder.utility;

/**
 * A hashtable mapping int keys to int values. It mimics the behavior of
 * java.util.Hashtable. 1. Use of open addressing (double hashing) 2. Empty
 * buckets are marked with a value of EMPTY 3. Removed buckets are marked with
 * a value of REMOVED 4. The table grows when the load threshold is exceeded
 */
public class IntIntHashtable {

	/** Entries are stored here */
	private int[] keys;

	/** Values associated with keys are stored here */
	private int[] values;

	/**
	 * New byte arrays start as 0, so EMPTY must remain 0 for freshly allocated states to read as
	 * empty.
	 */
	public static final byte EMPTY = 0;
	public static final byte OCCUPIED = 1;
	public static final byte REMOVED = 2;

	/**
	 * States for each bucket (EMPTY, OCCUPIED, REMOVED)
	 */
	private byte[] states;

	/**
	 * Number of entries
	 */
	private int count;

	/**
	 * When size exceeds threshold, rehash
	 */
	private static final int LOAD_FACTOR_PERCENT = 75;

	/**
	 * Capacity times 75 / 100, truncated. 16 gives 12; capacity 1 gives 0, so the first put grows
	 * the table to 3.
	 */
	private int threshold;

	/**
	 * Constructs a new, empty Hashtable with the specified initial capacity.
	 * 
	 * @param initialCapacity
	 *            the initial capacity of the hashtable
	 * @exception IllegalArgumentException
	 *                if the initial capacity is less than zero.
	 */
	public IntIntHashtable(int initialCapacity)
			throws IllegalArgumentException {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException();
		}

		// Capacity 0 is raised to 1 so the modulo in find never divides by zero.
		if (initialCapacity < 1) {
			initialCapacity = 1;
		}

		// Initialize arrays
		keys = new int[initialCapacity];
		values = new int[initialCapacity];
		states = new byte[initialCapacity];

		/*
		 * Compute the threshold for resizing
		 */
		threshold = initialCapacity * LOAD_FACTOR_PERCENT / 100;
	}

	/*
	 * Constructs a new, empty Hashtable. A default capacity is used. Note that
	 * the hashtable will automatically grow when it gets full.
	 */
	public IntIntHashtable() {
		// 16 buckets with threshold 12; the 13th put grows the table to 33.
		this(16);
	}

	/**
	 * Returns the number of keys in this hashtable.
	 * 
	 * @return the number of keys in this hashtable.
	 */
	public int size() {
		return count;
	}

	/**
	 * Tests if this hashtable maps no keys to values.
	 * 
	 * @return true if this hashtable maps no keys to values; false otherwise.
	 */
	public boolean isEmpty() {
		return count == 0;
	}

	/**
	 * Returns an enumeration of the hashtable's keys.
	 * 
	 * @return an enumeration of the hashtable's keys.
	 * @see IntEnumeration
	 */
	public synchronized IntEnumeration keys() {
		// The enumerator reads the live arrays without copying them. Puts and removes show through
		// until a rehash replaces the arrays.
		return new IntIntHashtableEnumerator(keys, states);
	}

	/**
	 * Returns an enumeration of the values in this hashtable.
	 * 
	 * @return an enumeration of the values in this hashtable.
	 * @see IntEnumeration
	 */
	public synchronized IntEnumeration elements() {
		return new IntIntHashtableEnumerator(values, states);
	}

	/**
	 * Tests if some key maps into the specified value in this hashtable. This
	 * operation is more expensive than the containsKey method.
	 * 
	 * Implementation note: In order to determine if the value can be found in
	 * the Hashtable, iterate through all elements in the Hashtable.
	 * 
	 * @param value
	 *            a value to search for
	 * @return true if some key maps to the value argument in this hashtable;
	 *         false otherwise.
	 * @see #containsKey(int)
	 */
	public synchronized boolean contains(int value) {
		byte[] states = this.states;
		int[] values = this.values;

		int i = values.length;
		while (--i >= 0) {
			if ((states[i] == OCCUPIED) && (values[i] == value)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Tests if the specified key is in the hashtable.
	 * 
	 * @param key
	 *            a possible key
	 * @return true if the specified value is a key in the hashtable; false
	 *         otherwise.
	 * @see #contains(int)
	 */
	public synchronized boolean containsKey(int key) {

		// find the bucket and check if it is used or not

		int bucket = find(keys, states, key);
		return (states[bucket] == OCCUPIED);
	}

	/**
	 * Removes the key (and its corresponding value) from this hashtable.
	 * 
	 * @param key
	 *            the key that needs to be removed
	 * @return the value to which the key had been mapped in this hashtable, or
	 *         -1 if the key did not have a mapping.
	 */
	public synchronized int remove(int key) {

		// Find the bucket containing the key
		int bucket = find(keys, states, key);

		// Check if the entry is in the map
		if (states[bucket] != OCCUPIED) {
			// -1 is also a storable value. Only containsKey tells "absent" apart from a stored -1.
			return -1;
		}

		int oldValue = values[bucket];

		// Mark the bucket as removed
		states[bucket] = REMOVED;
		// The REMOVED state keeps probe chains intact. Such buckets are not counted, so they build
		// up until a rehash drops them.
		count--;

		// Return the value of old key
		return oldValue;
	}

	/**
	 * Clears this hashtable so that it contains no keys.
	 */
	public synchronized void clear() {

		int max = keys.length;
		int i = max;
		while (--i >= 0) {
			// Keys and values are left in place; EMPTY states make them unreachable.
			states[i] = EMPTY;
		}
		count = 0;
	}

	/**
	 * Returns the value to which the specified key is mapped in this hashtable.
	 * 
	 * @param key
	 *            a key in the hashtable.
	 * @return the value to which the key is mapped in this hashtable; -1 if the
	 *         key is not mapped to any value in this hashtable.
	 * @see #put(int, int)
	 */
	public synchronized int get(int key) {
		// Find the bucket associated with the key
		int bucket = find(keys, states, key);

		if (states[bucket] != OCCUPIED) { // Key not in map
			return -1;
		}
		// Return the value associated with this key
		return values[bucket];
	}

	/**
	 * Increases the capacity of and internally reorganizes this hashtable, in
	 * order to accommodate and access its entries more efficiently.
	 * 
	 * Implementation note: the new capacity is twice the old capacity plus one;
	 * removed entries are dropped.
	 */
	public void rehash() {

		// This method takes no lock of its own. put calls it while already holding the table's
		// lock.
		int oldDimension = keys.length;
		int oldCapacity = oldDimension;

		// Twice plus one: 16 → 33 → 67, with thresholds 24 and 50.
		int newDimension = (oldDimension << 1) + 1;
		int newCapacity = newDimension;

		// Create temporary arrays to point to old arrays while rehashing
		int[] oldKeys = keys;
		int[] oldValues = values;

		// Create new arrays for this hashtable
		keys = new int[newCapacity];
		values = new int[newCapacity];
		byte[] oldStates = states;
		states = new byte[newCapacity];

		// Copy the old entries
		while (--oldCapacity >= 0) {

			// Rehash valid entries
			if (oldStates[oldCapacity] == OCCUPIED) {

				// store the old key in the new hashtable
				int key = oldKeys[oldCapacity];
				// The new arrays hold no REMOVED buckets and the old keys are distinct, so find
				// returns an EMPTY bucket.
				int bucket = find(keys, states, key);
				keys[bucket] = oldKeys[oldCapacity];

				// store the old value in the new location
				values[bucket] = oldValues[oldCapacity];

				// update the state in the new location
				states[bucket] = OCCUPIED;
			}

		}

		/*
		 * Update the threshold for resizing
		 */
		threshold = newDimension * LOAD_FACTOR_PERCENT / 100;

	}

	/**
	 * Maps the specified key to the specified value in this hashtable.
	 * 
	 * The value can be retrieved by calling the get method with a key that is
	 * equal to the original key.
	 * 
	 * @param value
	 *            the hashtable value.
	 * @param key
	 *            the hashtable key.
	 * @return the previous value of the specified key in this hashtable, or -1
	 *         if it did not have one.
	 * @see #get(int)
	 */
	public synchronized int put(int key, int value) {

		// If the hashtable would exceed its threshold, grow it
		if (count + 1 > threshold) {
			// Growth is checked before looking the key up, so replacing an existing key's value
			// can still trigger a rehash.
			rehash();
		}

		int oldValue = -1;

		int bucket = find(keys, states, key);
		if (states[bucket] == OCCUPIED) {

			// if bucket already exists, retrieve the old value for use later
			oldValue = values[bucket];

		} else {

			// No need to check for fullness here
			// bucket found is not within use; increment count
			count++;

		}

		states[bucket] = OCCUPIED;
		keys[bucket] = key;
		values[bucket] = value;

		return oldValue;
	}

	/**
	 * Determine which bucket (array index) contains the object that we are
	 * interested in. If the object is not found in the array, this method is
	 * supposed to return an index of an empty slot where the object can be
	 * inserted into.
	 * 
	 * Implementation note: 1. This hashtable supports REMOVE so it must be able
	 * to reuse any available removed buckets 2. This implementation searches
	 * for an entry with a matching key first, followed by a search for the next
	 * available empty bucket.
	 * 
	 * @param x
	 *            the array to search in
	 * @param states
	 *            the bucket states of the array
	 * @param k
	 *            the key searched for
	 * @return the index in the key array which corresponds to the index in
	 *         either the states or values array that we are looking for.
	 */
	private static int find(int[] x, byte[] states, int k) {

		// The key is its own hash.
		int h = k;
		int capacity = x.length;

		// The modulo function in Java returns a negative value
		// if h is negative. To solve this issue, logical and operator
		// is used to ensure that h is not negative.
		int bucket = (h & 0x7FFFFFFF) % capacity;

		// Check if this entry matches the key
		// if not, we need to apply collision resolution
		// with double hashing. At this point, the hash
		// value is not sanitized (can be negative when double
		// hashing is used).
		int m2 = (h << 1) + 1;

		// Remembers the first REMOVED bucket so inserts reuse it. Probing still continues to an
		// EMPTY bucket, so a matching key further along is found first.
		int available = -1;
		int numIterations = 0;
		// One pass may cycle through only part of the table. Each new pass starts one bucket
		// later, until capacity probes have been made.
		do {

			// Equivalent bucket position
			int x0 = bucket;

			do {
				if (states[x0] == EMPTY) {
					// Early exit; return either an available bucket
					// or this bucket
					// to store this object
					return ((available != -1) ? available : x0);
				} else if (states[x0] == REMOVED) {
					if (available == -1) {
						// mark this available
						available = x0;
					}
				} else if (x[x0] == k) {
					// Return this bucket, key matches
					// i.e. Object already stored in the array
					return x0;
				}

				// compute the next bucket position by double hashing
				x0 = (x0 + m2) % capacity;

				// the step may be negative, so bring the position
				// back into range
				if (x0 < 0) {
					x0 += capacity;
				}

				// number of iterations is counter incase
				// scanning loops through the entire hashtable
				// without ever returning a result.
				numIterations++;

			} while (x0 != bucket);

			// Move the start bucket by one for the next batch of probing
			bucket = (bucket + 1) % capacity;

		} while (numIterations < capacity);

		// This code will only be executed if the hashtable is full
		return available;
	}

}
