package net.rim.utility.transport.ssl.io;

/**
 * Receives exceptions raised during IO processing that have no caller to propagate to.
 */
public interface CallbackErrorHandler
{ 

  /**
   * Called when an error occurs during IO processing. Implement this to be
   * notified of such errors.
   * @param e the exception to handle.
   */
  void handleError(Exception e);
}
