/*
 * Maps object keys to int values using open addressing over three parallel arrays: keys, cached
 * hash codes and values. Every lookup, insertion and removal goes through find, which walks a
 * double-hashing probe sequence and returns either the slot holding an equal key or a slot that
 * can be reused. A removed entry is overwritten by a private sentinel object rather than null, so
 * probe chains that pass through it stay intact. put grows the arrays through rehash once the live
 * key count would exceed 75 percent of capacity, and get and remove report a missing key as -1.
 */
package net.rim.ide;

import net.rim.protocol.http.content.transcoder.utility.IntEnumeration;

import java.util.Enumeration;

/**
 * A hash whose keys are objects and whose values are ints.
 *
 */
public class ToIntHashtable {
  private Object[] _key;
  private int[] _hash;
  private int[] _value;
  /**
   * Sentinel marking a deleted slot; a fresh private object, so no caller's key can be identical
   * to it.
   */
  private Object _empty;
  
  private int _numberOfKeys;
  private static final int _loadFactor = 75;
  private int _threshold;

  /**
   * Constructor.
   * @param initialCapacity initial capacity (must not be negative)
   * @throws IllegalArgumentException if the initial capacity is less than 0
   **/
  public ToIntHashtable(final int initialCapacity) throws IllegalArgumentException {
    if (initialCapacity < 0)
      throw new IllegalArgumentException();
    
    // A requested capacity of 0 becomes 1 because find takes the hash modulo the array length; the
    // threshold is then 0, so the first put rehashes to 3 slots.
    final int realCapacity = initialCapacity < 1 ? 1 : initialCapacity;
    _key = new Object[realCapacity];
    _hash = new int[realCapacity];
    _value = new int[realCapacity];
    _empty = new Object();
    
    /* set the threshold */
    _threshold = (realCapacity * _loadFactor) / 100;
  }
  
  /** Initial capacity defaults to 16. */
  public ToIntHashtable() {
    this(16);
  }
 
  /**
   * Get the number of keys in the table.
   * @return number of keys in the hash table
   **/
  public int size() {
    return _numberOfKeys;
  }
  
  /**
   * Determine whether the hash table contains any keys.
   * @return <b>true</b> if the hash contain no keys; <b>false</b> otherwise
   */
  public boolean isEmpty() {
    return _numberOfKeys == 0;
  }
  
  public synchronized Enumeration keys() {
    return new HashtableObjectEnumerator(_key, _empty);
  }
  
  public synchronized IntEnumeration elements() {
    return new HashtableIntEnumerator(_value, _key, _empty);
  }

  /**
   * Linear scan over every slot; slots whose key is null or the sentinel are unused and their
   * leftover values must be ignored.
   */
  public synchronized boolean contains(final int value) {
    final Object empty = _empty;
    final Object[] keys = _key;
    final int[] values = _value;
    for (int len = values.length; --len >= 0;)
      if (keys[len] != null && keys[len] != empty && values[len] == value)
        return true;
    return false;
  }
  
  public synchronized boolean containsKey(final Object key) {
    final int index = find(_hash, _key, _empty, key);
    return _key[index] != null && _key[index] != _empty;
  }
  
  public synchronized int remove(final Object key) {
    final int index = find(_hash, _key, _empty, key);
    if (_key[index] == null || _key[index] == _empty)
      return -1;
    final int result = _value[index];
    // Using the sentinel instead of null keeps reachable any later key whose probe sequence passed
    // through this slot.
    _key[index] = _empty;
    _numberOfKeys--;
    return result;
  }
  
  public synchronized void clear() {
    // Only keys are cleared; stale values and hashes remain but are never read, since every access
    // checks the key slot first.
    for (int len = _key.length; --len >= 0;)
      _key[len] = null;
    _numberOfKeys = 0;
  }
  
  public synchronized int get(Object key) {
    int index = find(_hash, _key, _empty, key);
    if (_key[index] == null || _key[index] == _empty)
      return -1;
    return _value[index];
  }
  
  protected void rehash() {
    final Object[] keys = _key;
    int len = keys.length;
    // Example: 16 slots grow to 33, and the threshold moves from 12 to 24.
    final int newlen = (len << 1) + 1;
    final int[] values = _value;
    final int[] hashes = _hash;
    final int[] newhash = new int[newlen];
    final Object[] newkey = new Object[newlen];
    final int[] newvalue = new int[newlen];
    final Object empty = _empty;
    for (; --len >= 0;) {
      if (keys[len] == null || keys[len] == empty)
        continue;
      // Live keys are reinserted into the new arrays, so deleted slots are dropped; cached hash
      // codes are copied rather than recomputed.
      final int index = find(newhash, newkey, empty, keys[len]);
      newhash[index] = hashes[len];
      newkey[index] = keys[len];
      newvalue[index] = values[len];
      keys[len] = null;
    }
    _key = newkey;
    _hash = newhash;
    _value = newvalue;
    _threshold = (newlen * _loadFactor) / 100;
  }
  
  public synchronized int put(Object key, int value) {
    // With the default 16 slots the threshold is 12, so the put that would make a 13th key
    // rehashes first; the check also runs when an existing key is only being replaced.
    if (_numberOfKeys + 1 > _threshold)
      rehash();
    int result;
    int index = find(_hash, _key, _empty, key);
    if (_key[index] == null || _key[index] == _empty) {
      result = -1;
      _numberOfKeys++;
    }
    else
      result = _value[index];
    _key[index] = key;
    // The hash code is cached so find can reject most unequal keys without calling equals.
    _hash[index] = key.hashCode();
    _value[index] = value;
    return result;
  }
  
  
  
  /**
   * Implements a hash search for the hashtable (common code for lookups and insertion)
   */
  private static int find(int[] hashes, Object[] keys, Object empty, Object key) {
    final int hashcode = key.hashCode();
    final int modulus = keys.length;
    int h1 = (hashcode & 0x7fffffff) % modulus;
    // The step is always odd. Example: hash code 5 in 16 slots starts at 5 with step 11, probing
    // 5, 0, 11, 6 and so on.
    final int h2 = (hashcode << 1) + 1;

    // Remembers the first deleted slot seen on the probe path.
    int foundgap = -1;  // Used to recycle deleted entries...
    int count = 0;

    do {
      int i = h1;
      do {
        if (keys[i] == null) {
          // Reaching null means the key is absent; an earlier deleted slot is preferred so put
          // reuses it.
          if (foundgap != -1)
            return foundgap;
          return i;
        }
        else if (keys[i] != empty) {
          if (hashes[i] == hashcode && keys[i].equals(key)) {
            return i;
          }
        }
        else if (foundgap == -1) {
          foundgap = i;
        }
        
        i = (i + h2) % modulus;
        // The step can be negative, which gives a negative remainder; adding the modulus brings
        // the index back into range.
        if (i < 0) i += modulus;
        count++;
      } while (i != h1);
      // When the step cycle returns to its start without visiting every slot, the start shifts by
      // one and probing continues until count reaches the table size.
      h1 = (h1 + 1) % modulus;
    } while (count < modulus);
    return foundgap;
  }
}
