package net.rim.ippp.a.b.g.m.push;

import java.util.Random;

/**
 * Class used to generate connection Ids.
 */
public class ConnectionIdGenerator {

  /**
   * The next id to hand out; starts at a random value with the top bit set.
   */
  private static int nextId = new Random().nextInt(Integer.MAX_VALUE) & 0xFFFF0000 | 0x80000000;

  /**
   * The next id to use.
   * @return the next unique push id.
   */
  public static synchronized int next() {
    // Ids stay negative because the top bit is set. After -1 the counter wraps back to
    // Integer.MIN_VALUE, so -1, zero and positive values are never returned.
    if (nextId == -1) {
      nextId = Integer.MIN_VALUE;
    }
    return nextId++;
  }
}
