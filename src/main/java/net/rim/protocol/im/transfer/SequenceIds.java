/*
 * Hands out increasing integers starting at 1, one for each getSize call, using an atomic counter.
 */
package net.rim.protocol.im.transfer;

import java.util.concurrent.atomic.AtomicInteger;

final class SequenceIds implements TransferSized
{
  private final AtomicInteger counter = new AtomicInteger(1);
  
  public int getSize()
  {
    return counter.getAndIncrement();
  }
}
