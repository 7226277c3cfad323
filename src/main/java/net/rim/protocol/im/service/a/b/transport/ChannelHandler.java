/*
 * Stands between a session's listener and the next outbound connection, acting as a connection
 * toward the first and a listener toward the second. When the lower layer hands over its
 * connection through send(Connection2), the handler stores it and presents itself to the parent,
 * so that call must come before send(Object), setWriterIdleTime or close, which all use the stored
 * connection. Outgoing transfers are matched to a service URL from the owner's urlTargets table
 * and passed down wrapped in a UrlTarget. Closing unbinds the notification handle, and the other
 * listener events go to the parent unchanged.
 */
package net.rim.protocol.im.service.a.b.transport;

import java.io.IOException;

import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.protocol.im.service.msp30.connection.Connection2;
import net.rim.protocol.im.service.msp30.connection.ConnectionHandle;
import net.rim.protocol.im.service.msp30.connection.ConnectionListener;
import net.rim.protocol.im.service.msp30.connection.UrlEndpoint;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.sync.SyncCursor;
import net.rim.shared.service.log.LogService;

final class ChannelHandler implements Connection2, ConnectionListener
{
  /**
   * Handle of the notification binding.
   */
  private final ConnectionHandle binding;
  private final ConnectionListener parent;
  private boolean connected;

  final HttpTransport owner;
  private Connection2 next;


  ChannelHandler(final HttpTransport owner,
                 final ConnectionHandle binding,
                 final ConnectionListener parent)
  {
    this.owner   = owner;
    this.binding = binding;
    this.parent  = parent;
    // Starts connected; only close clears the flag, and nothing here sets it back.
    this.connected = true;
  }


  // Connection2 methods
  //
  @Override
  public void send(final Object transfer)
  {
    // The transfer must be both a SyncCursor and a BindingLayer: its identity keys the owner's URL
    // table, and the BindingLayer view travels inside the UrlTarget.
    SyncCursor syncTarget = (SyncCursor)transfer;
    UrlEndpoint location = (UrlEndpoint) owner.urlTargets.get(syncTarget.getIdentity());

    // An unknown service is reported to the parent as a failed result for this transfer, and
    // nothing is sent down.
    if (location == null) {
      final String name = syncTarget.getIdentity().getName();
      Exception e = new Exception("No URL defined for " + name + " service.");
      parent.onResult(transfer, e);
      return;
    }    
    
    BindingLayer syncMutator = (BindingLayer)transfer;
    

    // Wrap the handler together with its service URL.
    final UrlTarget target = new UrlTarget(location, syncMutator);
    next.send(target);
  }


  @Override
  public void setWriterIdleTime(final int priority)
  {
    next.setWriterIdleTime(priority);
  }


  @Override
  public boolean isConnected()
  {
    return connected;
  }


  @Override
  public void close()
  {
    connected = false;

    // An unbind failure is only logged at debug level, so the next connection is still closed
    // after it.
    try {
      binding.unbind();
    } catch (IOException e) {
      if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
        MspLogger.log(LogService.LEVEL_DEBUG,
          "Failed to unbind notification handler: " + e.toString());
        MspLogger.log(LogService.LEVEL_DEBUG, e);
      }
    }

    next.close();
  }


  // ConnectionListener methods
  //
  @Override
  public void send(final Connection2 next)
  {
    // The lower connection is stored before the parent is told, so calls the parent makes back
    // through this handler already find it set.
    this.next = next;
    parent.send(this);
  }


  @Override
  public void connectionClosed()
  {
    parent.connectionClosed();
  }


  @Override
  public void messageReceived(final Object pdu)
  {
    parent.messageReceived(pdu);
  }


  @Override
  public void messageSent(final Object pdu)
  {
    parent.messageSent(pdu);
  }


  @Override
  public void onOpen()
  {
    parent.onOpen();
  }


  @Override
  public void exceptionCaught(final Throwable t)
  {
    parent.exceptionCaught(t);
  }


  @Override
  public void onFailure(final Throwable t)
  {
    parent.onFailure(t);
  }


  @Override
  public void onResult(final Object request, final Throwable t)
  {
    parent.onResult(request, t);
  }
}
