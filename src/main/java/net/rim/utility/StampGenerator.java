package net.rim.utility;

import java.util.Random;

/**
 * Utility class for generating unique IDs.
 */
public class StampGenerator {
  /**
   * The next stamp, starting at a random value with the low 16 bits cleared.
   */
  private static int nextStamp = new Random().nextInt(Integer.MAX_VALUE) & 0xffff0000;

  /**
   * Returns the current stamp and increments it.
   *
   * @return the stamp value before the increment
   */
  public static synchronized int getStamp() {
    // Synchronized, so concurrent calls never get the same value before the counter wraps. Past
    // Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
    return nextStamp++;
  }
}
