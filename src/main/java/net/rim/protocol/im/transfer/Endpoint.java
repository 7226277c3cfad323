package net.rim.protocol.im.transfer;

/**
 * The Endpoint type represents the two endpoints of a session, the Device and the server.
 */
public enum Endpoint
{
  /** This enum indicates that the id is the invite id sent by the device. */
  DEVICE,
  /** This enum indicates that the id is the server assigned transfer id. */
  SERVER;

  /**
   * The text must be exactly DEVICE or SERVER. Other text throws IllegalArgumentException.
   */
  public static Endpoint fromString(String str)
  {
    return Enum.valueOf(Endpoint.class, str);
  }
}
