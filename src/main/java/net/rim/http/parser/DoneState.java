/*
 * Terminal success state shared as one lazily created instance: parse consumes nothing and returns
 * the same state, and only isAccepting reports true.
 */
package net.rim.http.parser;

import java.nio.ByteBuffer;

/**
 * This class represents a state in a HTTP communication where the communication has ended and there is no error.
 * This is a singleton class.
 */
public class DoneState implements ParserState
{
  private static DoneState instance;

  private DoneState()
  {
  }

  /*
   * Returns the instance of this singleton class.
   * @return Instance of this class.
   */
  public static DoneState getInstance()
  {
    if (instance == null)
    {
      instance = new DoneState();
    }
    return instance;
  }

  /**
   * Leaves the buffer untouched, so a driver that keeps calling parse stays in this state.
   */
  @Override
  public ParserState parse(ByteBuffer buffer)
  {
    // Nothing to do for parse() so return itself.
    return this;
  }

  @Override
  public boolean needsMore()
  {
    return false;
  }

  @Override
  public boolean isAccepting()
  {
    return true;
  }

  @Override
  public boolean isFailed()
  {
    return false;
  }
}
