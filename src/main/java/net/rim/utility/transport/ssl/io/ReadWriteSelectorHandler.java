package net.rim.utility.transport.ssl.io;

/**
 * Selector handler for channels that have read and write readiness events.
 */
public interface ReadWriteSelectorHandler extends SelectorHandler {
  
  //--------------------------------------------------------- interface methods
  
  /**
   * Executed when data is ready to be read.
   */
  void handleRead();

  /**
   * Executed when data is ready to be written.
   */
  void handleWrite();
}
