/*
 * Holds one volatile counter that the loop's own thread increments, so other threads see its
 * latest value.
 */
package net.rim.utility.transport.ssl.util;

/**
 * Marks the passes of a selector loop: SelectorThread ticks it once before each select, so the
 * count grows while the loop runs and stops when the loop stalls or ends.
 */
public class LoopTicker
{
  private volatile long ticks;

  /** Marks one pass of the loop (called on the loop's own thread only). */
  public void tick()
  {
    // The increment is not atomic; the count stays exact only because a single thread writes it.
    ticks++;
  }
}
