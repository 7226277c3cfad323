package net.rim.utility;

import java.util.Random;

/**
 * Generate a sequence of numbers beginning at a random point.
 */
public class StampGenerator
{
  /**
   * Synchronized on the class, so concurrent callers never receive the same value.
   */
  private static int stampValue = new Random().nextInt( ( int ) Integer.MAX_VALUE ) & ~((1<<16)-1); // starting stamp value is a multiple of 65536

  public synchronized static int getStamp()
  {
    return stampValue++;
  }
}
