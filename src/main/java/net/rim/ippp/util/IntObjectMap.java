/*
 * Maps primitive int keys to non-null objects in two parallel arrays using open addressing.
 * findSlot does all the probing for get, put, remove and containsKey: it walks a key-dependent
 * step sequence until it finds the key or an empty (null) slot. A removed entry becomes a private
 * tombstone object so that later probe chains stay connected. When size would pass 75% of
 * capacity, rehash rebuilds the table at 2n+1 slots and drops the tombstones. values is compared
 * with equals in containsValue but by identity in removeValue.
 */
package net.rim.ippp.util;

public class IntObjectMap
{
    private int[] keys;
    private Object[] values;
    /**
     * Per-instance sentinel stored in values for removed entries; it is private and compared only
     * by identity, so no caller's value can be identical to it.
     */
    private Object tombstone;
    /**
     * Counts live entries only; tombstone slots are not included.
     */
    private int size;

    private final static int LOAD_FACTOR_PERCENT = 75;
    /**
     * When a put would make size exceed this, the table grows first; for example, capacity 16
     * gives a threshold of 12.
     */
    private int threshold;

    public IntObjectMap(int size) throws IllegalArgumentException
    {
        if(size < 0)
            throw new IllegalArgumentException();

        // A size of zero becomes 1 so findSlot never takes % 0; with capacity 1 the threshold is
        // 0, so the first put grows the table to 3 slots.
        if(size < 1)
            size = 1;

        keys = new int[size];
        values = new Object[size];
        tombstone = new Object();

        threshold = (size * LOAD_FACTOR_PERCENT) / 100;
    }

    /**
     * Create a new IntObjectMap.
     */
    public IntObjectMap()
    {
        this(16);
    }

    /**
     * Returns the number of elements.
     * @return number of elements.
     */
    public int size()
    {
        return this.size;
    }

    /**
     * Returns true if there are no entries in the table.
     * @return true if there are no entries.
     */
    public boolean isEmpty()
    {
        return (this.size == 0);
    }

    /**
     * Return true if the element v exists in at least one entry.
     * @param v The element to search for.
     * @return true if v is in an entry.
     */
    public synchronized boolean containsValue(Object v)
    {
        Object tombstone = this.tombstone;
        Object[] a = this.values;
        int i = a.length;

        while(--i >= 0)
        {
            // Empty and tombstone slots are skipped, and the match uses equals rather than
            // identity.
            if(a[i] != null && a[i] != tombstone && a[i].equals(v))
                return true;
        }

        return false;
    }

    /**
     * Return true if key exists in the table.
     * @param key key to search for.
     * @return whether the key exists.
     */
    public synchronized boolean containsKey(int key)
    {
        int slot = findSlot(keys, values, tombstone, key);
        // When the key is absent, findSlot returns an empty or tombstone slot, so both checks are
        // needed.
        return (values[slot] != null && values[slot] != tombstone);
    }

    /**
     * Remove key from the table.
     * @param key key to be removed.
     * @return the object that was removed.
     */
    public synchronized Object remove(int key)
    {
        int slot = findSlot(keys, values, tombstone, key);

        if(values[slot] != null && values[slot] != tombstone)
        {
            Object toReturn = values[slot];
            // The slot is marked with the tombstone rather than null, because null would end the
            // probe chain and make keys stored beyond this slot unreachable by get.
            values[slot] = tombstone;
            size--;
            return toReturn;
        }

        return null;
    }

    /**
     * Remove value v from all entries where it exists.
     * @param v The value to be removed.
     */
    public synchronized void removeValue(Object v)
    {
        Object[] a = this.values;
        int i = a.length;

        while(--i >= 0)
        {
            // The match is by identity; every matching slot becomes a tombstone and size drops
            // once per match.
            if(a[i] == v)
            {
                a[i] = tombstone;
                size--;
            }
        }
    }
    /**
     * Clear the table. Remove all entries.
     */
    public synchronized void clear()
    {
        // Only values is cleared; stale keys are harmless because every lookup tests values before
        // reading keys.
        int i = keys.length;
        while(--i >= 0) values[i] = null;
        size = 0;
    }

    /**
     * out must have room for size() elements; keys are written in slot order, not insertion order,
     * and the return value is the count written.
     */
    public synchronized int getKeys(int[] out)
    {
        int k = 0;
        int i = values.length;
        int j = 0;

        while(j < i)
        {
            if(values[j] == null || values[j] == tombstone)
            {
                j++;
                continue;
            }
            out[k++] = keys[j++];
        }
        return size;
    }

    /**
     * Return the object for the given key.
     * @param key The key of the object to be returned.
     * @return The object for the given key.
     */
    public synchronized Object get(int key)
    {
        int slot = findSlot(keys, values, tombstone, key);

        // A tombstone slot comes back only when the key is absent; an empty slot already holds
        // null.
        if(values[slot] == tombstone)
            return null;

        return values[slot];
    }


    /**
     * Rehash intobjectmap, keeping the same keys and values.
     */
    public void rehash()
    {
        int i = keys.length;
        // The new capacity is 2n+1, so 16 becomes 33 and 1 becomes 3.
        int newSize = (i << 1) + 1;
        int slot;

        int[] oldKeys = keys;
        Object[] oldValues = values;
        Object tombstone = this.tombstone;

        int[] newKeys = new int[newSize];
        Object[] newValues = new Object[newSize];

        while(--i >= 0)
        {
            if(oldValues[i] != null && oldValues[i] != tombstone)
            {
                // The keys are distinct and the new arrays hold no tombstones, so findSlot returns
                // an empty slot here.
                slot = findSlot(newKeys, newValues, tombstone, oldKeys[i]);
                newKeys[slot] = oldKeys[i];
                newValues[slot] = oldValues[i];
                oldValues[i] = null;
            }
        }

        keys = newKeys;
        values = newValues;
        threshold = (newSize * LOAD_FACTOR_PERCENT) / 100;
    }

    /**
     * Put a key/value pair into the intobjectmap and return any object currently mapped
     * to this key. The object cannot be null.
     * @param key The key to be put in the table.
     * @param value The object to be put in the table.
     * @return The previous object at the key's spot.
     */
    public synchronized Object put(int key, Object value)
    {
        // A null value is refused because null marks an empty slot.
        if(value == null)
            throw new NullPointerException();

        // Growth is checked before the lookup, so even replacing an existing key can grow the
        // table once size reaches the threshold.
        if(size + 1 > threshold)
            rehash();

        int slot = findSlot(keys, values, tombstone, key);
        Object toReturn;

        // An existing key is overwritten and size stays the same; otherwise the slot is empty or a
        // reused tombstone, and size grows.
        if(values[slot] != null && values[slot] != tombstone)
        {
            toReturn = values[slot];
        }
        else
        {
            size++;
            toReturn = null;
        }

        keys[slot] = key;
        values[slot] = value;
        return toReturn;
    }

  /**
   * Find the slot of the index, and the next free index slot (for put()).
   * @param keys - List of integer slots into which the mapping is stored
   *   (called keys for lack of a better term).
   * @param values - the list of elements stored, corresponding to the
   *   keys list in index.
   * @param tombstone - represent an entry in the index that is deleted
   *   and needs to be skipped when doing comparisons.
   * @param key - The key to use to find the entry in the map.
   * @return The slot, or the next unused slot (for put).
   */
    private static int findSlot(int[] keys, Object[] values, Object tombstone, int key)
    {
        int hc = key;
        int cap = keys.length;
        // The sign bit is masked so the start is non-negative; key -3 with capacity 16 starts at
        // 13.
        int off = (hc & 0x7fffffff) % cap;
        // The step is odd and depends on the key: key 5 gives 11, so with capacity 16 the probe
        // visits 5, 0, 11, 6 and so on; a negative key gives a negative step.
        int inc = (hc << 1) + 1;
        int foundTombstoneSlot = -1;
        int count = 0;

        do
        {
            int slot = off;

            do
            {
                if(values[slot] == null)
                {
                    // When the key is absent, the first tombstone passed is reused so that put
                    // fills gaps before empty slots.
                    if(foundTombstoneSlot != -1)
                        return foundTombstoneSlot;
                    return slot;
                }
                else if(values[slot] != tombstone)
                {
                    // Keys are compared only in live slots, because the key stored under a
                    // tombstone is stale.
                    if(keys[slot] == key)
                        return slot;
                }
                else if(foundTombstoneSlot == -1)
                {
                    foundTombstoneSlot = slot;
                }

                // The long arithmetic avoids int overflow of slot + inc, and % keeps the sign of
                // the dividend, so a negative step can give a negative result.
                slot = (int) ((slot + (long) inc) % cap);

                // For example, with capacity 16, slot 3 and step -5, the result -2 becomes 14.
                if(slot < 0)
                    slot += cap;

                count++;
            }
            while(slot != off);

            // The probe sequence cycled; restart from the next slot
            off = (off + 1) % cap;
        }
        while(count < cap);

        // This is reached only after cap probes found neither the key nor an empty slot; it
        // returns the first tombstone seen, or -1 if there was none.
        return foundTombstoneSlot;
    }
}
