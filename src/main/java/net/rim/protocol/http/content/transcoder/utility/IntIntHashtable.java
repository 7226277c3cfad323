package net.rim.protocol.http.content.transcoder.utility;

/**
 * Hash table specific to (int, int) key, value pairs, using open
 * addressing over plain arrays.
 */
public class IntIntHashtable {
    /**
     * The keys of the mappings.
     */
    private int[] keys;

    /**
     * Parallel to keys: an index holds one mapping across keys, values and slotStates.
     */
    private int[] values;

    static final byte SLOT_EMPTY = 0;
    static final byte SLOT_USED = 1;
    static final byte SLOT_DELETED = 2;

    /**
     * Keys and values count only where the state is SLOT_USED. SLOT_DELETED slots keep probe
     * chains intact after removals.
     */
    private byte[] slotStates;

    /**
     * The total number of mappings in the hash table.
     */
    private int count;

    /**
     * The table is rehashed when its size exceeds this threshold.  (The
     * value of this field is capacity * LOAD_FACTOR_PERCENT / 100.)
     */
    private int rehashThreshold;

    /**
     * LOAD_FACTOR_PERCENT is the percentage at which rehash must
     * happen
     */
    private static final int LOAD_FACTOR_PERCENT = 75;

    /**
     * Creates a new, empty hash table.  A default capacity is
     * used.  Note that the hash table will automatically grow when it gets more
     * than 75% full.
     */
    public IntIntHashtable() {
        this(16);
    }

    /**
     * Creates a new, empty hash table with a particular initialCapacity.
     * @param initialCapacity the initial number of buckets.
     * @exception IllegalArgumentException If the initial capacity is less
     *		than zero.
     */
    public IntIntHashtable(int initialCapacity) {
        if (initialCapacity < 0)
            throw new IllegalArgumentException();
        // A capacity of 0 becomes 1. Its threshold is 1*75/100 = 0, so the first put rehashes to
        // capacity 3. The default 16 gives threshold 12.
        if (initialCapacity < 1) {
            initialCapacity = 1;
        }
        keys = new int[initialCapacity];
        values = new int[initialCapacity];
        slotStates = new byte[initialCapacity];
        rehashThreshold = initialCapacity * LOAD_FACTOR_PERCENT / 100;
    }

    /**
     * Returns the number of keys in this hashtable.
     * @return	 the number of keys in this hashtable.
     */
    public int size() {
        return count;
    }

    /**
     * Returns true if this hashtable maps no keys to value.
     * @return <code>true</code> if this hashtable maps no keys to values;
     *        <code>false</code> otherwise.
     */
    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Returns an enumeration of the keys in this hashtable.
     * @return  an enumeration of the keys in this hashtable.
     */
    public synchronized IntEnumeration keys() {
        // The enumerator holds the arrays as they are now. After a later rehash it keeps walking
        // the old arrays.
        return new IntIntHashtableEnumerator(keys, slotStates);
    }

    /**
     * Returns an enumeration of the values in this hashtable.
     * @return  an enumeration of the values in this hashtable.
     */
    public synchronized IntEnumeration elements() {
        return new IntIntHashtableEnumerator(values, slotStates);
    }

    /**
     * Test if the specified value is a value in this hashtable.
     * @param  value  an value to search for.
     * @return true is <code>value</code> is a value in this hashtable;
     * 		   <code>false</code> otherwise.
     */
    public synchronized boolean contains(int value) {
        byte[] tableSlotStates = slotStates;
        int[] tableValues = values;
        for (int i = tableValues.length; --i >= 0;) {
            if (tableSlotStates[i] == SLOT_USED) {
                if (tableValues[i] == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if this hashtable contains a mapping for the specified key.
     *
     * @param key key whose presence in this hashtable is to be tested.
     * @return true if this hashtable contains the key.
     */

    public synchronized boolean containsKey(int key) {

        int index = find(keys, slotStates, key);

        // Neither EMPTY nor DELETED counts as present.
        return slotStates[index] == SLOT_USED; // only if SLOT_USED can we call it found the key
    }

    /**
     * Removes the key and its corresponding value from this hashtable.
     * This method does nothing if the key is not in the hashtable.
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable,
     *		    or -1 if the key did not have a mapping.
     */

    public synchronized int remove(int key) {
        int index = find(keys, slotStates, key);
        if (slotStates[index] != SLOT_USED) {
            // Because -1 also means absent, a stored value of -1 cannot be told apart from a
            // missing key. The same holds for get and put.
            return -1; // not found
        }

        int old = values[index];
        // Marked DELETED, not EMPTY, so keys placed further along the same probe sequence are
        // still found. Tombstones are not counted and only clear or rehash remove them.
        slotStates[index] = SLOT_DELETED; // entry was found
        --count;
        return old;
    }

    /**
     * Clears this hashtable so that it contains no keys.
     */
    public synchronized void clear() {
        // Resetting states is enough, since stale keys and values are never read outside
        // SLOT_USED. Capacity does not shrink.
        for (int i = keys.length; --i >= 0;) {
            slotStates[i] = SLOT_EMPTY;
        }
        count = 0;
    }

    /**
     * Returns the value to which the specified key is mapped in this hashtable.
     * @param   key   a key in the hashtable.
     * @return  the value to which the key is mapped in this hashtable;
     * 		    -1 if the key is not mapped to anything in
     * 		    this hashtable.
     */

    public synchronized int get(int key) {
        int index = find(keys, slotStates, key);
        if (slotStates[index] != SLOT_USED) {
            return -1;
        } else {
            return values[index];
        }
    }

    /**
     * Rehashes the contents of the hashtable into a hashtable with a larger
     * capacity.  This method is called automatically when the number of keys
     * in the hashtable exceeds this hashtable's capacity and load factor.
     */
    protected void rehash() {
        int oldCapacity = keys.length;
        // Growth runs 16, 33, 67. Capacity 33 has threshold 33*75/100 = 24.
        int newCapacity = oldCapacity * 2 + 1;

        int[] oldMap = keys;
        int[] oldValues = values;
        int[] newMap = new int[newCapacity];
        int[] newValues = new int[newCapacity];
        byte[] oldSlotStates = slotStates;
        byte[] newSlotStates = new byte[newCapacity];

        // copy every used entry into the new, initially empty table
        while (--oldCapacity >= 0) {
            if (oldSlotStates[oldCapacity] == SLOT_USED) {
                // Only used entries are copied, so tombstones are dropped. The new table has no
                // duplicates, so find returns an empty slot.
                int index = find(newMap, newSlotStates, oldMap[oldCapacity]);
                newMap[index] = oldMap[oldCapacity];
                newValues[index] = oldValues[oldCapacity];
                newSlotStates[index] = SLOT_USED;
            }
        }

        keys = newMap;
        values = newValues;
        slotStates = newSlotStates;
        rehashThreshold = newCapacity * LOAD_FACTOR_PERCENT / 100;
    }

    /**
     * Maps the specified <code>key</code> to the specified <code>value</code> in this
     * hashtable.
	 
     * @param key     the hashtable key.
     * @param value   the value.
     * @return the previous value to which the key was mapped in this hashtable,
     *         or -1 if the key did not have a previous mapping.
     */

    public synchronized int put(int key, int value) {
        // The check runs before the lookup, so replacing an existing key can also trigger a
        // rehash. With capacity 16, the 13th entry makes count+1 = 13 > 12.
        if (count + 1 > rehashThreshold) {
            rehash();
        }

        int index = find(keys, slotStates, key);

        int oldValue;
        if (slotStates[index] == SLOT_USED) {
            // key exists
            oldValue = values[index];
        } else {
            // key is new
            ++count;
            oldValue = -1; // no old value
        }
        // This can reuse a deleted slot that find returned ahead of the empty one.
        slotStates[index] = SLOT_USED;
        keys[index] = key;
        values[index] = value;
        return oldValue; // -1 if key is new
    }

    /**
     * Find the key in the provided table, or else the first SLOT_DELETED
     * slot passed before reaching a SLOT_EMPTY slot, or that SLOT_EMPTY slot.
     * 
     * @param tableKeys
     * @param tableSlotStates
     * @param key
     * @return the index for key into keys
     */
    private static int find(int[] tableKeys, byte[] tableSlotStates, int key) {
        int hash = key;
        int length = tableKeys.length;
        // Masking the sign bit keeps the start index non-negative for negative keys.
        int startIndex = (hash & 0x7FFFFFFF) % length;
        // The shift can overflow. Key -1 gives step -1, and a negative step gives a negative
        // remainder, corrected below.
        int step = (hash << 1) + 1; // odd step
        int deletedSlotIndex = -1;
        int probed = 0; // total number of slots examined
        // probe from startIndex with the step until back at startIndex, then move
        // startIndex by one, until as many slots as the table length were examined
        do {
            int index = startIndex;
            do {
                if (tableSlotStates[index] == SLOT_EMPTY) {
                    if (deletedSlotIndex != -1) {
                        return deletedSlotIndex; // reuse the first deleted slot passed
                    }
                    return index;
                }
                if (tableSlotStates[index] != SLOT_DELETED) {
                    if (tableKeys[index] == key) {
                        return index;
                    }
                } else if (deletedSlotIndex == -1) {
                    // key not yet found; remember this slot for insertion
                    deletedSlotIndex = index;
                }
                index = (int) ((index + (long) step) % length); // next slot to probe
                // Java's % keeps the sign of the dividend.
                if (index < 0)
                    index += length;
                ++probed;
            } while (index != startIndex);
            // An odd step need not visit every slot when it shares a factor with the length.
            // Shifting the start reaches other slots, and the probed count caps the work at length
            // examinations.
            startIndex = (startIndex + 1) % length;
        } while (probed < length);

        // Reached only when no empty slot was examined. Returns the first deleted slot, or -1 if
        // every examined slot held another key.
        return deletedSlotIndex;
    }
}
