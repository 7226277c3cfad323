package net.rim.protocol.im.service.a.b.a.window;

/**
 * Outstanding sequences count as lastSequence - nextExpected. Sending is allowed while this is
 * below windowSize, and isFull is its exact complement.
 */
public class SequenceWindow
{
  public static final short DEFAULT_WINDOW_SIZE = 12;

  public static final int DEFAULT_MAX_SIZE = 65536;

  /**
   * -1 means nothing recorded yet. The constructor accepts it and rejects every other negative
   * value.
   */
  private static final long NO_SEQUENCE = -1;


  private long nextExpected;

  private long lastSequence;

  private short windowSize;

  private int maxSize;


  public SequenceWindow()
  {
    this(NO_SEQUENCE, DEFAULT_MAX_SIZE);
  }


  public SequenceWindow(final long nextExpected, final int maxSize)
  {
    if (nextExpected == NO_SEQUENCE) {
      this.lastSequence  = NO_SEQUENCE;
      this.nextExpected  = NO_SEQUENCE;
    } else if (nextExpected < 0) {
      throw new IllegalArgumentException(
          "Next sequence number is too low: " + nextExpected);
    } else {
      this.nextExpected  = nextExpected;
      this.lastSequence  = nextExpected;
    }

    this.maxSize = maxSize;

    // The window size starts at 12.
    this.windowSize = DEFAULT_WINDOW_SIZE;
  }


  /**
   * Marks everything recorded as acknowledged, so the outstanding count drops to 0.
   */
  public void reset()
  {
    nextExpected = lastSequence;
  }


  public void setNextExpected(final long nextExpected)
  {
    // I don't bother comparing to the last used sequence. If the server tells
    // me something, then I simply trust it.
    this.nextExpected = nextExpected;
  }


  public void recordSequence(final long sequence)
  {
    if (this.lastSequence == NO_SEQUENCE) {
      // First sequence recorded: treat it as the only outstanding one.
      this.lastSequence = sequence;
      // The first number counts as one outstanding: recording 7 sets nextExpected to 6, and 7 - 6
      // = 1.
      nextExpected      = this.lastSequence - 1;
    } else {
      this.lastSequence = sequence;
    }
  }


  public void setWindow(final short windowSize, final int maxSize)
  {
    this.windowSize = windowSize;
    this.maxSize    = maxSize;
  }


  public boolean canSend()
  {
    // Sending is allowed while fewer than windowSize sequences are
    // outstanding.
    return lastSequence - nextExpected < windowSize;
  }


  public boolean isFull()
  {
    return (lastSequence - nextExpected >= windowSize);
  }


  public long getNextExpected()
  {
    return nextExpected;
  }


  public long getLastSequence()
  {
    return lastSequence;
  }


  public int getMaxSize()
  {
    return maxSize;
  }


  public short getWindowSize()
  {
    return windowSize;
  }
}
