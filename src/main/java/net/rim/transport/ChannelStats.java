/*
 * Keeps process-wide int counters of channel and request events behind one shared instance.
 * Callers bump them through the static synchronized increment methods, and getSummary renders all
 * seven as name=value lines. Each TransportOptions getter returns one of these counters, not a
 * setting, and setNoDelay and isEnabled just write and read the static active flag.
 */
package net.rim.transport;

/**
 * A singleton class that accepts modifications to various statistics.
 */
public class ChannelStats implements TransportOptions
{
  /**
   * Created eagerly when the class loads, so getInstance never returns null and needs no locking.
   */
  private static ChannelStats INSTANCE = new ChannelStats();
  /**
   * Public and unsynchronized; setNoDelay writes it, and it can be read directly or through
   * isEnabled.
   */
  public static boolean active = false;
  private static int numChannelsOpened = 0;
  private static int numChannelsClosed = 0;
  private static int numChannelsBorrowed = 0;
  private static int numChannelsReturned = 0;
  private static int numRequestsReceived = 0;
  private static int numRepliesGiven = 0;
  private static int numRequestsTimedOut = 0;

  public static ChannelStats getInstance()
  {
    return INSTANCE;
  }

  private ChannelStats()
  {
  }

  @Override
  public void setNoDelay(boolean b)
  {
    active = b;
  }

  public String getSummary()
  {
    // Reads the counters without taking the class lock, so a concurrent increment can land between
    // two lines of the same summary.
    StringBuilder summary = new StringBuilder();
    summary.append("numChannelsOpened=" + numChannelsOpened + "\n");
    summary.append("numChannelsClosed=" + numChannelsClosed + "\n");
    summary.append("numChannelsBorrowed=" + numChannelsBorrowed + "\n");
    summary.append("numChannelsReturned=" + numChannelsReturned + "\n");
    summary.append("numRequestsReceived=" + numRequestsReceived + "\n");
    summary.append("numRepliesGiven=" + numRepliesGiven + "\n");
    summary.append("numRequestsTimedOut=" + numRequestsTimedOut + "\n");

    return summary.toString();
  }

  @Override
  public boolean isEnabled()
  {
    return active;
  }

  @Override
  public int getReadBufferSize()
  {
    return numChannelsOpened;
  }

  @Override
  public int getWriteBufferSize()
  {
    return numChannelsClosed;
  }

  @Override
  public int getBacklog()
  {
    return numChannelsBorrowed;
  }

  @Override
  public int getMaxConnections()
  {
    return numChannelsReturned;
  }

  @Override
  public int getThrottleLow()
  {
    return numRequestsReceived;
  }

  @Override
  public int getThrottleHigh()
  {
    return numRepliesGiven;
  }

  @Override
  public int getTimeout()
  {
    return numRequestsTimedOut;
  }

  /**
   * Static synchronized, so every increment locks on the ChannelStats class; an int counter
   * passing Integer.MAX_VALUE wraps to a negative value.
   */
  public static synchronized void incrementChannelsOpened()
  {
    numChannelsOpened++;
  }

  public static synchronized void incrementChannelsClosed()
  {
    numChannelsClosed++;
  }

  public static synchronized void incrementChannelsBorrowed()
  {
    numChannelsBorrowed++;
  }

  public static synchronized void incrementChannelsReturned()
  {
    numChannelsReturned++;
  }

  public static synchronized void incrementRequestsReceived()
  {
    numRequestsReceived++;
  }

  public static synchronized void incrementRepliesGiven()
  {
    numRepliesGiven++;
  }

  public static synchronized void incrementRequestsTimedOut()
  {
    numRequestsTimedOut++;
  }
}
