package net.rim.utility;

import java.util.Map;

/**
 * This class is an implementation that tries to combine TTL(Time-To-Live) mechanism with the LRU
 * (Least-Recent-Used) eviction policy.
 * <p>
 * Mechanism: <li>
 * <ul>
 * For partial caches - LRU It has also maximum capacity property that evicts the least recently used
 * element.
 * </ul>
 * <ul>
 * For full caches - TTL
 * </ul>
 */
public class TtlLruMap extends LRUMap {

  // ------------------------------------------
  // PRIVATE MEMBERS
  // ------------------------------------------

  private int timeToLive;

  // ------------------------------------------
  // PUBLIC METHODS
  // ------------------------------------------

  /**
   * Constructor
   * 
   * @param capacity
   *          The capacity of the cache (Number of elements to keep)
   * @param ttlinseconds
   *          The time-to-live.
   */
  public TtlLruMap(int capacity, int ttlinseconds) {
    // LRUMap rejects a capacity below 2.
    super(capacity);

    if (ttlinseconds < 2) {
      throw new IllegalArgumentException("TTL(Time to live) must be greater than one"); //$NON-NLS-1$
    }

    // Set the Time-To-Live
    this.timeToLive = ttlinseconds;
  }

  /**
   * Get an element from the cache. The get is done in the basic LRUMap, and only if it is not
   * expired it is returned, else remove it.
   *
   * @param key
   *          The key of the element the caller wants to retrieve
   */
  @Override
  public Expirable get(Object key) {
    // Every value must be Expirable, or this cast throws ClassCastException. The lookup moves the
    // entry to the end even when it turns out to be expired and is then removed.
    Expirable retVal = (Expirable) super.get(key);

    // If it is expired, remove it and return null.
    if (retVal != null && retVal.isExpired(timeToLive)) {
      // Element is expired - Get() will return null and remove() the element
      remove(key);
      return null;
    }

    return retVal;
  }

  /**
   * Returning true means that the member chosen by the LRU method will be evicted. If the member
   * found is already expired - choose it. Else evict only when the map exceeds its maximum
   * capacity.
   */
  @Override
  protected boolean removeEldestEntry(Map.Entry eldest) {

    // Only the eldest entry is tested on each insertion. An expired eldest is evicted even below
    // capacity, while other expired entries stay until read through get or until they become
    // eldest.
    Expirable theexpirable = (Expirable) eldest.getValue();

    // Check if the current eldest is already expired
    if (theexpirable.isExpired(timeToLive)) {
      return true;
    }

    return size() > getMaximumCapacity();
  }
}
