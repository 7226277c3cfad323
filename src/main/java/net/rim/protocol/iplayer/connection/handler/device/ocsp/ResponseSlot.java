/*
 * Holds one StatusEntry with its attempt count and cache time for the StatusCollector that owns
 * it.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

class ResponseSlot {
  public StatusEntry response;

  public int attempts;

  public Long cacheTime;
  
  final StatusCollector owner;
  
  ResponseSlot(StatusCollector outer) {
    owner = outer;
  }
}
