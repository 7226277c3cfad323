/*
 * Runs one non-blocking connect through the SelectorThread. connect opens the channel and
 * schedules OP_CONNECT registration with this object as both listener and error handler; the
 * selector thread later calls onConnectable or handleError, which report to the ConnectorListener.
 */
package net.rim.utility.transport.ssl.handlers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import net.rim.utility.transport.nio.ConnectListener;
import net.rim.utility.transport.nio.SelectorThread;
import net.rim.utility.transport.ssl.io.CallbackErrorHandler;

/**
 * Opens a non-blocking connection to one address. The outcome reaches the ConnectorListener on
 * the selector thread: connectionEstablished with the connected channel (still registered with
 * that thread's selector, with no interest), or connectionFailed.
 */
public class Connector implements ConnectListener, CallbackErrorHandler
{
  private final SelectorThread selectorThread;
  private final InetSocketAddress address;
  private final ConnectorListener listener;
  /**
   * Set by connect and used by both callbacks, so connect must run before the selector can call
   * back.
   */
  private SocketChannel channel;

  public Connector(SelectorThread pSelectorThread, InetSocketAddress pAddress, ConnectorListener pListener)
  {
    selectorThread = pSelectorThread;
    address = pAddress;
    listener = pListener;
  }

  /**
   * Starts the connect; the selector thread finishes it.
   */
  public void connect() throws IOException
  {
    // Failures in these three steps throw to the caller of connect and do not reach
    // connectionFailed.
    channel = SocketChannel.open();
    channel.configureBlocking(false);
    // Even a connect that completes at once is finished through the OP_CONNECT callback, so the
    // listener always hears the outcome on the selector thread.
    channel.connect(address);
    selectorThread.scheduleRegistration(channel, SelectionKey.OP_CONNECT, this, this);
  }

  public void onConnectable()
  {
    try {
      channel.finishConnect();
    } catch (final IOException e) {
      handleError(e);
      return;
    }
    // Reached only after finishConnect returned without throwing.
    listener.connectionEstablished(this, channel);
  }

  public void handleError(Exception e)
  {
    try {
      // The channel is closed before the listener is told, so connectionFailed never gets an open
      // channel.
      channel.close();
    } catch (final IOException ignored) {
    }
    listener.connectionFailed(this, e);
  }
}
