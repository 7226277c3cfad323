/*
 * Maps int keys to non-null objects using two parallel arrays with open addressing, so a key and
 * its value share one slot index. Every lookup, insert and removal goes through findSlot, which
 * walks a probe sequence derived from the key. A null value marks a never-used slot that ends the
 * walk, and a private sentinel marks a removed slot that the walk steps over. Public methods other
 * than size and isEmpty hold the instance lock.
 */
package net.rim.utility;

/**
 * This class provides a hashtable that maps integers to values.
 */
public class IntObjectHashMap {
    private int[] keys;
    private Object[] values;
    /**
     * Sentinel stored in a values slot on removal; it is never handed out, so no caller value can
     * match it by identity.
     */
    private Object tombstone;

    private int count;
    private static final int LOAD_FACTOR_PERCENT = 75;
    private int threshold;

    public IntObjectHashMap(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException();
        }
        // Zero capacity becomes one so the modulo in findSlot never divides by zero; its threshold
        // is then 0, so the first put rehashes to 3 slots with threshold 2.
        if (initialCapacity < 1) {
            initialCapacity = 1;
        }
        keys = new int[initialCapacity];
        values = new Object[initialCapacity];
        tombstone = new Object();
        threshold = (initialCapacity * LOAD_FACTOR_PERCENT) / 100;
    }

    public IntObjectHashMap() {
        this(16);
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public synchronized boolean contains(Object value) {
        Object tombstone = this.tombstone;
        Object[] val = this.values;
        int len = val.length;
        int i = len;

        while (--i >= 0) {
            if ((val[i] != null) && (val[i] != tombstone) && val[i].equals(value)) {
                return true;
            }
        }

        return false;
    }

    public synchronized boolean containsKey(int key) {
        int[] currentKeys = keys;
        Object[] currentValues = values;
        Object t = tombstone;

        int index = findSlot(currentKeys, currentValues, t, key);
        return (currentValues[index] != null) && (currentValues[index] != t);
    }

    public synchronized Object remove(int key) {
        Object t = tombstone;
        int[] currentKeys = keys;
        Object[] currentValues = values;
        int index = findSlot(currentKeys, currentValues, t, key);
        if ((currentValues[index] == null) || (currentValues[index] == t)) {
            return null;
        }

        Object entry = currentValues[index];
        // A tombstone rather than null keeps this slot on probe chains, so keys stored further
        // along the same chain stay reachable.
        currentValues[index] = t;

        count--;
        return entry;
    }

    /**
     * Matches by identity, unlike contains, and tombstones every matching slot, so count drops
     * once per key mapped to that object.
     */
    public synchronized void removeValue(Object value) {
        Object[] currentValues = values;
        int i = currentValues.length;

        while (--i >= 0) {
            if (currentValues[i] == value) {
                currentValues[i] = tombstone;
                count--;
            }
        }
    }

    public synchronized void clear() {
        int i = keys.length;
        while (--i >= 0) {
            values[i] = null;
        }
        count = 0;
    }

    /**
     * The caller's array must have room for count keys; they come out in slot order.
     */
    public synchronized int keysToArray(int[] a) {
        int j = 0;
        int[] currentKeys = keys;
        Object[] currentValues = values;
        int i = 0;
        int l = currentValues.length;
        for (; i < l; i++) {
            if ((currentValues[i] != null) && (currentValues[i] != tombstone)) {
                a[j++] = currentKeys[i];
            }
        }
        return count;
    }

    public synchronized Object get(int key) {
        Object t = tombstone;
        int[] currentKeys = keys;
        Object[] currentValues = values;
        int index = findSlot(currentKeys, currentValues, t, key);
        // When the key is absent, findSlot can return a tombstone passed on the way; an empty slot
        // already yields null.
        if (currentValues[index] == t) {
            return null;
        }
        return currentValues[index];
    }

    protected void rehash() {
        int[] oldKeys = keys;
        int oldCapacity = oldKeys.length;
        // Grows to 2n+1, e.g. 16 to 33 slots with threshold 24; only live entries are reinserted,
        // so tombstones are dropped.
        int newCapacity = (oldCapacity << 1) + 1;
        Object[] oldValues = values;
        int[] newKeys = new int[newCapacity];
        Object[] newValues = new Object[newCapacity];
        Object t = tombstone;

        for (int i = oldCapacity; --i >= 0; ) {
            if ((oldValues[i] == null) || (oldValues[i] == t)) {
                continue;
            }

            int index = findSlot(newKeys, newValues, t, oldKeys[i]);
            newKeys[index] = oldKeys[i];
            newValues[index] = oldValues[i];

            oldValues[i] = null;
        }

        keys = newKeys;
        values = newValues;
        threshold = (newCapacity * LOAD_FACTOR_PERCENT) / 100;
    }

    public synchronized Object put(int key, Object entry) {
        // Null is refused because a null value marks a slot as empty.
        if (entry == null) {
            throw new NullPointerException();
        }
        // With 16 slots the thirteenth key triggers growth (count 12, threshold 12); the check
        // runs even when the key already exists.
        if (count + 1 > threshold) {
            rehash();
        }

        Object retval;
        Object t = tombstone;
        int[] k = keys;
        Object[] v = values;
        int index = findSlot(k, v, t, key);

        if ((v[index] == null) || (v[index] == t)) {
            count++;
            retval = null;
        } else {
            retval = v[index];
        }

        k[index] = key;
        v[index] = entry;
        return retval;
    }

    /**
     * Finds the slot holding the key, or the slot where it may be stored: the first tombstone passed, else the
     * first empty slot. Returns -1 if the table holds neither the key nor a free slot.
     */
    private static int findSlot(final int[] keys, final Object[] values, final Object tombstone, final int key) {
        int hash = key;
        int length = keys.length;
        // Masking the sign bit keeps the start index non-negative for negative keys.
        int index = (hash & 0x7FFFFFFF) % length;
        // The step is key*2+1, always odd; key 5 in 16 slots starts at 5, then visits 0, 11 and 6.
        int newHash = hash << 1;
        int slot = -1;
        int k;
        int hashindex = index;
        int hashcount = 0;

        do {
            k = hashindex;

            do {
                if (values[k] == null) {
                    return (slot != -1) ? slot : k;
                }
                // A tombstone is only remembered; the walk continues because a later match on the
                // key takes precedence.
                if (values[k] == tombstone) {
                    if (slot == -1) {
                        slot = k;
                    }
                } else if (keys[k] == key) {
                    return k;
                }

                k = (int) ((k + (long) newHash + 1) % length);
                // A negative step can make k negative. This brings it back into range.
                if (k < 0) {
                    k += length;
                }
                ++hashcount;
            } while (k != hashindex);

            // When the step shares a factor with the table length the cycle skips slots, so the
            // walk restarts one slot later.
            hashindex = (hashindex + 1) % length;

        } while (hashcount < length);

        return slot;
    }
}
