package net.rim.utility;

/**
 * This interface is used to test whether an element has outlived its time to live.
 */
public interface Expirable {
  /**
   * Is a method which does the test based on a caller provided time to live.
   *
   * @param seconds TTL
   *
   * @return true if the element has expired
   */
  boolean isExpired(int seconds);
}
