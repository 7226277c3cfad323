package net.rim.security.ssl;

/**
 * class SSLHelperException
 */
public class SSLHelperException extends Exception
{
  /**
   * Constructs a SSLHelperException with no detail message.
   */
  public SSLHelperException()
  {
    super();
  }

  /**
   * Constructs a SSLHelperException with the specified detail message.
   */
  public SSLHelperException(String msg)
  {
    // Carries only the message text; no cause is kept.
    super(msg);
  }
}
