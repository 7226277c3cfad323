package net.rim.shared.service.log;

import java.io.IOException;

/**
 * The Logger interface defines the methods that a specific
 * Logger implementation is required to provide.
 */

public interface Logger {

  /**
   * Logs a string representation of a message.
   * 
   * @param message the message to log
   * @throws IOException
   */
  void log(String message) throws IOException;

  /**
   * Flushes messages still queued for this logger; may throw IOException.
   */
  void flushInputQueue() throws IOException;

  /**
   * Ends the logger; may throw IOException like log and flushInputQueue.
   */
  void close() throws IOException;
  
  void setMessageLayout(MessageLayout layout);
  
  MessageLayout getMessageLayout();
  
}
