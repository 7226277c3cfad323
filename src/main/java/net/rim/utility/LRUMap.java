package net.rim.utility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uses the accessing method to specify the cache replacement policy. If there are no accesses,
 * performs FIFO thus is read efficient.
 */
public class LRUMap extends LinkedHashMap {
  /**
   * The default initial capacity.
   */
  private static final int DEFAULT_INITIAL_CAPACITY = 16;

  /**
   * The load factor used when none specified in constructor.
   */
  private static final float DEFAULT_LOAD_FACTOR = 0.75f;

  /**
   * Construct a new instance with full parametrization.
   *
   * @param initialCapacity Initial capacity of the array of list
   * @param loadFactor Load factor
   * @param maxCapacity Max number of entries in the list, the eldest will be removed
   */
  public LRUMap(int initialCapacity, float loadFactor, int maxCapacity) {
    // The third argument selects access order, so get, or put on an existing key, moves the entry
    // to the end. The head is therefore the least recently used entry.
    super(initialCapacity, loadFactor, true);

    // Values below 2 are rejected, including one and zero.
    if (maxCapacity < 2) {
      throw new IllegalArgumentException(
          "Maximum capacity must be greater than one"); //$NON-NLS-1$
    }
    _maxCapacity = maxCapacity;
  }

  /**
   * Construct a new instance with full parametrization.
   *
   * @param initialCapacity Initial capacity of the array of list
   * @param maxCapacity Max number of entries in the list, the eldest will be removed
   */
  public LRUMap(int initialCapacity, int maxCapacity) {
    super(initialCapacity, DEFAULT_LOAD_FACTOR, true);

    if (maxCapacity < 2) {
      throw new IllegalArgumentException(
          "Maximum capacity must be greater than one"); //$NON-NLS-1$
    }
    _maxCapacity = maxCapacity;
  }

  /**
   * Construct new instance with specified maximum capacity.
   *
   * @param maxCapacity Max number of entries in the list, the eldest will be removed
   */
  public LRUMap(int maxCapacity) {
    super(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR, true);

    if (maxCapacity < 2) {
      throw new IllegalArgumentException(
          "Maximum capacity must be greater than one"); //$NON-NLS-1$
    }
    _maxCapacity = maxCapacity;
  }

  /**
   * Create a new instance based another one.
   *
   * @param source Source object to be copied
   */
  public LRUMap(LRUMap source) {
    super(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR, true);

    if (source.getMaximumCapacity() < 2) {
      throw new IllegalArgumentException(
          "Maximum capacity must be greater than one"); //$NON-NLS-1$
    }
    _maxCapacity = source.getMaximumCapacity();
    // Entries are copied in the source's iteration order, oldest first, so the copy keeps the same
    // recency order.
    putAll(source);

  }

  /**
   * Get the maximum number of entries in the LRUMap, the eldest will be removed if inserting an
   * entry more that maximum capacity.
   *
   * @return The Max number of entries in the list, the eldest will be removed
   */
  public int getMaximumCapacity() {
    return _maxCapacity;
  }

  /**
   * Creates a shallow copy of this object.
   *
   * @return shallow copy
   * @see java.util.LinkedHashMap#clone()
   */
  @Override
  public Object clone() {
    // The copy takes only the maximum capacity from this map. Initial capacity and load factor
    // fall back to the defaults.
    LRUMap map = new LRUMap(getMaximumCapacity());
    // Call the clone method of the base to copy all fields.
    map.putAll((Map) super.clone());
    return map;
  }

  /**
   * Determines whether the eldest entry is removed.
   *
   * @param eldest The entry that would be removed
   *
   * @return If returns true, removes it
   */
  @Override
  protected boolean removeEldestEntry(Map.Entry eldest) {
    // LinkedHashMap calls this after each insertion. Because only one entry is added at a time,
    // removing the single eldest keeps size at most _maxCapacity.
    return size() > _maxCapacity;
  }

  /**
   * This is a test method
   *
   * @param args the parameter args
   */
  public static void main(String[] args) {
    // With a maximum of 3, inserting "four" evicts "one". Reading "two" gives the order three,
    // four, two, so inserting "five" then evicts "three".
    Map cache = new LRUMap(3);

    // Put the first 3 elements in the cache
    cache.put("one", new Integer(1)); //$NON-NLS-1$
    cache.put("two", new Integer(2)); //$NON-NLS-1$
    cache.put("three", new Integer(3)); //$NON-NLS-1$

    System.out.println("Initial cache:"); //$NON-NLS-1$
    System.out.println(cache.toString());

    // Add another, causing the elements to be reordered by access order and causing
    // one to be removed
    // (this assumes that the removeEldestEntry method has been overridden appropriately).
    cache.put("four", new Integer(4)); //$NON-NLS-1$

    System.out.println("After inserting 4"); //$NON-NLS-1$
    System.out.println(cache.toString());

    // Access the second element, causing the list to be reordered again.
    cache.get("two"); //$NON-NLS-1$

    System.out.println("After accessing 2"); //$NON-NLS-1$
    System.out.println(cache.toString());

    // Add another, causing "three" to be removed.
    cache.put("five", new Integer(5)); //$NON-NLS-1$

    System.out.println("After inserting 5"); //$NON-NLS-1$
    System.out.println(cache.toString());
  }

  /**
   * The maximum number of entries in this map.
   */
  private final int _maxCapacity;

}
