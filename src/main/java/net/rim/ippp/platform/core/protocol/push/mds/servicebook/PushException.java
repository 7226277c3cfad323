package net.rim.ippp.platform.core.protocol.push.mds.servicebook;

/**
 * Generic exception representing exceptions that occur in the code.
 *
 */
public class PushException extends Exception
{
  /**
   * Checked exception thrown by codec initialization, encoding and decoding. Each constructor
   * passes straight to the matching Exception constructor.
   */
  public PushException() {}

  public PushException(String message)
  {
    super(message);
  }

  public PushException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public PushException(Throwable cause)
  {
    super(cause);
  }
}
