package net.rim.utility.transport.ssl.io;

/**
 * Selector handler for channels waiting on a connect event.
 */
public interface ConnectorSelectorHandler extends SelectorHandler {
  
  //--------------------------------------------------------- interface methods

  /**
   * Executed when a client is ready to connect to a server.
   */
  void handleConnect();

}
