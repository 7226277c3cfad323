/*
 * Default device handler that behaves exactly like RelayHandler, adding nothing.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandler;

public class Handler extends RelayHandler {

  /**
   * Constructor
   */
  public Handler() {
    super();
  }
}
