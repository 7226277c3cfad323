package net.rim.ippp.a.b.g.m.push;

/**
 * Interface which must be implemented when using the connection manager to support pushes.
 */
public abstract interface PushCallback {

  /**
   * Method to call with each message pushed.
   * @param message the message to be pushed.
   */
  public void onMessage(String message);

  /**
   * Method to call when an error occurs on the connection.
   * @param sourceAddr the source address.
   * @param err the error that ocurred.
   */
  public void onError(String sourceAddr, Throwable err);
}
