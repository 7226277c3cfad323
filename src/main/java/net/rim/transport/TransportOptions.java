package net.rim.transport;

/**
 * Read-only view of transport settings; setNoDelay is the only method that changes one.
 */
public interface TransportOptions {
  /**
   * @param on if true connections will not use Nagle's algorithm
   */
  public void setNoDelay(boolean on);

  public boolean isEnabled();

  public int getReadBufferSize();

  public int getWriteBufferSize();

  public int getBacklog();

  public int getMaxConnections();

  public int getThrottleLow();

  public int getThrottleHigh();

  public int getTimeout();
}
