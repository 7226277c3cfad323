/*
 * Callbacks that SocketConnection2 fires on start and on destroy.
 */
package net.rim.transport;

/**
 * Connection event listener.
 */
public interface ConnectionListener
{
  public void onConnected();
  public void onDisconnected();
}
