/*
 * Checked exception that keeps its reason in a field read back through getReason. The superclass
 * gets no message, so getMessage returns null.
 */
package net.rim.ippp.html.parser;

public final class TranscodeException
  extends Exception
{
  private String reason;
  
  public TranscodeException(String reason)
  {
    this.reason = reason;
  }
  
  public String getReason()
  {
    return reason;
  }
}
